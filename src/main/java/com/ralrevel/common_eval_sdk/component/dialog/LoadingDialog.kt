package com.ralrevel.common_eval_sdk.component.dialog

/**
 * The SDK's loading dialog is the camera library's.
 */
typealias LoadingDialog = com.privetor.customcamera.view.LoadingDialog
