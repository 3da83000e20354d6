// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** One captured audio frame. */
public class AVChatAudioFrame {
    public byte[] data;
}
