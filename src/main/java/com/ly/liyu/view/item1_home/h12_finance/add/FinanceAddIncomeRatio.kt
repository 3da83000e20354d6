/*
 * Computes a debt-to-income percentage from three form fields and writes it into a fourth, as a
 * no-argument function object. The forms sit in shared Ref holders, so each call reads whatever
 * FormView is stored there at that moment.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.baselibrary.ui.form.FormView
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.safe
import kotlin.jvm.internal.Ref

class FinanceAddIncomeRatio(private val formHomeIncoming: Ref.ObjectRef<FormView?>,
                            private val formMonthsPay: Ref.ObjectRef<FormView?>,
                            private val formOtherMonthsPay: Ref.ObjectRef<FormView?>,
                            private val formIncomeRatio: Ref.ObjectRef<FormView?>) : () -> Unit {
    override fun invoke() {
        safe {
            if (formHomeIncoming.element!!.text.isNotEmpty()) {
                //债务比例 = (月供 + 其他月供) / 家庭收入 * 100
                val applicantsMonthsPay = formMonthsPay.element!!.text.getDouble()
                val otherMonthsPay = formOtherMonthsPay.element!!.text.getDouble()
                val homeIncoming = formHomeIncoming.element!!.text.getDouble()
                // Example: month pay 3000 plus other month pay 1000 over home income 20000 gives
                // 4000 / 20000 * 100 = 20.
                val incomeRatio = (applicantsMonthsPay + otherMonthsPay) / homeIncoming * 100
                // A zero income would make the quotient infinite or NaN, so the ratio field is
                // left blank instead.
                formIncomeRatio.element?.setText(if (homeIncoming == 0.0) "" else incomeRatio.getString())
            } else {
                formIncomeRatio.element?.setText("")
            }
        }
    }

}
