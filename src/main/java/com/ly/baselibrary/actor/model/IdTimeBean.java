/*
 * Carries one IdTimeDb record in memory: a string id, a millisecond timestamp and a Json payload.
 * The getters and put delegate to the payload. Id and time stay outside the payload until
 * pasteData copies them in.
 */
package com.ly.baselibrary.actor.model;

import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

public class IdTimeBean {
    private String id;
    private long time;
    private Json data;

    public IdTimeBean(String id) {
        this(id,new Json());
    }

    public IdTimeBean(String id,Json data) {
        // Time defaults to the current clock when not given.
        this(id,System.currentTimeMillis(),data);
    }

    public IdTimeBean(String id, long time, Json data) {
        this.id = id;
        this.time = time;
        this.data = data;
    }

    /**
     * 添加字段
     */
    public IdTimeBean put(String key, Object value) {
        // Returns this so calls can chain, e.g. new IdTimeBean("a").put("x", 1).put("y", 2).
        data.put(key, value);
        return this;
    }

    /**
     * 解析
     */
    public JsonArray getArray(String key) {
        return data.getArray(key);
    }

    public boolean getBoolean(String key) {
        return data.getBoolean(key);
    }

    public double getDouble(String key) {
        return data.getDouble(key);
    }

    public int getInt(String key) {
        return data.getInt(key);
    }

    public Json getJson(String key) {
        return data.getJson(key);
    }

    public long getLong(String key) {
        return data.getLong(key);
    }

    public String getString(String key) {
        return data.getString(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    /**
     * 用数据库原始字段覆盖自定义字段
     */
    public void pasteData() {
        // Overwrites any existing "id" or "time" keys in the payload with the record's own values.
        data.put("id", id);
        data.put("time", time);
    }

    public void upTime(){
        // IdTimeDb.update(bean) writes this time, so call this first to record the moment of
        // change.
        this.time = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Json getData(){
        return data;
    }

    public void setData(Json data){
        this.data = data;
    }
}
