/*
 * Holds one client entry of the clientInfoArray JSON; all fields are nullable, and
 * VideoInputActivity copies several of them into face-sign library beans.
 */
package com.ly.liyu.view.item1_home.h9_videosign

data class ClientTypeBean(var clientCardNo: String?, var clientCardNoWithMask: String?, var clientName: String?, var clientType: Int?, var clientTypeStr: String?, var id: Int?,
                          var phone: String?, var phoneWithMask: String?, var relationId: Int?, var relationStr: String?, var videoStatus: Int?, var videoStatusLabel: String?)
