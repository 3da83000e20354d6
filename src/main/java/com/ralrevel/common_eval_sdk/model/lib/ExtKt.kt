package com.ralrevel.common_eval_sdk.model.lib

import android.content.ContentValues
import com.ralrevel.common_eval_sdk.util.DelayTask
import com.ralrevel.common_eval_sdk.util.notNull
import org.json.JSONArray
import org.json.JSONObject

inline fun <reified T : Any> JSONObject?.toBean(): T {
    // Needs a public no-arg constructor on T. The instance is built even for a null object, so
    // callers always get defaults rather than null.
    val instance = T::class.java.newInstance()
    if (this == null) return instance
    instance.javaClass.declaredFields.forEach {
        it.isAccessible = true
        // Any failure on one field is swallowed, including getString on a missing key. That field
        // keeps its default while the rest still fill.
        try {
            val typeStr = it.type.simpleName
            val value = this.getString(it.name)
            when (typeStr) {
                "boolean", "Boolean" -> {
                    if (value.notNull()) {
                        // "1" counts as true, matching the 1/0 that ContentValues.add writes for
                        // booleans. Other text goes through toBoolean, so only "true" in any case
                        // is true.
                        if (value == "1") {
                            it.set(instance, true)
                        } else {
                            it.set(instance, value.toBoolean())
                        }
                    }
                }
                "String" -> if (value.notNull()) {
                    it.set(instance, value)
                }
                "double", "Double" -> if (value.notNull()) {
                    it.set(instance, value.toDouble())
                }
                "float", "Float" -> if (value.notNull()) {
                    it.set(instance, value.toFloat())
                }
                "Long", "long" -> if (value.notNull()) {
                    // Parsed through Double here and for int, so decimal text still loads: "3.9"
                    // becomes 3, truncated.
                    it.set(instance, value.toDouble().toLong())
                }
                "int", "Integer" -> if (value.notNull()) {
                    it.set(instance, value.toDouble().toInt())
                }
                else -> {

                }
            }
        } catch (e: Exception) {
        }
    }
    return instance
}


inline fun <reified T : Any> JSONArray?.toList(): ArrayList<T> {
    val list = ArrayList<T>()
    if (this == null) return list
    // Boxed primitives and String are taken from the array as they are. Any other type is filled
    // field by field.
    val otherType = when (T::class.java.name) {
        "java.lang.Integer",
        "java.lang.Float",
        "java.lang.Boolean",
        "java.lang.Long",
        "java.lang.Double",
        "java.lang.String" -> true
        else -> {
            false
        }
    }
    for (i in 0 until this.length()) {
        if (otherType) {
            list.add(this.opt(i) as T)
        } else {
            val item = this.optJSONObject(i)
            val instance = T::class.java.newInstance()
            // Elements that are not objects still add a default instance, so the list length
            // always equals the array length.
            if (item != null) {
                instance.javaClass.declaredFields.forEach {
                    it.isAccessible = true
                    try {
                        val typeStr = it.type.simpleName
                        val value = item.getString(it.name)
                        when (typeStr) {
                            "boolean", "Boolean" -> {
                                if (value.notNull()) {
                                    if (value == "1") {
                                        it.set(instance, true)
                                    } else {
                                        it.set(instance, value.toBoolean())
                                    }
                                }
                            }
                            "String" -> if (value.notNull()) {
                                it.set(instance, value)
                            }
                            "double", "Double" -> if (value.notNull()) {
                                it.set(instance, value.toDouble())
                            }
                            "float", "Float" -> if (value.notNull()) {
                                it.set(instance, value.toFloat())
                            }
                            "Long", "long" -> if (value.notNull()) {
                                it.set(instance, value.toDouble().toLong())
                            }
                            "int", "Integer" -> if (value.notNull()) {
                                it.set(instance, value.toDouble().toInt())
                            }
                            else -> {

                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            list.add(instance)
        }
    }
    return list
}

fun JSONObject?.optArrayAuto(name: String): JSONArray {
    if(this==null)
        return JSONArray()
    val value = this.optJSONArray(name)
    // A missing or empty array falls back to reading the value as JSON text, e.g. "[1,2]" stored
    // as a string. Text that does not parse gives an empty array, never null.
    if (value == null || value.length() == 0) {
        return try {
            val value1 = this.optString(name)
            JSONArray(value1)
        }catch (e:Exception){
            JSONArray()
        }
    }
    return value
}


fun ContentValues.add(key: String, value: String?): ContentValues {
    // A null value is skipped, so the key stays absent rather than being put as null.
    return if (value == null) {
        this
    } else {
        this.put(key, value)
        this
    }
}

fun ContentValues.add(key: String, value: Int?): ContentValues {
    return if (value == null) {
        this
    } else {
        this.put(key, value)
        this
    }
}

fun ContentValues.add(key: String, value: Double?): ContentValues {
    return if (value == null) {
        this
    } else {
        this.put(key, value)
        this
    }
}

fun ContentValues.add(key: String, value: Long?): ContentValues {
    return if (value == null) {
        this
    } else {
        this.put(key, value)
        this
    }
}

fun ContentValues.add(key: String, value: Boolean?): ContentValues {
    return if (value == null) {
        this
    } else {
        this.put(key, if (value) 1 else 0)
        this
    }
}


/**
 * The task is started before it is returned.
 */
fun delay(delay: Long, callBack: () -> Unit): DelayTask {
    return object : DelayTask(delay) {
        override fun run() {
            callBack.invoke()
        }
    }.apply { start() }
}

fun delay(callBack: () -> Unit): DelayTask {
    return object : DelayTask() {
        override fun run() {
            callBack.invoke()
        }
    }.apply { start() }
}
