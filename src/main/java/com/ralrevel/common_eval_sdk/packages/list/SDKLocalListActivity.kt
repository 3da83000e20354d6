/*
 * Lists the locally stored orders for one status taken from the launching intent, with closed
 * orders split into a collapsible footer list and the rest shown in the main list. loadData reads
 * OrderDb, fills allList, and hands the open orders to the base list. The displayed list is
 * rebuilt from allList whenever upload selection mode toggles. For status 11 the screen binds to
 * UploadService, sends the selected order ids to its binder, and folds upload callbacks back into
 * both lists. Upload controls are unusable until onServiceConnected stores the binder.
 * isUploadSelect lives in the companion object, so every instance shares it.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity
import com.ralrevel.common_eval_sdk.packages.preview.UploadPreviewActivity
import com.ralrevel.common_eval_sdk.packages.reject.RejectActivity
import com.ralrevel.common_eval_sdk.packages.upload.UploadActivity
import com.ralrevel.common_eval_sdk.packages.upload.uploader.SimpleUploadCallback
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadService
import com.ralrevel.common_eval_sdk.packages.upload.uploader.Uploader
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.SystemUtil
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.string
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.toast

import kotlinx.android.synthetic.main.common_eval_sdk_activity_base_list.*
import kotlinx.android.synthetic.main.common_eval_sdk_activity_local_list_footer.view.*

import java.util.Calendar

class SDKLocalListActivity : SDKBaseListActivity<OrderBean>(false) {

    /**
     * Read from the "status" intent extra (default 0); only 11 enables the upload buttons and the
     * service binding.
     */
    var status = 0
    /**
     * Every open (not closed) order loaded so far; the displayed list is always rebuilt from this,
     * so it must carry upload_status changes too.
     */
    private val allList = ArrayList<OrderBean>()
    private lateinit var closedList: ArrayList<OrderBean>
    private lateinit var closedAdapter: SDKLocalListAdapter
    private lateinit var footer: View

    /**
     * Null until the service connects, and stays null for any status other than 11; callers treat
     * null as "upload unavailable".
     */
    private var binder: UploadService.UploadBinder? = null
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of the wrong type leaves the field null, so the upload button later reports
            // the same failure.
            val binder = service as? UploadService.UploadBinder
            if (binder == null) {
                toast("上传初始化失败")
                return
            }
            // Rows the service already has queued get 99, which the item click handler ignores.
            val id = binder.waitingOrder
            list.forEach {
                if (id.contains(it.order_id)) {
                    it.upload_status = 99
                }
            }
            adapter?.notifyDataSetChanged()
            binder.registerCallback(callback)
            this@SDKLocalListActivity.binder = binder
        }

        // The binder field is not cleared here, so later calls still go to the old binder.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    private val callback = object : SimpleUploadCallback() {

        // Matches by equals via indexOf; allList is updated quietly, while the visible list also
        // refreshes that single row. An order missing from list, such as one filtered out in
        // selection mode, is only logged.
        private fun notifyItem(orderBean: OrderBean) {
            val indexOf1 = allList.indexOf(orderBean)
            if (indexOf1 >= 0)
                allList[indexOf1].upload_status = orderBean.upload_status

            val indexOf = list.indexOf(orderBean)
            if (indexOf < 0) {
                Log.w("SimpleUploadCallback", "notifyItemChange: indexOf :${indexOf}")
                return
            }
            list[indexOf].upload_status = orderBean.upload_status
            adapter?.notifyItemChanged(indexOf)
        }

        override fun onError(orderBean: OrderBean, msg: List<Uploader.ErrorInfo>) {
            notifyItem(orderBean)
        }

        override fun onStart(orderBean: OrderBean) {
            notifyItem(orderBean)
        }

        override fun onCancel(orderBean: OrderBean) {
            notifyItem(orderBean)
        }

        // Positions shift after removal, so the whole adapter is refreshed instead of one row.
        override fun onSuccess(orderBean: OrderBean) {
            allList.remove(orderBean)
            if (!list.remove(orderBean)) {
                Log.w("SimpleUploadCallback", "notifyItemRemove: no found ${orderBean.order_id}")
            }
            adapter?.notifyDataSetChanged()
            // Batch-finished handling runs once the binder reports nothing uploading, or when
            // there is no binder.
            if (checkFinish()) {
                val i = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                // HOUR_OF_DAY 9..18 is inclusive, so 18:59 still gets the toast and 19:00 gets the
                // dialog.
                if (i in 9..18) {
                    toast("上传完成")
                } else {
                    DialogBuilder(this@SDKLocalListActivity)
                            .title("上传完成")
                            .message("超出工作时间(9:00-19:00)的订单，会在工作时间及时处理")
                            .showCancelButton(false)
                            .sureText("我知道了")
                            .show()
                }
                // Leaves selection mode before reloading, so the reload is not filtered by
                // selection rules.
                setIsUploadSelect(false)
                loadData(true)
            }
        }

    }

    override fun getContentView(): Int = R.layout.common_eval_sdk_activity_base_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = intent.getIntExtra("status", 0)
        title = OrderBean.getStatusTitle(status) + "列表"
        // Reset on each creation because the flag is shared through the companion object.
        isUploadSelect = false
        initSearch()
        init()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, so edits made in the detail activities show up.
        loadData(true)
    }

    /**
     * Status 11 gets upload and select-all controls; every other status gets a search button that
     * opens the search screen with the same status.
     */
    private fun initSearch() {
        if (status == 11) {
            tv_right.text = "上传"

            tv_right.setOnClickListener {
                // Turning selection mode off is still allowed when the list is empty.
                if (list.isEmpty() && !isUploadSelect) {
                    toast("列表为空")
                    return@setOnClickListener
                }
                setIsUploadSelect(!isUploadSelect)
            }

            tv_left.setOnClickListener {
                // The label doubles as state. While it shows the select-all text, a tap selects
                // every row and switches the label; otherwise it clears every row. The label flips
                // even when selection mode is off.
                val same = tv_left.string == "全选"
                if (isUploadSelect) {
                    list.forEach { it.isSelect = same }
                }
                adapter?.notifyDataSetChanged()
                tv_left.text = if (same) "重置" else "全选"
            }
        } else {
            ib_right.setImageResource(R.drawable.common_eval_sdk_ic_search_white)
            ib_right.setOnClickListener {
                startActivity(
                        Intent(this, SDKLocalListSearchActivity::class.java)
                                .putExtra("status", status)
                )
            }
        }
    }

    private fun init() {
        closedList = arrayListOf()
        footer = layoutInflater.inflate(R.layout.common_eval_sdk_activity_local_list_footer, null)
        addFooter(footer)
        footer.setVisible(false)
        footer.recycler_footer.layoutManager = LinearLayoutManager(this)
        footer.recycler_footer.itemAnimator = DefaultItemAnimator()
        // The adapter reports a count through setClosed, keeping the footer header in step with
        // its own deletions.
        closedAdapter = SDKLocalListAdapter(this, closedList) { setClosed(it) }
        footer.recycler_footer.adapter = closedAdapter
        footer.recycler_footer.addOnItemClickListener { i ->
            closedAdapter.deleteClosedDialog(i, closedList[i])
        }
        // The base class gets a check that is true only while there are no closed orders.
        onDefaultShow = { closedList.isEmpty() }
        footer.button_clear.setOnClickListener {
            DialogBuilder.newBuilder(this)
                    .title("提示")
                    .message("确定要清空该列表所有失效任务？")
                    .cancelText("取消")
                    .sureText("确认清空")
                    .cancelable(true)
                    .onSureClickListener {
                        // Clears closed orders for this status only, then reloads so the footer
                        // hides.
                        OrderDb.clearClosed(status)
                        loadData(true)
                    }
                    .builder().show()
        }

        recyclerView.addOnItemClickListener { i ->
            val bean = list[i]
            if (isUploadSelect) {
                bean.isSelect = !bean.isSelect
                adapter?.notifyDataSetChanged()
                // The label goes back to select-all as soon as any row is unselected.
                tv_left.text = if (list.any { !it.isSelect }) "全选" else "重置"
            } else {
                when (bean.upload_status) {
                    99 -> { // 上传中禁点
                    }
                    else -> {
                        // Routing waits for the server-time load. For example, status 11 with
                        // upload_status 0 opens the preview screen, status 11 with any other
                        // upload_status opens the upload screen, -2 opens the reject screen, and
                        // anything else opens the add screen.
                        PublicLogic.loadServerTime(this) { l ->
                            when (bean.status) {
                                11 -> {
                                    if (bean.upload_status == 0) {
                                        startActivity(
                                                Intent(this, UploadPreviewActivity::class.java)
                                                        .putExtra("order_id", bean.order_id)
                                        )
                                    } else {
                                        startActivity(
                                                Intent(this, UploadActivity::class.java)
                                                        .putExtra("order_id", bean.order_id)
                                        )
                                    }
                                }
                                -2 -> startActivity(
                                        Intent(this, RejectActivity::class.java)
                                                .putExtra("order_id", bean.order_id)
                                )
                                else -> startActivity(
                                        Intent(this, SDKAddActivity::class.java)
                                                .putExtra("order_id", bean.order_id)
                                )
                            }
                        }
                    }
                }
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.button_copy) { i ->
            SystemUtil.copyToClipboard(this, list[i].order_no ?: list[i].order_id)
            toast("已复制到剪切板")
        }
        buttonUpload.setOnClickListener {
            val array = list.filter { it.isSelect }
            if (array.isEmpty()) {
                toast("请选择订单")
                return@setOnClickListener
            }
            val binder = binder
            if (binder == null) {
                toast("上传初始化失败")
                return@setOnClickListener
            }
            // Marked 99 before upload so the rows stay disabled after setIsUploadSelect(false)
            // rebuilds the list.
            array.forEach { it.upload_status = 99 }
            binder.upload(*array.map { it.order_id }.toTypedArray())
            setIsUploadSelect(false)
        }
        if (status == 11) {
            val intent = Intent(this, UploadService::class.java)
            // Binding and starting the service keeps it running after unbinding, so uploads can
            // outlive this screen; onDestroy stops it only when idle.
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
            startService(intent)
        }
    }

    /**
     * No-op when the service is not bound.
     */
    fun cancel(orderId: String) {
        binder?.cancel(orderId)
    }

    private fun checkFinish(): Boolean {
        val binder = binder
        if (binder == null)
            return true
        val uploading = binder.isUploading
        return !uploading
    }

    /**
     * Rebuilds the visible list from allList. In selection mode it drops rows with upload_status 2
     * or 99 and clears their selection. For example, statuses [0, 2, 99, 1] leave two selectable
     * rows.
     */
    private fun setIsUploadSelect(isSelect: Boolean) {
        isUploadSelect = isSelect
        buttonUpload.setVisible(isUploadSelect)
        tv_right.text = if (isUploadSelect) "取消" else "上传"
        list.clear()
        if (isUploadSelect) {
            list.addAll(allList.filter { it.upload_status != 2 && it.upload_status != 99 })
        } else {
            list.addAll(allList)
        }
        if (isUploadSelect) {
            list.forEach { it.isSelect = false }
        }
        adapter?.notifyDataSetChanged()
        tv_left.setVisible(isUploadSelect)
        tv_left.text = "全选"
    }

    /**
     * With isRefresh false, new rows are appended to allList instead of replacing it.
     */
    override fun loadData(isRefresh: Boolean) {
        val all = OrderDb.select(status)
        closedList.clear()
        closedList.addAll(all.filter { it.isClosed })
        closedAdapter.notifyDataSetChanged()
        setClosed(closedList.size)
        val data = all.filter { !it.isClosed }
        // Before the service connects, waiting is null and nothing is marked; onServiceConnected
        // marks those rows later.
        val waiting = binder?.waitingOrder
        if (waiting != null) {
            data.forEach { if (waiting.contains(it.order_id)) it.upload_status = 99 }
        }
        if (isRefresh)
            allList.clear()
        allList.addAll(data)
        loadOk(isRefresh, data)
    }

    private fun setClosed(size: Int) {
        footer.setVisible(size > 0)
        footer.text_closed.text = "已失效订单（$size）"
    }

    /**
     * Unchecked cast; the base class must pass a list of OrderBean.
     */
    override fun getAdapter(list: ArrayList<*>): SDKLocalListAdapter {
        return SDKLocalListAdapter(
                this,
                list as ArrayList<OrderBean>
        )
    }

    /**
     * Back leaves selection mode first and only closes the screen on a second press.
     */
    override fun onBackPressed() {
        if (isUploadSelect) {
            setIsUploadSelect(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Computed before unregistering. A null binder gives false, so the service is then left
        // running.
        val completed = status == 11 && binder?.isUploading == false
        if (status == 11) {
            binder?.unregisterCallback(callback)
            unbindService(connection)
            if (completed) {
                stopService(Intent(this, UploadService::class.java))
            }
        }
        super.onDestroy()
    }

    companion object {
        var isUploadSelect = false
    }

}
