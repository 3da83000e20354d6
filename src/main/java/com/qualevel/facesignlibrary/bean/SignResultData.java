/*
 * Wraps a list of sign results, each entry pairing a signOn string with an int signStatus. Neither
 * class implements Serializable, and the list is stored and returned by reference.
 */
package com.qualevel.facesignlibrary.bean;

import java.util.List;

public class SignResultData {
    /**
     * 签署状态
     */
    private List<ResultList> signList;

    public List<ResultList> getSignList() {
        return signList;
    }

    public void setSignList(List<ResultList> signList) {
        this.signList = signList;
    }

    @Override
    public String toString() {
        return "SignResultData{" +
                "signList=" + signList +
                '}';
    }

    /**
     * Each instance is one entry of signList; being static, it can be built without a
     * SignResultData instance.
     */
    public static class ResultList {
        private String signOn;
        private int signStatus;

        /**
         * Leaves signOn null and signStatus 0.
         */
        public ResultList() {
        }

        public ResultList(String signOn, int signStatus) {
            this.signOn = signOn;
            this.signStatus = signStatus;
        }

        public String getSignOn() {
            return signOn;
        }

        public int getSignStatus() {
            return signStatus;
        }

        public void setSignOn(String signOn) {
            this.signOn = signOn;
        }

        public void setSignStatus(int signStatus) {
            this.signStatus = signStatus;
        }

        /**
         * Entries print with the same SignResultData prefix as the wrapper, so in the wrapper's
         * output each element reads SignResultData{signOn=..., signStatus=...}.
         */
        @Override
        public String toString() {
            return "SignResultData{" +
                    "signOn='" + signOn + '\'' +
                    ", signStatus=" + signStatus +
                    '}';
        }
    }
}
