/*
 * Holds the details of one loan application for signing: the applicant's name and ID, front and
 * back ID card values as strings, loan bank and number, business code, remote sign number, an SDK
 * key, the co-debtor's name, ID and card values, the guarantee code, business fields and a
 * question list. Values are only stored and returned; nothing here converts the card strings or
 * checks any field. The question list uses the nested QuestionBean, a separate type from the
 * package-level QuestionBean even though both have the same four fields.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The nested QuestionBean also implements Serializable, so the question list elements can be
 * serialized together with this bean.
 */
public class OrderDetailBean implements Serializable {
    /**
     * 借款申请人姓名(非共债客户端证件号)
     */
    private String clientName;
    /**
     * 借款申请人身份证号（非共债客户端证件号）
     */
    private String clientId;
    /**
     * 正面身份证
     */
    private String idcardFront;
    /**
     * 反面身份证
     */
    private String idcardBack;
    /**
     * 贷款银行名称
     */
    private String loanBank;
    /**
     * 贷款编号
     */
    private String loanNumber;
    /**
     * 业务类型代码
     */

    private String businessCode;
    /**
     * 远程签核编号
     */
    private String remoteNumber;
    /**
     * 签名代码
     */
    private String sdkKey;
    /**
     * 共债客户姓名
     */
    private String coPayName;
    /**
     * 共债客户包括证件号
     */
    private String coPayId;
    /**
     * 需要转码正面身份证
     */
    private String coPayIdCardFront;
    /**
     * 需要转码反面身份证
     */
    private String coPayIdCardBack;

    /**
     * 保证金编号
     */
    private String guaranteeCode;
    /**
     * 业务字段
     */
    private List<BusinessField> businessField;
    /**
     * 头像识别问题列表，并传参
     */
    private List<QuestionBean> optionAnswerList;

    public String getBusinessCode() {
        return businessCode;
    }

    public List<BusinessField> getBusinessField() {
        return businessField;
    }

    /**
     * A String here, unlike the int clientId in OrderBean.Client, so one can't be assigned to the
     * other without conversion.
     */
    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCoPayId() {
        return coPayId;
    }

    public String getCoPayIdCardBack() {
        return coPayIdCardBack;
    }

    public String getCoPayIdCardFront() {
        return coPayIdCardFront;
    }

    public String getCoPayName() {
        return coPayName;
    }

    public String getGuaranteeCode() {
        return guaranteeCode;
    }

    public String getIdcardBack() {
        return idcardBack;
    }

    public String getIdcardFront() {
        return idcardFront;
    }

    public String getLoanBank() {
        return loanBank;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    /**
     * Inside this class the simple name QuestionBean resolves to the nested
     * OrderDetailBean.QuestionBean, because a member type shadows the package-level class, so a
     * list of the top-level QuestionBean, such as OrderInputBean's, can't be passed to the setter
     * without copying each entry.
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

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCoPayId(String coPayId) {
        this.coPayId = coPayId;
    }

    public void setCoPayIdCardBack(String coPayIdCardBack) {
        this.coPayIdCardBack = coPayIdCardBack;
    }

    public void setCoPayIdCardFront(String coPayIdCardFront) {
        this.coPayIdCardFront = coPayIdCardFront;
    }

    public void setCoPayName(String coPayName) {
        this.coPayName = coPayName;
    }

    public void setGuaranteeCode(String guaranteeCode) {
        this.guaranteeCode = guaranteeCode;
    }

    public void setIdcardBack(String idcardBack) {
        this.idcardBack = idcardBack;
    }

    public void setIdcardFront(String idcardFront) {
        this.idcardFront = idcardFront;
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
     * Prints every field, including ID numbers, card strings and the SDK key, in full; long card
     * strings make the output long.
     */
    @Override
    public String toString() {
        return "OrderDetailBean{" +
                "clientName='" + clientName + '\'' +
                ", clientId='" + clientId + '\'' +
                ", idcardFront='" + idcardFront + '\'' +
                ", idcardBack='" + idcardBack + '\'' +
                ", loanBank='" + loanBank + '\'' +
                ", loanNumber='" + loanNumber + '\'' +
                ", businessCode='" + businessCode + '\'' +
                ", remoteNumber='" + remoteNumber + '\'' +
                ", sdkKey='" + sdkKey + '\'' +
                ", coPayName='" + coPayName + '\'' +
                ", coPayId='" + coPayId + '\'' +
                ", coPayIdCardFront='" + coPayIdCardFront + '\'' +
                ", coPayIdCardBack='" + coPayIdCardBack + '\'' +
                ", guaranteeCode='" + guaranteeCode + '\'' +
                ", businessField=" + businessField +
                ", optionAnswerList=" + optionAnswerList +
                '}';
    }

    /**
     * Static nested class with the same four fields as the package-level QuestionBean; unlike that
     * class, it implements Serializable.
     */
    public static class QuestionBean implements Serializable {
        /**
         * 问题序号，支持多题型，
         */
        private int  serial;
        /**
         * 问题
         */
        private String question;
        /**
         * 分值
         */
        private String score;
        /**
         * 答案
         */
        private String answer;

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        /**
         * The score is text, not a number, so summing scores needs parsing first, for example
         * Integer.parseInt on "5" gives 5, and a null or non-numeric score makes that parse throw.
         */
        public String getScore() {
            return score;
        }

        /**
         * 0 when never set, as int fields default to 0.
         */
        public int getSerial() {
            return serial;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setSerial(int serial) {
            this.serial = serial;
        }

        /**
         * Prints answer first and serial last, the reverse of declaration order, and prints score
         * without quotes even though it is a String.
         */
        @Override
        public String toString() {
            return "QuestionBean{" +
                    "answer='" + answer + '\'' +
                    ", question='" + question + '\'' +
                    ", score=" + score +
                    ", serial=" + serial +
                    '}';
        }
    }
}
