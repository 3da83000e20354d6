/*
 * Contract for a single-load refresh screen: loadData fetches, loadOk or loadError reports back,
 * and setRefreshing drives the spinner.
 */
package com.fennetra.baselibrary.kot.refresh

import com.fennetra.baselibrary.kot.base.IBaseView
import com.fennetra.json.JsonArray

interface IRefreshView : IBaseView {
    fun loadOk(js: JsonArray?)
    fun loadData()
    fun loadError()
    fun setRefreshing(refreshing: Boolean)
}
