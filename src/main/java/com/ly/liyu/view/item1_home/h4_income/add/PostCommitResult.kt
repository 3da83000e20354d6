/*
 * Handles the commit response: a successful save closes the screen, while a successful submit
 * toasts, then posts a refresh_income bus event and closes; a failure shows the server message.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.delay

class PostCommitResult(private val task: PostCommitTask) : NetCallBack {
    override fun result(bean: NetBean) {
        task.activity.progress.cancel()
        if (bean.success) {
            if (task.isSave) {
                task.activity.finish()
            } else {
                task.activity.toast("提交成功")
                // The refresh and finish wait 500 ms, so they come after the toast is shown.
                500L.delay {
                    postBus("refresh_income")
                    task.activity.finish()
                }
            }
        } else {
            task.activity.toast(bean.msg)
        }
    }
}
