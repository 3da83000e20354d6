/*
 * Describes one form field: its code, name, type, length, a required flag and its current value.
 * fieldLength is a string and required is an int, so any check on the maximum length or on whether
 * the field is mandatory needs conversion or comparison by the caller. Nothing here enforces
 * either rule.
 */
package com.qualevel.facesignlibrary.bean;

public class FieldBean {

    private String fieldCode;
    private String fieldLength;
    private String fieldName;
    private String fieldType;
    /**
     * This is 0 until set; no other value is given a meaning in this class.
     */
    private int required;
    private String value;

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldLength() {
        return fieldLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public void setFieldLength(String fieldLength) {
        this.fieldLength = fieldLength;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FieldBean{" +
                "fieldCode='" + fieldCode + '\'' +
                ", fieldLength='" + fieldLength + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", required=" + required +
                ", value='" + value + '\'' +
                '}';
    }
}
