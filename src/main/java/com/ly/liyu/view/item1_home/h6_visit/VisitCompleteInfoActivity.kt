/*
 * Shows a read-only form from a JSON array passed in the intent. The FormFragment is flagged with
 * isInfo before it is attached, then filled in a pass posted to the decor view.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.os.Bundle
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.json.JsonArray

class VisitCompleteInfoActivity : BaseActivity() {

    private lateinit var fragment: FormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frag_activity)

        init()
    }

    private fun init() {
        findViewById<TitleView>(R.id.titleView).title = intent.getStringExtra("title")

        try {
            val jsonArray = JsonArray(intent.getStringExtra("data"))

            fragment = FormFragment()
            fragment.isInfo = true
            addFragment(R.id.frag, fragment, jsonArray.toString())
            window.decorView.post { fragment.init(jsonArray) }

        } catch (e: Exception) {
            // Unlike the editing screen, a parse failure here is only logged, and the activity
            // stays open.
            LogUtil.e(e)
        }
    }

}
