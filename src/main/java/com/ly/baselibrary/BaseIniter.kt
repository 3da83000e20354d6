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
    // A run on this machine points both at the replacement server (see README)
    System.getProperty("stub.server")?.let { BASE = it; BASE_REPORT = it }
}
