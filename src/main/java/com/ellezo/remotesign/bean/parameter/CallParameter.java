/*
 * Holds the seven values a call sends and turns them into one JSON text. There are no getters, so
 * toJsonString is the only way the values leave the object.
 */
package com.ellezo.remotesign.bean.parameter;

import com.alibaba.fastjson.JSONObject;

/**
 * What the caller tells the bank agent about the sign when calling.
 */
public class CallParameter {

    private boolean canAuto;

    private String clientIdCard;

    private String clientName;

    private String timeout;

    private String company;

    private String loanAmount;

    private String signOn;

    public void setCanAuto(boolean canAuto) {
        this.canAuto = canAuto;
    }

    public void setClientIdCard(String clientIdCard) {
        this.clientIdCard = clientIdCard;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public void setSignOn(String signOn) {
        this.signOn = signOn;
    }

    /**
     * Each key has its field's name. canAuto is always written, and is false when never set. A
     * String left unset is null, and fastjson's JSONObject leaves null entries out of the text by
     * default, so without setTimeout, for example, the key timeout is absent.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        object.put("canAuto", canAuto);
        object.put("clientIdCard", clientIdCard);
        object.put("clientName", clientName);
        object.put("timeout", timeout);
        object.put("company", company);
        object.put("loanAmount", loanAmount);
        object.put("signOn", signOn);
        return object.toJSONString();
    }
}
