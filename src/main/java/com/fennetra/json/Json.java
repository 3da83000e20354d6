/*
 * JSONObject subclass that routes every put through toJsonValue. Nested JSONObject, Map, JSONArray
 * and Collection values are stored as Json or JsonArray, so optJson and optArray return the stored
 * instance, and edits to it change this object. get and get* read through opt*, so a missing or
 * mistyped key gives a default instead of a JSONException. Text that does not parse throws
 * IllegalArgumentException, and JsonArray shares toJsonValue.
 */
package com.fennetra.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSONObject that never throws a checked exception. Nested objects and arrays are held as Json and
 * JsonArray, so a nested value can be changed in place. A missing key reads as an empty Json or
 * JsonArray, "", 0 or false.
 */
public class Json extends JSONObject {

    public Json() {
    }

    /**
     * Throws an unchecked exception when the text is not a JSON object.
     */
    public Json(String text) {
        // Parsing is done in a static helper because this(...) must come first. The parsed object
        // is then copied key by key through put, which converts nested values.
        this(parse(text));
    }

    /**
     * One key and its value; more can follow with put.
     */
    public Json(String key, Object value) {
        put(key, value);
    }

    /**
     * A JSONObject or Map is copied; any other object gives one key per field.
     */
    public Json(Object bean) {
        if (bean instanceof JSONObject) {
            JSONObject js = (JSONObject) bean;
            for (Iterator<String> it = js.keys(); it.hasNext(); ) {
                String key = it.next();
                put(key, js.opt(key));
            }
        } else if (bean instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) bean).entrySet()) {
                // Keys pass through String.valueOf, so a null key becomes "null".
                put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (bean != null) {
            // Walks from the runtime class up to, but not including, Object. The has check means a
            // subclass field that already holds a value is kept over a same-named field higher up.
            for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || has(field.getName())) {
                        continue;
                    }
                    try {
                        // setAccessible lets private fields be read. A field that cannot be read
                        // is skipped.
                        field.setAccessible(true);
                        put(field.getName(), field.get(bean));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * JSONObject/Map become Json, JSONArray/Collection become JsonArray.
     */
    static Object toJsonValue(Object value) {
        // An existing Json or JsonArray is stored as the same instance, while a JSONObject, Map,
        // JSONArray or Collection is copied. Later changes to such a source do not reach the
        // stored value.
        if (value instanceof Json || value instanceof JsonArray) {
            return value;
        }
        if (value instanceof JSONObject || value instanceof Map) {
            return new Json(value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        if (value instanceof Collection) {
            return new JsonArray((Collection<?>) value);
        }
        return value;
    }

    /**
     * A null value removes the key. A NaN or infinite number is not stored.
     */
    @Override
    public Json put(String name, Object value) {
        try {
            // The JSONException is swallowed, so put always returns this.
            super.put(name, toJsonValue(value));
        } catch (JSONException e) {
        }
        return this;
    }

    @Override
    public Json put(String name, boolean value) {
        // Primitives are boxed and sent through put(String, Object), so conversion and error
        // handling live in one place.
        return put(name, (Object) value);
    }

    @Override
    public Json put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public Json put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public Json put(String name, long value) {
        return put(name, (Object) value);
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    @Override
    public Object get(String name) {
        // A missing key returns null instead of throwing.
        return opt(name);
    }

    @Override
    public String optString(String name, String fallback) {
        Object value = opt(name);
        // JSONObject.NULL reads like a missing key. A nested Json or JsonArray gives its JSON
        // text.
        return value == null || value == NULL ? fallback : value.toString();
    }

    @Override
    public String optString(String name) {
        return optString(name, "");
    }

    @Override
    public double optDouble(String name) {
        // A missing key gives 0 instead of JSONObject's usual NaN.
        return optDouble(name, 0);
    }

    public Json optJson(String name) {
        Object value = opt(name);
        // A missing or non-object value returns a fresh empty Json that is not stored, so writing
        // to it leaves this object unchanged.
        return value instanceof Json ? (Json) value : new Json();
    }

    public JsonArray optArray(String name) {
        Object value = opt(name);
        // A fresh empty JsonArray is not stored either.
        return value instanceof JsonArray ? (JsonArray) value : new JsonArray();
    }

    @Override
    public String getString(String name) {
        return optString(name);
    }

    @Override
    public int getInt(String name) {
        return optInt(name);
    }

    @Override
    public long getLong(String name) {
        return optLong(name);
    }

    @Override
    public double getDouble(String name) {
        return optDouble(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return optBoolean(name);
    }

    public Json getJson(String name) {
        return optJson(name);
    }

    public JsonArray getArray(String name) {
        return optArray(name);
    }

    @Override
    public String toString(int indentSpaces) {
        try {
            // If indented output fails, compact toString() is returned instead.
            return super.toString(indentSpaces);
        } catch (JSONException e) {
            return toString();
        }
    }
}
