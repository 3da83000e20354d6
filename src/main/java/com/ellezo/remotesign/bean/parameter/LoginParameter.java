/*
 * Collects a client's login values through setters and hands them out as a fastjson JSONObject; no
 * getters exist.
 */
package com.ellezo.remotesign.bean.parameter;

import com.alibaba.fastjson.JSONObject;

/**
 * Login of a sign client (accountType 3: the customer of an order, account and password being the
 * id card number).
 */
public class LoginParameter {

    private String name;

    private String account;

    private String regFrom;

    private String assurerno;

    private String password;

    private int accountType;

    public void setName(String name) {
        this.name = name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRegFrom(String regFrom) {
        this.regFrom = regFrom;
    }

    public void setAssurerno(String assurerno) {
        this.assurerno = assurerno;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Builds a new JSONObject on each call, so changing the one returned leaves later calls
     * untouched. accountType is always present, and is 0 when never set. String fields never set
     * are null.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("account", account);
        object.put("regFrom", regFrom);
        object.put("assurerno", assurerno);
        object.put("password", password);
        object.put("accountType", accountType);
        return object;
    }
}
