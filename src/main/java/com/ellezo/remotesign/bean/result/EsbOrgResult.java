/*
 * Answer about a bank organisation: whether it signs remotely, and its sign address.
 */
package com.ellezo.remotesign.bean.result;

public class EsbOrgResult extends BaseResult {

    private OrgData data;

    public OrgData getData() {
        return data;
    }

    public static class OrgData {
        /**
         * "1" when the bank does remote signing.
         */
        private String isNeedSign;

        private String signUrl;

        /**
         * isNeedSign is a String, so a check for remote signing compares it with "1" as text, not
         * as a number.
         */
        public String getIsNeedSign() {
            return isNeedSign;
        }

        public String getSignUrl() {
            return signUrl;
        }
    }
}
