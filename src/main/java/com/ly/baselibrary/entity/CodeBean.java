package com.ly.baselibrary.entity;

import com.fennetra.json.Json;

import java.io.Serializable;

public class CodeBean implements Serializable {
    private String code = "";
    private String name = "";
    /**
     * The whole item the code and name were read from, when a caller keeps it.
     */
    private transient Json json;

    public CodeBean() {
    }

    public CodeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Json getJson() {
        return json;
    }

    public void setJson(Json json) {
        this.json = json;
    }

    public String getString(String key) {
        return json == null ? "" : json.optString(key);
    }

    public int getInt(String key) {
        return json == null ? 0 : json.optInt(key);
    }

    /**
     * Pickers show an item by its text.
     */
    @Override
    public String toString() {
        return name;
    }
}
