/*
 * A profile's rating, filled from the given server data map.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

public class ProfileInfo
{
    public int rating;

    public ProfileInfo(StormHashMap data)
    {
        data.fillFields(this);
    }
}
