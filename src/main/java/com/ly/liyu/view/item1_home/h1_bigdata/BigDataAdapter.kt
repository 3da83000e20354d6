/*
 * Binds each BigDataBean into a bigdata_item row: name initial, name, phone, time, result tags and
 * a coloured avatar background. It registers imageCall as the child-click target that both list
 * screens handle.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.util.StringUtil
import com.ly.liyu.R
import kotlinx.android.synthetic.main.bigdata_item.view.*

class BigDataAdapter(list: List<BigDataBean>) : BaseQuickAdapter<BigDataBean, BaseViewHolder>(R.layout.bigdata_item, list) {

    private val COLOR = arrayOf(R.color.colorPrimary, R.color.red, R.color.orange, R.color.cyan, R.color.purple)

    override fun convert(holder: BaseViewHolder, bean: BigDataBean) {
        with(holder.itemView) {
            // An empty name gives an empty initial instead of failing on name[0].
            textHead.text = if (bean.name.isNotEmpty()) bean.name[0].toString() else ""
            textName.text = bean.name
            textPhone.text = bean.phone
            textTime.text = bean.time
            flowResult.setViews(bean.resultList) { _: String -> }
            // The index, 0 to 4, comes from StringUtil.random seeded with the phone number.
            viewHead.setImageResource(COLOR[StringUtil.random(bean.phone).nextInt(5)])
        }
        holder.addOnClickListener(R.id.imageCall)
    }

}
