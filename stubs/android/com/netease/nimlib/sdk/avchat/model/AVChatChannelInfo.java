// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** A room made with createRoom: its name and the creator's extra text. */
public class AVChatChannelInfo {
    private final String channelName;
    private final String extendMessage;

    public AVChatChannelInfo(String channelName, String extendMessage) {
        this.channelName = channelName;
        this.extendMessage = extendMessage;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getExtendMessage() {
        return extendMessage;
    }
}
