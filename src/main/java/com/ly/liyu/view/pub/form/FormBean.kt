/*
 * Wraps one form field's JSON, reading its type, title, validation settings, displayed text and
 * stored code when it is constructed. getValue picks the value to submit based on formType: a
 * selected code, the code array, the real files as JSON, or the text, and gives null for each when
 * empty. testNull applies the same emptiness rules, but only to fields marked required. The files
 * list stays empty until initFiles runs, so image and video fields report no value before that.
 */
package com.ly.liyu.view.pub.form

import android.view.View
import android.widget.TextView
import com.ly.baselibrary.entity.SimpleBean
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.optArrayAuto
import com.fennetra.ext.java.optJsonAuto
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.toJsonArray
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class FormBean(var json: Json) {
    val id = json.optString("id")
    val formType = json.optString("formType")
    val title = json.optString("title")
    val notNull = json.optInt("notNull") == 1
    val validateType = json.optJsonAuto("validateType")
    /**
     * canEdit defaults to true when validateType lacks the key, and maxLength defaults to 1024;
     * initFiles also uses maxLength as a cap on the file count.
     */
    var canEdit = validateType.optBoolean("canEdit", true)
    val isCity = validateType.optBoolean("isCity")
    val maxLength = validateType.optInt("maxLength", 1024)

    val showArea = validateType.optString("showArea")

    val dotNumber = validateType.optInt("dotNumber")

    val minLength = validateType.optInt("minLength")


    val dictList = json.optArray("dictList")


    /**
     * For cascader types the array entries are joined with spaces, so ["A","B","C"] becomes "A B
     * C"; other types take the string as it is.
     */
    var text = if (formType == "CascaderInput" || formType == "Cascader" || formType == "CascaderSelect")
        json.optArrayAuto("fieldObjectValue").toList().joinToString(" ")
    else
        json.optString("fieldObjectValue")
    var textView: TextView? = null

    val key = json.optString("formName")

    var valueArray = json.optArrayAuto("fieldObjectCode")
    // a three-part code is kept as the whole array string, otherwise only the first entry
    var value = if (valueArray.length() > 0) {
        if (valueArray.length() == 3) valueArray.toString() else
            valueArray.optString(0)
    } else {
        // Used only when no array was read; a raw string beginning with "[" gives an empty value
        // instead of the bracket text.
        val vs = json.optString("fieldObjectCode")
        if (vs.startsWith("[")) "" else vs
    }


    var files = arrayListOf<PostFileBean>()
    var resultData: Json? = null
    fun initFiles() {
        if (formType == "image" || formType == "video") {
            safe {
                // The text is parsed as a JSON array of objects, and each url becomes a
                // PostFileBean that keeps its source object.
                JsonArray(text).forEach {
                    val s = it.optString("url")
                    PostFileBean(false, s).apply {
                        json = it
                    }.let {
                        files.add(it)
                    }

                }
            }
            // One default PostFileBean is appended while the list is below maxLength and the field
            // is editable; for example, maxLength 3 with 3 parsed files appends nothing.
            if (files.size < maxLength && canEdit) {
                files.add(PostFileBean())
            }
        }
    }

    var view: View? = null
    val dependForm = arrayListOf<SimpleBean>()

    init {
        // Each dependForm entry is stored as a field/value pair.
        json.optArrayAuto("dependForm").forEach {
            dependForm.add(SimpleBean(it.optString("field"), it.optString("value")))
        }
    }

    /**
     * The result is untyped: a String, a JsonArray, or null when the field is empty.
     */
    fun getValue() = when (formType) {
        "Select", "KDJSelect", "DealerButton", "SalesmanButton", "Radio", "SelectVehicle" ->
            value.let {
                if (it.isEmpty())
                    null
                else it
            }
        "Cascader", "CascaderInput", "CascaderSelect" -> valueArray.let {
            if (it.length() == 0) null else it
        }
        "image", "video" -> {
            // Only entries whose isAdd is false are submitted, and if there are none the result is
            // null.
            if (files.none { !it.isAdd }) null else
                files.filter { !it.isAdd }.map { it.toJson() }.toJsonArray()
        }
        else -> text.let {
            if (it.isEmpty())
                null
            else
                it
        }
    }

    /**
     * A field that is not required never counts as missing.
     */
    fun testNull() = if (!notNull) {
        false
    } else
        when (formType) {
            "Select", "KDJSelect", "DealerButton", "SalesmanButton", "Radio", "SelectVehicle" -> value.isEmpty()
            "Cascader", "CascaderInput", "CascaderSelect" -> valueArray.length() == 0
            "image", "video" -> files.none { !it.isAdd }
            else -> text.isEmpty()
        }

}
