/*
 * Binds brand list rows. Header rows show only their letter. Brand rows show the name and logo,
 * and their background is highlighted when the id equals CarActivity.selectBrandId.
 */
package com.ly.liyu.view.pub.selectcar

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.liyu.R

class CarBrandAdapter(list: List<*>) : BaseQuickAdapter<CarBrandBean, BaseViewHolder>(R.layout.car_item, (list as MutableList<CarBrandBean>?)!!){

    override fun convert(holder: BaseViewHolder, bean: CarBrandBean) {
        if (bean.isChar) {
            holder.setVisible(R.id.layoutCar,false)
            holder.setText(R.id.textChar, bean.char)
            // The background is reset on header rows too, so a recycled view never keeps the
            // highlight.
            holder.setBackgroundRes(R.id.layoutCar, R.drawable.item_bg)
        }else{
            holder.setVisible(R.id.layoutCar,true)
            holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
            MyGlide.display(holder.getView<ImageView>(R.id.imageLogo), bean.logo, R.drawable.gray_circle)
            // The match is re-checked on every bind, so notifyDataSetChanged from CarActivity is
            // enough to move the highlight.
            if (bean.id == CarActivity.selectBrandId) {
                holder.setBackgroundRes(R.id.layoutCar, R.color.bgColor)
            }else {
                holder.setBackgroundRes(R.id.layoutCar, R.drawable.item_bg)
            }
        }
    }

}
