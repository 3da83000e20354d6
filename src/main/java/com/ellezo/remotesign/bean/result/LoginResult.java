/*
 * Answer to a login, giving the token and the id of the logged-in account, both as text and
 * read-only here.
 */
package com.ellezo.remotesign.bean.result;

public class LoginResult extends BaseResult {

    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public static class LoginData {
        private String token;

        private String id;

        public String getToken() {
            return token;
        }

        public String getId() {
            return id;
        }
    }
}
