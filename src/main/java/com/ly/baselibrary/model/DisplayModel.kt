/*
 * Keeps a set of on/off menu flags as Boolean properties whose accessors pass straight through to
 * SharedManager, using the property name as the key string. The object holds no fields of its own,
 * so every read asks SharedManager again and every assignment is an immediate write. Code
 * elsewhere sets individual flags, and reset() writes false to all 43 of them, so once it has run
 * they read false whatever they held before. No accessor here checks or groups flags; each key
 * stands alone.
 */
package com.ly.baselibrary.model

import com.ly.baselibrary.actor.SharedManager

/**
 * Being an object, DisplayModel is one shared instance. Two reads of the same flag can differ if
 * another caller writes that key between them, since nothing is held in memory here.
 */
object DisplayModel {

    /**
     * Each assignment is its own SharedManager write, and the order carries no meaning. A new flag
     * is cleared here only if it is added to this list.
     */
    fun reset(){
        // Clearing stores false under each key rather than removing it, so afterwards every key
        // holds an explicit false value instead of being absent.
        menuBigdata = false
        menuBigdataAdd = false
        menuEpd = false
        menuEpdEdit = false
        menuFound = false
        menuFoundEdit = false
        menuKdj = false
        menuIncome = false
        menuIncomeEdit = false
        menuIncomeApprove = false
        menuIncomeClose = false
        menuIncomeInfo1 = false
        menuIncomeInfo2 = false
        menuIncomeInfo3 = false
        menuIncomeInfo4 = false
        menuCustomer = false
        menuCustomerEdit = false
        menuVisit = false
        menuVisitEdit = false
        menuLoan = false
        menuLoanAdd = false
        menuLoanAudit = false
        menuDiscern = false
        menuVideoSign = false
        menuIcbcSign = false
        menuFast = false
        menuRestrict = false
        menuSystemNotice = false
        // The list runs in the same order as the declarations below, one line per declared
        // property and 43 in all, which makes it easy to check each one off.
        menuFinance = false
        menuCredit = false
        menuFinanceEdit = false
        menuFinanceApprove = false
        menuFinanceClose = false
        menuFinanceInfo1 = false
        menuFinanceInfo2 = false
        menuFinanceInfo3 = false
        menuFinanceInfo4 = false
        menuFinanceSxf = false
        menuFinanceRepayment = false
        menuFinanceFundsDetail = false
        menuFinanceRepaymentDetail = false
        menuWithdraw = false
        // No rollback wraps these writes. If one putBoolean call throws, the flags before it are
        // already false while the ones after it keep their earlier values.
        menuWithdrawAuthApply = false
    }

    //大数据
    var menuBigdata: Boolean
        get() = SharedManager.getBoolean("menuBigdata")
        set(value) {
            // Each key string repeats the property name by hand. Renaming a property without its
            // two key strings keeps the old key, and changing only one of the pair makes the
            // getter read a key the setter never writes.
            SharedManager.putBoolean("menuBigdata", value)
        }

    //大数据添加
    var menuBigdataAdd: Boolean
        get() = SharedManager.getBoolean("menuBigdataAdd")
        set(value) {
            SharedManager.putBoolean("menuBigdataAdd", value)
        }

    //电商数据
    var menuEpd: Boolean
        get() = SharedManager.getBoolean("menuEpd")
        set(value) {
            SharedManager.putBoolean("menuEpd", value)
        }

    //电商数据编辑
    var menuEpdEdit: Boolean
        get() = SharedManager.getBoolean("menuEpdEdit")
        set(value) {
            SharedManager.putBoolean("menuEpdEdit", value)
        }

    //查询数据
    var menuFound: Boolean
        get() = SharedManager.getBoolean("menuFound")
        set(value) {
            // Base and edit flags are separate keys with no link between them, so menuFoundEdit
            // can be true while menuFound is false. Any rule that one implies the other has to be
            // applied by the caller.
            SharedManager.putBoolean("menuFound", value)
        }

    //查询数据编辑
    var menuFoundEdit: Boolean
        get() = SharedManager.getBoolean("menuFoundEdit")
        set(value) {
            SharedManager.putBoolean("menuFoundEdit", value)
        }

    //科大讯飞
    var menuKdj: Boolean
        get() = SharedManager.getBoolean("menuKdj")
        set(value) {
            SharedManager.putBoolean("menuKdj", value)
        }

