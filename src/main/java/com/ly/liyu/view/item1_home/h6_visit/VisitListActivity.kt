/*
 * Hosts a VisitFragment below a title bar. The title comes from intent extra "title", and intent
 * extra "type" is passed to addFragment along with the fragment.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.os.Bundle

import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment

class VisitListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frag_activity)
        findViewById<TitleView>(R.id.titleView).setTitle(intent.getStringExtra("title"))
        addFragment(this, R.id.frameLayout, VisitFragment(), intent.getStringExtra("type"))
    }
}
