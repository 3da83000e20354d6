/*
 * Serializable holder of one field's code, label and entered value, so a list of these can travel
 * in intent extras; toString prints all three.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;

/**
 * One business field of an order: its code, the name shown and the value entered.
 */
public class BusinessField implements Serializable {
    private String code;
    private String name;
    private String value;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A null is printed inside the quotes, e.g. a field without a value prints value='null'.
        return "BusinessField{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
