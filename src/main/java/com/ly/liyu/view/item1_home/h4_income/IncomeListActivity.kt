/*
 * Hosts an IncomeFragment for one status list, taking its header title and a type string from the
 * intent extras set by the tile that opened it.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.os.Bundle
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment

class IncomeListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frag_activity)
        findViewById<TitleView>(R.id.titleView).setTitle(intent.getStringExtra("title"))
        // The type extra is passed on together with the fragment.
        addFragment(2131296811, IncomeFragment(), intent.getStringExtra("type"))
    }
}
