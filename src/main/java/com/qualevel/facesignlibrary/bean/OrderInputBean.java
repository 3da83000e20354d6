/*
 * Collects the input for submitting a sign order: business code, the business licence of the
 * access point's staff, guarantee code, loan bank and number, remote sign number, SDK key,
 * business fields, the client list and the question list. It stores what it is given with no
 * checks or copying. Unlike the other order beans here, it does not implement Serializable.
 */
package com.qualevel.facesignlibrary.bean;

import java.util.List;

public class OrderInputBean {
    /**
     * 业务类型代码
     */
    private String businessCode;
    /**
     * 当前接入点业务人员营业执照编号
     */
    private String businessLicence;
    /**
     * 保证金编号
     */
    private String guaranteeCode;
    /**
     * 贷款银行名称
     */
    private String loanBank;
    /**
     * 委贷编号
     */
    private String loanNumber;
    /**
     * 远程签核编号
     */
    private String remoteNumber;
    /**
     * 签名代码
     */
    private String sdkKey;
    /**
     * 业务类型字段
     */
    private List<BusinessField> businessField;
    /**
     * 客户信息列表
     */
    private List<ClientInputBean> clientList;
    /**
     * 头像校验问题集合
     */
    private List<QuestionBean> optionAnswerList;

    public String getBusinessCode() {
        return businessCode;
    }

    public List<BusinessField> getBusinessField() {
        return businessField;
    }

    public String getBusinessLicence() {
        return businessLicence;
    }

    /**
     * Elements are ClientInputBean, not OrderBean.Client, so a client list taken from an OrderBean
     * has to be converted entry by entry before it can be set here.
     */
    public List<ClientInputBean> getClientList() {
        return clientList;
    }

    public String getGuaranteeCode() {
        return guaranteeCode;
    }

    public String getLoanBank() {
        return loanBank;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    /**
     * QuestionBean here is the package-level class, since this class neither imports nor nests
     * another type of that name, so this list is a different type from OrderDetailBean's question
     * list.
     */
    public List<QuestionBean> getOptionAnswerList() {
        return optionAnswerList;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setBusinessField(List<BusinessField> businessField) {
        this.businessField = businessField;
    }

    public void setBusinessLicence(String businessLicence) {
        this.businessLicence = businessLicence;
    }

    public void setClientList(List<ClientInputBean> clientList) {
        this.clientList = clientList;
    }

    public void setGuaranteeCode(String guaranteeCode) {
        this.guaranteeCode = guaranteeCode;
    }

    public void setLoanBank(String loanBank) {
        this.loanBank = loanBank;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public void setOptionAnswerList(List<QuestionBean> optionAnswerList) {
        this.optionAnswerList = optionAnswerList;
    }

    public void setRemoteNumber(String remoteNumber) {
        this.remoteNumber = remoteNumber;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * Prints the SDK key and business licence in plain text, followed by the nested lists rendered
     * through their own toString.
     */
    @Override
    public String toString() {
        return "OrderInputBean{" +
                "businessCode='" + businessCode + '\'' +
                ", businessLicence='" + businessLicence + '\'' +
                ", guaranteeCode='" + guaranteeCode + '\'' +
                ", loanBank='" + loanBank + '\'' +
                ", loanNumber='" + loanNumber + '\'' +
                ", remoteNumber='" + remoteNumber + '\'' +
                ", sdkKey='" + sdkKey + '\'' +
                ", businessField=" + businessField +
                ", clientList=" + clientList +
                ", optionAnswerList=" + optionAnswerList +
                '}';
    }
}
