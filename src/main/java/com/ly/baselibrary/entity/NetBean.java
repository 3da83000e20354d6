package com.ly.baselibrary.entity;

import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

/**
 * The server envelope {code, msg, data}; code 200 is success. The keyed getters read from data, or
 * from data[dataKey] once dataKey is set.
 */
public class NetBean {
    private final String jsonString;
    private final Json json;
    private String dataKey = "";

    public NetBean(String jsonString) {
        this.jsonString = jsonString == null ? "" : jsonString;
        Json js;
        try {
            js = new Json(this.jsonString);
        } catch (Exception e) {
            js = new Json();
        }
        json = js;
    }

    public int getCode() {
        return json.optInt("code");
    }

    public boolean getSuccess() {
        return getCode() == 200;
    }

    public String getMsg() {
        return json.optString("msg");
    }

    /**
     * The whole response text.
     */
    public String getJsonString() {
        return jsonString;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey == null ? "" : dataKey;
    }

    public Json getData() {
        Json data = json.optJson("data");
        return dataKey.isEmpty() ? data : data.optJson(dataKey);
    }

    /**
     * data read as an array.
     */
    public JsonArray getArray() {
        return dataKey.isEmpty() ? json.optArray("data") : json.optJson("data").optArray(dataKey);
    }

    /**
     * data as text: a plain value as it is, an object or array as JSON.
     */
    public String getString() {
        return dataKey.isEmpty() ? json.optString("data") : json.optJson("data").optString(dataKey);
    }

    public String getString(String key) {
        return getData().optString(key);
    }

    public int getInt(String key) {
        return getData().optInt(key);
    }

    public boolean getBoolean(String key) {
        return getData().optBoolean(key);
    }

    public Json getJson(String key) {
        return getData().optJson(key);
    }

    public JsonArray getArray(String key) {
        return getData().optArray(key);
    }

    public int size() {
        return getArray().length();
    }

    public Json getJson(int index) {
        return getArray().optJson(index);
    }
}
