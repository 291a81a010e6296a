/*
 * Pairs a dotted world path with a value and turns the pair into a map under the keys "path" and
 * "value"; UserInfo builds its path from a setting name under userInfo.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

/**
 * One persistent change: the server sets the dotted path in the world to the value.
 */
public class ChangeEvent
{
    public String path;
    public Object value;

    public ChangeEvent(String path, Object value)
    {
        this.path = path;
        this.value = value;
    }

    public StormHashMap toMap()
    {
        StormHashMap map = new StormHashMap();
        map.put("path", path);
        map.put("value", value);
        return map;
    }

    public static class UserInfo extends ChangeEvent
    {
        public String setting;
        /**
         * Hides the inherited value field, so toMap sends this String and not the Object the
         * constructor leaves null.
         */
        public String value;

        public UserInfo()
        {
            super(null, null);
        }

        @Override
        public StormHashMap toMap()
        {
            // Builds a fresh event from the setting, so a setting "name" is sent as the path
            // "userInfo.name".
            return new ChangeEvent("userInfo." + setting, value).toMap();
        }
    }
}
