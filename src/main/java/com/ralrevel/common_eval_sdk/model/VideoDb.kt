/*
 * Keeps the T_VIDEO rows, each tied to an order, through one DbTable held by the object. init must
 * run before any other call, and create sends the table's DDL. add, updateLocalPath, updateStorage
 * and delete also stamp the parent order's update_time through OrderDb with the same serverTime,
 * so order and video times move together. select turns the first matching row back into a
 * VideoBean by reflection over its declared fields.
 */
package com.ralrevel.common_eval_sdk.model

import android.content.ContentValues

import com.ralrevel.common_eval_sdk.model.lib.DbTable
import com.ralrevel.common_eval_sdk.model.lib.add
import com.ralrevel.common_eval_sdk.util.notNull

object VideoDb {

    private val NAME = "T_VIDEO"
    /**
     * Set only by init; any call before it throws UninitializedPropertyAccessException, and
     * calling init again swaps in a new DbTable.
     */
    private lateinit var table: DbTable

    @JvmStatic
    fun init() {
        table = DbTable(NAME)
    }

    @JvmStatic
    fun create() {
        // Columns that add does not write (status, upload_status, storage) start at 0 from these
        // defaults. Deleting the T_ORDER row cascades to its videos when SQLite foreign keys are
        // enabled.
        table.go("CREATE TABLE $NAME ( \n" +
                "    id            INTEGER PRIMARY KEY AUTOINCREMENT\n" +
                "                          NOT NULL,\n" +
                "    order_id      VARCHAR NOT NULL\n" +
                "                          REFERENCES T_ORDER ( order_id ) \n" +
                "                          ON DELETE CASCADE,\n" +
                "    reject_id     VARCHAR,\n" +
                "    status        INT     DEFAULT ( 0 ),\n" +
                "    local_path    VARCHAR,\n" +
                "    size          INT     DEFAULT ( 0 ),\n" +
                "    upload_status INT     DEFAULT ( 0 ),\n" +
                "    storage       INT     DEFAULT ( 0 ),\n" +
                "    storage_path  VARCHAR,\n" +
                "    lng           VARCHAR DEFAULT ( 0 ),\n" +
                "    lat           VARCHAR DEFAULT ( 0 ),\n" +
                "    addr\t\t  VARCHAR,\n" +
                "    create_time   INT     DEFAULT ( 0 ),\n" +
                "    update_time   INT     DEFAULT ( 0 ) \n" +
                ");")
    }

    @JvmStatic
    fun add(bean: VideoBean, serverTime: Long): Long {
        // Mutates the caller's bean so it carries the same times that are written to the row.
        bean.apply {
            create_time = serverTime
            update_time = serverTime
        }
        val values = with(ContentValues()) {
            add("order_id", bean.order_id)
                    .add("reject_id", bean.reject_id)
                    .add("local_path", bean.local_path)
                    .add("size", bean.size)
                    .add("lng", bean.lng)
                    .add("lat", bean.lat)
                    .add("addr", bean.addr)//地址信息
                    .add("create_time", bean.create_time)
                    .add("update_time", bean.update_time)
        }
        //更新order.update_time
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        return table.insert(values)
    }

    @JvmStatic
    fun updateLocalPath(bean: VideoBean, serverTime: Long): Long {
        bean.apply {
            // A new local file puts upload_status back to 0, the value that updateStorage later
            // replaces with 1 once storage and storage_path are known.
            upload_status = 0
            update_time = serverTime
        }
        val values = with(ContentValues()) {
            add("local_path", bean.local_path)
                    .add("size", bean.size)
                    .add("lng", bean.lng)
                    .add("lat", bean.lat)
                    .add("addr", bean.addr)//地址信息
                    .add("upload_status", bean.upload_status)
                    .add("update_time", bean.update_time)
        }
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        // bean.id picks the row, and columns not listed here, such as storage_path and status,
        // keep their values.
        return table.update(values, "id=?", bean.id)
    }

    @JvmStatic
    fun updateStatus(id: String, status: Int): Long {
        // Changes only status and leaves both update_time and the order's time untouched.
        val values = with(ContentValues()) {
            add("status", status)
        }
        return table.update(values, "id=?", id)
    }

    @JvmStatic
    fun updateStorage(bean: VideoBean, serverTime: Long): Long {
        bean.apply {
            upload_status = 1
            update_time = serverTime
        }
        val values = with(ContentValues()) {
            add("storage", bean.storage)
                    .add("storage_path", bean.storage_path)
                    .add("upload_status", bean.upload_status)
                    .add("update_time", bean.update_time)
        }
        OrderDb.updateUpdateTime(bean.order_id, serverTime)
        return table.update(values, "id=?", bean.id)
    }

    @JvmStatic
    fun select(order_id: String): VideoBean? {
        // escape quotes so the id cannot break out of the SQL literal
        val escapedId = order_id.replace("'", "''")
        val result = table.query("select * from $NAME where order_id='$escapedId'")
        // Only the first row is used, even if several videos share the order_id.
        return if (result.length() > 0) {
            val json = result.getJSONObject(0)
            // Needs a no-argument constructor on VideoBean. Fields with no matching or parsable
            // column keep their default values.
            val bean = VideoBean::class.java.newInstance()
            json?.apply {
                VideoBean::class.java.declaredFields.forEach { field ->
                    field.apply {
                        isAccessible = true
                        try {
                            val typeName = field.type.simpleName
                            // getString throws for a missing column, and the empty catch skips
                            // that field, so one bad value does not stop the rest.
                            val value = getString(field.name)
                            when (typeName) {
                                "int", "Integer" -> if (value.notNull()) set(bean, value.toDouble().toInt())
                                "float", "Float" -> if (value.notNull()) set(bean, value.toFloat())
                                "long", "Long" -> if (value.notNull()) set(bean, value.toDouble().toLong())
                                "double", "Double" -> if (value.notNull()) set(bean, value.toDouble())
                                "boolean", "Boolean" ->
                                    if (value.notNull())
                                        // "1" means true, and anything else goes to toBoolean, so
                                        // "true" in any case gives true while "0" gives false.
                                        if (value == "1") set(bean, true) else set(bean, value.toBoolean())
                                "String" -> if (value.notNull()) set(bean, value)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            bean
        } else null
    }

    @JvmStatic
    fun count(order_id: String): Int {
        val escapedId = order_id.replace("'", "''")
        // The condition is built as a literal with doubled quotes. For example, O'1 becomes
        // order_id='O''1'.
        return table.count("order_id='$escapedId'")
    }

    @JvmStatic
    fun clear(order_id: String): Long {
        // Removes every video of the order and, unlike delete, leaves the order's update_time
        // alone.
        return table.delete("order_id=?", order_id)
    }

    @JvmStatic
    fun delete(id: String, order_id: String, serverTime: Long): Long {
        // The order's time is stamped before the delete, whether or not any row matches id.
        OrderDb.updateUpdateTime(order_id, serverTime)
        return table.delete("id=?", id)
    }

}
