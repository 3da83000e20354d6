/*
 * Wraps server calls made with httpPost and keeps the results in shared models: the region list in
 * CacheModel, unread counters in PointModel. Each call takes its data from NetBean in a
 * NetCallBack. On failure it shows bean.msg as a toast and does not call the caller's callback.
 * That callback runs only after the server reports success.
 */
package com.ly.liyu.logic

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.AppProgress
import com.ly.baselibrary.util.ToastUtil
import com.ly.liyu.model.PointModel

fun loadRegions(isLogin:Boolean=false,ok:()->Unit={}){
    // Skips the request when the cached region string is not the literal "[]" and isLogin is
    // false; passing isLogin=true always reloads. On failure ok is never invoked.
    if (CacheModel.allRegions != "[]" && !isLogin){
        ok()
        return
    }
    httpPost("/system/area/getAllRegions").okBean(object :NetCallBack{
        override fun result(bean: NetBean) {
            if (bean.success) {
                CacheModel.allRegions = bean.string
                ok()
            }
            else ToastUtil.show(bean.msg)
        }
    })
}

/**
 * The phone number is handed to ok as the raw bean.string, only on success.
 */
fun loadPhone(customerId: String, ok: (phone:String) -> Unit){
    httpPost("/system/customer/getCustomerPhone").param("customerId",customerId).okBean(object :NetCallBack{
        override fun result(bean: NetBean) {
            if (bean.success) ok(bean.string)
            else ToastUtil.show(bean.msg)
        }
    })
}

fun readMsg(type:Int?=null){
    // No type means every message is marked read on the server, then PointModel.clear() drops all
    // local hints.
    if (type==null){ //设置已读
        httpPost("/system/msgPush/cleanAllUnReadMsg").param("userId",UserModel.id).okBean(object :NetCallBack{
            override fun result(bean: NetBean) {
                if (bean.success){
                    PointModel.clear() //清空提示
                } else
                    ToastUtil.show(bean.msg)
            }
        })
    }else {
        // With a type, asks for one message (page 1, size 1) with cleanAll set; on success the
        // matching local counter is zeroed, e.g. type 4 sets pointMsg4Count to 0.
        httpPost("/system/msgPush/getMsgListByType").param("userId",UserModel.id).param("pageNo",1)
                .param("pageSize",1)
                .param("cleanAll",true)
                .param("msgType",type).okBean(object :NetCallBack{
                    override fun result(bean: NetBean) {
                        if (bean.success){
                            // Types outside 2..7 still reach the server but leave every local
                            // counter unchanged.
                            when(type){
                                2->PointModel.pointMsg2Count = 0
                                3->PointModel.pointMsg3Count = 0
                                4->PointModel.pointMsg4Count = 0
                                5->PointModel.pointMsg5Count = 0
                                6->PointModel.pointMsg6Count = 0
                                7->PointModel.pointMsg7Count = 0
                            }
                        } else
                            ToastUtil.show(bean.msg)
                    }
                })
    }
}

/**
 * Uploads the file at path with the label and the user's phone as subId; ok receives the response
 * data wrapped in PostFileResultBean.
 */
fun postFile(progress: AppProgress, label:String, path:String, ok:(beans:PostFileResultBean)->Unit){
    progress.show("上传中...")
    httpPost("/tool/file/upload").file("file",path).param("label",label).param("subId",UserModel.phone).okBean(object :NetCallBack{
        override fun result(bean: NetBean) {
            // Dismissed before branching so the spinner closes on both success and server-reported
            // failure.
            progress.cancel()
            if (bean.success){
                ok(PostFileResultBean(bean.data))
            }else
                ToastUtil.show(bean.msg)
        }
    }).error(object :StringCallBack{
        override fun logic(s: String) {
            progress.cancel()
            ToastUtil.show("上传失败，请检查网络！")
        }
    })
}
