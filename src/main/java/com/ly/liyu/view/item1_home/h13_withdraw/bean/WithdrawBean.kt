package com.ly.liyu.view.item1_home.h13_withdraw.bean

import com.fennetra.json.Json

class WithdrawBean(json: Json) {
    val id = json.optString("id")
    val wcAplAmt = json.optDouble("wcAplAmt") // 金额
    val chnlSeqNo = json.optString("chnlSeqNo") //流水号
    val rmk = json.optString("rmk")
    val createTime = json.optString("createTime") // 申请时间
    val subAmt = json.optDouble("subAmt")
    val feeAmt = json.optDouble("feeAmt")
    val status = json.optString("status") // 状态 S->提现成功 P->提现审批中 F->提现失败
    val tranMsg = json.optString("tranMsg")
    val withdrawalTime = json.optString("withdrawalTime") // 提现时间

    /**
     * The status match ignores case, so "s" and "S" both give 提现成功. Any other value goes to the
     * else branch and gives 未知状态.
     */
    fun getStatusName(): String {
        when {
            status.compareTo("S", true) == 0 -> {
                return "提现成功"
            }
            status.compareTo("F", true) == 0 -> {
                return "提现失败"
            }
            status.compareTo("P", true) == 0 -> {
                return "提现审批中"
            }
            else -> return "未知状态"
        }
    }

    /**
     * Colors follow getStatusName: blue for S, red for F, amber for P, and the same amber for
     * anything else. toInt() turns the full-alpha ARGB Long literal into the Int that setTextColor
     * takes.
     */
    fun getStatusColor(): Int {
        when {
            status.compareTo("S", true) == 0 -> {
                return 0xff5084fe.toInt()
            }
            status.compareTo("F", true) == 0 -> {
                return 0xffff2222.toInt()
            }
            status.compareTo("P", true) == 0 -> {
                return 0xffefa63a.toInt()
            }
            else -> return 0xffefa63a.toInt()
        }
    }
}
