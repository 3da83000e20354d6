/*
 * Keeps order records in one SQLite table through a shared DbTable handle, turning OrderBean
 * fields into column values on writes and turning rows back into fresh OrderBean instances on
 * reads. init() must run before any other call, because every method except selectOne uses the
 * lateinit table without checking it. create() then issues the CREATE TABLE statement. Writes use
 * ContentValues and where clauses with order_id bound as an argument, while list queries build SQL
 * text scoped to the current user, system id and optional shop id from Constants. Reads map the
 * JSON array from DbTable.query onto beans by reflection, matching field names to column names.
 */
package com.ralrevel.common_eval_sdk.model

import android.content.ContentValues

import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.model.lib.DbTable
import com.ralrevel.common_eval_sdk.model.lib.add
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull

/**
 * Singleton, so every caller shares the one table handle below and the SQL it builds always names
 * the same table.
 */
object OrderDb {
    /**
     * Table name used both in the CREATE statement and in every hand-built query, so renaming it
     * here renames it everywhere.
     */
    const val NAME = "T_ORDER"
    /**
     * Assigned only by init(); reading it earlier throws UninitializedPropertyAccessException,
     * which is why selectOne checks isInitialized first.
     */
    lateinit var table: DbTable

    @JvmStatic
    fun init() {
        // Each call replaces the handle with a new DbTable for the same table name.
        table = DbTable(NAME)
    }

    @JvmStatic
    fun create() {
        // Column defaults apply to inserts that leave a column out; add() never writes
        // upload_status or img_url, so a new row starts with upload_status 0 and img_url unset.
        // order_id is UNIQUE and is the key every update, delete and selectOne uses, so two orders
        // cannot share one.
        table.go("""
            CREATE TABLE $NAME ( 
                id                INTEGER PRIMARY KEY AUTOINCREMENT
                                          NOT NULL,
                order_id          VARCHAR NOT NULL  UNIQUE,
                order_no          VARCHAR,
                system_id         VARCHAR DEFAULT ( 'che300' ),
                shop_id           VARCHAR,
                eval_channel_id   VARCHAR DEFAULT ( 1 ),
                eval_channel_name VARCHAR DEFAULT ( '快定价' ),
                user_id           VARCHAR NOT NULL,
                img_url           VARCHAR,
                status            INT     DEFAULT ( 0 ),
                upload_status     INT     DEFAULT ( 0 ),
                car_type          INT     DEFAULT ( 1 ),
                sliding_door      BOOLEAN DEFAULT ( 0 ),
                brand_id          INT     DEFAULT ( 0 ),
                series_id         INT     DEFAULT ( 0 ),
                brand_name        VARCHAR,
                series_name       VARCHAR,
                mile_age          REAL    DEFAULT ( 0 ),
                presell_price     REAL    DEFAULT ( 0 ),
                vin               VARCHAR,
                city_id           INT     DEFAULT ( 0 ),
                prov_id           INT     DEFAULT ( 0 ),
                city_name         VARCHAR,
                prov_name         VARCHAR,
                residual_months   INT     DEFAULT ( 0 ),
                uploader_comments VARCHAR,
                lng               VARCHAR DEFAULT ( 0 ),
                lat               VARCHAR DEFAULT ( 0 ),
                addr		      VARCHAR,
                is_urgent         INT     DEFAULT ( 0 ),
                create_time       INT     DEFAULT ( 0 ),
                update_time       INT     DEFAULT ( 0 ),
                out_time          INT     DEFAULT ( 0 ),
                model_id        INT,
                model_name      VARCHAR,
                reg_date        VARCHAR,
                market_date     VARCHAR,
                engine_num      VARCHAR,
                color           VARCHAR,
                transfer_count  INT,
                plat_num        VARCHAR,
                service_key     VARCHAR,
                service_name    VARCHAR
            );
        """.trimIndent())
    }

