/*
 * Answer carrying an account, a token and an appkey, all as text. The fields have only getters, so
 * the values can be read but not changed here.
 */
package com.ellezo.remotesign.bean.result;

public class NimTokenResult extends BaseResult {

    private NimToken data;

    public NimToken getData() {
        return data;
    }

    public static class NimToken {
        private String account;

        private String token;

        private String appkey;

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public String getAppkey() {
            return appkey;
        }
    }
}
