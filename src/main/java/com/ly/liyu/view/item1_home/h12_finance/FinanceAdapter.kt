/*
 * Binds each FinanceBean to one income_item row: text fields, a status label tinted by
 * statusColor, buttons shown from the bean's flags, and a flexbox of approval-node tags inflated
 * through the given Activity and styled by initSign. The expand control flips the bean's own
 * isExpand flag and shows or hides the tag row. Taps on the phone, lock, close, edit and expand
 * views are registered with the base adapter's child-click handling.
 */
package com.ly.liyu.view.item1_home.h12_finance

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

class FinanceAdapter : BaseQuickAdapter<FinanceBean, BaseViewHolder> {

    /**
     * Used only to get a layoutInflater for the node tags; when it is null, rows still bind but
     * the tag row stays empty.
     */
    val activity: Activity?

    constructor(list: List<FinanceBean>, activity: Activity?) : super(R.layout.income_item, list) {
        this.activity = activity
    }

    override fun convert(holder: BaseViewHolder, bean: FinanceBean) {
        // Uses the first character of the name as an avatar letter; an empty name gives an empty
        // tag instead of failing on index 0.
        holder.setText(R.id.textNameTag, if (bean.name.isNotEmpty()) bean.name[0].toString() else "")
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
        holder.setText(R.id.textPhone, bean.phone)
        holder.setText(R.id.textTime, bean.time)
        holder.setText(R.id.textIncomeStatus, bean.statusName)
        holder.setTextColor(R.id.textIncomeStatus, bean.statusColor)

        //融资单号
        holder.setText(R.id.textOrderCode, bean.orderCode)
        //产品名称
        holder.setText(R.id.textProduct, bean.productName)
        //车型名称
        holder.setText(R.id.textCar, bean.carName)
        //融资金额
        holder.setText(R.id.textAmount, bean.loanAmount)
        //放款银行
        holder.setText(R.id.textBank, bean.bank)
        //金融机构
        holder.setText(R.id.textInstitution, bean.institutionName)
        //操作人
        holder.setText(R.id.textOperator, bean.operator)

        //编辑按钮
        holder.setVisible(R.id.buttonEdit, bean.isEdit)
        //锁单解锁按钮
        holder.setVisible(R.id.buttonIsLock, bean.isLock)
        //关单按钮
        if (bean.status == 4 || bean.status == 5) {
            // Statuses 4 and 5 hide the close button even when the bean flag and the menu
            // permission both allow it.
            holder.setVisible(R.id.buttonOrderClose, false)
        } else {
            // In every other status, both the bean's applyEndButton flag and
            // DisplayModel.menuFinanceClose must be true.
            holder.setVisible(R.id.buttonOrderClose, bean.isClose && DisplayModel.menuFinanceClose)
        }
        //签核组件
        val layoutFlow = holder.getView<FlexboxLayout>(R.id.layoutFlow)
        // Rows are recycled, so tags left by a previously bound bean must be removed before this
        // bean's nodes are added.
        layoutFlow.removeAllViews()
        for (bean in bean.statusList) {
            if (null != activity) {
                val view = activity!!.layoutInflater.inflate(R.layout.income_sign_item, null) as ViewGroup
                // The inflated group's first child must be the TextView that carries the node
                // name.
                val textSign = view.getChildAt(0) as TextView
                textSign.text = bean.name
                initSign(textSign, bean.id)
                layoutFlow.addView(view)
            }
        }
        //展开收起按钮
        holder.getView<View>(R.id.layoutExpand).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The state is kept on the bean rather than the view, and the handler updates the
                // holder it captured at bind time.
                bean.isExpand = !bean.isExpand
                holder.setVisible(R.id.layoutFlow, bean.isExpand)
                holder.setText(R.id.textExpand, if (bean.isExpand) "收起" else "展开")
                //翻转
                holder.getView<ImageView>(R.id.imageExpand).scaleY = if (bean.isExpand) -1f else 1f
            }
        })
        //点击事件
        holder.addOnClickListener(R.id.layoutExpand)
                .addOnClickListener(R.id.textPhone)
                .addOnClickListener(R.id.buttonIsLock)
                .addOnClickListener(R.id.buttonOrderClose)
                .addOnClickListener(R.id.buttonEdit)
    }

    /**
     * Styles a node tag by its id: ids 1 and 2 share a text color on different backgrounds, 3 gets
     * the warning background and another color, and any other id, including an empty one, falls
     * back to the gray style.
     */
    private fun initSign(textView: TextView,id:String){
        when(id){
            "1"->{
                textView.setBackgroundResource(R.drawable.sign_large_main_line_corner)
                textView.setTextColor(-0xaf7b02)
            }
            "2"->{
                textView.setBackgroundResource(R.drawable.sign_large_corner)
                textView.setTextColor(-0xaf7b02)
            }
            "3"->{
                textView.setBackgroundResource(R.drawable.sign_large_warn_corner)
                textView.setTextColor(-56798)
            }
            else -> {
                textView.setBackgroundResource(R.drawable.sign_large_gray_corner)
                textView.setTextColor(-4670260)
            }
        }
    }

}
