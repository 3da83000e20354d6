/*
 * Handles taps on a form field's video grid. The add tile requests recording permission, lets the
 * user pick a video, uploads it and inserts it before the tile, while an existing video opens a
 * player with its local path. Adapter notifications follow each change to the bean's files list.
 */
package com.ly.liyu.view.pub.form

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.baselibrary.ui.select.VideoSelect
import com.ly.baselibrary.ui.video.VideoActivity
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.logic.postFile

class VideoItemClick(
    private val formFragment: FormFragment,
    private val bean: FormBean,
    private val adapter: BaseQuickAdapter<*, *>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val postBean = bean.files[index]
        if (postBean.isAdd) {
            PermissionUtil.request((formFragment.activity), PermissionUtil.Permission.RECORD, object :
                PermissionUtil.CallBack {
                override fun run() {
                    formFragment.videoSelect.select(object : VideoSelect.OnSelectResponse {
                        override fun response(path: String) {
                            val mProgress = formFragment.mProgress
                            // Unlike the image grid, the picked path is uploaded without
                            // compression.
                            postFile(mProgress, bean.title, path) {

                                formFragment.isModify = true

                                PostFileBean(false, it.url ?: "").apply {
                                    this.path = "file://$path"
                                    this.json = it.json
                                }.let {
                                    bean.files.add(index, it)
                                }

                                // Reaching maxLength + 1 entries means the add tile is now at
                                // index maxLength, so it is removed and the slot at index is
                                // redrawn instead of inserted.
                                if (bean.files.size == bean.maxLength + 1) {
                                    bean.files.removeAt(bean.maxLength)
                                    adapter.notifyItemChanged(index)
                                } else {
                                    adapter.notifyItemInserted(index)
                                }

                                formFragment.onValue?.invoke(bean)
                            }
                        }
                    })
                }
            })
        } else {
            formFragment.startActivity(
                Intent(
                    formFragment.activity,
                    VideoActivity::class.java
                ).putExtra("path", bean.files[index].path)
            )
            WindowUtil.transScaleIn(formFragment.activity)
        }
    }
}
