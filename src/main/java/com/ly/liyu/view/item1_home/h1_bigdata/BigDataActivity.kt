/*
 * Shows a paged, refreshable list of records from "/system/preLoan/list", 20 rows per request.
 * Before the first request it fills the list from CacheModel.bigdataData, the cached JSON of the
 * last page 1, then loadData(true) replaces it. The page field is shared by every loadData call: a
 * refresh resets it, and each successful response advances it. Tapping a row opens
 * BigDataInfoActivity with the row's id. The call button fetches a phone number by customerId and
 * asks for confirmation before dialling. A "refresh_bigdata" string event reloads from page 1.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.base_module_activity.*
import org.greenrobot.eventbus.Subscribe

class BigDataActivity : RecyclerListActivity<BigDataBean>() {

    /**
     * Next page to request. It only advances after a successful response, so a failed load-more
     * retries the same page.
     */
    private var page = 1

    override fun getBean(json: Json) = BigDataBean(json)

    override fun getAdapter(list: ArrayList<BigDataBean>) = BigDataAdapter(list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_activity)
        titleView.setTitle("大数据")
        initRefresh(recyclerView, refreshLayout, true, layoutDefault)
        // initData runs before loadData so cached rows appear while the request is in flight.
        initData()
        init()
        loadData(true)
    }

    /**
     * Handles string bus events and ignores every message except "refresh_bigdata".
     */
    @Subscribe
    fun onBus(msg: String) {
        if (msg == "refresh_bigdata") {
            loadData(true)
        }
    }

    private fun initData() {
        // An empty cache means nothing has been stored yet, so the list stays empty until the
        // network answers.
        if (CacheModel.bigdataData.isNotEmpty()) {
            loadOk(true, JsonArray(CacheModel.bigdataData))
        }
    }

    private fun init() {
        titleView.setRightImageListener(View.OnClickListener {
            startActivity(Intent(activity, BigDataSearchActivity::class.java))
        })
        // The add button shows only when DisplayModel.menuBigdataAdd allows it.
        buttonAdd.setVisible(DisplayModel.menuBigdataAdd)
        buttonAdd.setDelayClickListener {
            startActivity(Intent(activity, BigDataAddActivity::class.java))
        }
        recyclerView.addDelayItemClickListener { i ->
            startActivity(Intent(activity, BigDataInfoActivity::class.java).putExtra("id", list[i].id))
        }
        // Child clicks come from the imageCall view that BigDataAdapter registers. The number is
        // looked up by customerId rather than taken from the row's phone field, then dialled after
        // confirmation.
        recyclerView.addOnItemChildClickListener { i: Int ->
            val customerId = list[i].customerId
            loadPhone(customerId) { phone: String ->
                UIDialog.show(activity, "是否拨打电话 $phone ？") {
                    SysUtil.callDelay(activity, phone)
                }
            }
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        httpPost("/system/preLoan/list")
                .param("pageNo", page)
                .param("pageSize", 20)
                .error(object : StringCallBack {
                    override fun logic(s: String) {
                        loadError(isRefresh)
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            if (isRefresh) {
                                // Only refresh responses overwrite the cache, so it holds page 1
                                // rather than later pages.
                                CacheModel.bigdataData = bean.getString("list")
                            }
                            loadOk(isRefresh, bean.getArray("list"))
                            // For example, a refresh requests page 1 and then sets page to 2, so
                            // the next load-more asks for page 2.
                            page++
                        } else {
                            // The server answered but reported failure, and its message is shown.
                            loadError(isRefresh)
                            toast(bean.msg)
                        }
                    }
                })
    }

}