    @JvmStatic
    fun add(bean: OrderBean): Long {
        // Both stamps come from the same serverTime read and are written back onto the caller's
        // bean, so after the call the bean carries the times that were stored.
        bean.create_time = Constants.serverTime
        bean.update_time = Constants.serverTime
        // Returns whatever DbTable.insert yields for this row.
        return table.insert(
                ContentValues().apply {
                        add("order_id", bean.order_id)
                        add("order_no", bean.order_no)
                        add("status", bean.status)
                        add("system_id", bean.system_id)
                        add("shop_id", bean.shop_id)
                        add("eval_channel_id", bean.eval_channel_id)
                        add("eval_channel_name", bean.eval_channel_name)
                        // user_id is NOT NULL in the schema, so a missing value is stored as an
                        // empty string instead of failing the constraint. Such a row never matches
                        // the user_id filter in select or selectSearch while a user name is set.
                        add("user_id", bean.user_id ?: "")
                        add("car_type", bean.car_type)
                        add("sliding_door", bean.sliding_door)
                        add("brand_id", bean.brand_id)
                        add("series_id", bean.series_id)
                        add("brand_name", bean.brand_name)
                        add("series_name", bean.series_name)
                        add("mile_age", bean.mile_age)
                        add("presell_price", bean.presell_price)
                        add("vin", bean.vin)
                        add("city_id", bean.city_id)
                        add("prov_id", bean.prov_id)
                        add("city_name", bean.city_name)
                        add("prov_name", bean.prov_name)
                        add("residual_months", bean.residual_months)
                        add("uploader_comments", bean.uploader_comments)
                        add("lng", bean.lng)
                        add("lat", bean.lat)
                        add("addr", bean.addr)
                        add("is_urgent", bean.is_urgent)
                        add("create_time", bean.create_time)
                        add("update_time", bean.update_time)
                        add("out_time", bean.out_time)
                        add("model_id", bean.model_id)
                        add("model_name", bean.model_name)
                        add("reg_date", bean.reg_date)
                        add("market_date", bean.market_date)
                        add("engine_num", bean.engine_num)
                        add("color", bean.color)
                        add("transfer_count", bean.transfer_count)
                        add("plat_num", bean.plat_num)
                        add("service_key", bean.service_key)
                        add("service_name", bean.service_name)
                }
        )
    }

    @JvmStatic
    fun update(bean: OrderBean): Long {
        // Only update_time is refreshed, and it is also written back onto the bean. create_time,
        // user_id, system_id, shop_id, the eval channel columns, status, upload_status, out_time
        // and img_url are not in these values, so they keep their stored contents.
        bean.update_time = Constants.serverTime
        // The row is found by order_id passed as a bound argument, so quotes in the id need no
        // escaping here, unlike the hand-built queries.
        return table.update(
                ContentValues().apply {
                        add("sliding_door", bean.sliding_door)
                        add("brand_id", bean.brand_id)
                        add("series_id", bean.series_id)
                        add("brand_name", bean.brand_name)
                        add("series_name", bean.series_name)
                        add("mile_age", bean.mile_age)
                        add("presell_price", bean.presell_price)
                        add("vin", bean.vin)
                        add("city_id", bean.city_id)
                        add("prov_id", bean.prov_id)
                        add("city_name", bean.city_name)
                        add("prov_name", bean.prov_name)
                        add("car_type", bean.car_type)
                        add("residual_months", bean.residual_months)
                        add("uploader_comments", bean.uploader_comments)
                        add("lng", bean.lng)
                        add("lat", bean.lat)
                        add("addr", bean.addr)
                        add("is_urgent", bean.is_urgent)
                        add("update_time", bean.update_time)
                        add("model_id", bean.model_id)
                        add("model_name", bean.model_name)
                        add("reg_date", bean.reg_date)
                        add("market_date", bean.market_date)
                        add("engine_num", bean.engine_num)
                        add("color", bean.color)
                        add("transfer_count", bean.transfer_count)
                        add("plat_num", bean.plat_num)
                        add("service_key", bean.service_key)
                        add("service_name", bean.service_name)
                        add("order_no", bean.order_no)
                }
                ,
                "order_id=?",
                bean.order_id
        )
    }

    /**
     * Changes the status column alone; update_time is left as it is, so the order of rows in
     * select and selectSearch does not move.
     */
    @JvmStatic
    fun updateStatus(order_id: String, status: Int): Long {
        return table.update(
                ContentValues().add("status", status)
                ,
                "order_id=?",
                order_id
        )
    }

