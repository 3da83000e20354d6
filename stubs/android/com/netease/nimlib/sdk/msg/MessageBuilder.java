// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    /** An image message to the session (the image file is sent with it). */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        return new LocalMessage(sessionId, type, MsgTypeEnum.image, file == null ? null : file.getAbsolutePath(), null);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return new LocalMessage(sessionId, type, MsgTypeEnum.text, text, null);
    }
}
