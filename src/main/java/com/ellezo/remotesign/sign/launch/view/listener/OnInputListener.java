/*
 * Single callback that signals input has finished.
 */
package com.ellezo.remotesign.sign.launch.view.listener;

/**
 * 输入监听
 */
public interface OnInputListener {
    void onInputEnd();
}
