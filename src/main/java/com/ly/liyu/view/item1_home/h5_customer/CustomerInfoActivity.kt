/*
 * Shows one customer's fields in a FormFragment set to info mode and reloads them after an edit.
 * onCreate reads the customer id, adds the fragment, wires the modify button and fetches the field
 * list, which is handed to fragment.init on success. The modify button is shown only when
 * DisplayModel.menuCustomerEdit is true and opens CustomerModifyActivity, and an OK result
 * triggers a fresh load.
 */
package com.ly.liyu.view.item1_home.h5_customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.DisplayModel
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.view.setVisible
import kotlinx.android.synthetic.main.customer_info_activity.*

class CustomerInfoActivity : BaseActivity() {
    private var customerId = ""
    private lateinit var fragment: FormFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_info_activity)
        customerId = intent.getStringExtra("id")
        // init() must run before loadData(), because the success callback uses the lateinit
        // fragment and would throw if it were still unset.
        init()
        initEvent()
        loadData()
    }

    private fun init() {
        fragment = FormFragment()
        fragment.isInfo = true
        addFragment(this, R.id.frameLayout, fragment)
    }

    private fun loadData() {
        // The dialog is cancelled in both the error and the success callback.
        progress.show()
        httpPost("/system/customer/getCustomerInfoById")
                .param("customerId", customerId)
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    progress.cancel()
                    if (it.success) {
                        fragment.init(it.getArray("fieldList"))
                    } else {
                        toast(it.msg)
                    }
                }
    }

    private fun initEvent() {
        buttonModify.setVisible(DisplayModel.menuCustomerEdit)
        buttonModify.setOnClickListener {
            ok()
        }
    }

    private fun ok() {
        val intent = Intent(activity, CustomerModifyActivity::class.java)
                .putExtra("id", customerId)
        startActivityForCallback(this, intent) { i, data ->
            if (i == Activity.RESULT_OK) {
                loadData()
            }
        }
    }
}
