package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class GiftItem
{
    public int itemId;
    public int displayOrder;

    public GiftItem(StormHashMap data)
    {
        if (data != null)
            data.fillFields(this);
    }
}
