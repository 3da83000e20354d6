/*
 * Submits the order's attachment fields as JSON to the commit endpoint, as a no-argument action.
 * It walks every item of every child fragment in the activity's second fragment pager. Each item's
 * image URLs are joined into one comma-separated string under that item's code. The isSave flag
 * sets needSave and also decides what happens on success: a save just closes the screen, while a
 * full submit shows a toast, waits, posts a refresh event and then closes.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.baselibrary.httpPost
import com.ly.liyu.view.item1_home.h12_finance.post.FinancePostChildFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.delay
import com.fennetra.json.Json

class FinanceAddPostAction(private val activity: FinanceAddActivity,
                           private val isSave: Boolean) : () -> Unit {
    override fun invoke() {
        activity.progress.show("提交中...")
        val json = Json()
        json["id"] = activity.orderId
        json["needSave"] = if (isSave) 1 else 0
        json["needLock"] = 1
        activity.fragment2.viewPagerItemList.forEach {
            (it.fragment as FinancePostChildFragment).getData().forEach {
                // Empty URLs never add a separator, so URLs a, empty, b give "a,b", and an item
                // with no images sends an empty string.
                var result = ""
                it.images.forEach {
                    if (result.isEmpty())
                        result = it.returnUrl
                    else if (it.returnUrl.isNotEmpty())
                        result += ("," + it.returnUrl)
                }
                json[it.code] = result
            }
        }
        httpPost("/system/financing/commit")
                .param(json)
                .header("Content-Type", "application/json; charset=utf-8")
                .error { activity.progress.cancel();activity.toast("网络连接失败，请检查网络") }
                .okBean {
                    activity.progress.cancel()
                    if (it.success) {
                        if (isSave)
                            activity.finish()
                        else {
                            activity.toast("提交成功")
                            // The refresh_finance bus event and finish run only after the delay,
                            // in that order, so the toast is shown first.
                            delay(500) {
                                postBus("refresh_finance")
                                activity.finish()
                            }
                        }
                    } else {
                        activity.toast(it.msg)
                    }
                }
    }
}
