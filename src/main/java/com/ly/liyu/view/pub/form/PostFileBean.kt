/*
 * Holds a file entry's id, name, path and url; toJson lazily creates one Json object and writes
 * the current url into it.
 */
package com.ly.liyu.view.pub.form

import com.fennetra.json.Json

class PostFileBean(var isAdd: Boolean = true, var url: String = "") {
    var json: Json? = null
    var id: String = ""
    var name: String = ""
    /**
     * Copied from the constructor url once, so later changes to url do not update path.
     */
    var path: String = url

    fun toJson(): Json {
        if (json == null) {
            json = Json()
        }
        // Each call puts the current url into the same cached Json object.
        return json!!.put("url", url)
    }
}
