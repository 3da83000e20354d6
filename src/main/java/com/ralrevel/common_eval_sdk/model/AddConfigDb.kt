/*
 * Keeps AddConfig values in the T_CONFIG table through DbTable, linked to T_ORDER by order_id.
 * init must run first, since every other call uses the lateinit table. create defines the schema,
 * replace writes a row, select reads the first matching row back into an AddConfig, and delete
 * removes rows by order id.
 */
package com.ralrevel.common_eval_sdk.model

import android.content.ContentValues
import com.ralrevel.common_eval_sdk.model.lib.DbTable
import com.ralrevel.common_eval_sdk.model.lib.add
import com.ralrevel.common_eval_sdk.util.notNull

object AddConfigDb {

    private const val NAME = "T_CONFIG"

    private lateinit var table : DbTable

    @JvmStatic
    fun init(){
        table = DbTable(NAME)
    }
    @JvmStatic
    fun create() {
        // The foreign key is declared with ON DELETE CASCADE, so deleting an order in T_ORDER is
        // meant to remove its config rows too.
        table.go(
            "CREATE TABLE $NAME ( \n" +
                    "    id                      INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                    "                                    NOT NULL,\n" +
                    "    order_id                VARCHAR NOT NULL\n" +
                    "                                    REFERENCES T_ORDER ( order_id ) \n" +
                    "                                    ON DELETE CASCADE,\n" +
                    "    need_location           INT     DEFAULT ( 0 ),\n" +
                    "    need_video              INT     DEFAULT ( 0 ),\n" +
                    "    car_body_opt_img_count  INT     DEFAULT ( 0 ),\n" +
                    "    default_storage         VARCHAR,\n" +
                    "    upload_config           VARCHAR,\n" +
                    "    video_demo              VARCHAR\n" +
                    ");"
        )
    }
    /**
     * The id is added only when the bean has one, so a new config gets an autoincremented id.
     * video_demo holds video_demo when car_type is 1 and cv_video_demo otherwise; for example,
     * car_type 2 stores cv_video_demo.
     */
    @JvmStatic
    fun replace(bean : AddConfig) = table.replace(
        ContentValues()
            .add("order_id"                 , bean.order_id)
            .add("need_location"            , bean.need_location)
            .add("need_video"               , bean.need_video)
            .add("car_body_opt_img_count"   , bean.car_body_opt_img_count)
            .add("default_storage"          , bean.default_storage)
            .add("upload_config"            , bean.uploadConfigString)
            .add("video_demo"               , if (bean.car_type == 1) bean.video_demo else bean.cv_video_demo )
            .apply { if (bean.id.notNull) add("id", bean.id) }
    )
    @JvmStatic
    fun select(order_id : String) : AddConfig? = table.query("select * from $NAME where order_id='${order_id.replace("'", "''")}'").let { array ->
        if (array.length() > 0) {
            array.optJSONObject(0).let { obj ->
                AddConfig(obj)
            }
        } else null
    }

    fun delete(order_id : String) = table.delete("order_id=?" , order_id)

}