    //收入结算
    var menuIncome: Boolean
        get() = SharedManager.getBoolean("menuIncome")
        set(value) {
            SharedManager.putBoolean("menuIncome", value)
        }

    //收入结算编辑
    var menuIncomeEdit: Boolean
        get() = SharedManager.getBoolean("menuIncomeEdit")
        set(value) {
            SharedManager.putBoolean("menuIncomeEdit", value)
        }

    //收入结算审批
    var menuIncomeApprove: Boolean
        get() = SharedManager.getBoolean("menuIncomeApprove")
        set(value) {
            SharedManager.putBoolean("menuIncomeApprove", value)
        }

    //收入结算结案
    var menuIncomeClose: Boolean
        get() = SharedManager.getBoolean("menuIncomeClose")
        set(value) {
            SharedManager.putBoolean("menuIncomeClose", value)
        }

    //收入结算-征信
    var menuIncomeInfo1: Boolean
        get() = SharedManager.getBoolean("menuIncomeInfo1")
        set(value) {
            // The four numbered Info keys are plain names, and nothing maps an index to a
            // property. Code holding a number n from 1 to 4 must pick among menuIncomeInfo1 to
            // menuIncomeInfo4 itself.
            SharedManager.putBoolean("menuIncomeInfo1", value)
        }

    //收入结算-初审
    var menuIncomeInfo2: Boolean
        get() = SharedManager.getBoolean("menuIncomeInfo2")
        set(value) {
            SharedManager.putBoolean("menuIncomeInfo2", value)
        }

    //收入结算-审批
    var menuIncomeInfo3: Boolean
        get() = SharedManager.getBoolean("menuIncomeInfo3")
        set(value) {
            SharedManager.putBoolean("menuIncomeInfo3", value)
        }

    //收入结算-回访
    var menuIncomeInfo4: Boolean
        get() = SharedManager.getBoolean("menuIncomeInfo4")
        set(value) {
            SharedManager.putBoolean("menuIncomeInfo4", value)
        }

    //客户管理
    var menuCustomer: Boolean
        get() = SharedManager.getBoolean("menuCustomer")
        set(value) {
            SharedManager.putBoolean("menuCustomer", value)
        }

    //客户编辑
    var menuCustomerEdit: Boolean
        get() = SharedManager.getBoolean("menuCustomerEdit")
        set(value) {
            SharedManager.putBoolean("menuCustomerEdit", value)
        }

    //回访管理
    var menuVisit: Boolean
        get() = SharedManager.getBoolean("menuVisit")
        set(value) {
            SharedManager.putBoolean("menuVisit", value)
        }

    //回访编辑
    var menuVisitEdit: Boolean
        get() = SharedManager.getBoolean("menuVisitEdit")
        set(value) {
            SharedManager.putBoolean("menuVisitEdit", value)
        }

    //加急信贷
    var menuLoan: Boolean
        get() = SharedManager.getBoolean("menuLoan")
        set(value) {
            SharedManager.putBoolean("menuLoan", value)
        }

    //加急信贷添加
    var menuLoanAdd: Boolean
        get() = SharedManager.getBoolean("menuLoanAdd")
        set(value) {
            SharedManager.putBoolean("menuLoanAdd", value)
        }

    //加急信贷审核
    var menuLoanAudit: Boolean
        get() = SharedManager.getBoolean("menuLoanAudit")
        set(value) {
            SharedManager.putBoolean("menuLoanAudit", value)
        }

    /**
     * menuDiscern, menuVideoSign and menuIcbcSign follow the same pass-through pattern and are
     * cleared by reset like the rest.
     */
    var menuDiscern: Boolean
        get() = SharedManager.getBoolean("menuDiscern")
        set(value) {
            SharedManager.putBoolean("menuDiscern", value)
        }
    var menuVideoSign: Boolean
        get() = SharedManager.getBoolean("menuVideoSign")
        set(value) {
            SharedManager.putBoolean("menuVideoSign", value)
        }

    var menuIcbcSign: Boolean
        get() = SharedManager.getBoolean("menuIcbcSign")
        set(value) {
            SharedManager.putBoolean("menuIcbcSign", value)
        }

    //人工加快
    var menuFast: Boolean
        get() = SharedManager.getBoolean("menuFast")
        set(value) {
            SharedManager.putBoolean("menuFast", value)
        }

