/*
 * Holds app-wide settings as properties whose accessors read and write SharedManager on every
 * access, under keys equal to the property names. Where a getter passes a default, that value
 * covers a key that was never stored.
 */
package com.ly.baselibrary.model

import com.ly.baselibrary.actor.SharedManager

object SysModel {

    var baseIndex: Int
        get() = SharedManager.getInt("baseIndex", 0)
        set(value) {
            SharedManager.putInt("baseIndex", value)
        }

    //是否已同意协议
    var isProtocol: Boolean
        get() = SharedManager.getBoolean("isProtocol")
        set(value) {
            // This uses the same key string as UserModel.isProtocol, so both properties read and
            // write one stored value.
            SharedManager.putBoolean("isProtocol", value)
        }

    //最后版本编号
    var lastVersionCode: Long
        get() = SharedManager.getLong("lastVersionCode")
        set(value) {
            SharedManager.putLong("lastVersionCode", value)
        }

    //最后版本名称
    var lastVersionName: String
        get() = SharedManager.getString("lastVersionName", "0")
        set(value) {
            SharedManager.putString("lastVersionName", value)
        }

    //最后定位时间
    var lastLocationTime: Long
        get() = SharedManager.getLong("lastLocationTime")
        set(value) {
            SharedManager.putLong("lastLocationTime", value)
        }

    //移动端定位
    var addressFromMobile: String
        get() = SharedManager.getString("addressFromMobile", "{}")
        set(value) {
            // The default "{}" is the text of an empty JSON object.
            SharedManager.putString("addressFromMobile", value)
        }
}
