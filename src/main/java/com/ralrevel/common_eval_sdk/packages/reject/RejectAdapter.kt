/*
 * Drives a RecyclerView of photo slots, title rows and reject notices for a RejectActivity,
 * picking a holder from each bean's own view type. Photo slots bind from a PhotoBean: an untaken
 * slot shows only its label, while a taken slot shows the image, and additional slots also get a
 * delete button. Deleting a slot edits the shared data list in place. Tapping a slot first asks
 * for camera and storage permissions, then opens the camera for the slot's whole group. Returned
 * photos are renamed, written back into the group's beans and reported through the callback. Every
 * insert or removal in data is followed by notifyDataSetChanged.
 */
package com.ralrevel.common_eval_sdk.packages.reject

import android.Manifest
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privetor.customcamera.CarPhotoInfo
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.packages.take_pic.PicTitleHolder
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter.AdapterCallback
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter.BHolder
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter.IPicBean
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.toast

class RejectAdapter(
        val activity: RejectActivity,
        val callback: RejectAdapterCallback,
        val data: MutableList<IPicBean>
) : RecyclerView.Adapter<BHolder>() {

    companion object {
        /**
         * View type of reject-notice rows; types 0 and 1 are mapped straight to photo and title
         * holders in onCreateViewHolder.
         */
        const val VIEW_TYPE_REJECT = 2
    }

    /**
     * Each bean reports its own view type, so photo, title and reject rows can be mixed in one
     * list.
     */
    override fun getItemViewType(position: Int) = data[position].getItemViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BHolder {
        val context = parent.context
        // Any view type other than 1 and 2 falls back to a photo holder.
        return when (viewType) {
            0 -> RejectPicHolder(context)
            1 -> PicTitleHolder(context)
            VIEW_TYPE_REJECT -> RejectInfoHolder(context)
            else -> RejectPicHolder(context)
        }
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BHolder, position: Int) =
            holder.bindHolder(data[position], position)

    /**
     * Inner, so it can read the adapter's data and callback and call notifyDataSetChanged.
     */
    inner class RejectPicHolder(context: Context) : BHolder(context, R.layout.common_eval_sdk_item_take_pic_pic) {

        val tvPhotoName = itemView.findViewById<TextView>(R.id.tv_photo_name)
        val ivPhoto = itemView.findViewById<ImageView>(R.id.iv_photo)
        val ivSavedTip = itemView.findViewById<ImageView>(R.id.iv_saved_tip)
        val ivDelete = itemView.findViewById<ImageView>(R.id.iv_delete)
        val tvPosition = itemView.findViewById<TextView>(R.id.tv_position)

        override fun bindHolder(bean: IPicBean, position: Int) {
            bean as PhotoBean
            val isAdditional = callback.isAdditional(bean)
            // With no local path the slot is not taken yet, so only the name label shows: a fixed
            // label for additional slots and the bean's comments for the rest.
            if (bean.local_path.isNull()) {
                ivPhoto.visibility = View.GONE
                ivSavedTip.visibility = View.GONE
                tvPhotoName.visibility = View.VISIBLE
                if (isAdditional) tvPhotoName.text = "附加（选填）"
                else tvPhotoName.text = bean.comments
                tvPosition.visibility = View.GONE
                ivDelete.visibility = View.GONE
            } else {
                // A taken slot shows the image and its position text and hides the name label.
                ivPhoto.visibility = View.VISIBLE
                // Nothing is loaded if the SDK instance has no image loader.
                KDJSdk.instance.imageLoader?.display(activity, bean.local_path, ivPhoto)
                ivSavedTip.visibility = View.VISIBLE
                tvPosition.visibility = View.VISIBLE
                tvPosition.text = bean.comments
                tvPhotoName.visibility = View.GONE
                // Only additional slots can be deleted.
                if (isAdditional) {
                    ivDelete.visibility = View.VISIBLE
                    ivDelete.setOnClickListener {
                        val group = TakePicAdapter.getGroupList(data, bean) as MutableList<PhotoBean>
                        // 分组已满且最后一张已拍时，删除后补回附加项
                        if (group.size == callback.getAdditionalMaxCount(bean)) {
                            // Example: with a maximum of 5 and all five taken, a blank slot is
                            // inserted after the fifth bean, so removing this one leaves four
                            // photos plus one blank.
                            val lastBean = group[group.size - 1]
                            if (lastBean.local_path.notNull()) {
                                val additionalInfo = callback.getAdditionalInfo(bean)
                                if (additionalInfo is PhotoBean) {
                                    val groupCurIndex = data.indexOf(lastBean)
                                    val groupNextIndex = groupCurIndex + 1
                                    data.add(groupNextIndex, additionalInfo)
                                }
                            }
                        }
                        // 删除当前照片
                        data.remove(bean)
                        // A full refresh, because rows may have been both inserted and removed.
                        notifyDataSetChanged()
                        // The callback is told only after data already reflects the removal.
                        callback.deletePhoto(bean)
                    }
                } else {
                    ivDelete.visibility = View.GONE
                }
            }
            // Every slot, whether taken or not, opens the camera on tap.
            itemView.setOnClickListener {
                // The camera starts only when all three permissions are granted; otherwise a toast
                // is shown.
                PermissionUtil
                        .with(activity)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .granted { takePic(bean) }
                        .denied { activity.toast("申请权限失败") }
                        .request()
            }
        }

        /**
         * 启动相机
         */
        private fun takePic(photoBean: PhotoBean) {
            // The camera gets the whole group plus the tapped slot's index, so it can step through
            // the group's slots.
            val list = TakePicAdapter.getGroupList(data, photoBean) as MutableList<PhotoBean>
            val photoList = list.map { it.carPhotoInfo }
            val curIndex = list.indexOf(photoBean)
            val intent = ActivityHelp.getCameraIntent(activity, curIndex, ArrayList(photoList))
            ResultUtil
                    .with(activity, intent)
                    .result {
                        // Indices of the slots edited in the camera; nothing is updated if this is
                        // missing or empty.
                        val indexList = it.getSerializableExtra("edit_index_list") as? List<Number>
                        if (indexList.isNullOrEmpty()) return@result
                        // Returned photo info is matched to group beans by the same index.
                        val piList = it.getParcelableArrayListExtra<CarPhotoInfo>("photo_list")
                        if (piList != null) {
                            // Group size taken before any placeholder is added below.
                            var listSize = list.size
                            indexList.forEach { index ->
                                val pi = list[index.toInt()]
                                val carPhotoInfo = piList[index.toInt()]
                                val path = carPhotoInfo.path
                                // Each photo is renamed using the order id, and the new path goes
                                // into both the camera info and the bean, together with its file
                                // size.
                                val reanameInfo = FileUtil.renamePhoto(path, photoBean.order_id)
                                pi.carPhotoInfo.path = reanameInfo
                                pi.local_path = reanameInfo
                                pi.size = FileUtil.getFileSize(reanameInfo)
                                // Each edited bean is reported to the callback one at a time.
                                callback.updatePhoto(pi)
                            }
                            // Below the group's limit, once the group's last item is taken, a new
                            // placeholder follows it. With 3 of a maximum of 5, it goes right after list[2] in data.
                            if (listSize < callback.getAdditionalMaxCount(photoBean) && list[listSize - 1].local_path.notNull()) { // 还未达到最大数目
                                // If getAdditionalInfo returns anything other than a PhotoBean, no
                                // placeholder is added.
                                val additionalInfo = callback.getAdditionalInfo(photoBean)
                                if (additionalInfo is PhotoBean) {
                                    // Index listSize - 1 is the group's last bean; the new bean is
                                    // inserted right after it in data, not in list.
                                    listSize--
                                    val tempBean = list[listSize]
                                    val indexOf = data.indexOf(tempBean)
                                    data.add(indexOf + 1, additionalInfo as IPicBean)
                                }
                            }
                            // The refresh runs only when the camera returned a photo list.
                            notifyDataSetChanged()
                        }
                    }
                    .start()
        }
    }

    /**
     * Adds nothing to AdapterCallback; it gives the reject screen a callback type of its own.
     */
    interface RejectAdapterCallback : AdapterCallback
}
