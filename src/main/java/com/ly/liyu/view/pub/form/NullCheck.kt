/*
 * Callback that toasts a prompt naming the bean's title, then clears focus from its text view and
 * requests it again after a short delay.
 */
package com.ly.liyu.view.pub.form

import com.fennetra.ext.java.delay

class NullCheck(private val f: FormFragment, private val bean: FormBean) : () -> Unit {
    override fun invoke() {
        f.toast("请完善" + bean.title)
        bean.textView?.clearFocus()
        // Refocus the field shortly after clearing it
        10L.delay {
            bean.textView?.requestFocus()
        }
    }
}
