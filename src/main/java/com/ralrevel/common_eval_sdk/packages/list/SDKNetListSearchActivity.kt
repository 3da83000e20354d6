/*
 * Searches orders by the typed text and shows the results through the inherited list screen.
 * onCreate reads a status extra, and init wires the search box, cancel button, row taps and copy
 * button. loadData sends status, page and the search text to the order list endpoint, then turns
 * each element of the returned JSON array into an OrderNetBean by reflection and hands the batch
 * to loadOk. The fields page and status are shared between the listeners and every request, and
 * list rows are read by position.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.os.Bundle
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderNetBean
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.SystemUtil
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.addTextAfterListener
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.setOnEditorSearchListener
import com.ralrevel.common_eval_sdk.util.toast
import kotlinx.android.synthetic.main.common_eval_sdk_activity_search_list.*

class SDKNetListSearchActivity : SDKBaseListActivity<OrderNetBean>() {
    // Next page to request. It is reset to 1 on refresh and advanced only after a successful
    // parse.
    var page = 1;
    // Sent with every request and passed on to item navigation. It defaults to 0 when the intent
    // carries no extra.
    var status = 0;

    override fun getContentView(): Int = R.layout.common_eval_sdk_activity_search_list
    override fun getAdapter(list: ArrayList<*>): SDKNetListAdapter = SDKNetListAdapter(this, list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = intent.getIntExtra("status", 0)
        init()
    }

    private fun init() {
        edit_search.requestFocus()
        button_cancel.setOnClickListener {
            finish()
        }
        // The keyboard search action refreshes and reloads from the first page.
        edit_search.setOnEditorSearchListener {
            refresh()
            loadData(true)
        }
        // Non-empty text reloads page 1. Clearing the box empties the list locally without a
        // request.
        edit_search.addTextAfterListener(600L) {
            if (it.isNotEmpty())
                loadData(true)
            else
                loadOk(true, arrayListOf())
        }
        // Closed orders only show a toast. Other orders open with the current status and the row's
        // order_id.
        recyclerView.addOnItemClickListener { position ->
            if (list[position].isClosed)
                toast(this, "该订单已失效")
            else {
                SDKListLogic.toNetItem(this, status, list[position].order_id)
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.button_copy) { position ->
            SystemUtil.copyToClipboard(this, list[position].order_no)
            toast(this, "已复制到剪切板")
        }
    }


    override fun loadData(isRefresh: Boolean) {
        // A blank query stops the refresh indicator and returns before any request, so page is
        // left unchanged.
        if (getString(edit_search).isNull()) {
            setRefreshing(false)
            toast(this, "请输入搜索内容")
            return
        }

        if (isRefresh) {
            page = 1
        }
        safe {
            HttpUtil.Builder("/liyu-sdk/order_list")
                    .target(KDJHttpTarget)
                    .params("status", status.toString())
                    .params("page", page.toString())
                    .params("search", getString(edit_search))
                    .failure { errorCode, errorMsg, _ ->
                        loadError(isRefresh)
                        toast(this, errorMsg)
                    }
                    .success { str ->
                        val model = BaseModel(str)
                        if (model.isSuccess(this)) {
                            // A null result means data was not a JSON array, which is handled by
                            // the else branch below.
                            val array = JsonUtil.toJSONArray(model.data)
                            if (array != null) {
                                val data = arrayListOf<OrderNetBean>()
                                val clazz = OrderNetBean::class.java
                                val clazzStr = clazz.name
                                // OrderNetBean's class name is not in this set, so isNotBase is
                                // true and each element is built field by field.
                                val isNotBase = clazzStr !in setOf(
                                        "java.lang.Integer",
                                        "java.lang.Float",
                                        "java.lang.Boolean",
                                        "java.lang.Long",
                                        "java.lang.Double",
                                        "java.lang.String")


                                for (i in 0 until array.length()) {
                                    if (isNotBase) {
                                        val json = array.optJSONObject(i)
                                        // Needs a no-argument constructor. A non-object element
                                        // still adds a bean with only its default values.
                                        val bean = clazz.newInstance()

                                        if (json != null) {
                                            val fields = clazz.declaredFields
                                            for (field in fields) {
                                                // declaredFields includes private fields, so access
                                                // is opened before set is called.
                                                field.isAccessible = true
                                                try {
                                                    val typeName = field.type.simpleName ?: continue
                                                    // Throws if the key is absent, and the catch below
                                                    // then keeps the field's default. Numeric JSON
                                                    // values come back as text, so 5 and "5" parse
                                                    // alike.
                                                    val value = json.getString(field.name)
                                                    when (typeName) {
                                                        "String" -> if (value.notNull()) field.set(bean, value)
                                                        "Integer", "int" -> if (value.notNull()) field.set(bean, value.toDouble().toInt())
                                                        "Long", "long" -> if (value.notNull()) field.set(bean, value.toDouble().toLong())
                                                        "Float", "float" -> if (value.notNull()) field.set(bean, value.toFloat())
                                                        "double", "Double" -> if (value.notNull()) field.set(bean, value.toDouble())
                                                        "boolean", "Boolean" -> if (value.notNull()) {
                                                            // "1" maps to true. Any other text goes through
                                                            // toBoolean, so "true" in any case gives true and
                                                            // "0" gives false.
                                                            if (value == "1") field.set(bean, true) else
                                                                field.set(bean, value.toBoolean())
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    // 解析失败的字段保持默认值
                                                }
                                            }
                                        }
                                        data.add(bean)
                                    } else {
                                        data.add(array.opt(i) as OrderNetBean)
                                    }
                                }
                                // isRefresh tells loadOk whether to replace or append, matching
                                // the page that was requested.
                                loadOk(isRefresh, data)
                                // Incrementing only here means a failed or unparsable response
                                // retries the same page next time.
                                page++
                            } else {
                                toast(this, "数据解析出错")
                                loadError(isRefresh)
                            }
                        } else loadError(isRefresh)
                    }
                    .get()
        }
    }
}
