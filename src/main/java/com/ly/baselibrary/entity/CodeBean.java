package com.ly.baselibrary.entity;

import java.io.Serializable;

public class CodeBean implements Serializable {
    private String code = "";
    private String name = "";

    public CodeBean() {
    }

    public CodeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Pickers show an item by its text.
     */
    @Override
    public String toString() {
        return name;
    }
}
