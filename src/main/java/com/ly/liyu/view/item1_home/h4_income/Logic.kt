/*
 * Wraps the two server calls that lock a record and release its lock. Each shows the view's
 * progress dialog, posts, and cancels the progress on both the network-error and response paths.
 * ok runs only when the response reports success, and otherwise the server message is toasted. The
 * receiver-style overloads let a screen that is itself an IBaseView call these without passing
 * itself.
 */
package com.ly.liyu.view.item1_home.h4_income

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.fennetra.baselibrary.kot.base.IBaseView

/**
 * isEdit, which defaults to true, picks one of two lockType codes. The record is identified by the
 * id parameter.
 */
fun lock(iView: IBaseView, id: String, isEdit: Boolean = true, ok: () -> Unit) {
    iView.progress.show()
    httpPost("/system/lockModule/lock")
        .param("id", id)
        .param("lockType", if (isEdit) "AC-01" else "AC-02")
        .error(object : StringCallBack {
            override fun logic(s: String) {
                // Cancelling here as well as in the response path keeps the progress dialog from
                // staying open after a failed request.
                iView.progress.cancel()
                iView.toast("网络连接失败，请检查网络")
            }
        })
        .okBean(object : NetCallBack {
            override fun result(bean: NetBean) {
                iView.progress.cancel()
                if (bean.success) {
                    ok()
                } else {
                    iView.toast(bean.msg)
                }
            }
        })
}

/** The same lock and unlock, called from a screen that is itself the IBaseView. */
@JvmName("lockOf")
fun IBaseView.lock(id: String, isEdit: Boolean = true, ok: () -> Unit) = lock(this, id, isEdit, ok)
/**
 * The extension and the top-level function would compile to the same JVM signature, with IBaseView
 * first, so JvmName keeps them apart.
 */
@JvmName("unLockOf")
fun IBaseView.unLock(bean: IncomeBean, ok: () -> Unit) = unLock(this, bean, ok)

/**
 * Unlike lock, the release is keyed by the bean's businessCode with one fixed lockType. It toasts
 * a success message before running ok.
 */
fun unLock(iView: IBaseView, bean: IncomeBean, ok: ()->Unit) {
    iView.progress.show()
    httpPost("/system/lockModule/releaseLock")
        .param("busiCode", bean.businessCode)
        .param("lockType", "AC-ALL")
        .error(object : StringCallBack {
            override fun logic(s: String) {
                iView.progress.cancel()
                iView.toast("网络连接失败，请检查网络")
            }
        })
        .okBean(object : NetCallBack {
            override fun result(netBean: NetBean) {
                iView.progress.cancel()
                if (netBean.success) {
                    iView.toast("解锁成功")
                    ok()
                } else {
                    iView.toast(netBean.msg)
                }
            }
        })
}
