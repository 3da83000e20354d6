/*
 * Holds a named entry whose raw JSON sits in data, plus a sign label and status fields that the
 * three-argument constructor reads from that JSON. test(true) reads data as an array of groups,
 * each holding a fieldData array, and builds a FormBean per field. It flattens their key/value
 * pairs into postData and stops at the first field whose testNull returns true. toPostData returns
 * the cached postData once test has set it; otherwise it builds the same flat object without
 * validation.
 */
package com.ly.liyu.view.pub

import com.ly.baselibrary.ui.AppToast
import com.ly.liyu.view.pub.form.FormBean
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.indices
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class TextSignBean {
    var name = ""
    var postData: String? = null

    var sign = ""

    @Suppress("unused")
    var creditReportStatus = -1

    @Suppress("unused")
    var creditStatus = -1

    /**
     * With isPost false nothing runs and postData keeps its previous value.
     */
    fun test(isPost: Boolean = false, toast: AppToast) {
        if (isPost) {
            val json = Json()
            val jsonArray = JsonArray(data)
            for (i in jsonArray.indices) {
                val array = jsonArray.optJson(i).optArray("fieldData")
                for (j in array.indices) {
                    val bean = FormBean(array.optJson(j))
                    bean.initFiles()
                    if (bean.testNull()) {
                        // The toast and refocus run 150 ms later, while the exception below aborts
                        // the caller at once; requestFocus follows clearFocus by 10 ms so the
                        // field takes focus again.
                        delay(150) {
                            toast.show("请完善" + name + " - " + bean.title)
                            bean.textView?.clearFocus()
                            delay(10) {
                                bean.textView?.requestFocus()
                            }
                        }
                        // postData is left unchanged for this run, and the caller has to catch
                        // this.
                        throw Exception()
                    }
                    // A later field with the same key overwrites an earlier one, even across
                    // groups.
                    json.put(bean.key, bean.value)
                }
            }
            postData = json.toString()
        }
    }

    constructor(name: String) {
        this.name = name
    }

    fun toPostData(): Json {
        try {
            val postData = postData
            if (postData != null) {
                // A cached postData is returned as is, so changes to data after a successful test
                // show up only after test runs again.
                return Json(postData!!)
            }
            val json = Json()
            JsonArray(data).forEach {
                it.optArray("fieldData").forEach {
                    val bean = FormBean(it)
                    bean.initFiles()
                    json.put(bean.key, bean.value)
                }
            }
            return json
        } catch (e: Exception) {
            return Json()
        }
    }

    var data = ""

    @Suppress("unused")
    var customerId = ""

    constructor(name: String, data: String, isEpd: Boolean = false) {
        this.name = name
        this.data = data
        var json = Json(data)

        // isEpd picks which label becomes sign, and both adapters hide the sign view when it is
        // empty.
        sign = if (isEpd) {
            json.optString("creditStatusLabel")
        } else {
            json.optString("creditReportStatusLabel")
        }
        isReportImport = json.optInt("isReportImport") == 1
        customerId = json.optString("id")
        creditReportStatus = json.optInt("creditReportStatus")
        creditStatus = json.optInt("creditStatus")
    }

    @Suppress("unused")
    var isReportImport = false
}
