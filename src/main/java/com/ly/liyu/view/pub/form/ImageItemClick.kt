/*
 * Handles taps on a form field's image grid. Tapping the add tile asks for image permission, lets
 * the user pick an image, compresses and uploads it, then inserts the uploaded file before the
 * tile. Tapping an existing image opens a full-screen viewer. The bean's files list backs the
 * adapter, so each list change is followed by the matching adapter notification.
 */
package com.ly.liyu.view.pub.form

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.logic.postFile

class ImageItemClick(
    private val formFragment: FormFragment,
    private val bean: FormBean,
    private val adapter: BaseQuickAdapter<*, *>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val postBean = bean.files[index]
        if (postBean.isAdd) { // + 逻辑
            PermissionUtil.request((formFragment.activity), PermissionUtil.Permission.SELECT_IMG, object :
                PermissionUtil.CallBack {
                override fun run() {
                    formFragment.imageSelect.select(object : ImageSelect.OnSelectResponse {
                        override fun response(path: String) {
                            LogUtil.d(path)
                            val resultPath = ImgUtil.compressSize(path).absolutePath

                            val mProgress = formFragment.mProgress
                            postFile(mProgress, bean.title, resultPath) {

                                formFragment.isModify = true

                                PostFileBean(false, it.url ?: "").apply {
                                    this.path = "file://$resultPath"
                                    this.json = it.json
                                }.let {
                                    // Inserting at index puts the new file where the add tile was
                                    // and pushes the tile one place right.
                                    bean.files.add(index, it)
                                }

                                // Once the list holds maxLength + 1 entries, the add tile sits at
                                // index maxLength and is dropped. For example, with maxLength 3,
                                // two images and the tile at index 2 become three images after the
                                // insert, so position 2 is redrawn instead of inserted.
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
                    PhotoActivity::class.java
                ).putStringArrayListExtra("urls", bean.files.filter { !it.isAdd }.map { it.url } as ArrayList<String>)
                    .putExtra("index", index)
            )
            WindowUtil.transScaleIn(formFragment.activity)
        }
    }
}