    /**
     * Sets the one column that add() never writes; until this runs, the row keeps the schema
     * default of 0.
     */
    @JvmStatic
    fun updateUploadStatus(order_id: String, upload_status: Int): Long {
        return table.update(
                ContentValues().add("upload_status", upload_status)
                ,
                "order_id=?",
                order_id
        )
    }

    /**
     * Sets the stamp that select and selectSearch sort by, so a larger value moves the order
     * toward the top of those lists.
     */
    @JvmStatic
    fun updateUpdateTime(order_id: String, update_time: Long): Long {
        return table.update(
                ContentValues().add("update_time", update_time)
                ,
                "order_id=?",
                order_id
        )
    }

    /**
     * clearClosed deletes a row only when this value is nonzero and earlier than the current
     * server time.
     */
    @JvmStatic
    fun updateOutTime(order_id: String, out_time: Long): Long {
        return table.update(
                ContentValues().add("out_time", out_time)
                ,
                "order_id=?",
                order_id
        )
    }

    /**
     * img_url is written only here; add() and update() leave it alone.
     */
    @JvmStatic
    fun updateImgUrl(order_id: String, img_url: String): Long {
        return table.update(
                ContentValues().add("img_url", img_url)
                ,
                "order_id=?",
                order_id
        )
    }

