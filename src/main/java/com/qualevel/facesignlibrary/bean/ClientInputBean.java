/*
 * Plain mutable holder for one client's entry: card number, name, a numeric client type with its
 * display name, the front and back ID card images as strings, and a relation id. Each getter and
 * setter stores or returns its value unchanged, with no validation. The int fields are 0 until set
 * and the String fields are null. toString lists all seven fields with the strings quoted, so an
 * unset string prints as 'null'.
 */
package com.qualevel.facesignlibrary.bean;

public class ClientInputBean {
    private String clientCardNo;
    private String clientName;
    private int clientType;
    private String clientTypeName;
    private String idCardBack;
    private String idCardFront;
    private int relationId;

    public String getClientCardNo() {
        return clientCardNo;
    }

    public String getClientName() {
        return clientName;
    }

    public int getClientType() {
        return clientType;
    }

    public String getClientTypeName() {
        return clientTypeName;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setClientCardNo(String clientCardNo) {
        this.clientCardNo = clientCardNo;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setClientTypeName(String clientTypeName) {
        this.clientTypeName = clientTypeName;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    @Override
    public String toString() {
        return "ClientInputBean{" +
                "clientCardNo='" + clientCardNo + '\'' +
                ", clientName='" + clientName + '\'' +
                ", clientType=" + clientType +
                ", clientTypeName='" + clientTypeName + '\'' +
                ", idCardBack='" + idCardBack + '\'' +
                ", idCardFront='" + idCardFront + '\'' +
                ", relationId=" + relationId +
                '}';
    }
}
