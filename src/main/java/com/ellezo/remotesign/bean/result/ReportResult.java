/*
 * Answer listing the client's sign reports. Each Report repeats many field names of
 * LaunchSignParameter: client, bank, order, amount, location, id card images, site and sign
 * number. All are held as text and are read-only here.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class ReportResult extends BaseResult {

    private List<Report> data;

    public List<Report> getData() {
        return data;
    }

    /**
     * A sign report of the client.
     */
    public static class Report {
        private String clientName;
        private String clientIdCard;
        private String bankCode;
        private String assurerBankNo;
        private String regFrom;
        private String orderNo;
        private String carType;
        private String loanAmount;
        /**
         * The coordinates stay text here too, so nothing is lost or rounded before a caller parses
         * them.
         */
        private String lat;
        private String lng;
        /**
         * Both id card sides are Strings, as in LaunchSignParameter.
         */
        private String idCardFront;
        private String idCardVerso;
        private String site;
        /**
         * Sign number of this report, as text.
         */
        private String signOn;

        public String getClientName() {
            return clientName;
        }

        public String getClientIdCard() {
            return clientIdCard;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getAssurerBankNo() {
            return assurerBankNo;
        }

        public String getRegFrom() {
            return regFrom;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getCarType() {
            return carType;
        }

        public String getLoanAmount() {
            return loanAmount;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getIdCardFront() {
            return idCardFront;
        }

        public String getIdCardVerso() {
            return idCardVerso;
        }

        public String getSite() {
            return site;
        }

        public String getSignOn() {
            return signOn;
        }
    }
}
