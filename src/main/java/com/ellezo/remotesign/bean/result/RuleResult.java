package com.ellezo.remotesign.bean.result;

public class RuleResult extends BaseResult {

    private Rule data;

    public Rule getData() {
        return data;
    }

    public static class Rule {
        private boolean onlineStatus;

        /**
         * "1" when a living detection of the kind vivoType is needed, "0" when not.
         */
        private String inVivo;

        /**
         * "1" none, "2" ICBC, "3"/"4" MegLive.
         */
        private String vivoType;

        private int robotQuality;

        /**
         * 0 video sign with an agent, otherwise self-service sign.
         */
        private int businessPattern;

        public boolean isOnlineStatus() {
            return onlineStatus;
        }

        public String getInVivo() {
            return inVivo;
        }

        public String getVivoType() {
            return vivoType;
        }

        public int getRobotQuality() {
            return robotQuality;
        }

        public int getBusinessPattern() {
            return businessPattern;
        }
    }
}
