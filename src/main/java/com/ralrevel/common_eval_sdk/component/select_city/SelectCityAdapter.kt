/*
 * Binds each SelectCityBean to a row: a bean with a non-empty char becomes a letter header with
 * the name view hidden, and any other bean shows its city name.
 */
package com.ralrevel.common_eval_sdk.component.select_city

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.R

class SelectCityAdapter(layoutResId: Int, list: List<SelectCityBean>) : BaseQuickAdapter<SelectCityBean, BaseViewHolder>(layoutResId, list as MutableList<SelectCityBean>) {
    override fun convert(holder: BaseViewHolder, bean: SelectCityBean) {
        if(bean.char.length>0){
            holder.setVisible(R.id.text_name,false)
            holder.setText(R.id.textChar,bean.char)
        }else{
            holder.setVisible(R.id.text_name,true)
            // The char text is cleared because a recycled holder may still hold a previous
            // header's letter.
            holder.setText(R.id.textChar,"")
            holder.setText(R.id.text_name,bean.name)
        }
    }

}
