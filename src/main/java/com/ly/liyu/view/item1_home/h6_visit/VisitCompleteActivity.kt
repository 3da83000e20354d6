/*
 * Shows an editable form built from a JSON array passed in the intent, and returns the edited
 * result to the caller. A FormFragment is attached first and filled in a posted pass. Its filter
 * and value callbacks are wired so that picking a car model copies that model's price into the
 * guide price field. Save, or choosing to save on back, returns the saved data with RESULT_OK. The
 * confirm button returns the form data with result code 233, and only from inside the fragment's
 * test callback.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.getString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.JsonArray

class VisitCompleteActivity : BaseActivity() {

    private lateinit var fragment: FormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.visit_complete_activity)

        init()
        initEvent()
    }

    private fun init() {
        findViewById<TitleView>(R.id.titleView).title = intent.getStringExtra("title")

        try {
            val jsonArray = JsonArray(intent.getStringExtra("data"))
            LogUtil.d(jsonArray)

            fragment = FormFragment()
            addFragment(R.id.frag, fragment, jsonArray.toString())
            // The fill is deferred with post, so it runs in a later message-loop pass than the one
            // that adds the fragment.
            window.decorView.post { fragment.init(jsonArray) }

            var guidePriceView: FormView? = null

            // The guidePrice field's view is captured in the local variable so onValue can write
            // to it later. If no field has that key, the variable stays null and the price copy is
            // skipped.
            fragment.onFilter = { v, bean ->
                if (bean.key == "guidePrice") {
                    guidePriceView = v as FormView
                }
            }

            // Fill the guide price from the selected car model
            fragment.onValue = { bean ->
                val resultData = bean.resultData
                if (bean.key == "carModel" && resultData != null) {
                    guidePriceView?.text = resultData.optDouble("price").getString()
                }
            }

        } catch (e: Exception) {
            // Any failure while building the form, such as unparsable "data", is logged and the
            // screen closes.
            LogUtil.e(e)
            finish()
        }
    }

    private fun initEvent() {
        findViewById<TitleView>(R.id.titleView).setBackListener { onBackPressed() }

        findViewById<Button>(R.id.buttonSave).setDelayClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("data", fragment.save().toString()))
            finish()
        }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            // The result is set inside the test callback, so nothing is returned unless that
            // callback runs.
            fragment.test {
                setResult(233, Intent().putExtra("data", fragment.data.toString()))
                finish()
            }
        }
    }

    /**
     * With unsaved edits, the user is asked whether to save. "保存" (ok) returns the saved data as
     * RESULT_OK, while "不保存" (cancel) closes without setting a result.
     */
    override fun onBackPressed() {
        if (fragment.isModify) {
            UIDialog.showDouble(getActivity(), "提示", "是否保存本次编辑的信息？", "不保存", "保存", object : UIDialog.CallBack {
                override fun ok() {
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", fragment.save().toString()))
                    finish()
                }

                override fun cancel() {
                    finish()
                }
            })

        } else {
            finish()
        }
    }

}
