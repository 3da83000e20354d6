/*
 * Builds authorized HTTP request links against a server chosen from parallel address lists.
 * Relative paths get the current BASE prepended at call time, so init must set it before requests.
 * Each builder adds an Authorization header from the stored "token". If baseIniter is set, the
 * builder hands testNetError a callback that sends after delay(10); if it is null, the link comes
 * back unsent.
 */
package com.ly.baselibrary

import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.model.SysModel
import com.ly.baselibrary.net.LoeHttp
import com.fennetra.ext.java.delay

var IS_MAJOR = false

/**
 * Index-aligned with BASE_REPORT_LIST and BASE_LIST_NAME; init reads both address lists with one
 * index.
 */
val BASE_LIST = arrayListOf("http://203.0.113.1:6001", "http://203.0.113.2:8008", "http://172.16.0.99:6001")

val BASE_REPORT_LIST = arrayListOf("http://203.0.113.1:808", "http://reports.example/commonAssets/report/", "http://reports.example/commonAssets/report/")

val BASE_LIST_NAME = arrayListOf("公网环境213", "测试环境39", "开发环境99")

/**
 * Holds the first entry until init reassigns it.
 */
var BASE = BASE_LIST[0]

var BASE_REPORT = BASE_REPORT_LIST[0]

const val GET_VERSION = "/system/openApi/apkUpdate"

/**
 * Joins with no separator, so url must start with "/", as GET_VERSION does.
 */
fun httpGet(url: String): LoeHttp.Link {
    return get(BASE + url)
}

fun httpPost(url: String): LoeHttp.Link {
    return post(BASE + url)
}

/**
 * Uses url unchanged, with no BASE prefix.
 */
fun httpGetFile(url: String): LoeHttp.Link {
    return getFile(url)
}

@JvmName("httpPostUrl")
fun String.httpPost(): LoeHttp.Link = httpPost(this)

@JvmName("httpGetFileUrl")
fun String.httpGetFile(): LoeHttp.Link = httpGetFile(this)


fun get(url: String): LoeHttp.Link {
    val http = LoeHttp.link(url).header("Authorization", SharedManager.getString("token")).apply {
        baseIniter?.updateAddress()
        baseIniter?.testNetError {
            delay(10) {
                // addressFromMobile is read when the callback runs, not when the link is built.
                param("addressFromMobile", SysModel.addressFromMobile)
                get()
            }
        }
    }
    return http
}

fun post(url: String): LoeHttp.Link {
    val http = LoeHttp.link(url).header("Authorization", SharedManager.getString("token")).apply {
        baseIniter?.updateAddress()
        baseIniter?.testNetError {
            delay(10) {
                param("addressFromMobile", SysModel.addressFromMobile)
                post()
            }
        }
    }
    return http
}

/**
 * Unlike post, adds no addressFromMobile parameter.
 */
fun postJson(url: String): LoeHttp.Link {
    val http = LoeHttp.link(url).header("Authorization", SharedManager.getString("token")).apply {
        baseIniter?.updateAddress()
        baseIniter?.testNetError {
            delay(10) {
                post()
            }
        }
    }
    return http
}

/**
 * Skips updateAddress, unlike the other builders.
 */
fun getFile(url: String): LoeHttp.Link {
    val http = LoeHttp.link(url).header("Authorization", SharedManager.getString("token")).apply {
        baseIniter?.testNetError {
            delay(10) {
                getFile()
            }
        }
    }
    return http
}
