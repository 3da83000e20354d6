package com.ly.liyu.view.pub.form

/**
 * A check on one form field; TestFocusAction moves the focus to its field.
 */
class TestAction(val bean: FormBean)
