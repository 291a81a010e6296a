package com.belratix.dolphin;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Registrations the app makes at start (AppConfig.init fills them). */
public class AppConfigBase {

    /** Data classes by name. */
    protected static Map<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();
    /** Simple names of the pages that show dialogs over themselves. */
    protected static List<String> activitiesThatGrabDialogs = new ArrayList<String>();

    /** A new object of the data class registered under name, made from its data. */
    public static Object newInstance(String name, StormHashMap data) {
        try {
            return nameClassMap.get(name).getConstructor(StormHashMap.class).newInstance(data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No data class for " + name, e);
        }
    }

    protected static void init() {
        nameClassMap.clear();
        activitiesThatGrabDialogs.clear();
    }
}
