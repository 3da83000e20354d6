/*
 * Binds one IncomeBean to each income_item row: plain text fields, a status label coloured by the
 * bean, action buttons shown according to per-order flags, and a collapsible strip of node chips.
 * The chips are rebuilt from bean.statusList on every bind, and initSign styles each one by its
 * entry's id. The expand state is kept on the bean, so a row's toggle outlives view recycling.
 * Button taps are reported through the adapter's child-click callbacks for the hosting screen to
 * handle.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.ly.baselibrary.model.DisplayModel
import com.ly.liyu.R

class IncomeAdapter(list:List<IncomeBean>, val activity: Activity?): BaseQuickAdapter<IncomeBean,BaseViewHolder>(R.layout.income_item,list){
    override fun convert(holder: BaseViewHolder, bean: IncomeBean) {
        // The logo shows the first character of the name, or nothing when the name is empty; for
        // example, "Lee" gives "L".
        holder.setText(R.id.textLogo, if(bean.name.isNotEmpty()) bean.name[0].toString() else "")
            .setText(R.id.textName,bean.name)
            .setText(R.id.buttonPhone,bean.phone)
            .setText(R.id.textTime,bean.time)
            .setText(R.id.textStatus,bean.statusName).setTextColor(R.id.textStatus,bean.statusColor)
            .setText(R.id.textCode,bean.orderCode)
            .setText(R.id.textProduct,bean.productName)
            .setText(R.id.textCar,bean.carName)
            .setText(R.id.textAmount,bean.loanAmount)
            .setText(R.id.textBank,bean.bank)
            .setText(R.id.textInstitution,bean.institutionName)
            .setText(R.id.textOperator,bean.operator)
            .setVisible(R.id.buttonEdit, bean.isEdit)//是否能编辑
            .setVisible(R.id.buttonIsLock, bean.isLock)//是否能解锁
            .setVisible(R.id.buttonOrderClose, bean.isClose && DisplayModel.menuIncomeClose)//是否能结束申请流程节点
        //标签节点
        holder.getView<FlexboxLayout>(R.id.layoutFlow).apply flow@{
            // A recycled holder still holds the chips of an earlier row, so they are cleared
            // before this bean's chips are added.
            removeAllViews()
            bean.statusList.forEach {
                // With a null activity there is no inflater, so the strip stays empty.
                activity?.apply {
                    (layoutInflater.inflate(R.layout.income_sign_item,null) as ViewGroup).apply {
                        // The chip layout is expected to have its text view as the first child.
                        val textView = getChildAt(0) as TextView
                        textView.text = it.name
                        initSign(textView,it.id)
                        this@flow.addView(this)
                    }
                }
            }
        }
        //收起展开
        holder.getView<View>(R.id.layoutStatus).setOnClickListener {
            // The stored flag is flipped first so that visibility, label and arrow all follow the
            // new value. For example, a collapsed row that is clicked shows its chips, its label
            // becomes "收起" and its arrow is mirrored by scaleY -1.
            bean.isExpand = !bean.isExpand
            holder.setVisible(R.id.layoutFlow,bean.isExpand)
                .setText(R.id.textExpand,if(bean.isExpand) "收起" else "展开")
            holder.getView<ImageView>(R.id.imageExpand).scaleY = if(bean.isExpand) -1f else 1f
        }
        //事件
        holder
            .addOnClickListener(R.id.layoutStatus).addOnClickListener(R.id.buttonPhone)//状态
            .addOnClickListener(R.id.buttonIsLock)
            .addOnClickListener(R.id.buttonOrderClose)
            .addOnClickListener(R.id.buttonEdit)//编辑
    }

    private fun initSign(textView:TextView,code:String){
        // Codes "1" and "2" both use blue text on different backgrounds, "3" uses red, and any
        // other code, including an empty one, is grey.
        when (code) {
            "1" -> {
                textView.setBackgroundResource(R.drawable.sign_large_main_line_corner)
                textView.setTextColor(0xFF5084FE.toInt())
            }
            "2" -> {
                textView.setBackgroundResource(R.drawable.sign_large_corner)
                textView.setTextColor(0xFF5084FE.toInt())
            }
            "3" -> {
                textView.setBackgroundResource(R.drawable.sign_large_warn_corner)
                textView.setTextColor(0xFFFF2222.toInt())
            }
            else -> {
                textView.setBackgroundResource(R.drawable.sign_large_gray_corner)
                textView.setTextColor(0xFFB8BCCC.toInt())
            }
        }
    }

}
