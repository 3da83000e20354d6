/*
 * Shows a paged list of orders for one status, read from the launching intent, and fetches each
 * page from the order_list endpoint. onCreate reads the status, sets the title, wires the search
 * button and row clicks, then asks for page 1 through loadData(true). loadData sends the status
 * and the current page, turns the JSON data array into OrderNetBean objects by reflection, and
 * passes them to loadOk; every failure path ends in loadError. The page counter moves forward only
 * after a successful load.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderNetBean
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.SystemUtil
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.toast

class SDKNetListActivity : SDKBaseListActivity<OrderNetBean>() {

    override fun getContentView(): Int {
        return R.layout.common_eval_sdk_activity_base_list
    }

    /**
     * Order status filter taken from the "status" extra, 0 when absent; it is sent with each
     * request and passed on to the search screen and to item navigation.
     */
    var status: Int = 0
    /**
     * One-based number of the next page to request: a refresh resets it to 1 and each successful
     * load adds one, so after pages 1 and 2 have loaded it holds 3.
     */
    var page = 1

    override fun getAdapter(list: ArrayList<*>): SDKNetListAdapter {
        return SDKNetListAdapter(this, list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = intent.getIntExtra("status", 0)
        // The title is the status name from OrderBean followed by a fixed suffix.
        title = OrderBean.getStatusName(status) + "列表"
        initSearch()
        init()
        refresh()
        loadData(true)
    }


    private fun initSearch() {
        findViewById<ImageButton>(R.id.ib_right).setImageResource(R.drawable.common_eval_sdk_ic_search_white)
        findViewById<ImageButton>(R.id.ib_right).setOnClickListener {
            // The search screen gets the same status, so it searches within the same filter.
            startActivity(Intent(this, SDKNetListSearchActivity::class.java).putExtra("status", status))
        }
    }

    private fun init() {
        recyclerView.addOnItemClickListener {
            // `it` is the tapped position in the list; a closed order shows a toast instead of
            // opening its detail.
            if (this.list[it].isClosed) {
                toast(this, "该订单已失效")
            } else {
                SDKListLogic.toNetItem(this, status, this.list[it].order_id)
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.button_copy) {
            SystemUtil.copyToClipboard(this, this.list[it].order_no)
            toast(this, "已复制到剪切板")
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh starts again from page 1, while a load-more keeps the current page.
            page = 1
        }
        safe {
            HttpUtil.Builder("/liyu-sdk/order_list")
                    .params("status", status.toString())
                    .target(KDJHttpTarget)
                    .params("page", page.toString())
                    .failure { i, s, throwable ->
                        loadError(isRefresh)
                        // The server message is shown only for a refresh; a failed load-more is
                        // reported through loadError alone.
                        if (isRefresh) {
                            toast(this, s)
                        }
                    }
                    .success {
                        val model = BaseModel(it)
                        // A response that is not successful skips parsing and goes straight to
                        // loadError.
                        if (model.isSuccess(this)) {
                            val array = JsonUtil.toJSONArray(model.data)
                            // A null array means data could not be read as a JSON array, which is
                            // treated as a parse error.
                            if (array != null) {
                                val list = ArrayList<OrderNetBean>()
                                // isObject is false only when the element type is a boxed
                                // primitive or String; it decides between reflective filling and a
                                // direct cast.
                                val isObject = when (OrderNetBean::class.java.name) {
                                    "java.lang.Integer", "java.lang.Float", "java.lang.Boolean",
                                    "java.lang.Long", "java.lang.Double", "java.lang.String" -> false
                                    else -> true
                                }
                                for (index in 0 until array.length()) {
                                    if (isObject) {
                                        val json = array.optJSONObject(index)
                                        // This needs a no-arg constructor, and one object is added
                                        // for every element even when that element is not a JSON
                                        // object, so the list length always equals the array
                                        // length.
                                        val o = OrderNetBean::class.java.newInstance()
                                        if (json != null) {
                                            // Fill each field from the JSON value of the same name, converted by field type
                                            for (field in OrderNetBean::class.java.declaredFields) {
                                                // This lets private fields be set.
                                                field.isAccessible = true
                                                try {
                                                    // getString throws when the key is missing; the
                                                    // catch below then leaves only this field at its
                                                    // default and moves on to the next field.
                                                    val s = json.getString(field.name)
                                                    when (field.type.simpleName) {
                                                        "String" -> if (s.notNull()) field.set(o, s)
                                                        "double", "Double" -> if (s.notNull()) field.set(o, s.toDouble())
                                                        "int", "Integer" -> if (s.notNull()) field.set(o, s.toDouble().toInt())
                                                        "long", "Long" -> if (s.notNull()) field.set(o, s.toDouble().toLong())
                                                        "boolean", "Boolean" -> if (s.notNull()) {
                                                            // "1" counts as true; otherwise toBoolean is true
                                                            // only for "true" in any case, so "0" gives false.
                                                            if (s == "1") {
                                                                field.set(o, true)
                                                            } else {
                                                                field.set(o, s.toBoolean())
                                                            }
                                                        }
                                                        "float", "Float" -> if (s.notNull()) field.set(o, s.toFloat())
                                                    }
                                                } catch (e: Exception) {
                                                }
                                            }
                                        }
                                        list.add(o)
                                    } else {
                                        list.add(array.opt(index) as OrderNetBean)
                                    }
                                }
                                loadOk(isRefresh, list)
                                // The page advances only after the rows have been handed to
                                // loadOk.
                                page++
                            } else {
                                toast(this, "数据解析出错")
                                loadError(isRefresh)
                            }
                        } else {
                            loadError(isRefresh)
                        }
                    }
                    .get()
        }
    }
}
