/*
 * Mutable holder for a face-sign choice: a list of client ids, an order number, loan and sign
 * patterns, a reserved time and a remark. Getters and setters store and return the values
 * unchanged. The strings are never parsed or validated, and the list is held by reference, so the
 * caller's later changes show through getClientIdList. toString prints every field, quoting the
 * strings and printing the list through its own toString; unset values appear as null.
 */
package com.qualevel.facesignlibrary.bean;

import java.util.List;

public class ChooseFaceBean {
    /**
     * Boxed Integer ids; the field is null until setClientIdList is called.
     */
    private List<Integer> clientIdList;
    private String loanPattern;
    private String orderNumber;
    private String reserveFaceviewTime;
    private String reserveRemark;
    private String signPattern;

    public List<Integer> getClientIdList() {
        return clientIdList;
    }

    public String getLoanPattern() {
        return loanPattern;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getReserveFaceviewTime() {
        return reserveFaceviewTime;
    }

    public String getReserveRemark() {
        return reserveRemark;
    }

    public String getSignPattern() {
        return signPattern;
    }

    public void setClientIdList(List<Integer> clientIdList) {
        this.clientIdList = clientIdList;
    }

    public void setLoanPattern(String loanPattern) {
        this.loanPattern = loanPattern;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setReserveFaceviewTime(String reserveFaceviewTime) {
        this.reserveFaceviewTime = reserveFaceviewTime;
    }

    public void setReserveRemark(String reserveRemark) {
        this.reserveRemark = reserveRemark;
    }

    public void setSignPattern(String signPattern) {
        this.signPattern = signPattern;
    }

    @Override
    public String toString() {
        return "ChooseFaceBean{" +
                "clientIdList=" + clientIdList +
                ", loanPattern='" + loanPattern + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", reserveFaceviewTime='" + reserveFaceviewTime + '\'' +
                ", reserveRemark='" + reserveRemark + '\'' +
                ", signPattern='" + signPattern + '\'' +
                '}';
    }
}
