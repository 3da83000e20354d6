package com.ralrevel.common_eval_sdk.util

/**
 * The SDK's repeating main-thread timer is the base library's.
 */
typealias AsyncTimer = com.ly.baselibrary.actor.async.AsyncTimer
