/*
 * Answer listing banks, each with a code and a name. The fields have only getters, and data stays
 * null when never filled, so callers should check it before looping.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class BankListResult extends BaseResult {

    private List<BankInfo> data;

    public List<BankInfo> getData() {
        return data;
    }

    public static class BankInfo {
        private String bankCode;

        private String bankName;

        public String getBankCode() {
            return bankCode;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
