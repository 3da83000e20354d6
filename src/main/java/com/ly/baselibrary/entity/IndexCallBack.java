/*
 * A callback that receives an int index through logic.
 */
package com.ly.baselibrary.entity;

public interface IndexCallBack {
    void logic(int index);
}
