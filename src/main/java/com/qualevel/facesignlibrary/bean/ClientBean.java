/*
 * Serializable holder for one client's identity data and both sides of an ID card, kept as image
 * strings and file paths. Four private fields go through getters and setters, while the image,
 * path and type name fields are public and read or written directly. clear sets the text fields to
 * empty strings but leaves relationId and typeName as they were. clone builds a new ClientBean
 * field by field instead of calling super.clone, so it never throws, and the copy shares the same
 * String instances.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;

public class ClientBean implements Serializable {
    private String clientCardNo;
    private String clientName;
    private int relationId;
    private String relationStr;
    // 客户证头像面
    public String imgFront;
    // 客户证国徽面
    public String imgBack;
    public String pathFront;
    public String pathBack;
    public String typeName;

    public void clear() {
        setClientName("");
        setClientCardNo("");
        setRelationStr("");
        imgFront = "";
        imgBack = "";
        pathFront = "";
        pathBack = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ClientBean clientBean = new ClientBean();
        clientBean.setClientName(getClientName());
        clientBean.setClientCardNo(getClientCardNo());
        clientBean.setRelationId(getRelationId());
        clientBean.setRelationStr(getRelationStr());
        clientBean.imgFront = imgFront;
        clientBean.imgBack = imgBack;
        clientBean.pathFront = pathFront;
        clientBean.pathBack = pathBack;
        clientBean.typeName = typeName;
        return clientBean;
    }

    public String getClientCardNo() {
        return clientCardNo;
    }

    public String getClientName() {
        return clientName;
    }

    public int getRelationId() {
        return relationId;
    }

    public String getRelationStr() {
        return relationStr;
    }

    public void setClientCardNo(String clientCardNo) {
        this.clientCardNo = clientCardNo;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public void setRelationStr(String relationStr) {
        this.relationStr = relationStr;
    }

    /**
     * Prints only the four private fields, so images, paths and the type name never appear in this
     * output.
     */
    @Override
    public String toString() {
        return "ClientBean{" +
                "clientName='" + clientName + '\'' +
                ", clientCardNo='" + clientCardNo + '\'' +
                ", relationId=" + relationId +
                ", relationStr='" + relationStr + '\'' +
                '}';
    }
}
