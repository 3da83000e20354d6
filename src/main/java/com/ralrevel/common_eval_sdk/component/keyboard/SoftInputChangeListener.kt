/*
 * Single-method callback that receives a Boolean show flag whenever the soft-input state changes.
 */
package com.ralrevel.common_eval_sdk.component.keyboard

interface SoftInputChangeListener {
    fun change(show: Boolean)
}
