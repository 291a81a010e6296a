package com.belratix.dolphin;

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

    protected static void init() {
        nameClassMap.clear();
        activitiesThatGrabDialogs.clear();
    }
}
