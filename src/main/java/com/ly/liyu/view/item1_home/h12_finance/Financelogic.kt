/*
 * Two helpers post a lock or a lock release for a financing record and run the caller's ok
 * callback only when the server reports success. Each helper shows the caller's progress indicator
 * before the request and cancels it in both the error and result callbacks. A network error or an
 * unsuccessful result produces a toast and skips ok.
 */
package com.ly.liyu.view.item1_home.h12_finance

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.fennetra.baselibrary.kot.base.IBaseView

/**
 * 锁定融资
 */
fun lock(iView:IBaseView,id:String,isEdit:Boolean=true,ok:()->Unit){
    // Progress is shown before the request and cancelled in every callback below, so it never
    // stays on screen after a reply.
    iView.progress.show()
    "/system/financing/lock".httpPost()
            .param("id",id)
            .param("lockType",if (isEdit) "AC-01" else "AC-02")
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    iView.progress.cancel()
                    iView.toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    iView.progress.cancel()
                    if (netBean.success) {
                        ok.invoke()
                    } else {
                        // On failure the server's msg is shown, and ok is not called.
                        iView.toast(netBean.msg)
                    }
                }
            })
}


/**
 * 解锁融资
 */
fun unLock(iView:IBaseView,bean:FinanceBean,ok:()->Unit){
    iView.progress.show()
    "/system/financing/releaseLock".httpPost()
            .param("busiCode",bean.businessCode)
            .param("lockType","AC-ALL")
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    iView.progress.cancel()
                    iView.toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    iView.progress.cancel()
                    if (netBean.success) {
                        // Unlike lock, a successful unlock shows a toast before invoking ok.
                        iView.toast("解锁成功")
                        ok.invoke()
                    } else {
                        iView.toast(netBean.msg)
                    }
                }
            })
}
