/*
 * Collects the values of a list of form entries into the shared Json `data`. `test` checks the
 * entries in order, stops at the first one whose `testNull` is true, shows a prompt and moves
 * focus to that field. Otherwise it copies each key and value and then runs `ok`. `save` copies
 * every entry with no check.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.os.Bundle
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormBean
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.java.delay
import com.fennetra.json.Json

class FinanceOrderFragment : BaseFragment() {

    val isModify = false

    override fun getLayout(): Int = R.layout.finance_order_add_fragment

    override fun onCreated(savedInstanceState: Bundle?) {
        init()
        loadData()
    }

    private fun loadData() {

    }

    private fun init(netData: Json) {

    }

    private fun init() {

    }

    private val list = ArrayList<FormBean>()

    val data = Json()

    /**
     * When `isSave` is true, both the check and the copying are skipped and `ok` runs at once.
     */
    fun test(isSave: Boolean = false, ok: () -> Unit) {
        if (!isSave)
            for (i in list) {
                if (i.testNull()) {
                    delay(150) {
                        toast("请完善${i.title}")
                        // Focus is cleared first and requested again 10 ms later, so the field
                        // takes focus even if it already had it.
                        i.textView?.clearFocus()
                        delay(10) {
                            i.textView?.requestFocus()
                        }
                    }
                    // Returning here means `ok` never runs, but the entries before the empty one
                    // have already been written into `data`.
                    return
                }
                data.put(i.key, i.getValue())
            }
        ok()
    }

    fun save(): Json {
        for (i in list) {
            data.put(i.key, i.getValue())
        }
        return data
    }


}
