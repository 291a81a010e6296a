/*
 * A store category slot built from server data; loadById looks a slot up by id in the game
 * context's categorySlots.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

public class CategorySlot
{
    public int id;
    public String titleImage;

    public CategorySlot(StormHashMap data)
    {
        data.fillFields(this);
    }

    public static CategorySlot loadById(int id)
    {
        return GameContext.instance().categorySlots.get(id);
    }
}
