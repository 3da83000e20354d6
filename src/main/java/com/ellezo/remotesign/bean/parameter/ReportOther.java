package com.ellezo.remotesign.bean.parameter;

import java.io.Serializable;

/**
 * Further figures of the order sent with the sign.
 */
public class ReportOther implements Serializable {

    private String capital;

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }
}
