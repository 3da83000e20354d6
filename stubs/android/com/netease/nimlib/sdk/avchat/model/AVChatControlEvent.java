// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

/** A control command (a number the two sides agree on) sent in the call with this id. */
public class AVChatControlEvent {
    private final long chatId;
    private final byte controlCommand;
    private final String account;

    public AVChatControlEvent(long chatId, byte controlCommand) {
        this(chatId, controlCommand, null);
    }

    /** The command from this account (a member of a room). */
    public AVChatControlEvent(long chatId, byte controlCommand, String account) {
        this.chatId = chatId;
        this.controlCommand = controlCommand;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public long getChatId() {
        return chatId;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
