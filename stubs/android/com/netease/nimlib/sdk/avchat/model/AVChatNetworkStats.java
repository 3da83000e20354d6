// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** Figures of an account's network in a call. */
public class AVChatNetworkStats {
    public int rtt;
    public int lossRate;
}
