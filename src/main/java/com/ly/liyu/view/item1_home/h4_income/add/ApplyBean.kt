/*
 * Reads an entry's fields from JSON once at construction, and getValue turns its id and current
 * images back into JSON.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.liyu.view.pub.form.PostFileBean
import com.fennetra.ext.java.toJsonArray
import com.fennetra.json.Json

class ApplyBean(json:Json) {
    var json=json
    val taskId=json.optString("taskId")
    val code=json.optString("mateCode")
    val id=json.optString("id")
    val title=json.optString("mateName")
    /**
     * A mateNum of 0 falls back to 1024; 5 stays 5.
     */
    val maxLength=if(json.optInt("mateNum")==0) 1024 else json.optInt("mateNum")
    /**
     * Starts with one blank PostFileBean, so getValue emits one accessory even before any file is
     * set.
     */
    var images= arrayListOf(PostFileBean())

    fun getValue():Json=
        Json()
            .put("id",id)
            .put("accessories",images.map { Json().put("id",it.id).put("name",it.name).put("url",it.url) }.toJsonArray())
}
