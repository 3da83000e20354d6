/*
 * Checks device state before work proceeds: network availability, a throttled location refresh,
 * and whether notifications are enabled. Location results are written to SysModel as JSON text.
 * The throttling timestamps live in CacheModel and SysModel.
 */
package com.ly.liyu.logic

import android.app.Activity
import android.content.Intent
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.SysModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.LocationUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.App
import com.ly.liyu.view.base.NetErrorActivity
import com.fennetra.json.Json

fun testNetError(ok:()->Unit={}){
    if (!SysUtil.isNet(App.app)) {
        // Offline, the error screen opens only if more than 5000 ms have passed since
        // CacheModel.lastNetError, and ok is not run. This code only reads that timestamp.
        if (System.currentTimeMillis() - CacheModel.lastNetError > 5000) {
            App.app.startActivity(Intent(App.app, NetErrorActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    } else ok() //有网情况执行跳过的
}

@JvmOverloads
fun updateAddress(isLogin:Boolean=false, ok:()->Unit={}){
    // 1000*60*30 = 1,800,000 ms; within that window after the last successful fix, ok runs without
    // locating, unless isLogin forces a new fix.
    if (System.currentTimeMillis() - SysModel.lastLocationTime <= 1000*60*30 && !isLogin) ok() //30分钟内定位过不做定位操作
    else {
        // Lets ok fire only on the first location callback if LocationUtil reports more than once.
        var needRun = true
        val addressFromMobile = Json()
        LocationUtil.location(App.app,object :StringCallBack{
            override fun logic(s:String) {
                if (s.isNotEmpty()) {
                    addressFromMobile.put("infoParsed",s)
                    addressFromMobile.put("code","200")
                    SysModel.lastLocationTime = System.currentTimeMillis()
                    LogUtil.d("更新定位成功：$s")
                }
                else if (!SysUtil.isGPS(App.app)) addressFromMobile.put("code","5501")
                else addressFromMobile.put("code","5502")
                // Stored on every callback, success or failure, so SysModel always holds the
                // latest attempt.
                SysModel.addressFromMobile = addressFromMobile.toString()
                if (needRun) ok()
                needRun = false
            }
        })
    }
}

fun testNoticeEnable(activity: Activity){
    // 1000*60*10 = 600,000 ms; the time is saved before the dialog, so the prompt appears at most
    // once per 10 minutes.
    if (!SysUtil.isNoticeEnable(activity) && System.currentTimeMillis() - CacheModel.noticeMsgTime > 1000 * 60 * 10) {
        CacheModel.noticeMsgTime = System.currentTimeMillis()
        UIDialog.show(activity, "您尚未开启通知，可能会影响您的使用，是否前往设置？", object : CallBack { override fun run() =  SysUtil.toNoticeSetting(activity) })
    }
}
