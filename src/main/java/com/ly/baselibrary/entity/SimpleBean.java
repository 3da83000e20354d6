package com.ly.baselibrary.entity;

import java.io.Serializable;

public class SimpleBean implements Serializable {
    private String id;
    private String name;

    /**
     * Name first, as the callers build it (FormBean's dependForm: field, value; the income and finance status lists: nodeName, excluted).
     */
    public SimpleBean(String name, String id) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
