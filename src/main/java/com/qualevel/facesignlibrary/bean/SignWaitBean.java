/*
 * Mutable holder for one queue entry that is waiting to sign. It keeps an account, its queue
 * number and time, the expert wait time, the lending bank, the operator and two sign flags. Every
 * value, the flags and times included, is kept as a String and returned unchanged, with no
 * parsing, checking or defaults. Each field reads null until its setter runs. Callers that need a
 * number, time or boolean convert the text themselves.
 */
package com.qualevel.facesignlibrary.bean;

public class SignWaitBean {
    //账户
    private String account;
    //专家等待时间
    private String expertWaitTime;
    //是否自助机签约
    private String isMachine;
    //是否已签约
    private String isSign;
    //借款银行
    private String loanBank;
    //操作员编号
    private String operatorNumber;
    //排队编号
    private String queueNumber;
    //排队时间
    private String queueTime;

    public String getAccount() {
        return account;
    }

    public String getExpertWaitTime() {
        return expertWaitTime;
    }

    public String getIsMachine() {
        return isMachine;
    }

    /**
     * Returns the flag as stored text. No boolean is derived here, so any test must compare
     * against the exact string that was set.
     */
    public String getIsSign() {
        return isSign;
    }

    public String getLoanBank() {
        return loanBank;
    }

    public String getOperatorNumber() {
        return operatorNumber;
    }

    public String getQueueNumber() {
        return queueNumber;
    }

    public String getQueueTime() {
        return queueTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExpertWaitTime(String expertWaitTime) {
        this.expertWaitTime = expertWaitTime;
    }

    public void setIsMachine(String isMachine) {
        this.isMachine = isMachine;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public void setLoanBank(String loanBank) {
        this.loanBank = loanBank;
    }

    public void setOperatorNumber(String operatorNumber) {
        this.operatorNumber = operatorNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public void setQueueTime(String queueTime) {
        this.queueTime = queueTime;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and an unset field prints as 'null', for example
        // account='null'.
        return "SignWaitBean{" +
                "account='" + account + '\'' +
                ", expertWaitTime='" + expertWaitTime + '\'' +
                ", isMachine='" + isMachine + '\'' +
                ", isSign='" + isSign + '\'' +
                ", loanBank='" + loanBank + '\'' +
                ", operatorNumber='" + operatorNumber + '\'' +
                ", queueNumber='" + queueNumber + '\'' +
                ", queueTime='" + queueTime + '\'' +
                '}';
    }
}
