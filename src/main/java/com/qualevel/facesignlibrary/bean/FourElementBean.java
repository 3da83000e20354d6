/*
 * Holder for a four-element check result: an id card, a username and four int fields for jump,
 * notarize, special skip and status. Getters and setters store and return the values unchanged,
 * with no validation. Each int field is 0 when never set, so a caller cannot tell an unset value
 * from a real 0.
 */
package com.qualevel.facesignlibrary.bean;

/**
 * 四要素信息对象
 */
public class FourElementBean {

    private String idCard;
    private int jump;
    private int notarize;
    private int specialSkip;
    private int status;
    private String username;

    public String getIdCard() {
        return idCard;
    }

    public int getJump() {
        return jump;
    }

    public int getNotarize() {
        return notarize;
    }

    public int getSpecialSkip() {
        return specialSkip;
    }

    public int getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public void setNotarize(int notarize) {
        this.notarize = notarize;
    }

    public void setSpecialSkip(int specialSkip) {
        this.specialSkip = specialSkip;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return "FourElementBean{" +
                "idCard='" + idCard + '\'' +
                ", jump=" + jump +
                ", notarize=" + notarize +
                ", specialSkip=" + specialSkip +
                ", status=" + status +
                ", username='" + username + '\'' +
                '}';
    }
}
