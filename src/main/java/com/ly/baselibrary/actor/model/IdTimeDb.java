/*
 * Stores Json records in one SQLite table with a varchar primary key id, an integer time and the
 * Json text in data. The constructor opens the shared database and creates the table unless it
 * exists. Writes serialize the Json with toString. Reads parse the data column back into Json,
 * which is either merged with id and time or wrapped in an IdTimeBean. The selects order by the
 * time column.
 */
package com.ly.baselibrary.actor.model;

import android.content.ContentValues;
import android.content.Context;

import com.ly.baselibrary.entity.CallBack;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;

/**
 *
 * 带主键和时间字段的表
 * */
public class IdTimeDb {
    private DbTable table;

    public IdTimeDb(Context context, String name) {
        DbBase.init(context);
        table = new DbTable(name,
                new DbField("id", "varchar", 128, true),
                new DbField("time", "int", 13),
                new DbField("data", "text", 0)
        );

    }

    public boolean goTransaction(CallBack callBack){
        return table.goTransaction(callBack);
    }

    public long insert(IdTimeBean data) {
        // The bean's own time is not used; the row gets the current time.
        return insert(data.getId(), data.getData());
    }

    public long insert(Json data) {
        // The id is the current millisecond count as text. Two inserts in the same millisecond
        // share an id, and the second returns -1.
        return insert("" + System.currentTimeMillis(), data);
    }

    public long insert(String id, Json data) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("time", System.currentTimeMillis());
        cv.put("data", data.toString());
        return table.insert(cv);
    }

    public long replace(IdTimeBean data) {
        return replace(data.getId(), data.getData());
    }

    public long replace(String id, Json data) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("time", System.currentTimeMillis());
        cv.put("data", data.toString());
        // Replace deletes any row with the same id and inserts a fresh one, so time is reset to
        // now.
        return table.replace(cv);
    }

    public long update(IdTimeBean data) {
        return updateAndTime(data.getId(), data.getTime(), data.getData());
    }

    /**
     * Leaves the time column unchanged and returns the number of rows updated, which is 0 if the
     * id is absent.
     */
    public long update(String id, Json data) {
        ContentValues cv = new ContentValues();
        cv.put("data", data.toString());
        return table.update(cv, "id=?", id);
    }

    public long updateAndTime(String id, long time, Json data) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put("data", data.toString());
        return table.update(cv, "id=?", id);
    }

    public long delete(IdTimeBean data) {
        return delete(data.getId());
    }

    public long delete(String id) {
        return table.delete("id=?", id);
    }

    public void clear() {
        table.clear();
    }

    public void drop() {
        table.drop();
    }

    public JsonArray select(boolean desc, int limit) {
        // A limit of 0 or below means no limit. For example, select(true, 10) runs "select * from
        // t order by time desc limit 10".
        String limitStr = limit > 0 ? (" limit " + limit) : "";
        String descStr = desc ? " desc" : "";
        JsonArray temp = new JsonArray();
        JsonArray ja = table.query(String.format("select * from %s order by time" + descStr + limitStr, table.getName()));
        for (int i = 0; i < ja.length(); i++) {
            Json item = ja.optJson(i);
            // The stored Json is rebuilt, then id and time are put on it, overwriting any payload
            // keys with those names.
            temp.put(new Json(item.optString("data")).put("id", item.optString("id")).put("time", item.optLong("time")));
        }
        return temp;
    }

    public JsonArray select(int limit) {
        return select(true, limit);
    }

    public ArrayList<IdTimeBean> selectAsList(boolean desc) {
        String descStr = desc ? " desc" : "";
        ArrayList<IdTimeBean> temp = new ArrayList<>();
        JsonArray ja = table.query(String.format("select * from %s order by time" + descStr, table.getName()));
        for (int i = 0; i < ja.length(); i++) {
            Json item = ja.optJson(i);
            temp.add(new IdTimeBean(item.optString("id"), item.optLong("time"), new Json(item.optString("data"))));
        }
        return temp;
    }

    public ArrayList<IdTimeBean> selectAsList() {
        return selectAsList(true);
    }

    public IdTimeBean select(String id) {
        // Returns null when no row matches. The id is bound as a parameter rather than pasted into
        // the SQL.
        JsonArray ja = table.query(String.format("select * from %s where id=?", table.getName()), id);
        if (ja.length() > 0) {
            Json item = ja.optJson(0);
            return new IdTimeBean(item.optString("id"), item.optLong("time"), new Json(item.optString("data")));
        }
        return null;
    }
}
