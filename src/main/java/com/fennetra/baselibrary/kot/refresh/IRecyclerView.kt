/*
 * Contract for a paged list screen: loadData fetches the first or the next page, then loadOk or
 * loadError reports the result.
 */
package com.fennetra.baselibrary.kot.refresh

import com.fennetra.baselibrary.kot.base.IBaseView
import com.fennetra.json.JsonArray

interface IRecyclerView : IBaseView {
    fun loadOk(isRefresh: Boolean, js: JsonArray)
    fun loadData(isRefresh: Boolean)
    fun loadError(isRefresh: Boolean)
    fun setRefreshing(refreshing: Boolean)
}
