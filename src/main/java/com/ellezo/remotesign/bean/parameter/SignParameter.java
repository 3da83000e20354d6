/*
 * Holds the values for one signing request. Every field is private, is read through getters, and
 * is written only by the nested Builder. The Builder fills one instance that it creates up front
 * and returns that same instance from build(). Capital is the one value with no field of its own:
 * it is stored inside the reportOther object. toString renders the whole object as JSON through
 * Gson, including the nested reportOther.
 */
package com.ellezo.remotesign.bean.parameter;

import com.google.gson.Gson;

import java.io.Serializable;

@SuppressWarnings("unused")
public class SignParameter implements Serializable {

    /**
     * Read back through getIdCard, but JSON from toString uses this field name as the key, not the
     * getter's name.
     */
    private String clientIdCard;

    /**
     * Read back through getUserName, and it appears as clientName in toString output.
     */
    private String clientName;

    private String carType;

    private String loanAmount;

    private String actualLoanAmount;

    /**
     * Stays 0 if setInstalmentNum is never called, since nothing else assigns it.
     */
    private int instalmentNum;

    private String account;

    private String password;

    private String orderNo;

    private String regFrom;

    private String bankCode;

    private String assurerNo;

    private String carPrice;

    private String firstMoney;

    private String installmentMoney;

    private String serviceFee;

    private String baseEsb;

    /**
     * Like userType below, this keeps the int default of 0 unless the Builder sets it.
     */
    private int businessType;
    
    private int userType;

    /**
     * The explicit false matches the Java default, so an unset builder yields false.
     */
    private boolean isFromImageSign = false;

    private String authTaskId;

    private String manifestPack;

    /**
     * Created eagerly so that getCapital and Builder.setCapital can call into it without a null
     * check.
     */
    private ReportOther reportOther = new ReportOther();

    /**
     * Still stored, returned by its getter and included in toString output like any other field.
     */
    @Deprecated
    private int videoQuality;

    @Deprecated
    private int videoRate;

    /**
     * Private, so within this code instances come only from Builder.
     */
    private SignParameter() {

    }

    /**
     * Delegates to reportOther, so the value lives in that object rather than on this class.
     */
    public String getCapital() {
        return reportOther.getCapital();
    }

    public int getVideoRate() {
        return videoRate;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public String getFirstMoney() {
        return firstMoney;
    }

    public String getInstallmentMoney() {
        return installmentMoney;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getCarPrice() {
        return carPrice;
    }

    public int getUserType() {
		return userType;
	}

	public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRegFrom() {
        return regFrom;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getAssurerNo() {
        return assurerNo;
    }

    /**
     * The getter name differs from the field name, so callers see idCard while JSON shows
     * clientIdCard.
     */
    public String getIdCard() {
        return clientIdCard;
    }

    public String getUserName() {
        return clientName;
    }

    public String getBaseEsb() {
        return baseEsb;
    }

    public int getBusinessType() {
        return businessType;
    }

    public String getCarType() {
        return carType;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getActualLoanAmount() {
        return actualLoanAmount;
    }

    public int getInstalmentNum() {
        return instalmentNum;
    }

    public String getManifestPack() {
        return manifestPack;
    }

    public boolean isFromImageSign() {
        return isFromImageSign;
    }

    public String getAuthTaskId() {
        return authTaskId;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. By Gson defaults, fields left null are omitted and field
        // names become keys, for example isFromImageSign and clientName.
        return new Gson().toJson(this);
    }

    /**
     * Each setter writes straight into one SignParameter and returns this for chaining. Fields
     * never set keep their Java defaults: null, 0 or false.
     */
    public static class Builder {

        private SignParameter mSignParameter = new SignParameter();

        public Builder() {

        }

        public Builder setIdCard(String idCard) {
            mSignParameter.clientIdCard = idCard;
            return this;
        }

        public Builder setUserName(String userName) {
            mSignParameter.clientName = userName;
            return this;
        }

        public Builder setCarType(String carType) {
            mSignParameter.carType = carType;
            return this;
        }

        public Builder setLoanAmount(String loanAmount) {
            mSignParameter.loanAmount = loanAmount;
            return this;
        }

        public Builder setActualLoanAmount(String actualLoanAmount) {
            mSignParameter.actualLoanAmount = actualLoanAmount;
            return this;
        }

        public Builder setInstalmentNum(int instalmentNum) {
            mSignParameter.instalmentNum = instalmentNum;
            return this;
        }

        public Builder setAccount(String account) {
            mSignParameter.account = account;
            return this;
        }

        public Builder setPassword(String password) {
            mSignParameter.password = password;
            return this;
        }

        public Builder setOrderNo(String orderNo) {
            mSignParameter.orderNo = orderNo;
            return this;
        }

        public Builder setRegFrom(String regFrom) {
            mSignParameter.regFrom = regFrom;
            return this;
        }

        public Builder setBankCode(String bankCode) {
            mSignParameter.bankCode = bankCode;
            return this;
        }

        public Builder setBaseEsb(String baseEsb) {
            mSignParameter.baseEsb = baseEsb;
            return this;
        }

        public Builder setAssurerNo(String assurerNo) {
            mSignParameter.assurerNo = assurerNo;
            return this;
        }

        public Builder setBusinessType(int businessType) {
            mSignParameter.businessType = businessType;
            return this;
        }
        
        public Builder setUserType(int userType) {
            mSignParameter.userType = userType;
            return this;
        }

        public Builder setFirstMoney(String firstMoney) {
            mSignParameter.firstMoney = firstMoney;
            return this;
        }

        public Builder setInstallmentMoney(String installmentMoney) {
            mSignParameter.installmentMoney = installmentMoney;
            return this;
        }

        public Builder setServiceFee(String serviceFee) {
            mSignParameter.serviceFee = serviceFee;
            return this;
        }

        public Builder setCarPrice(String carPrice) {
            mSignParameter.carPrice = carPrice;
            return this;
        }

        public Builder setFromImageSign(boolean fromImageSign) {
            mSignParameter.isFromImageSign = fromImageSign;
            return this;
        }

        public Builder setAuthTaskId(String authTaskId) {
            mSignParameter.authTaskId = authTaskId;
            return this;
        }

        public Builder setManifestPack(String manifestPack) {
            mSignParameter.manifestPack = manifestPack;
            return this;
        }

        @Deprecated
        public Builder setVideoQuality(int videoQuality) {
            mSignParameter.videoQuality = videoQuality;
            return this;
        }

        @Deprecated
        public Builder setVideoRate(int videoRate) {
            mSignParameter.videoRate = videoRate;
            return this;
        }

        /**
         * Goes through reportOther, so calling setCapital a second time replaces the earlier
         * value.
         */
        public Builder setCapital(String capital) {
            mSignParameter.reportOther.setCapital(capital);
            return this;
        }

        /**
         * Returns the same instance on every call without copying it. Setter calls made on this
         * Builder after build() still change the object already handed out, and two build() calls
         * give one shared object.
         */
        public SignParameter build() {
            return mSignParameter;
        }
    }

}
