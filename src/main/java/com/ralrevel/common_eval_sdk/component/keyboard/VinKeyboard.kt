package com.ralrevel.common_eval_sdk.component.keyboard

/**
 * The SDK's VIN keyboard is the base library's.
 */
typealias VinKeyboard = com.ly.baselibrary.ui.keyboard.VinKeyboard
