/*
 * A callback with no arguments and no result.
 */
package com.ly.baselibrary.entity;

public interface CallBack {
    void run();
}
