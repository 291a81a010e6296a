/*
 * An item the user owns, with its count and gift name, filled from server data.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class UserItem
{
    public int itemId;
    public int count;
    public String giftName;

    public UserItem(StormHashMap data)
    {
        data.fillFields(this);
    }
}
