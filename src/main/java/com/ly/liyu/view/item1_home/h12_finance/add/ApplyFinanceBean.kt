/*
 * Reads one finance-application material entry from Json once at construction and builds its
 * upload payload, pairing the entry id with an accessories array built from images.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.liyu.view.pub.form.PostFileBean
import com.fennetra.ext.java.toJsonArray
import com.fennetra.json.Json

/**
 * A mateNum of 0 gives a file limit of 1024.
 */
class ApplyFinanceBean (var json: Json) {
    /**
     * 任务单id
     */
    val taskId = json.optString("taskId")

    /**
     * 文本id
     */
    val code = json.optString("mateCode")

    /**
     * 文本id
     */
    val id = json.optString("id")//要提交的值

    /**
     * 文本标题
     */
    val title = json.optString("mateName")

    /**文件最大数量 */
    val maxLength = if (json.optInt("mateNum") == 0) 1024 else json.optInt("mateNum")

    /**
     * 文件数据
     */
    var images = arrayListOf(PostFileBean())

    /**
     * 上传值
     */
    fun getValue() = Json().put("id", id).put("accessories", images.map {
        // Each image becomes one object with its id, name and url, including the empty
        // PostFileBean that images starts with if it is still in the list.
        Json()
            .put("id", it.id)
            .put("name", it.name)
            .put("url", it.url)
    }.toJsonArray())

}
