/*
 * Models a response that extends BaseResult and carries one SignInfo payload of loan amounts,
 * vehicle, bank and client details. SignInfo is a plain bean of getters and setters, and its
 * toString renders it as JSON through Gson. Unlike SignFieldsResult, neither class here lists
 * Serializable in its declaration.
 */
package com.ellezo.remotesign.bean.result;

import com.google.gson.Gson;

public class SignInfoResult extends BaseResult {

	private SignInfo data;

	public SignInfo getData() {
		return data;
	}

	public void setData(SignInfo value) {
		this.data = value;
	}

	/**
	 * Non-static inner class, so Java code needs an enclosing SignInfoResult to create one. Its
	 * idCard and userName fields use those plain names, whereas SignParameter stores such values
	 * as clientIdCard and clientName.
	 */
	public class SignInfo {

		private String property;

		/**
		 * This field and the other amount and price fields are strings, so no arithmetic or format
		 * checking happens in this class.
		 */
		private String firstMoney;

		private String installmentMoney;

		private String serviceFee;

		private String carPrice;

		private String bankName;

		/**
		 * Stays false when never set.
		 */
		private boolean onlineStatus;

		/**
		 * Stays 0 when never set, which a caller cannot tell apart from an explicit zero.
		 */
		private int instalmentNum;

		private String carType;

		private String actualLoanAmount;

		private String idCard;

		private String idCardVerso;

		private String userName;

		private String idCardFront;

		private String loanAmount;

		public String getProperty() {
			return property;
		}

		public void setProperty(String property) {
			this.property = property;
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

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public boolean isOnlineStatus() {
			return onlineStatus;
		}

		public void setOnlineStatus(boolean onlineStatus) {
			this.onlineStatus = onlineStatus;
		}

		public int getInstalmentNum() {
			return instalmentNum;
		}

		public void setInstalmentNum(int instalmentNum) {
			this.instalmentNum = instalmentNum;
		}

		public String getCarType() {
			return carType;
		}

		public void setCarType(String carType) {
			this.carType = carType;
		}

		public String getActualLoanAmount() {
			return actualLoanAmount;
		}

		public void setActualLoanAmount(String actualLoanAmount) {
			this.actualLoanAmount = actualLoanAmount;
		}

		public String getIdCard() {
			return idCard;
		}

		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}

		public String getIdCardVerso() {
			return idCardVerso;
		}

		public void setIdCardVerso(String idCardVerso) {
			this.idCardVerso = idCardVerso;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getIdCardFront() {
			return idCardFront;
		}

		public void setIdCardFront(String idCardFront) {
			this.idCardFront = idCardFront;
		}

		public String getLoanAmount() {
			return loanAmount;
		}

		public void setLoanAmount(String loanAmount) {
			this.loanAmount = loanAmount;
		}

		@Override
		public String toString() {
			// Builds a new Gson on every call. Field names become the JSON keys and, by Gson
			// defaults, fields left null are omitted from the output.
			return new Gson().toJson(this);
		}
	}

}
