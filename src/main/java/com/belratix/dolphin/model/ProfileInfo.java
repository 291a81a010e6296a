package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class ProfileInfo
{
    public int rating;
    public String id;
    public String name;
    public String avatar;

    public ProfileInfo(StormHashMap data)
    {
        if (data != null)
            data.fillFields(this);
    }
}
