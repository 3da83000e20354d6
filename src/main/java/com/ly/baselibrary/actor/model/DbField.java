/*
 * Describes one SQL column and renders it as the column-definition text that DbTable.create joins
 * into a create table statement.
 */
package com.ly.baselibrary.actor.model;

public class DbField {
    private String name;
    private String type;
    private int size;
    private boolean isPK;
    private String foreignKey;
    private boolean notNull;

    public DbField() {
        foreignKey = "";
    }

    public DbField(String name, String type, int size, boolean isPK, boolean notNull) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.isPK = isPK;
        this.notNull = notNull;
        this.foreignKey = "";
    }

    public DbField(String name, String type, int size) {
        this(name, type, size, false, false);
    }

    public DbField(String name, String type, int size, boolean isPK) {
        this(name, type, size, isPK, false);
    }

    public DbField setForeignKey(String foreignTableName, String foreignKey) {
        // Appended after the primary key part. Deleting or changing the referenced row cascades to
        // the rows that use this column.
        this.foreignKey = " REFERENCES " + foreignTableName + " ( " + foreignKey + " ) ON DELETE CASCADE ON UPDATE CASCADE ";
        return this;
    }

    public String getS() {
        // Example: ("id", "varchar", 128, true) gives "id varchar(128) primary key". Size is
        // always written, so ("data", "text", 0) gives "data text(0)".
        return name + " " + type + "(" + size + ")" + (isPK ? " primary key" : "") + foreignKey + (notNull ? " not null" : "");
    }

    @Override
    public String toString() {
        return getS();
    }
}
