/*
 * Wraps one record from the video-sign list response. It reads the display fields once at
 * construction and parses clientInfoArray into ClientTypeBean objects with Gson. toStart then
 * launches signing for one client, either in the local input screen or in the remote-sign flow
 * through a SignParameter.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.google.gson.reflect.TypeToken
import com.ellezo.remotesign.SplashActivity
import com.ellezo.remotesign.bean.parameter.SignParameter
import com.fennetra.ext.java.getString
import com.fennetra.json.Json

class VideoSignBean(val json: Json) {
    val time = json.optString("createTime")
    val orderCode = json.optString("busiCode")
    val productName = json.optString("productName")
    val loanAmount = json.optDouble("loanAmount").getString()
    val bank = json.optString("bank")
    val institutionName = json.optString("institutionName")
    val videoTypeLabel = json.optString("videoTypeLabel")
    val videoStatus = json.optInt("videoStatus")
    val videoType = json.optString("videoType")
    val clientInfoArray = json.optArray("clientInfoArray")
    /**
     * The array is turned back into text and reparsed so that each entry becomes a typed
     * ClientTypeBean, with index 0 as the main applicant.
     */
    val clientTypeBeanList: ArrayList<ClientTypeBean> = JsonUtil.fromJson(clientInfoArray.toString(), object : TypeToken<ArrayList<ClientTypeBean>>() {
    })

    fun toStart(activity: Activity?, pos: Int) {
        // Type "1" ignores pos and passes the whole record, as a JSON string, to
        // VideoInputActivity.
        if ("1"==videoType){
            activity?.let {
                it.startActivity(Intent(it, VideoInputActivity::class.java).putExtra("json", json.toString()))
            }

            return
        }
        // A pos with no matching client starts nothing.
        val bean = clientTypeBeanList.getOrNull(pos) ?: return
        val intent = Intent()
        intent.setClass(activity, SplashActivity::class.java)
        // User type is 0 only for pos 0, the main applicant, and 1 for every co-repayer index.
        val parameter = SignParameter.Builder()
                .setUserName(bean.clientName)
                .setIdCard(bean.clientCardNo)
                .setOrderNo(orderCode)
                .setBankCode(json.optString("bankCode"))
                .setAssurerNo(json.optString("assurerNo"))
                .setRegFrom(institutionName)
                .setBaseEsb(json.optString("esbUrl"))
                .setUserType(if (pos == 0) 0 else 1)
                .setBusinessType(json.optInt("busiTypeNewOrOld"))
                .build()
        val bundle = Bundle()
        bundle.putSerializable("parameter_signlaunch", parameter)
        intent.putExtras(bundle)
        activity?.startActivity(intent)
    }
}
