/*
 * Lets the user change their password by checking the phone, ID card, old password and new
 * password fields, then posting them to "/system/user/changePassword". The phone field is filled
 * in onCreate from the "phone" extra or from UserModel, and the confirm button runs the checks and
 * the request. A progress dialog stays up while the request runs.
 */
package com.ly.liyu.view.enter

import android.os.Bundle
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.UserModel
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.testBoolean
import com.fennetra.ext.app.testForm
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.setDelayClickListener
import kotlinx.android.synthetic.main.modify_pass_activity.*

class ModifyPassActivity : BaseActivity() {


    // Phone number passed in the "phone" intent extra, or empty when the extra is absent.
    private var phone = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modify_pass_activity)

        phone = intent.getStringExtra("phone") ?: ""

        init()
        initEvent()

    }

    private fun init() {

        // The passed phone is used only if it has exactly 11 characters; an empty or 10-character
        // extra falls back to UserModel.phone.
        formPhone.text = if (phone.length == 11) phone else UserModel.phone

        // An 11-character phone jumps focus to the ID card field; otherwise the cursor goes to the
        // end of the phone text so it can be corrected.
        if (formPhone.text.length == 11) {
            formIdCard.requestFocus()
        } else {
            formPhone.textView.setSelection(formPhone.text.length)
        }

    }

    private fun initEvent() {
        buttonCancel.setOnClickListener {
            finish()
        }
        buttonOk.setDelayClickListener {
            safe {
                ok()
            }
        }
    }

    private fun ok() {

        // Each check pairs a form field or condition with the toast message for that case, in the
        // order the form is laid out.
        testForm(formPhone, mToast, "请输入手机号码")
        testForm(formIdCard, mToast, "请输入身份证号码")
        testForm(formOldPass, mToast, "请输入旧密码")
        testForm(formNewPass1, mToast, "请输入新密码")
        // A 5-character new password fails here; 6 or more passes.
        testBoolean(formNewPass1.text.length < 6, mToast, "新密码不能小于六位")
        testForm(formNewPass2, mToast, "请确认新密码")
        testBoolean(formNewPass1.text != formNewPass2.text, mToast, "新密码输入不一致")

        // Both the error and the okBean callbacks cancel this dialog.
        progress.show()
        httpPost("/system/user/changePassword")
            .param("phone", formPhone.getString())
            .param("certificateNumber", formIdCard.getString())
            .param("uPwd", formOldPass.getString())
            .param("newUPwd", formNewPass1.getString())
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                progress.cancel()
                if (it.success) {
                    toast("修改成功")
                    // The screen closes 500 ms after the success toast.
                    delay(500) {
                        finish()
                    }
                } else {
                    // On failure the server's message is shown and the screen stays open for
                    // another try.
                    toast(it.msg)
                }
            }


    }


}
