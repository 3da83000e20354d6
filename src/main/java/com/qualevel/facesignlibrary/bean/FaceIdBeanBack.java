/*
 * Holder for the back side of an ID card recognition result: time used, request id, validity date,
 * issuing authority and side, all as strings. The snake_case field names are used as they stand,
 * and each getter and setter mirrors its field exactly. Nothing is parsed or validated, so the
 * validity date stays plain text. toString quotes all five fields.
 */
package com.qualevel.facesignlibrary.bean;

public class FaceIdBeanBack {
    private String time_used;
    private String request_id;
    private String valid_date;
    private String issued_by;
    private String side;

    public String getIssued_by() {
        return issued_by;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getSide() {
        return side;
    }

    public String getTime_used() {
        return time_used;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setTime_used(String time_used) {
        this.time_used = time_used;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    @Override
    public String toString() {
        return "FaceIdBeanBack{" +
                "time_used='" + time_used + '\'' +
                ", request_id='" + request_id + '\'' +
                ", valid_date='" + valid_date + '\'' +
                ", issued_by='" + issued_by + '\'' +
                ", side='" + side + '\'' +
                '}';
    }
}
