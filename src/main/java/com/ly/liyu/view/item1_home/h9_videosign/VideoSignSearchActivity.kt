/*
 * Search screen for video-sign records: it gives the base search class the result key, the list
 * URL, the JSON-to-bean factory and the adapter, then links each row's buttons to actions on the
 * bean at the clicked position.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import androidx.recyclerview.widget.RecyclerView

import com.ly.liyu.R
import com.ly.liyu.view.base.BaseSearchActivity
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class VideoSignSearchActivity : BaseSearchActivity<VideoSignBean>() {
    override fun getKey() = "customerInfo"
    override fun getLoadUrl() = "/system/videoSign/listVideoSign"
    override fun getBean(json: Json) = VideoSignBean(json)
    override fun getAdapter(list: ArrayList<VideoSignBean>) = VideoSignAdapter(list)

    override fun onInit(recyclerView: RecyclerView) {
        // Each row button passes its clicked position into list and calls toStart with its own
        // code: buttonEdit gives 0, and button1 to button3 give 1 to 3.
        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) {
            list[it].toStart(activity, 0)
        }
        recyclerView.addOnItemChildClickListener(R.id.button1) {
            list[it].toStart(activity, 1)
        }
        recyclerView.addOnItemChildClickListener(R.id.button2) {
            list[it].toStart(activity, 2)
        }
        recyclerView.addOnItemChildClickListener(R.id.button3) {
            list[it].toStart(activity, 3)
        }
        recyclerView.addOnItemChildClickListener(R.id.buttonDelete) {
        }
    }

    override fun getHint() = "客户姓名/手机号/身份证号"
}
