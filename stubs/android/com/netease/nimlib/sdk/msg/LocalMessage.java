// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/** A message made on this device or received from the cloud. */
class LocalMessage implements IMMessage {
    final String uuid = UUID.randomUUID().toString();
    final String sessionId;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum type;
    final String content;
    final String from;
    final Map<String, Object> pushPayload;

    LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, String content, Map<String, Object> pushPayload) {
        this(sessionId, sessionType, type, content, ((AuthService.Local) NIMClient.getService(AuthService.class)).getAccount(), pushPayload);
    }

    LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, String content, String from, Map<String, Object> pushPayload) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.type = type;
        this.content = content;
        this.from = from;
        this.pushPayload = pushPayload;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return from;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return type;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }
}
