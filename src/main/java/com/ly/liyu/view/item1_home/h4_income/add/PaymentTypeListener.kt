/*
 * Keeps car price, down-payment ratio, down-payment amount and instalment amount consistent. Given
 * which of the three was edited (type 1, 2 or 3), it derives the other two from that value and the
 * car price. The guard flag is shared through a Ref.BooleanRef, so if the field writes made here
 * trigger this listener again, the nested call returns early instead of recursing. Nothing changes
 * when the car price is empty or the type is outside 1 to 3.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.ui.form.FormView
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.safe

import kotlin.jvm.internal.Ref

/**
 * 计算首付比例、首付金额以及分期金额的监听
 */
class PaymentTypeListener(
    private val flag1: Ref.BooleanRef,
    private val formCarPrice: Ref.ObjectRef<FormView?>,
    private val formFirstRate: Ref.ObjectRef<FormView?>,
    private val formFirstAmount: Ref.ObjectRef<FormView?>,
    private val formInstalmentAmount: Ref.ObjectRef<FormView?>
) : (Int) -> Unit {

    override fun invoke(type: Int) {
        // 防止互相更新时重复触发
        if (flag1.element) return
        // The flag is raised before any field is written and lowered only after the whole update,
        // so nested calls triggered by those writes see it set.
        flag1.element = true
        safe {
            if (formCarPrice.element!!.text.isNotEmpty()) {
                val price = formCarPrice.element!!.text.getDouble()
                val first0 = formFirstRate.element!!.text.getDouble()
                val first1 = formFirstAmount.element!!.text.getDouble()
                val first2 = formInstalmentAmount.element!!.text.getDouble()
                when (type) {
                    // Example: price 100000 and ratio 30 give a down payment of 30000 and an
                    // instalment of 70000.
                    1 -> {//填写首付比例
                        if (formFirstRate.element!!.text.isNotEmpty()) {
                            val first = first0 * price / 100
                            val other = price - first
                            formFirstAmount.element?.text = first.getString()
                            formInstalmentAmount.element?.text = other.getString()
                        } else {
                            // Clearing the edited field blanks both derived fields rather than
                            // leaving stale values.
                            formFirstAmount.element?.text = ""
                            formInstalmentAmount.element?.text = ""
                        }
                    }
                    2 -> { //填写首付金额
                        if (formFirstAmount.element!!.text.isNotEmpty()) {
                            // Example: price 100000 and down payment 20000 give ratio 20 and
                            // instalment 80000. A price of 0 would make this division non-finite.
                            val first = first1 / price * 100
                            val other = price - first1
                            formFirstRate.element?.text = first.getString()
                            formInstalmentAmount.element?.text = other.getString()
                        } else {
                            formFirstRate.element?.text = ""
                            formInstalmentAmount.element?.text = ""
                        }
                    }
                    3 -> { //分期金额
                        if (formInstalmentAmount.element!!.text.isNotEmpty()) {
                            // Example: price 100000 and instalment 60000 give a down payment of
                            // 40000 and ratio 40.
                            val first = price - first2
                            var rate = first / price * 100
                            formFirstRate.element?.text = rate.getString()
                            formFirstAmount.element?.text = first.getString()
                        } else {
                            formFirstRate.element?.text = ""
                            formFirstAmount.element?.text = ""
                        }
                    }
                }
            }
        }
        flag1.element = false
    }
}
