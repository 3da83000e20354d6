package com.ellezo.remotesign.bean.result;

public class ALiOssResult extends BaseResult {

    /**
     * RSA-encrypted JSON text holding accessKeyID and accessKeySecret.
     */
    private String data;

    public String getData() {
        return data;
    }
}
