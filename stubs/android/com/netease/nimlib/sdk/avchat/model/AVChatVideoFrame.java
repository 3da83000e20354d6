// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** One captured video frame. */
public class AVChatVideoFrame {
    public byte[] data;
    public int width;
    public int height;
}
