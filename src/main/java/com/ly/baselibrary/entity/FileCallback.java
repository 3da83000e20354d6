/*
 * Reports a file result: ok with a path, or error with a message.
 */
package com.ly.baselibrary.entity;

public interface FileCallback {
    void ok(String path);

    void error(String msg);
}
