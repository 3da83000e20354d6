/*
 * Lets the user type feedback and posts it, together with a contact phone and the app version
 * name, to a feedback endpoint. init wires a live character counter to the text field and a
 * delayed-click submit button. On submit the content is checked for emptiness, a progress dialog
 * opens, and the error or okBean callback closes it, shows a toast, and after success finishes the
 * activity.
 */
package com.ly.liyu.view.item4_mine

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.delay
import com.fennetra.ext.view.addTextAfterListener
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.isEmpty
import com.fennetra.ext.view.setDelayClickListener

class SuggestionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.suggestion_activity)
        init()
    }

    private fun init() {
        val editText = findViewById<EditText>(R.id.editText)
        // Shows how many of the 256 characters are left
        editText.addTextAfterListener {
            // The count is 256 minus the current length, so 200 typed characters show 56.
            findViewById<TextView>(R.id.textCount).text = (256 - it.length).toString()
            // The colour turns red only when the length is exactly 256; any other length stays
            // blue.
            findViewById<TextView>(R.id.textCount).setTextColor(if (it.length == 256) 0xffff2222.toInt() else 0xff5084fe.toInt())
        }

        val buttonOk = findViewById<Button>(R.id.buttonOk)
        buttonOk.setDelayClickListener {
            val editText = findViewById<EditText>(R.id.editText)
            // Read on each submit. An empty field falls back to the stored user phone.
            var phoneNum = findViewById<EditText>(R.id.editPhone).getString()
            // The phone is optional on screen; a blank field sends the stored user phone instead.
            if (phoneNum.isEmpty()) {
                phoneNum = UserModel.getPhone()
            }
            // Empty content returns before any progress dialog or request, so nothing is sent.
            if (editText.isEmpty()) {
                toast("请输入您的建议")
                return@setDelayClickListener
            }

            // The progress dialog stays open until a callback runs, which is why both the error
            // and okBean paths call progress.cancel().
            progress.show("提交中...")
            "/system/externalApi/feedback".httpPost()
                .param("tel", phoneNum)
                .param("appType", "android_lyy")
                .param("content", editText.getString())
                .param("version", SysUtil.getAppVersionName(activity))
                .error(object : StringCallBack {
                    override fun logic(error: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(netBean: NetBean) {
                        progress.cancel()
                        // When success is false the activity stays open and the server's msg is
                        // shown, so the user can retry.
                        if (netBean.success) {
                            toast("提交成功")
                            // The 800 ms delay keeps the success toast visible before the activity
                            // closes.
                            delay(800) {
                                finish()
                            }
                        } else {
                            toast(netBean.msg)
                        }
                    }
                })
        }
    }
}
