/*
 * Persists PhotoBean records in the SQLite table T_PHOTO through a DbTable wrapper. init must run
 * before any other call because table is lateinit, and create issues the CREATE TABLE statement.
 * add, updateLocalPath, updateStorage and delete also move the owning order's update time forward
 * through OrderDb.updateUpdateTime. add, updateLocalPath and updateStorage stamp the bean with the
 * given server time as well. select reads rows back and copies each column into the PhotoBean
 * field of the same name.
 */
package com.ralrevel.common_eval_sdk.model

import android.content.ContentValues
import com.ralrevel.common_eval_sdk.model.lib.DbTable
import com.ralrevel.common_eval_sdk.model.lib.add
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull

object PhotoDb {

    private const val NAME = "T_PHOTO"
    /**
     * Accessing this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var table: DbTable

    @JvmStatic
    fun init() {
        table = DbTable(NAME)
    }

    @JvmStatic
    fun create() {
        // order_id cascades deletes from T_ORDER when SQLite foreign keys are enabled. lng and lat
        // are declared VARCHAR, and select parses their text back to Double.
        val sql = """
CREATE TABLE $NAME ( 
    id            INTEGER PRIMARY KEY AUTOINCREMENT
                          NOT NULL,
    order_id      VARCHAR NOT NULL
                          REFERENCES T_ORDER ( order_id ) 
                          ON DELETE CASCADE,
    category_id   VARCHAR NOT NULL,
    reject_id     VARCHAR,
    status        INT     DEFAULT ( 0 ),
    comments      VARCHAR,
    local_path    VARCHAR,
    size          INT     DEFAULT ( 0 ),
    upload_status INT     DEFAULT ( 0 ),
    storage       INT     DEFAULT ( 0 ),
    storage_path  VARCHAR,
    lng           VARCHAR DEFAULT ( 0 ),
    lat           VARCHAR DEFAULT ( 0 ),
    addr		  VARCHAR,
    create_time   INT     DEFAULT ( 0 ),
    update_time   INT     DEFAULT ( 0 ) 
);""".trimIndent()
        table.go(sql)
    }

    @JvmStatic
    fun add(bean: PhotoBean, serverTime: Long): Long {
        // status, upload_status, storage and storage_path are not written here, so a new row takes
        // the column defaults: 0 for the INT columns and null for storage_path.
        bean.create_time = serverTime
        bean.update_time = serverTime
        val values = ContentValues()
                .add("order_id", bean.order_id)
                .add("reject_id", bean.reject_id)
                .add("category_id", bean.category_id)
                .add("comments", bean.comments)
                .add("local_path", bean.local_path)
                .add("size", bean.size)
                .add("lng", bean.lng)
                .add("lat", bean.lat)
                .add("addr", bean.addr)
                .add("create_time", bean.create_time)
                .add("update_time", bean.update_time)
        // The owning order's time is moved forward before the photo row is inserted.
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        return table.insert(values)
    }

    @JvmStatic
    fun updateLocalPath(bean: PhotoBean, serverTime: Long): Long {
        // A replaced local file is marked as not yet uploaded, so upload_status goes back to
        // UPLOAD_STATUS_NORMAL alongside the new path, size and location.
        bean.upload_status = PhotoBean.UPLOAD_STATUS_NORMAL
        bean.update_time = serverTime
        val values = ContentValues()
                .add("local_path", bean.local_path)
                .add("size", bean.size)
                .add("lng", bean.lng)
                .add("lat", bean.lat)
                .add("addr", bean.addr)
                .add("upload_status", bean.upload_status)
                .add("update_time", bean.update_time)
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        // The row is matched by the bean's id, passed as a bound argument.
        return table.update(values, "id=?", bean.id)
    }

    @JvmStatic
    fun updateStatus(id: String, status: Int): Long {
        // Only the status column changes; neither update_time nor the order's time is touched.
        val values = ContentValues()
                .add("status", status)
        return table.update(values, "id=?", id)
    }

    @JvmStatic
    fun updateStorage(bean: PhotoBean, serverTime: Long): Long {
        // A finished upload records where the file was stored and sets upload_status to
        // UPLOAD_STATUS_SUCCESS.
        bean.upload_status = PhotoBean.UPLOAD_STATUS_SUCCESS
        bean.update_time = serverTime
        val values = ContentValues()
                .add("storage", bean.storage)
                .add("storage_path", bean.storage_path)
                .add("upload_status", bean.upload_status)
                .add("update_time", bean.update_time)
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        return table.update(values, "id=?", bean.id)
    }

    @JvmStatic
    fun select(order_id: String, category_id: String? = null): ArrayList<PhotoBean> {
        // Quotes are doubled so the values stay inside their SQL string literals
        val safeOrderId = order_id.replace("'", "''")
        // A null category stays null, and the category clause is then left out entirely.
        val safeCategoryId = category_id?.replace("'", "''")
        // For example, order_id a'b becomes order_id='a''b'. Rows come back oldest first by
        // create_time.
        val sql = """
            select * from $NAME 
            where 
                order_id='$safeOrderId' 
                ${if (isNull(category_id)) "" else "and category_id='$safeCategoryId' "}
            order by create_time
        """.trimIndent()
        val array = table.query(sql)
        val result = arrayListOf<PhotoBean>()
        if (array != null) {
            val cls: Class<PhotoBean> = PhotoBean::class.java
            // cls is PhotoBean, whose name matches none of these boxed types, so every row goes
            // through the reflection branch below.
            val isSimpleType = setOf<String>(
                    "java.lang.Integer",
                    "java.lang.Float",
                    "java.lang.Boolean",
                    "java.lang.Long",
                    "java.lang.Double",
                    "java.lang.String"
            ).find {
                it == cls.name
            } != null
            for (i in 0 until array.length()) {
                if (isSimpleType) {
                    result.add(array.opt(i) as PhotoBean)
                } else {
                    val obj = array.optJSONObject(i)
                    // This needs PhotoBean's no-argument constructor, so every field starts from
                    // its declared default.
                    val item = cls.newInstance()
                    obj?.apply {
                        // Fill each declared field from the column of the same name
                        for (field in cls.declaredFields) {
                            // Kotlin backing fields are private, so reflection must open them
                            // before calling set.
                            field.isAccessible = true
                            try {
                                val simpleName = field.type.simpleName
                                // org.json throws JSONException when the row has no such column.
                                // The catch below skips that field.
                                val tmp = getString(field.name)
                                when (simpleName) {
                                    "String" -> {
                                        if (tmp.notNull()) {
                                            field.set(item, tmp)
                                        }
                                    }
                                    "double","Double" -> {
                                        if (tmp.notNull()) {
                                            field.set(item, tmp.toDouble())
                                        }
                                    }
                                    "int","Integer" -> {
                                        if (tmp.notNull()) {
                                            // Parsing goes through Double, so both "3" and "3.0"
                                            // give 3.
                                            field.set(item, tmp.toDouble().toInt())
                                        }
                                    }
                                    "long","Long" -> {
                                        if (tmp.notNull()) {
                                            // A value such as "42.0" becomes 42.0 and then 42L.
                                            field.set(item, tmp.toDouble().toLong())
                                        }
                                    }
                                    "boolean", "Boolean" ->{
                                        if (tmp.notNull()) {
                                            // "1" maps to true. Any other text goes through
                                            // toBoolean, which is true only for "true" in any
                                            // case, so "0" gives false.
                                            if (tmp == "1"){
                                                field.set(item, true)
                                            }else{
                                                field.set(item, tmp.toBoolean())
                                            }
                                        }
                                    }
                                    "Float","float" ->{
                                        if (tmp.notNull()) {
                                            field.set(item, tmp.toFloat())
                                        }
                                    }

                                }
                            } catch (e: Exception) {
                                // Missing or unparsable columns leave the field unchanged
                            }
                        }
                    }
                    result.add(item)
                }
            }
        }
        return result
    }

    @JvmStatic
    fun count(order_id: String) = table.count("order_id='${order_id.replace("'", "''")}'")

    @JvmStatic
    fun clear(order_id: String) = table.delete("order_id=?", order_id)

    @JvmStatic
    fun delete(id: String, order_id: String, serverTime: Long): Long {
        // Deleting a single photo counts as a change to its order, so the order's time moves
        // forward first.
        OrderDb.updateUpdateTime(order_id, serverTime)
        return table.delete("id=?", id)
    }
}
