/*
 * Shows a titled FinanceFragment list. The title and type string both come from the launching
 * intent's extras, which FinanceActivity sets to an entry label and to 0, 1 or 14.
 */
package com.ly.liyu.view.item1_home.h12_finance

import android.os.Bundle
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment

class FinanceListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frag_activity)
        findViewById<TitleView>(R.id.titleView).setTitle(intent.getStringExtra("title"))
        addFragment(2131296811,FinanceFragment(),intent.getStringExtra("type"))
    }

}
