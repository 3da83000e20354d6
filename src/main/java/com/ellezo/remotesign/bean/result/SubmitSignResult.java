/*
 * Answer to submitting a sign: the rule for going on, a client part holding the operator id, and
 * the sign number.
 */
package com.ellezo.remotesign.bean.result;

public class SubmitSignResult extends BaseResult {

    private SubmitData data;

    public SubmitData getData() {
        return data;
    }

    public static class SubmitData {
        private SignRuleVo signRuleVo;

        /**
         * Null when the answer has no such part, so getOperatorId needs a null check on this
         * first.
         */
        private SocketClinetInfo socketClinetInfo;

        private String signOn;

        public SignRuleVo getSignRuleVo() {
            return signRuleVo;
        }

        public SocketClinetInfo getSocketClinetInfo() {
            return socketClinetInfo;
        }

        public String getSignOn() {
            return signOn;
        }
    }

    public static class SignRuleVo {
        /**
         * signStatus and times come as text, while canAuto is a boolean that starts false.
         */
        private String signStatus;

        private boolean canAuto;

        private String times;

        public String getSignStatus() {
            return signStatus;
        }

        public boolean isCanAuto() {
            return canAuto;
        }

        public String getTimes() {
            return times;
        }
    }

    public static class SocketClinetInfo {
        private String operatorId;

        public String getOperatorId() {
            return operatorId;
        }
    }
}
