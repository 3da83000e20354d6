package com.ralrevel.common_eval_sdk.util

/**
 * The SDK hides the soft keyboard with the base library's window helpers.
 */
typealias WindowUtil = com.ly.baselibrary.util.WindowUtil
