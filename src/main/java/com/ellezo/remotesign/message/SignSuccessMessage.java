package com.ellezo.remotesign.message;

/**
 * Sent when a sign ends; signNo is the sign's number.
 */
public class SignSuccessMessage {
    private boolean isSuccess;
    private String signNo;

    public SignSuccessMessage(boolean isSuccess, String signNo) {
        this.isSuccess = isSuccess;
        this.signNo = signNo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getSignNo() {
        return signNo;
    }
}
