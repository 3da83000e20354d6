package com.ellezo.remotesign.bean.result;

import java.io.Serializable;

/**
 * Common part of every answer of the sign server: code "0" means success, otherwise msg tells why.
 */
public class BaseResult implements Serializable {

    private String code;

    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
