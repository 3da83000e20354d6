package com.ralrevel.common_eval_sdk.component

import android.view.View
import android.widget.TextView
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.ralrevel.common_eval_sdk.util.getDouble as doubleOf
import com.ralrevel.common_eval_sdk.util.getInt as intOf
import com.ralrevel.common_eval_sdk.util.getNot0 as not0Of
import com.ralrevel.common_eval_sdk.util.getString as stringOf
import com.ralrevel.common_eval_sdk.util.setVisible as setVisibleOf

/**
 * Base of the SDK's order screens: a title set on the Activity shows in the toolbar's tv_title, finishAll
 * ends the flow back to the SDK home, and the value helpers read form values as text.
 */
open class SDKBaseActivity : RxAppCompatActivity() {

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    /**
     * Closes every screen of the flow above the SDK home (CLEAR_TOP), and this one.
     */
    fun finishAll() {
        ActivityHelp.startMain(this)
        finish()
    }

    fun getString(value: String?): String = value.stringOf()

    fun getString(value: Int?): String = value.stringOf()

    fun getString(value: Double?): String = value.stringOf()

    fun getString(view: View?): String = view.stringOf()

    fun getNot0(value: String): String = value.not0Of()

    fun getDouble(value: String): Double = value.doubleOf()

    fun getInt(value: String): Int = value.intOf()

    fun setVisible(view: View, visible: Boolean) = view.setVisibleOf(visible)
}
