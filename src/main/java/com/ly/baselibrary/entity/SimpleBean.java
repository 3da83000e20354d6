package com.ly.baselibrary.entity;

import java.io.Serializable;

public class SimpleBean implements Serializable {
    private String id;
    private String name;

    public SimpleBean(String id, String name) {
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
