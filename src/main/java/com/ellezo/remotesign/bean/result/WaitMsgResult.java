/*
 * Answer carrying a single message text in its data part.
 */
package com.ellezo.remotesign.bean.result;

public class WaitMsgResult extends BaseResult {

    private WaitMsg data;

    public WaitMsg getData() {
        return data;
    }

    public static class WaitMsg {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
