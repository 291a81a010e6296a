/*
 * Parses JSON text into this map type and reads values back out. fromJson converts an org.json
 * tree recursively through convert, and the typed getters coerce stored values through number.
 * fillFields copies matching entries into an object's public fields by reflection, using those
 * same getters for primitive and String fields.
 */
package com.belratix.base;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object as a map: nested objects are StormHashMaps, arrays are ArrayLists, numbers stay
 * Integer/Long/Double. The getters are tolerant: a missing key gives 0, false or null.
 */
public class StormHashMap extends java.util.HashMap<String, Object> {

    public static StormHashMap fromJson(String json) {
        try {
            // A null input gives null without parsing, and malformed JSON is logged and also gives
            // null, so callers see the same result for both.
            return json == null ? null : fromJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            Log.e("Storm8", "fromJson", e);
            return null;
        }
    }

    private static StormHashMap fromJSONObject(JSONObject o) {
        StormHashMap map = new StormHashMap();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, which convert turns into a stored null,
            // so containsKey still reports the key.
            map.put(key, convert(o.opt(key)));
        }
        return map;
    }

    private static Object convert(Object v) {
        if (v instanceof JSONObject) {
            return fromJSONObject((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(convert(a.opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }

    public String toJson() {
        return new JSONObject(this).toString();
    }

    /**
     * A numeric string is parsed as a Double: "12.7" gives 12.7, which getInt truncates to 12. A
     * missing key, a null or an unparseable string gives 0.
     */
    private Number number(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            try {
                return Double.valueOf((String) v);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        // A non-Boolean is true for the string "true" or any non-zero number, so "1" and 2 are
        // true while "yes" and a missing key are false.
        return v instanceof Boolean ? (Boolean) v : "true".equals(v) || number(key).doubleValue() != 0;
    }

    public String getString(String key) {
        Object v = get(key);
        // Any stored value is rendered with toString, so the number 5 comes back as "5".
        return v == null ? null : v.toString();
    }

    public List<?> getArray(String key) {
        Object v = get(key);
        return v instanceof List ? (List<?>) v : null;
    }

    public StormHashMap getDictionary(String key) {
        Object v = get(key);
        return v instanceof StormHashMap ? (StormHashMap) v : null;
    }

    /**
     * Sets every public, non-static, non-final field of the target (superclasses included) whose
     * name is a key here, converting the value to the field's type.
     */
    public void fillFields(Object target) {
        // Walks up from the runtime class so that inherited public fields are filled too.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                String k = f.getName();
                if (!Modifier.isPublic(m) || Modifier.isStatic(m) || Modifier.isFinal(m) || !containsKey(k)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v = get(k);
                try {
                    // Primitive and String fields go through the coercing getters. Any other field
                    // is set only when the value is null or already of the field's type, and is
                    // otherwise left as it was.
                    if (t == int.class) f.set(target, getInt(k));
                    else if (t == long.class) f.set(target, number(k).longValue());
                    else if (t == float.class) f.set(target, getFloat(k));
                    else if (t == double.class) f.set(target, number(k).doubleValue());
                    else if (t == boolean.class) f.set(target, getBoolean(k));
                    else if (t == String.class) f.set(target, getString(k));
                    else if (v == null || t.isInstance(v)) f.set(target, v);
                } catch (IllegalAccessException e) {
                    Log.e("Storm8", "fillFields " + k, e);
                }
            }
        }
    }
}
