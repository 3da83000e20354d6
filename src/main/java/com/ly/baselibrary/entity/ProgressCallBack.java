/*
 * Receives a running byte count against the total size while a download is saved.
 */
package com.ly.baselibrary.entity;

public interface ProgressCallBack {
    void onChange(long totalSize, long progress);
}
