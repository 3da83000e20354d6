/*
 * Wraps one named table on a SQLiteDatabase, which by default is the shared DbBase.db handle taken
 * when the object is built. Constructors either bind only a name or also issue a CREATE statement,
 * and create builds that statement from DbField definitions. Creation errors are swallowed, so an
 * existing table is left as is. Row methods pass the stored name to SQLiteDatabase, and the query
 * methods turn each row into a JSONObject of column name to string value.
 */
package com.ralrevel.common_eval_sdk.model.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbTable {

    public DbTable() {

    }

    public DbTable(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * Runs the given statement on DbBase.db; any failure, such as the table already existing, is
     * ignored.
     */
    public DbTable(String table, String SQL_CRETE_TABLE) {
        name = table;
        try{
            db.execSQL(SQL_CRETE_TABLE);
        }catch (Exception e){

        }

    }

    public DbTable(String table) {
        name = table;
    }

    public DbTable(String table, DbField... args) {
        create(table, args);
    }

    /**
     * The explicit handle replaces the field default before create runs, so the table is made on
     * this database.
     */
    public DbTable(SQLiteDatabase db, String table, DbField... args) {
        this.db = db;
        create(table, args);
    }

    /**
     * Field initializers run before every constructor body, so constructors without a database
     * argument use whatever DbBase.db holds at that moment, null if DbBase was never constructed.
     */
    private SQLiteDatabase db = DbBase.db;

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Returns 1 when the statement runs and 0 on any exception.
     */
    public long go(String sql){
        try {
            db.execSQL(sql);
            return 1;
        }catch (Exception e){
            return  0;
        }
    }

    public long addColumn(String column){
        return  go("ALTER TABLE " + name + " ADD COLUMN " + column);


    }


    private String name;

    public String getName() {
        return name;
    }

    public void create(String table, DbField... args) {
        name = table;

        StringBuffer sql = new StringBuffer("create table " + table + "(");
        for (int i = 0; i < args.length; i++) {
            // Two fields a TEXT(10) and b INT(4) give "create table t(a TEXT(10),b INT(4))"; with
            // no fields the SQL "create table t()" fails and the error is swallowed.
            sql.append(args[i] + (i == args.length - 1 ? "" : ","));
        }
        sql.append(")");
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
        }
    }

    public void drop() {
        db.execSQL("drop table " + name);
    }

    public long insert(ContentValues vals) {
        return db.insert(name, null, vals);
    }

    public long replace(ContentValues values) {
        return db.replace(name, null, values);
    }

    public long update(ContentValues vals, String where, String... binds) {
        return db.update(name, vals, where, binds);
    }

    public long delete(String where, String... binds) {
        return db.delete(name, where, binds);
    }

    public void clear() {
        db.execSQL("delete from " + name);
    }

    /**
     * A null or empty clause counts all rows; "id=3" becomes " where id=3". The result is read
     * back under the column name "count()".
     */
    public int count(String where) {
        where = where == null || where.isEmpty() ? "" : " where " + where;
        JSONArray array = query("select count() from " + name + where);
        if (array.length() > 0) {
            return array.optJSONObject(0).optInt("count()");
        }
        return 0;
    }

    public JSONArray query() {
        return query("select * from " + name);
    }

    public JSONArray query(String sql) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            String[] cols = cursor.getColumnNames();
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    for (int i = 0; i < cols.length; i++) {
                        // Every value is read as a string, so numbers come back as text; for a SQL
                        // NULL, org.json's put with null leaves the key out.
                        obj.put(cols[i], cursor.getString(i));
                    }
                    array.put(obj);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Same row-to-JSON conversion as query(sql), but with values bound to the ? placeholders.
     */
    public JSONArray query(String sql, String... binds) {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, binds);
            String[] cols = cursor.getColumnNames();
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    for (int i = 0; i < cols.length; i++) {
                        obj.put(cols[i], cursor.getString(i));
                    }
                    array.put(obj);
                }
            }
            cursor.close();
        } catch (Exception e) {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array;
    }


    /**
     * Unit of work that goTransaction runs inside one transaction.
     */
    public interface CallBack {
        public void run();
    }

    /**
     * Commits only if call.run finishes without throwing; a throw rolls back and is swallowed.
     * Returns true if the work was committed, false if it was rolled back.
     */
    public boolean goTransaction(CallBack call) {
        db.beginTransaction(); // 手动设置开始事务
        try {
            call.run();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            // The finally block runs before either return, so the transaction is always ended;
            // without setTransactionSuccessful, ending it rolls back.
            db.endTransaction();
        }
        return true;
    }
}
