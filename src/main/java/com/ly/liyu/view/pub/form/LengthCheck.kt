/*
 * Callback that requests focus on the bean's text view when it exists.
 */
package com.ly.liyu.view.pub.form

class LengthCheck(private val bean: FormBean) : () -> Unit {
    override fun invoke() {
        bean.textView?.requestFocus()
    }
}
