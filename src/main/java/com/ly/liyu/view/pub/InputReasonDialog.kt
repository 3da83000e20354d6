/*
 * Shows an AlertDialog with a title and one text field, and hands the typed reason to a
 * caller-supplied callback. show stores the callback, fills the dialog window with a custom layout
 * and asks for the soft keyboard. The OK button or the Enter key cancels the dialog and then
 * passes the text to the stored callback. The Cancel button or the Back key only closes it.
 */
package com.ly.liyu.view.pub

import android.app.AlertDialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.ly.baselibrary.actor.async.AsyncTimer
import com.ly.liyu.R

class InputReasonDialog(context: Context?, private val title: String = "申请终止原因") : View.OnClickListener {
    private val dialog = AlertDialog.Builder(context).create()
    private val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    private var editText: EditText? = null
    private var okListener: ((String) -> Unit)? = null

    fun show(listener: (String) -> Unit) {
        // A second show() while the dialog is visible does nothing, so the first listener is kept.
        if (!dialog.isShowing) {
            this.okListener = listener
            // The window is configured only after show(), so the custom layout replaces the
            // dialog's own content.
            dialog.show()
            val window = dialog.window!!
            window.setContentView(R.layout.input_reason_dialog)
            window.setBackgroundDrawableResource(R.color.alpha)
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the
            // soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            window.setLayout(-1, -2)
            window.findViewById<View>(com.ly.baselibrary.R.id.buttonCancel).setOnClickListener(this)
            window.findViewById<View>(R.id.buttonOk).setOnClickListener(this)
            window.findViewById<TextView>(R.id.textTitle).text = title
            editText = window.findViewById(R.id.editFeedbackMsg)

            // The keyboard is requested from a timer, after the content view and editText are set,
            // rather than immediately.
            object : AsyncTimer(100, 100, 2) {
                override fun logic() {
                    inputManager.showSoftInput(editText, 0)
                }
            }.start()

            editText?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel()
                }
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dialog.cancel()
                    // The dialog is cancelled before the callback runs, so the callback gets the
                    // text after the dialog is closing.
                    okListener?.invoke(editText!!.text.toString())
                }
                // Returning false lets the EditText still apply its own handling of every key.
                false
            }
        }
    }

    fun cancel() {
        dialog.cancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.ly.baselibrary.R.id.buttonCancel -> dialog.cancel()
            R.id.buttonOk -> {
                dialog.cancel()
                // The buttons are told apart by view id; OK behaves the same as the Enter key.
                okListener?.invoke(editText!!.text.toString())
            }
        }
    }
}
