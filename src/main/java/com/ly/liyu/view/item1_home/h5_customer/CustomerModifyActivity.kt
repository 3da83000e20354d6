/*
 * Loads a customer's editable form from the server, using the id passed in the intent, and shows
 * it in a FormFragment. On confirm, it sends the form data back to the server. init must attach
 * the fragment before loadData fills it, and ok reads data from that same filled fragment. After a
 * successful save it posts "refresh_customer" on the bus, then closes with RESULT_OK.
 */
package com.ly.liyu.view.item1_home.h5_customer

import android.app.Activity
import android.os.Bundle
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.delay
import kotlinx.android.synthetic.main.customer_modify_activity.*

class CustomerModifyActivity : BaseActivity() {
    private var customerId = ""
    private lateinit var fragment: FormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_modify_activity)
        // The !! throws at startup if the "id" extra is missing; customerId is then sent with both
        // the load and the save request.
        customerId = intent.getStringExtra("id")!!
        init()
        initEvent()
        loadData()
    }

    private fun init() {
        fragment = FormFragment()
        // The fragment must be attached here before loadData's response calls fragment.init on it.
        addFragment(R.id.layout, fragment)
    }

    private fun loadData() {
        progress.show()
        "/system/customer/getCustomerInfoById".httpPost()
            .param("customerId", customerId)
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }.okBean { bean ->
                progress.cancel()
                if (bean.success) {
                    // The server's "fieldList" array decides which fields the form shows.
                    fragment.init(bean.getArray("fieldList"))
                } else {
                    toast(bean.msg)
                }
            }
    }

    private fun initEvent() {
        buttonOk.setOnClickListener { ok() }
    }

    private fun ok() {
        // The whole submit runs inside the block handed to fragment.test.
        fragment.test {
            progress.show()
            // save runs before fragment.data is read, logged and sent as a string in appData.
            fragment.save()
            LogUtil.d(fragment.data)
            "/system/order/addCustomerInfo".httpPost()
                .param("customerId", customerId)
                .param("needSave", 0)
                .param("appData", fragment.data.toString())
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean { bean ->
                    progress.cancel()
                    if (bean.success) {
                        toast("修改成功")
                        "refresh_customer".postBus()
                        // Setting the result and finishing wait 500 ms, so the success toast shows
                        // while the screen is still open.
                        500L.delay {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    } else {
                        toast(bean.msg)
                    }
                }
        }
    }
}