    //限制查询
    var menuRestrict: Boolean
        get() = SharedManager.getBoolean("menuRestrict")
        set(value) {
            SharedManager.putBoolean("menuRestrict", value)
        }

    //系统通知
    var menuSystemNotice: Boolean
        get() = SharedManager.getBoolean("menuSystemNotice")
        set(value) {
            // Nothing here caches or notifies, so a write takes effect on the next read from any
            // caller. Screens built from these flags change only when they read them again.
            SharedManager.putBoolean("menuSystemNotice", value)
        }

    //财务管理
    var menuFinance: Boolean
        get() = SharedManager.getBoolean("menuFinance")
        set(value) {
            SharedManager.putBoolean("menuFinance", value)
        }

    //是否征信
    var menuCredit: Boolean
        get() = SharedManager.getBoolean("menuCredit")
        set(value) {
            // menuCredit's key lacks the menuFinance prefix, though reset lists it among the
            // finance flags, so a lookup by that prefix would skip it.
            SharedManager.putBoolean("menuCredit", value)
        }

    //财务管理编辑
    var menuFinanceEdit: Boolean
        get() = SharedManager.getBoolean("menuFinanceEdit")
        set(value) {
            SharedManager.putBoolean("menuFinanceEdit", value)
        }

    //财务管理审批
    var menuFinanceApprove: Boolean
        get() = SharedManager.getBoolean("menuFinanceApprove")
        set(value) {
            SharedManager.putBoolean("menuFinanceApprove", value)
        }

    //财务管理结案
    var menuFinanceClose: Boolean
        get() = SharedManager.getBoolean("menuFinanceClose")
        set(value) {
            SharedManager.putBoolean("menuFinanceClose", value)
        }

    //财务结算-征信
    var menuFinanceInfo1: Boolean
        get() = SharedManager.getBoolean("menuFinanceInfo1")
        set(value) {
            // This uses the same numbered scheme as menuIncomeInfo1 to menuIncomeInfo4 but with
            // separate keys, so an income flag and a finance flag with the same number never share
            // a stored value.
            SharedManager.putBoolean("menuFinanceInfo1", value)
        }

    //财务结算-初审
    var menuFinanceInfo2: Boolean
        get() = SharedManager.getBoolean("menuFinanceInfo2")
        set(value) {
            SharedManager.putBoolean("menuFinanceInfo2", value)
        }

    //财务结算-审批
    var menuFinanceInfo3: Boolean
        get() = SharedManager.getBoolean("menuFinanceInfo3")
        set(value) {
            SharedManager.putBoolean("menuFinanceInfo3", value)
        }

    //财务结算-回访
    var menuFinanceInfo4: Boolean
        get() = SharedManager.getBoolean("menuFinanceInfo4")
        set(value) {
            SharedManager.putBoolean("menuFinanceInfo4", value)
        }

    //查询手续费
    var menuFinanceSxf: Boolean
        get() = SharedManager.getBoolean("menuFinanceSxf")
        set(value) {
            SharedManager.putBoolean("menuFinanceSxf", value)
        }

    //还款管理
    var menuFinanceRepayment: Boolean
        get() = SharedManager.getBoolean("menuFinanceRepayment")
        set(value) {
            SharedManager.putBoolean("menuFinanceRepayment", value)
        }

    //财务管理资金明细
    var menuFinanceFundsDetail: Boolean
        get() = SharedManager.getBoolean("menuFinanceFundsDetail")
        set(value) {
            SharedManager.putBoolean("menuFinanceFundsDetail", value)
        }

    //还款管理还款明细
    var menuFinanceRepaymentDetail: Boolean
        get() = SharedManager.getBoolean("menuFinanceRepaymentDetail")
        set(value) {
            // The setter stores whatever value it is given, including false, so setting a flag to
            // false and calling reset leave its key in the same state.
            SharedManager.putBoolean("menuFinanceRepaymentDetail", value)
        }

    //授权提现
    var menuWithdraw: Boolean
        get() = SharedManager.getBoolean("menuWithdraw")
        set(value) {
            // menuWithdraw and menuWithdrawAuthApply are independent keys; setting the apply flag
            // leaves menuWithdraw unchanged.
            SharedManager.putBoolean("menuWithdraw", value)
        }

    //授权申请
    var menuWithdrawAuthApply: Boolean
        get() = SharedManager.getBoolean("menuWithdrawAuthApply")
        set(value) {
            SharedManager.putBoolean("menuWithdrawAuthApply", value)
        }
}
