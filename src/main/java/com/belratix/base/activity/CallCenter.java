package com.belratix.base.activity;

import android.util.Log;

import com.belratix.app.activity.GameActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values by (component, variable), the component being a page's simple class name, and
 * hands them to the page's fields of the same names when it is created. Also knows the game screen.
 */
public class CallCenter {

    private static final CallCenter instance = new CallCenter();
    private static final Map<String, Map<String, Object>> store = new HashMap<String, Map<String, Object>>();
    private static GameActivity gameActivity;

    public static CallCenter instance() {
        return instance;
    }

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    public static void setGameActivity(GameActivity activity) {
        gameActivity = activity;
    }

    // Synchronized: CatalogActivity.finalize calls set and get from the finalizer thread.
    public static synchronized void set(String component, String variable, Object value) {
        Map<String, Object> vars = store.get(component);
        if (vars == null) {
            vars = new HashMap<String, Object>();
            store.put(component, vars);
        }
        vars.put(variable, value);
    }

    public static synchronized Object get(String component, String variable) {
        Map<String, Object> vars = store.get(component);
        return vars == null ? null : vars.get(variable);
    }

    /** Assigns each variable stored for the target's simple class name to its field of that name. The values stay stored. */
    public static synchronized void handOn(Object target) {
        Map<String, Object> vars = store.get(target.getClass().getSimpleName());
        if (vars == null) {
            return;
        }
        for (Map.Entry<String, Object> e : vars.entrySet()) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(e.getKey());
                    f.setAccessible(true);
                    f.set(target, e.getValue());
                    break;
                } catch (NoSuchFieldException x) {
                    // look in the superclass
                } catch (Exception x) {
                    Log.e("Storm8", "handOn " + e.getKey(), x);
                    break;
                }
            }
        }
    }
}
