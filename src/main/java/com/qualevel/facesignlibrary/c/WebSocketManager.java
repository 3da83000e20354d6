/*
 * Keeps one process-wide WebSocket client that receives signing pushes and forwards them over
 * EventBus. connect builds the URL and opens or reopens the shared instance, blocking the caller.
 * onOpen then starts a single timer whose task runs every 5 seconds: it sends an empty frame while
 * the socket is open, or reconnects while it is closed if the last close was abnormal. disconnect
 * cancels the timer before a normal close, so no reconnect follows. Incoming JSON is routed by its
 * status field, and forwarded messages are acknowledged.
 */
package com.qualevel.facesignlibrary.c;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualevel.facesignlibrary.base.EventEnum;
import com.qualevel.facesignlibrary.bean.BaseMessage;
import com.qualevel.facesignlibrary.utils.L;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketManager extends WebSocketClient {
    /**
     * Created by the first onOpen and kept across reconnects; only disconnect cancels and clears
     * it.
     */
    private static Timer heartbeatTimer;
    private static WebSocketManager instance;

    // 非正常关闭时由心跳任务自动重连
    private static boolean autoReconnect = true;

    private static class HeartbeatTask extends TimerTask {

        private WeakReference<WebSocketManager> clientRef;

        public HeartbeatTask(WebSocketManager client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void run() {
            WebSocketManager client = clientRef.get();
            if (client != null) {
                if (client.isOpen()) {
                    client.send("");
                    L.d("WebSocket", "发送心跳");
                } else if (client.isClosed()) {
                    if (autoReconnect) {
                        try {
                            L.d("WebSocket", "尝试重连");
                            client.reconnectBlocking();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private WebSocketManager(URI serverUri) {

        this(serverUri, new Draft_6455());
    }

    private WebSocketManager(URI serverURI, Draft protocolDraft) {
        this(serverURI, protocolDraft, null, 0);

    }

    private WebSocketManager(URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
    }

    public static void connect(String uid) {
        String url = System.getProperty("stub.push", System.getProperty("stub.server", "wss://push.example").replaceFirst("^http", "ws")) + "/websocket/" + uid;
        L.d("WebSocket", "开启连接");
        try {
            // The URL, and so the uid, is used only when no instance exists; an open or connecting
            // instance is left alone.
            if (instance == null) {
                instance = new WebSocketManager(new URI(url));
                instance.connectBlocking();
            } else if (instance.isClosed()) {
                instance.reconnectBlocking();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void disconnect() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (instance != null) {
            // Code 1000 makes onClose clear autoReconnect, and the timer is already cancelled, so
            // the client stays down until connect is called again.
            instance.close(CloseFrame.NORMAL);
            instance = null;
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        L.e("WebSocket", "连接关闭, code=" + code + ", reason=" + reason + ", remote=" + remote);
        // 1000 is a normal close. Any other code, such as one from a dropped connection, lets the
        // heartbeat reconnect.
        if (code != 1000) {
            autoReconnect = true;
        } else {
            autoReconnect = false;
        }
    }

    @Override
    public void onError(Exception e) {
        L.e("WebSocket", "连接出现异常，" + e.getMessage());
    }

    @Override
    public void onMessage(String s) {
        JSONObject jsonObject = JSON.parseObject(s);
        L.d("WebSocket", jsonObject.toString());
        if (jsonObject.containsKey("status")) {
            int status = jsonObject.getInteger("status");
            if (status == 4) {
                EventBus.getDefault().post(new BaseMessage(EventEnum.INVALID_TOKEN.getCode(), jsonObject.getString("data")));
            } else if (status != 5) {
                EventBus.getDefault().post(new BaseMessage(EventEnum.SIGN_MESSAGE.getCode(), s));
                sendAck(jsonObject);
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        L.d("WebSocket", "已连接, state=" + instance.getReadyState());
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new HeartbeatTask(instance), 0, 5000L);
        }
    }

    // 回复消息确认
    private void sendAck(JSONObject jsonObject) {
        // Echoes msgId and status back as strings; for example, status 2 is sent as "2".
        JSONObject ack = new JSONObject();
        ack.put("msgId", jsonObject.getString("msgId"));
        ack.put("status", jsonObject.getString("status"));
        send(ack.toString());
    }
}
