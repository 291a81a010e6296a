/*
 * A gift entry whose display order is filled from the server data map.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class GiftItem
{
    public int displayOrder;

    public GiftItem(StormHashMap data)
    {
        data.fillFields(this);
    }
}
