package com.ly.baselibrary

import com.ly.baselibrary.model.SysModel

interface BaseIniter {
    fun exitLogin(msg: String)
    fun testNetError(ok: () -> Unit)
    fun updateAddress()
}

var baseIniter: BaseIniter? = null

fun init() {
    BASE = if (IS_MAJOR) BASE_LIST[0] else BASE_LIST[SysModel.baseIndex]
    BASE_REPORT = if (IS_MAJOR) BASE_REPORT_LIST[0] else BASE_REPORT_LIST[SysModel.baseIndex]
}
