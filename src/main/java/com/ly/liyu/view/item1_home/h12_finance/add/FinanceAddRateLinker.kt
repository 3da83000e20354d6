/*
 * Keeps car price, down payment ratio, down payment amount and instalment amount consistent, as a
 * function that takes the number of the field that changed. Type 1 derives the amount and
 * instalment from the ratio, type 2 derives the ratio and instalment from the amount, and type 3
 * derives the ratio and amount from the instalment. Nothing changes while the car price is empty.
 * The shared running flag makes any call that arrives during an update return at once, so the
 * setText calls made here cannot start a second pass.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.baselibrary.ui.form.FormView
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.safe
import kotlin.jvm.internal.Ref

class FinanceAddRateLinker(private val running: Ref.BooleanRef,
                           private val formCarPrice: Ref.ObjectRef<FormView?>,
                           private val formFirstRate: Ref.ObjectRef<FormView?>,
                           private val formFirstAmount: Ref.ObjectRef<FormView?>,
                           private val formInstalmentAmount: Ref.ObjectRef<FormView?>) : (Int) -> Unit {
    override fun invoke(type: Int) {
        if (running.element)
            return
        running.element = true
        safe {
            if (formCarPrice.element!!.text.isNotEmpty()) {
                // All four values are parsed up front, the branch decides which ones it uses, and
                // the values it recomputes shadow these locals.
                val carPrice = formCarPrice.element!!.text.getDouble()
                val firstRate = formFirstRate.element!!.text.getDouble()
                val firstAmount = formFirstAmount.element!!.text.getDouble()
                val instalmentAmount = formInstalmentAmount.element!!.text.getDouble()

                when (type) {
                    1 -> {
                        // Example: price 100000 at ratio 30 gives a down payment of 30000 and an
                        // instalment of 70000.
                        if (formFirstRate.element!!.text.isNotEmpty()) {
                            //首付金额 =  车价 * 首付比例
                            //分期金额 = 车价 - 首付金额
                            val firstAmount = carPrice * firstRate / 100
                            val instalmentAmount = carPrice - firstAmount
                            formFirstAmount.element?.setText(firstAmount.getString())
                            formInstalmentAmount.element?.setText(instalmentAmount.getString())
                        } else {
                            // An emptied ratio blanks both dependent fields so they do not keep
                            // numbers derived from the old ratio.
                            formFirstAmount.element?.setText("")
                            formInstalmentAmount.element?.setText("")
                        }
                    }
                    2 -> {
                        if (formFirstAmount.element!!.text.isNotEmpty()) {
                            // Example: a down payment of 20000 on price 100000 gives ratio 20 and
                            // an instalment of 80000.
                            val firstRate2 = firstAmount / carPrice * 100
                            val instalmentAmount = carPrice - firstAmount
                            formFirstRate.element?.setText(firstRate2.getString())
                            formInstalmentAmount.element?.setText(instalmentAmount.getString())
                        } else {
                            formFirstRate.element?.setText("")
                            formInstalmentAmount.element?.setText("")
                        }
                    }
                    3 -> {
                        if (formInstalmentAmount.element!!.text.isNotEmpty()) {
                            //首付金额 = 车价 - 分期金额
                            //首付比例 = (车价 - 分期金额) / 车价
                            val firstAmount = carPrice - instalmentAmount
                            // Example: an instalment of 60000 on price 100000 gives a down payment
                            // of 40000 and ratio 40.
                            val firstRate = firstAmount / carPrice * 100
                            formFirstRate.element?.setText(firstRate.getString())
                            formFirstAmount.element?.setText(firstAmount.getString())
                        } else {
                            formFirstRate.element?.setText("")
                            formFirstAmount.element?.setText("")
                        }
                    }
                }
            }
        }
        // The flag is reset after the block so the next edit is handled again; any type other than
        // 1, 2 or 3 changes nothing.
        running.element = false
    }
}
