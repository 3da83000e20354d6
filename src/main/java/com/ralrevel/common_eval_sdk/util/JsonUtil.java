package com.ralrevel.common_eval_sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to objects. Every method returns null (or "") for null or malformed text instead of
 * throwing.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static JSONObject toJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray toJSONArray(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            return GSON.fromJson(json, type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The int under key, or null when the text is not an object or has no number there.
     */
    public static Integer getInt(String json, String key) {
        JSONObject object = toJSONObject(json);
        if (object == null || !object.has(key)) {
            return null;
        }
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The value under key as text (objects and arrays as their JSON), "" when absent.
     */
    public static String getString(String json, String key) {
        JSONObject object = toJSONObject(json);
        return object == null ? "" : object.optString(key);
    }
}
