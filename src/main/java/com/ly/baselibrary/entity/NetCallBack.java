/*
 * Receives a parsed server response as a NetBean through result.
 */
package com.ly.baselibrary.entity;

public interface NetCallBack {
    void result(NetBean bean);
}
