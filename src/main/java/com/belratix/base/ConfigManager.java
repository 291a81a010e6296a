/*
 * Holds string settings by key in one shared map reached through instance(). setValue replaces any
 * earlier value, and getValue gives null for a key never set.
 */
package com.belratix.base;

import java.util.HashMap;
import java.util.Map;

/** Application-wide settings by name. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private final Map<String, String> values = new HashMap<String, String>();

    public static ConfigManager instance() {
        return instance;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
