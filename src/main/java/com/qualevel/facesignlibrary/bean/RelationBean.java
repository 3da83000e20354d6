/*
 * Plain holder of a relation's numeric id and display name, filled through setters; id reads 0 and
 * name null until set, and toString prints both.
 */
package com.qualevel.facesignlibrary.bean;

/**
 * A client's relation to the borrower, as the server lists them.
 */
public class RelationBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "RelationBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
