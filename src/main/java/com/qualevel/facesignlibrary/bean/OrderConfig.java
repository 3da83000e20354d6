/*
 * Carries the settings used to create or reopen an order: the login key and account of the current
 * access point, guarantee amount and code, order number, loan bank, loan money, business code,
 * business fields and a list of client types. It is a passive holder, and no setter here enforces
 * the field notes about which values a new order requires, so a missing bank or amount is stored
 * as null without complaint.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

public class OrderConfig implements Serializable {

    /**
     * 当前接入点登录人登录令牌
     */
    private String loginKey;
    /**
     * 当前接入点业务人员账号
     */
    private String account;
    /**
     * 保证金金额
     */
    private String guarantee;
    /**
     * 保证金编号
     */
    private String guaranteeCode;
    /**
     * 委贷编号(新增委贷时为空)
     */
    private String orderNumber;
    /**
     * 贷款银行(新增委贷时必传)
     */
    private String loanBank;
    /**
     * 贷款金额(新增委贷时必传)
     */
    private String loanMoney;
    /**
     * 业务类型(新增委贷时必传)
     */
    private String businessCode;
    /**
     * 业务字段
     */
    private List<BusinessField> businessField;

    /**
     * 客户类型，负责判断环节
     */
    private List<ClientTypeBean> clientTypeArray;

    public String getAccount() {
        return account;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public List<BusinessField> getBusinessField() {
        return businessField;
    }

    /**
     * Declared as List rather than ArrayList, so any List implementation passed to the setter is
     * kept as is and returned by reference.
     */
    public List<ClientTypeBean> getClientTypeArray() {
        return clientTypeArray;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public String getGuaranteeCode() {
        return guaranteeCode;
    }

    public String getLoanBank() {
        return loanBank;
    }

    /**
     * The amount is kept as text exactly as set; nothing here parses or validates it, so a value
     * such as "abc" or null comes back unchanged.
     */
    public String getLoanMoney() {
        return loanMoney;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setBusinessField(List<BusinessField> businessField) {
        this.businessField = businessField;
    }

    public void setClientTypeArray(List<ClientTypeBean> clientTypeArray) {
        this.clientTypeArray = clientTypeArray;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public void setGuaranteeCode(String guaranteeCode) {
        this.guaranteeCode = guaranteeCode;
    }

    public void setLoanBank(String loanBank) {
        this.loanBank = loanBank;
    }

    public void setLoanMoney(String loanMoney) {
        this.loanMoney = loanMoney;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Prints the login key in plain text and leaves out businessCode, so two configs that differ
     * only in business code print the same.
     */
    @Override
    public String toString() {
        return "OrderConfig{" +
                "loginKey='" + loginKey + '\'' +
                ", account='" + account + '\'' +
                ", guarantee='" + guarantee + '\'' +
                ", guaranteeCode='" + guaranteeCode + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", loanBank='" + loanBank + '\'' +
                ", loanMoney='" + loanMoney + '\'' +
                ", businessField=" + businessField +
                ", clientTypeArray=" + clientTypeArray +
                '}';
    }
}
