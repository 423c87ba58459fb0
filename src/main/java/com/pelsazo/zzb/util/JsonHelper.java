/*
 * Recursively maps a value to org.json types and prints it: strings, numbers and booleans pass
 * through, collections and object arrays become arrays, maps become objects keyed by
 * String.valueOf of each key, and anything else becomes an object of its instance fields read by
 * reflection up to Object.
 */
package com.pelsazo.zzb.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Turns beans, lists and maps into JSON text: a bean becomes an object of its non-static fields.
 */
public class JsonHelper {

    public static String convertObjToJson(Object obj) {
        // Null input, or a failure at the top level, gives JSONObject.NULL, which prints as
        // "null".
        return String.valueOf(toJson(obj));
    }

    private static Object toJson(Object obj) {
        try {
            if (obj == null) {
                return JSONObject.NULL;
            }
            if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
                return obj;
            }
            if (obj instanceof Collection) {
                JSONArray a = new JSONArray();
                for (Object o : (Collection<?>) obj) {
                    a.put(toJson(o));
                }
                return a;
            }
            // Primitive arrays such as int[] fail instanceof Object[] and fall to the field walk,
            // which finds no fields and yields {}.
            if (obj.getClass().isArray() && obj instanceof Object[]) {
                JSONArray a = new JSONArray();
                for (Object o : (Object[]) obj) {
                    a.put(toJson(o));
                }
                return a;
            }
            if (obj instanceof Map) {
                JSONObject j = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                    j.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
                return j;
            }
            JSONObject j = new JSONObject();
            // Subclass fields are visited first and j.has skips later ones of the same name, so a
            // shadowed superclass field is left out.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || j.has(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    j.put(f.getName(), toJson(f.get(obj)));
                }
            }
            return j;
        } catch (Exception e) {
            // Each call catches on its own: a failure while building this level, such as put
            // rejecting a NaN double, turns this whole object or array into JSONObject.NULL while
            // the caller's other entries stay.
            e.printStackTrace();
            return JSONObject.NULL;
        }
    }
}
