/*
 * Carries one session's settings as plain Strings: an access token, a bank code, a netease account
 * and token, an order number, a uid and a guarantee code. The getters and setters store and return
 * values as given, without checks or defaults. Because it implements Serializable, a whole
 * instance can be written into an Android Intent or Bundle extra and read back elsewhere.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;

public class SysConfig implements Serializable {
    private String token;
    private String bankCode;
    private String neteaseAccount;
    private String neteaseToken;
    private String orderNumber;
    private String uid;
    private String guaranteeCode;

    public String getBankCode() {
        return bankCode;
    }

    public String getGuaranteeCode() {
        return guaranteeCode;
    }

    public String getNeteaseAccount() {
        return neteaseAccount;
    }

    public String getNeteaseToken() {
        return neteaseToken;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setGuaranteeCode(String guaranteeCode) {
        this.guaranteeCode = guaranteeCode;
    }

    public void setNeteaseAccount(String neteaseAccount) {
        this.neteaseAccount = neteaseAccount;
    }

    public void setNeteaseToken(String neteaseToken) {
        this.neteaseToken = neteaseToken;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Prints every field in single quotes, both token values included; unset fields show as
        // 'null'.
        return "SysConfig{" +
                "token='" + token + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", neteaseAccount='" + neteaseAccount + '\'' +
                ", neteaseToken='" + neteaseToken + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", uid='" + uid + '\'' +
                ", guaranteeCode='" + guaranteeCode + '\'' +
                '}';
    }
}
