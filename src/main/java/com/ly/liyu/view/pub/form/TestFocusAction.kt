/*
 * Moves input focus to the text view of the action's bean, if there is one.
 */
package com.ly.liyu.view.pub.form

class TestFocusAction(private val action: TestAction) : () -> Unit {
    override fun invoke() {
        action.bean.textView?.requestFocus()
    }
}
