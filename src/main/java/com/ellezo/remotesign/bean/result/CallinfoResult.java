/*
 * Answer to polling a call: a status, a message and, for status 4, the channel to join.
 */
package com.ellezo.remotesign.bean.result;

public class CallinfoResult extends BaseResult {

    private CallinfoData data;

    public CallinfoData getData() {
        return data;
    }

    public static class CallinfoData {
        /**
         * 0 waiting, 1 refused, 2 switch to auto sign, 3 no agent, 4 agent ready in channelName.
         */
        private int signStatus;

        private String msg;

        private String channelName;

        /**
         * signStatus is an int that starts at 0, so an answer without a status reads as waiting.
         */
        public int getSignStatus() {
            return signStatus;
        }

        public String getMsg() {
            return msg;
        }

        public String getChannelName() {
            return channelName;
        }
    }
}
