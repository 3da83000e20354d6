/*
 * Opens the SDK's SQLite database file "commonEvalSDK.db" at schema version 2 and publishes the
 * helper and its writable handle through static fields so the table classes can share them. The
 * constructor calls getWritableDatabase, which first runs onCreate or onUpgrade when the file is
 * new or older. Those callbacks and the constructor all pass through initDb, which stores the
 * handle once and then initializes the four table classes. onCreate also creates their tables,
 * while onUpgrade adds missing T_ORDER columns.
 */
package com.ralrevel.common_eval_sdk.model.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrevel.common_eval_sdk.model.AddConfigDb;
import com.ralrevel.common_eval_sdk.model.OrderDb;
import com.ralrevel.common_eval_sdk.model.PhotoDb;
import com.ralrevel.common_eval_sdk.model.VideoDb;

public class DbBase extends SQLiteOpenHelper {

    /**
     * Only the first call builds a helper; later calls, even with another context, keep the
     * existing instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DbBase(context);
        }
    }

    public DbBase(Context context) {
        super(context, "commonEvalSDK.db", null, 2);
        // getWritableDatabase may run onCreate or onUpgrade first, and both already call initDb
        // with the same handle, so by this point the null check in initDb makes the call a no-op.
        initDb(getWritableDatabase());
    }

    public static DbBase instance;

    /**
     * Handle read by DbTable's field initializer; it stays null until the first DbBase is
     * constructed.
     */
    public static SQLiteDatabase db;

    private void initDb(SQLiteDatabase db) {
        // Guard so the four table init calls run once per process, however many of the three entry
        // points reach here.
        if (DbBase.db == null) {
            DbBase.db = db;

            OrderDb.init();
            AddConfigDb.init();
            PhotoDb.init();
            VideoDb.init();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stores the handle before the create calls, so they run after DbBase.db is set.
        initDb(db);

        OrderDb.create();
        AddConfigDb.create();
        PhotoDb.create();
        VideoDb.create();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        initDb(db);
        // Applies each version step in turn; upgrading from 1 to 2 runs i = 1 once and adds the
        // eleven T_ORDER columns below.
        for (int i = oldVersion; i < newVersion; i++) {
            if (i == 1) {
                insertColumn(db, "T_ORDER", "order_no", "VARCHAR");
                insertColumn(db, "T_ORDER", "model_id", "INT");
                insertColumn(db, "T_ORDER", "model_name", "VARCHAR");
                insertColumn(db, "T_ORDER", "reg_date", "VARCHAR");
                insertColumn(db, "T_ORDER", "market_date", "VARCHAR");
                insertColumn(db, "T_ORDER", "engine_num", "VARCHAR");
                insertColumn(db, "T_ORDER", "color", "VARCHAR");
                insertColumn(db, "T_ORDER", "transfer_count", "INT");
                insertColumn(db, "T_ORDER", "plat_num", "VARCHAR");

                insertColumn(db, "T_ORDER", "service_key", "VARCHAR");
                insertColumn(db, "T_ORDER", "service_name", "VARCHAR");
            }
        }

    }

    public boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            // 只取列信息，不取数据
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 for an absent name; any query error, such as a missing
            // table, leaves the result false.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {

        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return result;
    }

    public void insertColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        // Skipping existing columns lets the upgrade rerun without a duplicate-column error; other
        // ALTER failures are printed and swallowed.
        if (checkColumnExist(db, tableName, columnName)) return;
        try {
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
            db.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

}
