/*
 * Drives a RecyclerView of photo slots grouped under title and remark rows, letting the user take,
 * retake and delete photos. Each row's bean chooses its view type, and the adapter builds a
 * matching holder that casts the bean back to its concrete class. Photo rows are grouped as
 * contiguous runs of the same class by getGroupList; tapping a row requests camera and storage
 * permissions, opens the camera on the whole group, and on return writes the new paths into the
 * beans. AdapterCallback decides which groups are additional and their maximum size, supplies
 * empty slots and persists updates and deletions, while data is mutated in place and followed by
 * notifyDataSetChanged.
 */
package com.ralrevel.common_eval_sdk.packages.take_pic

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privetor.customcamera.CarPhotoInfo
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.toast

/**
 * The holders insert and remove beans in data directly, so the caller's list and the adapter share
 * one list object; activity is used for permissions, the camera result and image loading.
 */
class TakePicAdapter(private val activity: Activity, val data: MutableList<IPicBean>, private val callback: AdapterCallback) : RecyclerView.Adapter<TakePicAdapter.BHolder>() {

    /**
     * Every row model implements this; its view type must match the holder chosen in
     * onCreateViewHolder, since each holder casts its bean without a check.
     */
    interface IPicBean {
        fun getSpanSize(): Int
        fun getItemViewType(): Int
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].getItemViewType()
    }

    /**
     * Any view type other than title or remark yields a PicHolder, which casts its bean to
     * PhotoBean.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BHolder {
        when (viewType) {
            VIEW_TYPE_TITLE -> return PicTitleHolder(activity)
            VIEW_TYPE_REMARK -> return PicRemarkHolder(activity)
            VIEW_TYPE_PIC -> return PicHolder(activity)
            else -> return PicHolder(activity)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BHolder, position: Int) {
        holder.bindHolder(data[position], position)
    }

    /**
     * Inflates the row layout without a parent view; subclasses look up their views once in field
     * initialisers and rebind them in bindHolder.
     */
    abstract class BHolder(context: Context, layoutId: Int) : RecyclerView.ViewHolder(View.inflate(context, layoutId, null)) {
        abstract fun bindHolder(bean: IPicBean, position: Int)
    }

    private inner class PicHolder(context: Context) : BHolder(context, R.layout.common_eval_sdk_item_take_pic_pic) {
        val tvPhotoName: TextView = itemView.findViewById(R.id.tv_photo_name)
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val ivSavedTip: ImageView = itemView.findViewById(R.id.iv_saved_tip)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        val tvPosition: TextView = itemView.findViewById(R.id.tv_position)
        /**
         * A bean with a local_path shows the image, saved marker and its comments as a position
         * label; one without shows only a name label. Listeners are reassigned on each bind so
         * they capture the current bean.
         */
        override fun bindHolder(bean: IPicBean, position: Int) {
            val photoBean = bean as PhotoBean
            val isAdditional = callback.isAdditional(photoBean)
            if (notNull(photoBean.local_path)) {
                ivPhoto.visibility = View.VISIBLE
                val imageLoader = KDJSdk.instance.imageLoader
                if (imageLoader != null) {
                    imageLoader.display(activity, photoBean.local_path, ivPhoto)
                }
                ivSavedTip.visibility = View.VISIBLE
                tvPosition.visibility = View.VISIBLE
                tvPosition.text = photoBean.comments
                tvPhotoName.visibility = View.GONE
                if (isAdditional) {
                    ivDelete.visibility = View.VISIBLE
                    // Delete is offered only for additional photos. Example with a maximum of 3:
                    // group [A, B, C] all taken, delete B; the group is full and C has a photo, so
                    // an empty slot is inserted after C and B removed, leaving [A, C, empty]. If C
                    // had no photo it already is the empty slot and B is simply removed.
                    ivDelete.setOnClickListener {
                        var list = getGroupList(data, photoBean) as MutableList<PhotoBean>
                        if (list.size == callback.getAdditionalMaxCount(photoBean)) {
                            val lastPhoto = list[list.size - 1]
                            if (notNull(lastPhoto.local_path)) {
                                val additionalInfo = callback.getAdditionalInfo(photoBean)
                                if (additionalInfo is PhotoBean) {
                                    val index = data.indexOf(lastPhoto)
                                    data.add(index + 1, additionalInfo)
                                }
                            }
                        }
                        data.remove(photoBean)
                        notifyDataSetChanged()
                        // The callback hears of the deletion only after the row is gone from data
                        // and the list is refreshed.
                        callback.deletePhoto(photoBean)
                    }
                } else {
                    ivDelete.visibility = View.GONE
                }
            } else {
                ivPhoto.visibility = View.GONE
                ivSavedTip.visibility = View.GONE
                tvPhotoName.visibility = View.VISIBLE
                if (isAdditional) {
                    tvPhotoName.text = "附加（选填）"
                } else {
                    // Required slots show comments alone; optional ones get the suffix, with null
                    // comments shown as an empty name.
                    if (photoBean.carPhotoInfo.isOptional) {
                        tvPhotoName.text = (photoBean.comments ?: "") + "（选填）"
                    } else {
                        tvPhotoName.text = photoBean.comments
                    }
                }
                tvPosition.visibility = View.GONE
                ivDelete.visibility = View.GONE
            }
            // The camera opens only after CAMERA and both storage permissions are granted; a
            // denial shows a toast and changes nothing.
            itemView.setOnClickListener {
                PermissionUtil.with(activity)
                        .permission(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).granted {
                            takePic(photoBean)
                        }.denied {
                            toast(activity, "申请权限失败")
                        }.request()
            }
        }

        /**
         * Opens the camera on the whole group, starting at the tapped bean, and applies the edited
         * photos when the camera activity returns.
         */
        private fun takePic(photoBean: PhotoBean) {
            val isAdditional = callback.isAdditional(photoBean)
            val list = getGroupList(data, photoBean) as MutableList<PhotoBean>
            val carPhotoInfos = ArrayList<CarPhotoInfo>(list.size)
            for (bean in list) {
                carPhotoInfos.add(bean.carPhotoInfo)
            }
            val index = list.indexOf(photoBean)
            // The camera receives each bean's CarPhotoInfo in group order plus the tapped
            // position, e.g. index 1 for the second photo of a group.
            val cameraIntent = ActivityHelp.getCameraIntent(activity, index, ArrayList(carPhotoInfos))
            ResultUtil.with(activity, cameraIntent).result { intent: Intent ->
                val editIndexList = intent.getSerializableExtra("edit_index_list") as? List<Number>
                if (editIndexList == null || editIndexList.isEmpty()) {
                    return@result
                }
                val newList = intent.getParcelableArrayListExtra<CarPhotoInfo>("photo_list") ?: return@result
                // Fixed before any insertion, so list[itemCount - 1] is the group's last bean; the
                // group contains photoBean, so it is never empty.
                var itemCount = list.size
                for (i in editIndexList) {
                    val groupBean = list[i.toInt()]
                    val carPhotoInfo = newList[i.toInt()]
                    val oldPath = carPhotoInfo.path
                    // Each returned file is renamed using the order id, and path, local_path and
                    // size are all set from the renamed file before updatePhoto persists the bean.
                    var newFile = FileUtil.renamePhoto(oldPath, photoBean.order_id)
                    groupBean.carPhotoInfo.path = newFile
                    groupBean.local_path = newFile
                    groupBean.size = FileUtil.getFileSize(newFile)
                    callback.updatePhoto(groupBean)
                }
                // An additional group below its maximum whose last item is taken gets a new empty slot after it.
                if (isAdditional && itemCount < callback.getAdditionalMaxCount(photoBean) && notNull(list[itemCount - 1].local_path)) {
                    val additionalInfo = callback.getAdditionalInfo(photoBean)
                    if (additionalInfo is PhotoBean) {
                        // Example: maximum 5, group of 3 whose third slot was just filled; a new
                        // empty bean goes right after it, making 4 slots.
                        val lastGroupBean = list[itemCount - 1]
                        val index1 = data.indexOf(lastGroupBean)
                        data.add(index1 + 1, additionalInfo)
                    }
                }
                // One full refresh covers both the updated paths and any inserted slot.
                notifyDataSetChanged()
            }.start()
        }

    }

    /**
     * Supplies group rules and persistence; when getAdditionalInfo returns null or a
     * non-PhotoBean, no slot is added.
     */
    interface AdapterCallback {
        fun isAdditional(bean: IPicBean): Boolean
        fun updatePhoto(bean: PhotoBean)
        fun getAdditionalMaxCount(bean: PhotoBean): Int
        fun getAdditionalInfo(bean: PhotoBean): IPicBean?
        fun deletePhoto(bean: PhotoBean)
    }

    companion object {

        const val VIEW_TYPE_PIC = 0
        const val VIEW_TYPE_TITLE = 1
        const val VIEW_TYPE_REMARK = 2

        // Returns the contiguous run of items around iPicBean that share its class.
        fun getGroupList(data: List<IPicBean>, iPicBean: IPicBean): List<IPicBean> {
            // A bean not in data yields an empty list; otherwise the result is a subList view
            // backed by data, which the shown callers read before inserting or removing rows.
            var index = data.indexOf(iPicBean)
            if (index < 0) {
                return ArrayList()
            }
            // Grouping is by exact runtime class, so a subclass instance breaks a run and two
            // photo runs separated by a title row form separate groups.
            val clazz: Class<out Any?> = iPicBean::class.java
            var start = index
            // Walks backwards to a different class or past the front; stepping one forward from
            // the mismatch gives the run's first index.
            while (true) {
                if (start < 0) {
                    start = 0
                    break
                }
                if (data[start]::class.java != clazz) {
                    start++
                    break
                }
                start--
            }
            var end = data.size
            // When the bean is the last element the forward walk is skipped and the run ends at
            // data.size.
            if (index < end - 1) {
                while (index < data.size) {
                    if (data[index]::class.java != clazz) {
                        break
                    }
                    index++
                }
                end = index
            }
            // Example: [Title, P0, P1, P2, Remark] with P1 gives start 1 and end 4, so the result
            // is [P0, P1, P2].
            return data.subList(start, end)
        }


    }
}
