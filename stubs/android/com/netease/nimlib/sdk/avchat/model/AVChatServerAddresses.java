// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** Addresses of a private deployment of the call servers (null fields: the public ones). */
public class AVChatServerAddresses {
    public String roomServer;
    public String statisticsServer;
    public String functionServer;
    public String netDetectServer;
}
