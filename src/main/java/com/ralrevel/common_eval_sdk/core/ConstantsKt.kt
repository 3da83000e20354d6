/*
 * Holds top-level string keys, exposed to Java as the class ConstantsKt.
 */
@file:JvmName("ConstantsKt")

package com.ralrevel.common_eval_sdk.core

const val PAGEKEY_ADD = "pagekey_add"
const val CAN_SCAN_VIN_KEY = "can_scan_vin"
