package com.ralrevel.common_eval_sdk.component.dialog

/**
 * The SDK's centred toast is the base library's.
 */
typealias AppToastCenter = com.ly.baselibrary.ui.AppToastCenter
