/*
 * Holds one process-wide SQLiteDatabase that DbTable's constructors without a database argument
 * use. init opens it once, and later calls leave it as is.
 */
package com.ly.baselibrary.actor.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理
 */
public class DbBase {
    public static SQLiteDatabase db;

    public static void init(Context context) {
        if (db == null) {
            db = openOrCreate(context,"app");
        }
    }

    public static SQLiteDatabase openOrCreate(Context context, String dbName){
        return openOrCreate(context.getFilesDir().toString(), dbName);
    }

    public static SQLiteDatabase openOrCreate(String path, String dbName){
        // For the name "app", the file is app.db directly under the given path.
        return SQLiteDatabase.openOrCreateDatabase(path + "/" + dbName + ".db", null);
    }
}
