/*
 * Click handler for a form field that opens another activity to pick an item. On an OK result it
 * copies the returned name, id and optional JSON into the field's bean, shows the name and
 * notifies the fragment's value listener.
 */
package com.ly.liyu.view.pub.form

import android.app.Activity
import android.view.View
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.util.WindowUtil
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.java.safe
import com.fennetra.json.Json

class IdNameClick(
    private val formFragment: FormFragment,
    private val cls: Class<*>,
    private val bean: FormBean,
    private val formView: FormView
) : (View) -> Unit {
    override fun invoke(v: View) {
        WindowUtil.hideSoft(formFragment.activity)
        // Only RESULT_OK changes anything; any other result code leaves the bean and the view as
        // they were.
        formFragment.activity?.startActivityForCallback(cls) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                formFragment.isModify = true

                bean.text = data!!.getStringExtra("name")
                bean.value = data.getStringExtra("id")
                safe {
                    bean.resultData = Json(data.getStringExtra("data"))
                }
                formView.text = bean.text
                formFragment.onValue?.invoke(bean)
            }
        }
    }
}
