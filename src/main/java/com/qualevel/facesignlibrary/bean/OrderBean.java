/*
 * Holds one order record: its token, approval outcome, business and loan identifiers, status code
 * and text, creation time, and three lists of business fields, face-sign entries (FaceOrder) and
 * clients (Client). Each field is set and read through matching accessors with no validation,
 * defaulting, copying or derived state, so a list stays null until a setter supplies one. The two
 * static nested classes describe the list elements, and Client also exposes three public fields
 * next to its accessors. All three classes implement Serializable, and each toString prints every
 * field it holds, the nested lists included.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {

    /**
     * 访问令牌
     */
    private String accessToken;
    /**
     * 一句话
     */
    private String approveComment;
    /**
     * Y 审核通过    N 审核不通过    C 核审通过/面签未通过其他人 处理中    S 审核中
     */
    private String approveResult;
    /**
     * 业务类型
     */
    private String businessCode;
    /**
     * 页面按钮说明
     */
    private String faceviewButton;
    /**
     * 贷款银行
     */
    private String loanBank;
    /**
     * 银行贷款编号
     */
    private String loanNumber;
    /**
     * 委贷编号
     */
    private String orderNumber;
    /**
     * 订单状态编码
     */
    private String orderStatus;
    /**
     * 订单状态内容
     */
    private String orderStatusContent;
    /**
     * 业务字段
     */
    private ArrayList<BusinessField> businessField;
    /**
     * 面签签署字段，其中若无则暂无状态
     */
    private ArrayList<FaceOrder> faceviewList;

    /**
     *  订单创建时间
     */
    private String createTime;

    /**
     * Elements are the nested Client type, whose public isChecked, isSpecial and state fields can
     * be changed in place on the list elements without going through this bean.
     */
    private ArrayList<Client> clientList;

    public String getAccessToken() {
        return accessToken;
    }

    public String getApproveComment() {
        return approveComment;
    }

    /**
     * Returns the raw code as stored; nothing here checks it against the Y/N/C/S values listed on
     * the field, so an unknown or null code comes back unchanged.
     */
    public String getApproveResult() {
        return approveResult;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing elements through the
     * result changes this order.
     */
    public ArrayList<BusinessField> getBusinessField() {
        return businessField;
    }

    public ArrayList<Client> getClientList() {
        return clientList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFaceviewButton() {
        return faceviewButton;
    }

    /**
     * Null whenever setFaceviewList was never called or was given null, so check for null as well
     * as for an empty list before reading elements.
     */
    public ArrayList<FaceOrder> getFaceviewList() {
        return faceviewList;
    }

    public String getLoanBank() {
        return loanBank;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusContent() {
        return orderStatusContent;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApproveComment(String approveComment) {
        this.approveComment = approveComment;
    }

    public void setApproveResult(String approveResult) {
        this.approveResult = approveResult;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    /**
     * Stores the caller's list by reference; later changes the caller makes to that list show up
     * here too.
     */
    public void setBusinessField(ArrayList<BusinessField> businessField) {
        this.businessField = businessField;
    }

    public void setClientList(ArrayList<Client> clientList) {
        this.clientList = clientList;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFaceviewButton(String faceviewButton) {
        this.faceviewButton = faceviewButton;
    }

    public void setFaceviewList(ArrayList<FaceOrder> faceviewList) {
        this.faceviewList = faceviewList;
    }

    public void setLoanBank(String loanBank) {
        this.loanBank = loanBank;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusContent(String orderStatusContent) {
        this.orderStatusContent = orderStatusContent;
    }

    /**
     * Quotes the string fields and renders the three lists through their own toString, so each
     * FaceOrder and Client appears with its fields; a null list prints as null, and the access
     * token is printed in plain text.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "accessToken='" + accessToken + '\'' +
                ", approveComment='" + approveComment + '\'' +
                ", approveResult='" + approveResult + '\'' +
                ", businessCode='" + businessCode + '\'' +
                ", faceviewButton='" + faceviewButton + '\'' +
                ", loanBank='" + loanBank + '\'' +
                ", loanNumber='" + loanNumber + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderStatusContent='" + orderStatusContent + '\'' +
                ", createTime='" + createTime + '\'' +
                ", businessField=" + businessField +
                ", faceviewList=" + faceviewList +
                ", clientList=" + clientList +
                '}';
    }

    /**
     * One face-sign entry of the order, pairing a person and a pre-sign number with a status code
     * and its text; being static, it can be created without an OrderBean instance.
     */
    public static class FaceOrder implements Serializable {
        /**
         * 预签署客户全称
         */
        private String faceviewPerson;
        /**
         * 预签署订单号
         */
        private String faceviewNumber;
        /**
         * 预签署订单状态
         */
        private String status;
        /**
         * 预签署订单状态内容
         */
        private String statusContent;
        /**
         * 0：本人；1：伙伴；2；监护人：；
         */
        private int  faceivewPersonType;
        /**
         *  非空为黄牛
         */
        private Integer  isSpecial;

        /**
         * Returns 0 when never set, because int fields default to 0, and 0 is also the value the
         * field note gives for the person themself, so an unset value and 0 can't be told apart.
         */
        public int getFaceivewPersonType() {
            return faceivewPersonType;
        }

        public String getFaceviewNumber() {
            return faceviewNumber;
        }

        public String getFaceviewPerson() {
            return faceviewPerson;
        }

        /**
         * Boxed Integer, so this returns null when never set, unlike the int type field; the field
         * note gives meaning to null versus non-null, so compare against null instead of unboxing,
         * which throws NullPointerException on null.
         */
        public Integer getIsSpecial() {
            return isSpecial;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusContent() {
            return statusContent;
        }

        public void setFaceivewPersonType(int faceivewPersonType) {
            this.faceivewPersonType = faceivewPersonType;
        }

        public void setFaceviewNumber(String faceviewNumber) {
            this.faceviewNumber = faceviewNumber;
        }

        public void setFaceviewPerson(String faceviewPerson) {
            this.faceviewPerson = faceviewPerson;
        }

        public void setIsSpecial(Integer isSpecial) {
            this.isSpecial = isSpecial;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatusContent(String statusContent) {
            this.statusContent = statusContent;
        }

        /**
         * Prints faceviewNumber before faceviewPerson, the reverse of declaration order; isSpecial
         * prints as null when unset.
         */
        @Override
        public String toString() {
            return "FaceOrder{" +
                    "faceviewNumber='" + faceviewNumber + '\'' +
                    ", faceviewPerson='" + faceviewPerson + '\'' +
                    ", status='" + status + '\'' +
                    ", statusContent='" + statusContent + '\'' +
                    ", faceivewPersonType=" + faceivewPersonType +
                    ", isSpecial=" + isSpecial +
                    '}';
        }
    }

    /**
     * One client tied to the order; alongside its accessor-backed private fields it has three
     * public mutable fields with defaults and no getters or setters.
     */
    public static class Client implements Serializable {
        /**
         * 当前客户身份证号
         */
        private String clientCard;
        /**
         * 当前客户Id
         */
        private int clientId;
        /**
         * 当前客户名
         */
        private String clientName;
        /**
         * 当前客户类型
         */
        private int clientType;
        /**
         * 当前客户类型名
         */
        private String clientTypeName;
        /**
         * 业主用户名
         */
        private String username;
        /**
         * 业主称呼
         */
        private String relationName;
        /**
         * Public with no accessor and no initializer, so it starts false and is read or toggled by
         * assigning the field directly.
         */
        public boolean isChecked;

        /**
         * 是否授权  非空为黄牛
         */
        public boolean isSpecial=false;
        /**
         * 0、发起   1、完成
         */
        public int  state=0;

        public String getClientCard() {
            return clientCard;
        }

        /**
         * Plain int, so 0 when never set.
         */
        public int getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        /**
         * Numeric type code; clientTypeName holds its text form, and the two are stored separately
         * with nothing keeping them in step.
         */
        public int getClientType() {
            return clientType;
        }

        public String getClientTypeName() {
            return clientTypeName;
        }

        public String getRelationName() {
            return relationName;
        }

        public String getUsername() {
            return username;
        }

        public void setClientCard(String clientCard) {
            this.clientCard = clientCard;
        }

        public void setClientId(int clientId) {
            this.clientId = clientId;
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

        public void setRelationName(String relationName) {
            this.relationName = relationName;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Includes the ID card number in plain text, along with the three public fields.
         */
        @Override
        public String toString() {
            return "Client{" +
                    "clientCard='" + clientCard + '\'' +
                    ", clientId=" + clientId +
                    ", clientName='" + clientName + '\'' +
                    ", clientType=" + clientType +
                    ", clientTypeName='" + clientTypeName + '\'' +
                    ", username='" + username + '\'' +
                    ", relationName='" + relationName + '\'' +
                    ", isChecked=" + isChecked +
                    ", isSpecial=" + isSpecial +
                    ", state=" + state +
                    '}';
        }
    }
}
