/*
 * Exposes user fields as properties backed by SharedManager string and boolean keys named after
 * each property, reading and writing through on every access. Unlike SysModel, no getter here
 * passes a default value.
 */
package com.ly.baselibrary.model

import com.ly.baselibrary.actor.SharedManager

object UserModel {

    //用户id
    @JvmStatic
    var id: String
        get() = SharedManager.getString("id")
        set(value) {
            SharedManager.putString("id", value)
        }

    //用户电话
    @JvmStatic
    var phone: String
        get() = SharedManager.getString("phone")
        set(value) {
            SharedManager.putString("phone", value)
        }

    // Kotlin callers also use the getter form of id and phone
    @JvmName("idOf")
    fun getId() = id

    /**
     * The property phone already produces a JVM getter named getPhone, so this function is renamed
     * to phoneOf to avoid a signature clash, as idOf is for getId.
     */
    @JvmName("phoneOf")
    fun getPhone() = phone

    //用户token
    @JvmStatic
    var token: String
        get() = SharedManager.getString("token")
        set(value) {
            SharedManager.putString("token", value)
        }

    //用户名称
    @JvmStatic
    var name: String
        get() = SharedManager.getString("name")
        set(value) {
            SharedManager.putString("name", value)
        }

    //隶属公司
    @JvmStatic
    var company: String
        get() = SharedManager.getString("company")
        set(value) {
            SharedManager.putString("company", value)
        }

    //隶属公司id
    @JvmStatic
    var companyId: String
        get() = SharedManager.getString("companyId")
        set(value) {
            SharedManager.putString("companyId", value)
        }

    //是否EDJ
    @JvmStatic
    var isEdj: Boolean
        get() = SharedManager.getBoolean("isEdj")
        set(value) {
            SharedManager.putBoolean("isEdj", value)
        }

    //是否已同意协议
    @JvmStatic
    var isProtocol: Boolean
        get() = SharedManager.getBoolean("isProtocol")
        set(value) {
            // This shares the isProtocol key with SysModel.isProtocol.
            SharedManager.putBoolean("isProtocol", value)
        }
}
