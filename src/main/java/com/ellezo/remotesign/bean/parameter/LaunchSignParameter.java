/*
 * A mutable carrier of what launching one sign needs: the client, the bank and order, the money
 * figures, the client's location, the id card images and the question group. Setters store what
 * they are given as is, with no checks, and getters hand back the same values, so null and empty
 * strings pass straight through.
 */
package com.ellezo.remotesign.bean.parameter;

import java.util.List;

/**
 * What a sign is launched with: the caller's parameters, the order data, the location and the
 * chosen question group.
 */
public class LaunchSignParameter {

    /**
     * The client's name and id card number as entered; nothing here checks the id card's format or
     * length.
     */
    private String clientName;
    private String clientIdCard;
    /**
     * The bank of the sign: the assurer's bank number plus the bank's code and name, kept side by
     * side.
     */
    private String assurerBankNo;
    private String bankCode;
    private String bankName;
    /**
     * Order data: the order number, where the registration came from and the car type as text.
     */
    private String orderNo;
    private String regFrom;
    private String carType;
    /**
     * All money figures are kept as text, not numbers, so nothing here rounds, parses or checks
     * them. A caller comparing or adding them must parse them itself, and a value such as
     * 100000.00 is passed on exactly as written.
     */
    private String loanAmount;
    private String actualLoanAmount;
    private String firstMoney;
    private String installmentMoney;
    private String serviceFee;
    private String carPrice;
    private String authTaskId;
    /**
     * The client's location: region names plus latitude and longitude. The coordinates are also
     * kept as text, so their precision is whatever the setter was given.
     */
    private String province;
    private String city;
    private String district;
    private String lat;
    private String lng;
    /**
     * Number of the sign this launch belongs to, as text.
     */
    private String signOn;
    /**
     * The two sides of the client's id card, each held as a String.
     */
    private String idCardFront;
    private String idCardVerso;
    /**
     * Id of the chosen question group, as text.
     */
    private String questionTypeId;
    private String site;
    private String property;
    /**
     * The int fields start at 0 and fromImageSign at false. A launch built without their setters
     * therefore carries 0 instalments, business type 0 and user type 0, and callers can't tell an
     * unset value from a real 0.
     */
    private int instalmentNum;
    private int businessType;
    private int userType;
    private boolean fromImageSign;
    private List<String> fileListUrl;

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientIdCard() {
        return clientIdCard;
    }

    public void setClientIdCard(String clientIdCard) {
        this.clientIdCard = clientIdCard;
    }

    public String getAssurerBankNo() {
        return assurerBankNo;
    }

    public void setAssurerBankNo(String assurerBankNo) {
        this.assurerBankNo = assurerBankNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRegFrom() {
        return regFrom;
    }

    public void setRegFrom(String regFrom) {
        this.regFrom = regFrom;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getActualLoanAmount() {
        return actualLoanAmount;
    }

    public void setActualLoanAmount(String actualLoanAmount) {
        this.actualLoanAmount = actualLoanAmount;
    }

    public String getFirstMoney() {
        return firstMoney;
    }

    public void setFirstMoney(String firstMoney) {
        this.firstMoney = firstMoney;
    }

    public String getInstallmentMoney() {
        return installmentMoney;
    }

    public void setInstallmentMoney(String installmentMoney) {
        this.installmentMoney = installmentMoney;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getCarPrice() {
        return carPrice;
    }

    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
    }

    public String getAuthTaskId() {
        return authTaskId;
    }

    public void setAuthTaskId(String authTaskId) {
        this.authTaskId = authTaskId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSignOn() {
        return signOn;
    }

    public void setSignOn(String signOn) {
        this.signOn = signOn;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public String getIdCardVerso() {
        return idCardVerso;
    }

    public void setIdCardVerso(String idCardVerso) {
        this.idCardVerso = idCardVerso;
    }

    public String getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(String questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getProperty() {
        return property;
    }

    public int getInstalmentNum() {
        return instalmentNum;
    }

    public void setInstalmentNum(int instalmentNum) {
        this.instalmentNum = instalmentNum;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isFromImageSign() {
        return fromImageSign;
    }

    public void setFromImageSign(boolean fromImageSign) {
        this.fromImageSign = fromImageSign;
    }

    /**
     * Returns the list itself, not a copy, so a change made through it shows up in this object.
     */
    public List<String> getFileListUrl() {
        return fileListUrl;
    }
}
