/*
 * Binds SelectCarBean rows into a brand list. Header rows hide the car layout and show only their
 * char text. Item rows show the name and a logo, and the row whose id equals selectedBrand's id
 * gets the highlight background. Assigning selectedBrand redraws every row.
 */
package com.ralrevel.common_eval_sdk.component.select_car

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R

/**
 * The list is cast to MutableList, so the caller must pass a list that is mutable at runtime.
 */
class SelectCarBrandAdapter(layoutResId: Int, list: List<SelectCarBean>, val car_type: Int) :
        BaseQuickAdapter<SelectCarBean, BaseViewHolder>(layoutResId, list as MutableList<SelectCarBean>) {

    var selectedBrand: SelectCarBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, bean: SelectCarBean) {
        holder.run {
            if (bean.isChar) {
                setVisible(R.id.layoutCar, false)
                setText(R.id.textChar, bean.char)
                setBackgroundRes(R.id.layoutCar, R.drawable.common_eval_sdk_selector_normal_item_bg)
            } else {
                setVisible(R.id.layoutCar, true)
                // Clears header text left over from a recycled header view.
                setText(R.id.textChar, "")
                setText(R.id.text_name, bean.name)
                getView<ImageView>(R.id.imageLogo).run { displayLogo(this, id = bean.id) }
                if (bean.id == selectedBrand?.id) {
                    setBackgroundRes(R.id.layoutCar, R.color.common_eval_sdk_colorBackground)
                } else {
                    setBackgroundRes(R.id.layoutCar, R.drawable.common_eval_sdk_selector_normal_item_bg)
                }
            }
        }
    }

    private fun displayLogo(imageView: ImageView, id: String) {
        // A car_type of 1 loads a large brand jpg named b<id>. Any other value loads a png named
        // cvb<id>.
        val logoUrl = if (car_type == 1) {
            "https://assets.valuation.example/theme/images/brand/large/b$id.jpg"
        } else {
            "https://assets.valuation.example/theme/images/cv_brand/cvb${id}.png"
        }
        // When no imageLoader is configured, the call is skipped and the logo stays as it was.
        KDJSdk.instance.imageLoader?.display(imageView.context, logoUrl, imageView)
    }
}