    /**
     * Lists the orders with the given status for the current user, system and shop, newest
     * update_time first.
     */
    @JvmStatic
    fun select(status: Int): ArrayList<OrderBean> {
        // The user name is force-unwrapped, so calling this with no user name set throws a
        // NullPointerException before any query runs.
        val user_id = sqlText(Constants.userName!!)
        var system_id = Constants.systemId
        val shop_id = Constants.shopId
        // A null or empty system id falls back to the same literal that the schema uses as the
        // column default, so rows inserted without a system id still match.
        system_id = sqlText(if (system_id.isNull()) "che300" else system_id)
        // The shop filter is added only when a shop id is set; without one, orders from every shop
        // of this user and system are listed.
        val shop_id_sql = if (shop_id.isNull()) "" else "and shop_id='${sqlText(shop_id)}'"
        // Status 0 also matches -2: status 0 gives "and ( status=0 or status=-2 )", while status 3
        // gives "and status=3".
        val status_sql = if (status == 0) "and ( status=$status or status=-2 )" else "and status=$status"
        val sql = """
            select * from $NAME 
            where 
                user_id='$user_id' 
                and system_id='$system_id'
                $shop_id_sql
                $status_sql
            order by update_time desc
        """.trimIndent()
        val res = table.query(sql)
        val list = ArrayList<OrderBean>()
        // A null result gives an empty list instead of an error.
        if (res == null) return list
        // wrapper and String element types are taken as they are; anything else is filled from a JSON object
        val flag = when (OrderBean::class.java.name) {
            java.lang.Integer::class.java.name, java.lang.Float::class.java.name,
            java.lang.Boolean::class.java.name, java.lang.Long::class.java.name,
            java.lang.Double::class.java.name, java.lang.String::class.java.name -> 0
            else -> 1
        }
        for (i in 0 until res.length()) {
            when (flag) {
                0 -> list.add(
                        res.opt(i) as OrderBean
                )
                // Each row becomes a new bean; any field whose column is missing, unreadable or of
                // a type not listed below keeps its default value.
                1 -> {
                    // optJSONObject yields null for an entry that is not an object; the bean is
                    // then added with all default values.
                    val jsonObject = res.optJSONObject(i)
                    // Class.newInstance needs OrderBean to have a constructor that takes no
                    // arguments.
                    var bean_obj = OrderBean::class.java.newInstance()
                    if (jsonObject != null) {
                        // declaredFields covers only fields declared on OrderBean itself, not on a
                        // superclass, and each field name must equal a column name to be filled.
                        val mps = OrderBean::class.java.declaredFields
                        for (mp in mps) {
                            // Makes private backing fields writable through reflection.
                            mp.isAccessible = true
                            try {
                                val type = mp.type
                                val type_str = type.simpleName
                                // getString turns a numeric column into its text form and throws
                                // when the key is absent; the empty catch below then skips just
                                // this field.
                                val json_item_str = jsonObject.getString(mp.name)
                                when (type_str) {
                                    "int", "Integer" -> {
                                        val json_item = json_item_str
                                        // Parsing through Double lets text like "12.0" load as 12;
                                        // a fraction is cut off, so "3.9" becomes 3.
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toInt())
                                    }
                                    "String" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item)
                                    }
                                    "boolean", "Boolean" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) {
                                            // SQLite keeps BOOLEAN as 0 or 1, so "1" maps to true;
                                            // other text goes through toBoolean, which is true
                                            // only for "true" in any letter case, so "0" becomes
                                            // false.
                                            if (json_item == "1") {
                                                mp.set(bean_obj, true)
                                            } else {
                                                mp.set(bean_obj, json_item.toBoolean())
                                            }
                                        }
                                    }
                                    "float", "Float" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toFloat())
                                    }
                                    "long", "Long" -> {
                                        val json_item = json_item_str
                                        // Same Double-first parsing as for int, so "1700.0" loads
                                        // as 1700.
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toLong())
                                    }
                                    "double", "Double" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble())
                                    }
                                }

                            } catch (e: Exception) {
                            }

                        }
                    }
                    // The bean is added even if no field could be set, so the list always has one
                    // entry per row.
                    list.add(bean_obj)
                }
            }
        }
        return list
    }

    /**
     * Same scope and status rule as select, narrowed to orders where the search text occurs in the
     * brand, series, order id, VIN or eval channel name.
     */
    @JvmStatic
    fun selectSearch(status: Int, sk: String): ArrayList<OrderBean> {
        // Force-unwrapped like in select, so this throws when no user name is set.
        val user_id = sqlText(Constants.userName!!)
        var system_id = Constants.systemId
        val shop_id = Constants.shopId
        system_id = sqlText(if (system_id.isNull()) "che300" else system_id)
        val shop_id_sql = if (shop_id.isNull()) "" else "and shop_id='${sqlText(shop_id)}'"
        val status_sql = if (status == 0) "and ( status=$status or status=-2 )" else "and status=$status"
        // quotes in the search key are doubled so it stays inside the SQL literal
        val key = sk.replace("'", "''")
        // The key is wrapped in % on both sides, so "ab" matches any value containing ab; a % or _
        // inside sk still acts as a LIKE wildcard. SQLite's LIKE ignores case only for ASCII
        // letters.
        val sql = """
            select * from $NAME 
            where 
                user_id='$user_id' 
                and system_id='$system_id'
                $shop_id_sql
                $status_sql
                and ( 
                    brand_name LIKE '%$key%' 
                    or series_name LIKE '%$key%' 
                    or order_id LIKE '%$key%' 
                    or vin LIKE '%$key%' 
                    or eval_channel_name LIKE '%$key%' )
            order by update_time desc
        """.trimIndent()
        val res = table.query(sql)
        val list = ArrayList<OrderBean>()
        // A null result gives an empty list.
        if (res == null) return list
        // wrapper and String element types are taken as they are; anything else is filled from a JSON object
        val flag = when (OrderBean::class.java.name) {
            java.lang.Integer::class.java.name, java.lang.Float::class.java.name,
            java.lang.Boolean::class.java.name, java.lang.Long::class.java.name,
            java.lang.Double::class.java.name, java.lang.String::class.java.name -> 0
            else -> 1
        }
        for (i in 0 until res.length()) {
            when (flag) {
                0 -> list.add(
                        res.opt(i) as OrderBean
                )
                // Fills each bean with the same rules as select: Double-first number parsing, "1"
                // as true, and fields left at their defaults when a column is missing.
                1 -> {
                    val jsonObject = res.optJSONObject(i)
                    var bean_obj = OrderBean::class.java.newInstance()
                    if (jsonObject != null) {
                        val mps = OrderBean::class.java.declaredFields
                        for (mp in mps) {
                            mp.isAccessible = true
                            try {
                                val type = mp.type
                                val type_str = type.simpleName
                                val json_item_str = jsonObject.getString(mp.name)
                                when (type_str) {
                                    "int", "Integer" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toInt())
                                    }
                                    "String" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item)
                                    }
                                    "boolean", "Boolean" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) {
                                            if (json_item == "1") {
                                                mp.set(bean_obj, true)
                                            } else {
                                                mp.set(bean_obj, json_item.toBoolean())
                                            }
                                        }
                                    }
                                    "float", "Float" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toFloat())
                                    }
                                    "long", "Long" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toLong())
                                    }
                                    "double", "Double" -> {
                                        val json_item = json_item_str
                                        if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble())
                                    }
                                }

                            } catch (e: Exception) {
                            }

                        }
                    }
                    list.add(bean_obj)
                }
            }
        }
        return list
    }


    @JvmStatic
    fun selectOne(order_id: String): OrderBean? {
        // before init() there is no table to read from
        if (!this::table.isInitialized) return null
        // The id is placed in a quoted literal, so quotes are doubled; "a'b" becomes a''b.
        val id = order_id.replace("'", "''")
        val res = table.query("select * from $NAME where order_id='$id'")
        // No matching row gives null.
        if (res.length() <= 0) return null
        // Only the first row is read; order_id is UNIQUE, so there is at most one.
        val jsonObject = res.getJSONObject(0)
        // Built field by field with the same rules as the list queries.
        var bean_obj = OrderBean::class.java.newInstance()
        if (jsonObject != null) {
            val mps = OrderBean::class.java.declaredFields
            for (mp in mps) {
                mp.isAccessible = true
                try {
                    val type = mp.type
                    val type_str = type.simpleName
                    val json_item_str = jsonObject.getString(mp.name)
                    when (type_str) {
                        "int", "Integer" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toInt())
                        }
                        "String" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) mp.set(bean_obj, json_item)
                        }
                        "boolean", "Boolean" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) {
                                if (json_item == "1") {
                                    mp.set(bean_obj, true)
                                } else {
                                    mp.set(bean_obj, json_item.toBoolean())
                                }
                            }
                        }
                        "float", "Float" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) mp.set(bean_obj, json_item.toFloat())
                        }
                        "long", "Long" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble().toLong())
                        }
                        "double", "Double" -> {
                            val json_item = json_item_str
                            if (json_item.notNull()) mp.set(bean_obj, json_item.toDouble())
                        }
                    }

                } catch (e: Exception) {
                }

            }
        }
        return bean_obj
    }

    /**
     * Unlike select, the user, system and shop ids come from the arguments rather than Constants,
     * so this can count for any account; a null or empty shop id counts across all shops.
     */
    @JvmStatic
    fun selectCount(status: Int, user_id: String, system_id: String, shop_id: String? = null): Int {
        val shop_id_sql = if (shop_id.isNull()) "" else "and shop_id='${sqlText(shop_id)}'"
        val status_sql = if (status == 0) "and ( status=$status or status=-2 )" else "and status=$status"
        // Only a where clause is passed to DbTable.count. It uses the same default system id and
        // the same status-0-includes--2 rule as select, so the count matches what select lists for
        // the same values.
        return table.count("""
            user_id='${sqlText(user_id)}' 
            and system_id='${sqlText(if (system_id.isNull()) "che300" else system_id)}'
            ${shop_id_sql}
            ${status_sql}
        """.trimIndent())
    }

    /**
     * Deletes the current user's orders with the given status whose out_time is set and already
     * past. For example, with out_time 1000 and serverTime 2000 the row is deleted, while a row
     * with out_time 0 is never deleted.
     */
    @JvmStatic
    fun clearClosed(status: Int): Long {
        val user_id = sqlText(Constants.userName!!)
        var system_id = Constants.systemId
        val shop_id = Constants.shopId
        // Same fallback as in select, so cleanup reaches the same rows that the list shows.
        system_id = sqlText(if (system_id.isNull()) "che300" else system_id)
        val shop_id_sql = if (shop_id.isNull()) "" else "and shop_id='${sqlText(shop_id)}'"
        val sql = """
                delete from $NAME
                where
                    user_id='$user_id'
                    and system_id='$system_id'
                    $shop_id_sql
                    and status='$status'
                    and out_time<>0
                    and out_time<${Constants.serverTime}
            """.trimIndent()
        // Returns whatever DbTable.go reports for the delete.
        return table.go(sql)
    }

    // quotes are doubled so the value stays inside an SQL string literal
    private fun sqlText(value: String?): String = "$value".replace("'", "''")

    /**
     * Removes the row by its order_id, passed as a bound argument, whatever its status or
     * out_time.
     */
    @JvmStatic
    fun delete(order_id: String): Long {
        return table.delete("order_id=?", order_id)
    }
}
