/*
 * Shows the paged customer list, filling it first from the cached JSON of the last refreshed first
 * page and then from the server. onCreate sets up the refresh list, fills it from CacheModel,
 * wires the clicks and starts a refresh, and a refresh_customer bus message triggers another
 * refresh. Tapping an item opens CustomerInfoActivity with the customer id, and tapping the phone
 * child view asks for confirmation before calling.
 */
package com.ly.liyu.view.item1_home.h5_customer

import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.base_module_activity.*

import org.greenrobot.eventbus.Subscribe

class CustomerActivity : RecyclerListActivity<CustomerBean>() {
    protected override fun getBean(json: Json) = CustomerBean(json)
    protected override fun getAdapter(list: ArrayList<CustomerBean>) = CustomerAdapter(list)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_activity)
        titleView.setTitle("客户管理")
        initRefresh(recyclerView, refreshLayout, true, layoutDefault)
        initData()
        init()
        loadData(true)
    }

    @Subscribe
    fun onBus(msg: String) {
        if (msg == "refresh_customer") {
            loadData(true)
        }
    }

    private fun initData() {
        // A non-empty cache is shown as a refresh result, so the list has content before the
        // network answers.
        if (CacheModel.customerData.length > 0) {
            loadOk(true, JsonArray(CacheModel.customerData))
        }
    }

    private fun init() {
        titleView.setRightImageListener {
            startActivity(Intent(activity, CustomerSearchActivity::class.java))
        }
        buttonAdd.setVisible(false)
        recyclerView.addDelayItemClickListener { i ->
            startActivity(Intent(activity, CustomerInfoActivity::class.java)
                    .putExtra("id", list[i].id))
        }
        // The only child view the adapter registers is textPhone, so this fires for phone taps.
        recyclerView.addOnItemChildClickListener { i ->
            val phone = list[i].phone
            UIDialog.show(activity, "是否拨打电话 $phone ？") {
                SysUtil.callDelay(activity, phone)
            }
        }
    }

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a successful load,
     * so a failed load-more retries the same page.
     */
    private var page = 1
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        httpPost("/system/customer/findCustomerList?needUser=true")
                .param("pageNo", page)
                .param("pageSize", 20)
                .error {
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    if (it.success) {
                        if (isRefresh) {
                            // Only refreshes overwrite the cache, so it always holds the first
                            // page of up to 20 customers.
                            CacheModel.customerData = it.getString("list")
                        }
                        loadOk(isRefresh, it.getArray("list"))
                        // For example, a refresh fetches page 1 and sets page to 2, and the next
                        // load-more fetches page 2.
                        page++
                    } else {
                        loadError(isRefresh)
                        toast(it.msg)
                    }
                }
    }
}
