package com.ly.liyu.logic

import com.fennetra.json.Json

/**
 * The data of an upload answer (/tool/file/upload): the stored file's id and url.
 */
class PostFileResultBean(val json: Json) {
    val id: String? = json.optString("id")
    val url: String? = json.optString("url")
}
