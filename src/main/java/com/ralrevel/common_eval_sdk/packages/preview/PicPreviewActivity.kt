/*
 * Shows a swipeable full-screen gallery of images from the intent, each page a zoomable PhotoView.
 * The list arrives as pairs whose first value is shown as a caption and whose second is passed to
 * the SDK image loader. The starting index is clamped into range. A page-change callback keeps the
 * "position/total" caption in step with the pager. Without a list extra the activity returns early
 * and shows only its empty layout.
 */
package com.ralrevel.common_eval_sdk.packages.preview

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.github.chrisbanes.photoview.PhotoView

class PicPreviewActivity : SDKBaseActivity() {

    companion object {
        const val EXTRA_IMG_LIST = "image_list"
        const val EXTRA_IMG_INDEX = "image_index"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.common_eval_sdk_pic_preview)
        this.initToolBar("照片预览")

        val imageMap: List<Pair<String, String>> = this.intent
            .getSerializableExtra(EXTRA_IMG_LIST) as? List<Pair<String, String>>
            ?: return
        var imageIndex = this.intent.getIntExtra(EXTRA_IMG_INDEX, 0)
        val maxSize = imageMap.size
        // With 5 images, an index of 7 becomes 4 and an index of -2 becomes 0.
        if (imageIndex < 0) imageIndex = 0 else if (imageIndex >= maxSize) imageIndex = maxSize - 1
        val viewPager: ViewPager2 = this.findViewById(R.id.view_pager)
        viewPager.adapter = Adapter(data = imageMap)
        // For index 2 of 5 the caption reads "3/5", a line break, then that pair's first value.
        val setIndex = { index: Int ->
            val item = imageMap[index]
            this.findViewById<TextView>(R.id.tv_index).text = "${index + 1}/${maxSize}\n${item.first}"
        }
        this.findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    setIndex(position)
                }
            }
        )
        // Index 0 needs a direct call to set its caption. Any other index gets its caption through
        // onPageSelected when setCurrentItem jumps there without animation.
        if (imageIndex == 0) setIndex(0)
        else {
            this.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(imageIndex, false)
        }
    }

    inner class Adapter(
        val data: List<Pair<String, String>>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each page is a PhotoView built in code, with -1 for both sizes meaning match-parent,
            // so no item layout file is used.
            return object : RecyclerView.ViewHolder(PhotoView(parent.context).also {
                it.layoutParams = FrameLayout.LayoutParams(-1, -1)
            }) {}
        }

        override fun getItemCount(): Int {
            // A null list gives zero pages.
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as PhotoView
            val item = this.data!![position]
            // The safe call means no image is loaded while the SDK has no image loader set.
            KDJSdk.instance.imageLoader?.display(view.context, item.second, view)
        }

    }


}
