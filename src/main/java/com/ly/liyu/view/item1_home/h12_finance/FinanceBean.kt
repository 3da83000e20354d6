/*
 * Parses one financing record from a Json object, reading each value once at construction. Only
 * isLock and isExpand can change afterwards, and isExpand is UI state toggled by FinanceAdapter.
 * Each button flag is true only when its JSON integer equals exactly 1. The init block fills
 * statusList from allNodes in array order.
 */
package com.ly.liyu.view.item1_home.h12_finance

import com.ly.baselibrary.entity.SimpleBean
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.getString
import com.fennetra.json.Json

class FinanceBean(json: Json) {

    val id = json.optString("id")

    val productId = json.optString("productId")

    val customerId = json.optString("customerId")

    //申请编号
    val businessCode = json.optString("busiCode")

    //客户姓名
    val name = json.optString("customerName")

    //客户电话
    val phone = json.optString("mobile")

    //时间
    val time = json.optString("createTime")

    //状态标签
    val statusName = json.optString("orderStatusLabel")
    /**
     * This getter has no backing field and is computed on each read, so declaring status below it
     * causes no problem; for example orderStatus 8 gives -0xaf7b02 and 4 gives -56798.
     */
    val statusColor:Int
        get() = if(status == 0||status==1||status==8||status==12||status==13) -0xaf7b02 else -56798
    /**
     * FinanceAdapter also reads statuses 4 and 5 to hide the close button.
     */
    val status = json.optInt("orderStatus")

    //融资单号
    val orderCode = json.optString("busiCode")

    //产品名称
    val productName = json.optString("productName")

    //车型名称
    val carName = json.optString("modelName")

    //融资金额
    val loanAmount = getString(json.optDouble("loanAmount"))

    //放款银行
    val bank = json.optString("bank")

    //金融机构
    val institutionName = json.optString("institutionName")

    //是否锁单
    var isLock = json.optInt("releaseLockButton") == 1

    //证件号
    val certificateNumber = json.optString("certificateNumber")
    //客户名称
    val customerName = json.optString("customerName")
    //手机号
    val mobile = json.optString("mobile")

    //操作人
    val operator = json.optString("operatorName")

    //是否有编辑按钮
    val isEdit = json.optInt("editButton")==1
    //是否有关单按钮
    val isClose = json.optInt("applyEndButton")==1

    //还款
    val isPayBackButton = json.optInt("paybackButton")==1

    //合同申请
    val isContractButton = json.optInt("contractButton")==1

    //资产登记
    val isAssetRegistrationButton = json.optInt("assetRegistrationButton")==1

    //融资申请
    val isFinancingButton = json.optInt("financingButton")==1

    //是否发短信
    val isSendSMS = json.optInt("isSendSMS")==1

    //资料审核
    val isAuditButton = json.optInt("auditButton")==1
    //申请终止
    val isApplyEndButton = json.optInt("applyEndButton")==1

    //签核节点
    val statusList = ArrayList<SimpleBean>()

    /**
     * This is not parsed from JSON, so every new bean starts collapsed.
     */
    var isExpand = false

    init {
        // Each node adds one SimpleBean built from its nodeName and excluted values, and
        // FinanceAdapter later styles each tag by the entry's id.
        json.optArray("allNodes").forEach {
            statusList.add(SimpleBean(it.optString("nodeName"),it.optString("excluted")))
        }
    }

}
