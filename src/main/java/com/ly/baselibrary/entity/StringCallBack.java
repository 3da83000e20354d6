/*
 * Takes one string result, such as response text, a saved file path or an error message.
 */
package com.ly.baselibrary.entity;

public interface StringCallBack {
    void logic(String s);
}
