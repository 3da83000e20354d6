/*
 * Shows a withdrawal application dialog with a reason field and an amount field. show() fills the
 * AlertDialog's window with the layout, wires both buttons and a TextWatcher that keeps the amount
 * text numeric-looking, and requests the soft keyboard. The callers must set withdrawalAmount
 * before the user confirms. On agree, onClick reads the EditTexts that show() stored, checks the
 * amount is non-empty and within withdrawalAmount, and checks the reason is non-empty. It then
 * closes the dialog and passes both raw strings to the listener saved by show().
 */
package com.ly.liyu.view.item1_home.h13_withdraw.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.ly.baselibrary.actor.async.AsyncTimer
import com.ly.baselibrary.ui.AppToast
import com.ly.liyu.R

import java.util.regex.Pattern

class WithdrawApplayDialog(private val context: Context?, private val title: String = "提现申请") : View.OnClickListener {

    private val dialog: AlertDialog = AlertDialog.Builder(context).create()

    private var editRmk: EditText? = null
    private var editWcAplAmt: EditText? = null
    /**
     * The context must not be null: a null value here makes the cast to the non-null
     * InputMethodManager throw when the dialog object is built.
     */
    private val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    /**
     * This is the upper limit checked on agree. At its default of 0.0, any positive amount such as
     * 0.5 is rejected.
     */
    var withdrawalAmount = 0.0

    private var okListener: ((rmk: String, amount: String) -> Unit)? = null

    /**
     * Counts occurrences of char in str; for example, "1.2.3" with '.' gives 2, and an empty
     * string gives 0 because the range is empty.
     */
    fun counter(str: String, char: Char): Int {
        var count: Int = 0
        for (i in 0..str.length - 1) {
            val a = str[i]
            if (a == char) {
                count++
            }
        }
        return count
    }

    fun show(listener: (rmk: String, wcAplAmt: String) -> Unit) {
        // While the dialog is visible, a second call does nothing, so the layout is not rebuilt
        // and the first listener is kept.
        if (!dialog.isShowing) {
            this.okListener = listener
            dialog.show()
            // The window content is set after dialog.show(), so the layout replaces the
            // AlertDialog's default content each time the dialog is opened.
            val window = dialog.window!!
            window.setContentView(R.layout.withdraw_apply_dialog)
            window.setBackgroundDrawableResource(R.color.alpha)
            // Clearing this flag lets the EditTexts inside the AlertDialog receive the soft
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            window.findViewById<View>(com.ly.baselibrary.R.id.buttonCancel).setOnClickListener(this)
            window.findViewById<View>(R.id.buttonAgree).setOnClickListener(this)

            val textTitle = window.findViewById<View>(R.id.textTitle) as TextView
            textTitle.text = title
            editRmk = window.findViewById<View>(R.id.editRmk) as EditText
            editWcAplAmt = window.findViewById<View>(R.id.editWcAplAmt) as EditText

            editWcAplAmt!!.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(p0: CharSequence, start: Int, before: Int, count: Int) {
                    // Each setText below triggers this watcher again. The rewritten text, such as
                    // "0" or "1.", matches none of the rewriting branches, so the recursion stops
                    // after one extra pass.
                    var str = editWcAplAmt!!.text.toString()
                    if (str.length == 1 && str == ".") {
                        editWcAplAmt!!.text.clear()
                    } else
                        if (str.length == 2 && "00" == str) {
                            val index = str.indexOf('0')
                            editWcAplAmt!!.setText(str.subSequence(0, index + 1))
                            editWcAplAmt!!.setSelection(editWcAplAmt!!.text.length)
                        } else
                            if (str.length == 2 && str.startsWith("0") && !str.endsWith(".")) {
                                val index = str.indexOf('0')
                                editWcAplAmt!!.setText(str.subSequence(0, index + 1))
                                editWcAplAmt!!.setSelection(editWcAplAmt!!.text.length)
                            } else
                                if (counter(str, '.') > 1) {
                                    val index = str.indexOf('.')
                                    editWcAplAmt!!.setText(str.subSequence(0, index + 1))
                                    editWcAplAmt!!.setSelection(editWcAplAmt!!.text.length)
                                } else
                                    if (Pattern.compile("^\\d+.$").matcher(p0).matches()) {
                                        editWcAplAmt!!.filters =
                                                arrayOf<InputFilter>(InputFilter.LengthFilter(p0.length + 2))
                                    }
                }

                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })

            object : AsyncTimer(100, 100, 2) {
                override fun logic() {
                    // The keyboard request for the reason field is made from AsyncTimer's logic
                    // callback rather than directly inside show().
                    inputManager.showSoftInput(editRmk, 0)
                }
            }.start()

            editRmk?.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel()
                }
                // Returning false leaves the key event unconsumed, so default back handling still
                // runs after the cancel.
                false
            }
        }
    }

    fun cancel() {
        dialog.cancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.ly.baselibrary.R.id.buttonCancel -> {
                dialog.cancel()
            }
            R.id.buttonAgree -> {
                val rmk = editRmk!!.text.toString()
                var wcAplAmt = editWcAplAmt!!.text.toString()
                if (wcAplAmt.isEmpty()) {
                    // The context must be an Activity here, because the cast is needed to build
                    // the toast.
                    AppToast(context as Activity).show("请输入提现申请金额")
                    return
                }
                // With withdrawalAmount at 100.0, an entry of "150" is rejected and the dialog
                // stays open.
                if (wcAplAmt.toDouble() > withdrawalAmount) {
                    AppToast(context as Activity).show("提现申请金额不可超过今日可提现额")
                    return
                }
                if (rmk.isEmpty()) {
                    AppToast(context as Activity).show("请输入提现理由")
                    return
                }
                // The dialog is closed before the listener runs. The listener receives the amount
                // as the entered string, not as the parsed number.
                dialog.cancel()
                okListener?.invoke(rmk, wcAplAmt)
            }
        }
    }

}
