/*
 * JSONArray subclass whose every put converts values through Json.toJsonValue, so nested items are
 * Json or JsonArray. get reads through opt, and string and number reads return "" or 0 for a
 * missing index. Text that does not parse throws IllegalArgumentException.
 */
package com.fennetra.json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSONArray that never throws a checked exception. Nested objects and arrays are held as Json and
 * JsonArray. A missing index reads as an empty Json, "", 0 or false.
 */
public class JsonArray extends JSONArray {

    public JsonArray() {
    }

    /**
     * Throws an unchecked exception when the text is not a JSON array.
     */
    public JsonArray(String text) {
        this(parse(text));
    }

    public JsonArray(Collection<?> collection) {
        if (collection != null) {
            // A null collection gives an empty array.
            putAll(collection);
        }
    }

    /**
     * Package-private: Json.toJsonValue calls it. Items are copied one by one through put, so
     * nested values are converted too.
     */
    JsonArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            put(array.opt(i));
        }
    }

    private static JSONArray parse(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public JsonArray put(Object value) {
        // Unlike Json.put, a null value is appended as an element, not skipped.
        super.put(Json.toJsonValue(value));
        return this;
    }

    @Override
    public JsonArray put(boolean value) {
        // Primitives are boxed and go through put(Object).
        return put((Object) value);
    }

    @Override
    public JsonArray put(double value) {
        return put((Object) value);
    }

    @Override
    public JsonArray put(int value) {
        return put((Object) value);
    }

    @Override
    public JsonArray put(long value) {
        return put((Object) value);
    }

    public JsonArray putAll(Collection<?> collection) {
        for (Object value : collection) {
            put(value);
        }
        return this;
    }

    @Override
    public Object get(int index) {
        // An index out of range returns null instead of throwing.
        return opt(index);
    }

    @Override
    public String optString(int index, String fallback) {
        Object value = opt(index);
        // Json.NULL and an out-of-range index both give the fallback.
        return value == null || value == Json.NULL ? fallback : value.toString();
    }

    @Override
    public String optString(int index) {
        return optString(index, "");
    }

    @Override
    public double optDouble(int index) {
        // An out-of-range index gives 0 instead of NaN.
        return optDouble(index, 0);
    }

    public Json optJson(int index) {
        Object value = opt(index);
        // A non-object or missing item returns a fresh empty Json that is not stored back.
        return value instanceof Json ? (Json) value : new Json();
    }

    public Json getJson(int index) {
        return optJson(index);
    }

    public List<Object> toList() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            // The items stay Json or JsonArray instances and are not turned into Maps or Lists.
            list.add(opt(i));
        }
        return list;
    }

    @Override
    public String toString(int indentSpaces) {
        try {
            return super.toString(indentSpaces);
        } catch (JSONException e) {
            return toString();
        }
    }
}
