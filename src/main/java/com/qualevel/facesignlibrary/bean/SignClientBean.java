/*
 * Holds what a signing step uses: loan bank, loan number, order number, a request token, business
 * fields and the clients to sign. Its client list reuses OrderBean.Client, so if the same Client
 * objects also sit in an OrderBean's list, changes to their public isChecked, isSpecial and state
 * fields show up in both. Values are stored as given, with no copying or checks.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

public class SignClientBean implements Serializable {
    /**
     * 银行名字
     */
    private String loanBank;
    /**
     * 委贷编号
     */
    private String loanNumber;
    /**
     * 	委贷单号
     */
    private String orderNumber;
    /**
     * 远程签核编号
     */
    private String requestToken;
    /**
     * 业务字段，特殊展示
     */
    private List<BusinessField> businessField;
    /**
     * 签署面签客户，只抽取贷款客户，共债客户，保证金客户
     */
    private List<OrderBean.Client> clientList;

    public List<BusinessField> getBusinessField() {
        return businessField;
    }

    /**
     * Declared as List, so an OrderBean's ArrayList of clients can be passed to the setter
     * directly and is then shared rather than copied.
     */
    public List<OrderBean.Client> getClientList() {
        return clientList;
    }

    public String getLoanBank() {
        return loanBank;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setBusinessField(List<BusinessField> businessField) {
        this.businessField = businessField;
    }

    public void setClientList(List<OrderBean.Client> clientList) {
        this.clientList = clientList;
    }

    public void setLoanBank(String loanBank) {
        this.loanBank = loanBank;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Prints the request token in plain text, and each client with its ID card number.
     */
    @Override
    public String toString() {
        return "SignClientBean{" +
                "loanBank='" + loanBank + '\'' +
                ", loanNumber='" + loanNumber + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", requestToken='" + requestToken + '\'' +
                ", businessField=" + businessField +
                ", clientList=" + clientList +
                '}';
    }
}
