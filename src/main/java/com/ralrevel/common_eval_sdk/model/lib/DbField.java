/*
 * Describes one table column and renders it as a CREATE TABLE column definition through getS or
 * toString, which DbTable.create joins with commas.
 */
package com.ralrevel.common_eval_sdk.model.lib;

public class DbField {
    private String name;
    private String type;
    private int size;
    private boolean isPK;
    private boolean notNull;
    private String foreignKey = "";

    public DbField() {
    }

    public DbField(String name, String type, int size) {
        this(name, type, size, false, false);
    }

    public DbField(String name, String type, int size, boolean isPK) {
        this(name, type, size, isPK, false);
    }

    public DbField(String name, String type, int size, boolean isPK, boolean notNull) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.isPK = isPK;
        this.notNull = notNull;
    }

    public DbField setForeignKey(String tableName, String fieldName) {
        // Adds a cascading reference for both delete and update, and returns this so it can chain
        // off a constructor.
        foreignKey = " REFERENCES " + tableName + " ( " + fieldName + " ) ON DELETE CASCADE ON UPDATE CASCADE ";
        return this;
    }

    public String getS() {
        // For example DbField("id", "INTEGER", 10, true) renders "id INTEGER(10) primary key"; a
        // foreign key clause lands between primary key and not null.
        return name + " " + type + "(" + size + ")" + (isPK ? " primary key" : "") + foreignKey + (notNull ? " not null" : "");
    }

    @Override
    public String toString() {
        return getS();
    }
}
