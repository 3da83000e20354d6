/*
 * Binds a table name to a SQLiteDatabase and runs DDL, inserts, updates, deletes and raw queries
 * on it. Constructors without a database argument take DbBase.db, so DbBase.init must run first.
 * The naming constructors set the name that the other methods put into their SQL. Query results
 * come back as a JsonArray of Json rows keyed by column name.
 */
package com.ly.baselibrary.actor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ly.baselibrary.entity.CallBack;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

/**
 * 数据库表管理
 */
public class DbTable {
    private String name;
    private SQLiteDatabase db;

    public DbTable() {
        db = DbBase.db;
    }

    public DbTable(SQLiteDatabase db) {
        this.db = db;
    }

    public DbTable(String name, DbField... fields) {
        db = DbBase.db;
        create(name, fields);
    }

    /**
     * Runs DDL supplied by the caller. Any failure, such as the table already existing, is
     * ignored, and name is set regardless.
     */
    public DbTable(String name, String sql) {
        db = DbBase.db;
        this.name = name;
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public DbTable(SQLiteDatabase db, String name, DbField... fields) {
        this.db = db;
        create(name, fields);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void go(String sql) {
        db.execSQL(sql);
    }

    public String getName() {
        return name;
    }

    public void create(String name, DbField... fields) {
        this.name = name;
        StringBuffer sb = new StringBuffer("create table " + name + "(");
        // Fields are comma-joined. For example, IdTimeDb's three fields give "create table t(id
        // varchar(128) primary key,time int(13),data text(0))".
        for (int i = 0; i < fields.length; i++) {
            sb.append(fields[i] + (i == fields.length - 1 ? "" : ","));
        }
        sb.append(")");
        try {
            // Errors are swallowed, so creating over an existing table leaves the old table and
            // its rows unchanged.
            db.execSQL(sb.toString());
        } catch (Exception e) {
        }
    }

    public void drop() {
        db.execSQL("drop table " + name);
    }

    public long insert(ContentValues cv) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure such as a duplicate
        // primary key.
        return db.insert(name, null, cv);
    }

    public long replace(ContentValues cv) {
        return db.replace(name, null, cv);
    }

    public long update(ContentValues cv, String whereClause, String... whereArgs) {
        return db.update(name, cv, whereClause, whereArgs);
    }

    public long delete(String whereClause, String... whereArgs) {
        return db.delete(name, whereClause, whereArgs);
    }

    public void clear() {
        db.execSQL("delete from " + name);
    }

    public JsonArray query() {
        return query("select * from " + name);
    }

    public JsonArray query(String sql) {
        JsonArray ja = new JsonArray();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            String[] columnNames = c.getColumnNames();
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    Json js = new Json();
                    for (int i = 0; i < columnNames.length; i++) {
                        // Every column is read with getString, so numbers arrive as text, and the
                        // cursor gives null for SQL NULL.
                        js.put(columnNames[i], c.getString(i));
                    }
                    ja.put(js);
                }
            }
            c.close();
        } catch (Exception e) {
            // On any error the cursor is closed and the rows gathered so far are returned, so a
            // bad statement yields an empty array instead of an exception.
            if (c!=null&&!c.isClosed()){
                c.close();
            }
        }
        return ja;
    }

    public JsonArray query(String sql, String... selectionArgs) {
        JsonArray ja = new JsonArray();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, selectionArgs);
            String[] columnNames = c.getColumnNames();
            if (c.getCount() != 0) {
                while (c.moveToNext()) {
                    Json js = new Json();
                    for (int i = 0; i < columnNames.length; i++) {
                        js.put(columnNames[i], c.getString(i));
                    }
                    ja.put(js);
                }
            }
            c.close();
        } catch (Exception e) {
            if (c!=null&&!c.isClosed()){
                c.close();
            }
        }
        return ja;
    }

    public boolean goTransaction(CallBack callBack) {
        boolean ok = false;
        db.beginTransaction();
        try {
            callBack.run();
            // The transaction is marked successful only if the callback returns normally. Any
            // Throwable skips this step, so endTransaction rolls back and false is returned.
            db.setTransactionSuccessful();
            ok = true;
        } catch (Throwable e) {
        }
        db.endTransaction();
        return ok;
    }
}
