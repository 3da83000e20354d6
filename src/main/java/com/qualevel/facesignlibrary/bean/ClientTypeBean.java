/*
 * Serializable grouping of clients under one numeric type and its display text. The client list is
 * stored and returned by reference, not copied.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

public class ClientTypeBean implements Serializable {
    private int clientType;
    private String clientTypeStr;
    /**
     * Public mutable flag kept outside the getters and setters. It is false until assigned and is
     * left out of toString.
     */
    public boolean isComplete;
    private List<ClientBean> clientInfoArray;

    public List<ClientBean> getClientInfoArray() {
        return clientInfoArray;
    }

    public int getClientType() {
        return clientType;
    }

    public String getClientTypeStr() {
        return clientTypeStr;
    }

    public void setClientInfoArray(List<ClientBean> clientInfoArray) {
        this.clientInfoArray = clientInfoArray;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setClientTypeStr(String clientTypeStr) {
        this.clientTypeStr = clientTypeStr;
    }

    @Override
    public String toString() {
        return "ClinetTypeBean{" +
                "clientType=" + clientType +
                ", clientTypeStr='" + clientTypeStr + '\'' +
                ", clientInfoArray=" + clientInfoArray +
                '}';
    }
}
