/*
 * Checks the face-sign queue and video call against the server and its push websocket. The first
 * test puts an order's sign record on the server behind another customer and queues it from the
 * order screen. It then makes the signers' console answer twice and runs the video call until
 * hang-up, checking the record's status at each step. The second test connects with an unknown uid
 * and reads the EventBus message that the websocket manager posts. agent, nim and post call the
 * server directly over HTTP, and every answer must carry code 200.
 */
package com.qualevel.facesignlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.qualevel.facesignlibrary.FaceSignHost;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.avchat.activity.TeamAVChatActivity;
import com.qualevel.facesignlibrary.base.EventEnum;
import com.qualevel.facesignlibrary.bean.BaseMessage;
import com.qualevel.facesignlibrary.c.WebSocketManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The Gps shadow replaces AMap's location client so that each start reports a fixed fix. Listing
 * the AMap package lets Robolectric apply the shadow to it.
 */
@Config(shadows = FaceSignHost.Gps.class, instrumentedPackages = "com.amap.api.location")
public class QueueSignTest extends FaceSignHost {

    /** Queue from the order screen behind another customer; the signers' console calls; the video sign runs and is completed. */
    @Test
    public void queueThenVideoSign() throws Exception {
        // Returns {order number, sign record number}, and record[0] is used to read the sign
        // record back.
        String[] record = signRecordOnServer("VS-3001");
        // One customer is already queued, so this order's place becomes 2.
        server.db.getJSONArray("faceQueue").put(new JSONObject().put("faceviewNumber", "FS0-1").put("orderNumber", "FS0")
                .put("uid", "someone-else").put("since", System.currentTimeMillis()));
        Activity order = enterOrder(config("VS-3001")).get();
        waitFor(() -> visibleText(order.getWindow().getDecorView()).contains("开始排队"));
        // The start button in the first sign row joins the queue.
        row(order.findViewById(R.id.sdk_sign_list), 0, R.id.sdk_start_sign).performClick();

        YWMatchSignerActivity match = show(started(YWMatchSignerActivity.class).intent);
        TextView place = match.findViewById(R.id.tv_queue_num);
        // the place in the queue and the bank's robot signing come from two answers
        waitFor(() -> place.getVisibility() == View.VISIBLE && match.findViewById(R.id.layout_turn).getVisibility() == View.VISIBLE);
        assertEquals("您当前排在第2位", place.getText().toString());
        // The address of the Gps fix is stored on the sign record.
        assertEquals("上海市黄浦区人民大道200号", signRecord(record[0]).getString("address"));

        // The console takes the customer ahead, then this one: the app is called over the push websocket.
        agent("signer01");
        JSONObject call = agent("signer02");
        TeamAVChatActivity video = show(started(TeamAVChatActivity.class).intent);
        assertTrue(match.isFinishing());
        // Status 7 is the state in which the record reads 面签中.
        waitFor(() -> "7".equals(status(record[0])));
        assertEquals("面签中", signRecord(record[0]).getString("statusContent"));

        // The signer joins the room: the call shows them.
        nim("room/join", new JSONObject().put("roomName", call.getString("roomName")).put("account", "signer02"));
        ViewGroup large = video.findViewById(R.id.large_size_preview);
        // The signer's video appears as the one child of the large preview.
        waitFor(() -> large.getChildCount() == 1);
        assertFalse(((TextView) video.findViewById(R.id.tv_sign_time)).getText().toString().isEmpty());

        video.findViewById(R.id.iv_hangup).performClick();
        // Hanging up moves the record to status 15.
        waitFor(() -> "15".equals(status(record[0])));
        // Index 1 is the second call, the one taken by signer02.
        JSONObject stored = server.db.getJSONArray("faceCalls").getJSONObject(1);
        assertEquals("1", stored.getString("hangupType"));
        assertTrue(video.isFinishing());
        JSONArray pushes = server.db.getJSONArray("facePushes");
        // The latest push to the app must have been acknowledged.
        assertTrue(pushes.getJSONObject(pushes.length() - 1).getBoolean("acked"));
    }

    /** A uid the server never gave out gets status 4 on the websocket: the app posts an invalid-token message and acks nothing. */
    @Test
    public void unknownUidIsToldInvalidToken() throws Exception {
        // Unregistering in finally keeps the subscriber from getting messages in later tests.
        Inbox inbox = new Inbox();
        EventBus.getDefault().register(inbox);
        try {
            WebSocketManager.connect("not-given-out");
            waitFor(() -> !inbox.messages.isEmpty());
            assertEquals(EventEnum.INVALID_TOKEN.getCode(), inbox.messages.get(0).getType());
            assertEquals("token无效，请重新进入", inbox.messages.get(0).getMessage());
        } finally {
            EventBus.getDefault().unregister(inbox);
        }
    }

    /**
     * EventBus adds messages on the posting thread while waitFor reads the list. A copy-on-write
     * list lets both happen without locking.
     */
    public static class Inbox {
        final List<BaseMessage> messages = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BaseMessage message) {
            messages.add(message);
        }
    }

    /**
     * Wraps the checked exception in an AssertionError so that the lookup can be used inside
     * waitFor lambdas.
     */
    private static String status(String order) {
        try {
            return signRecord(order).getString("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The signers' console: take the head of the queue. */
    static JSONObject agent(String signerId) throws Exception {
        return post("/facesign/agent/answer", new JSONObject().put("signerId", signerId));
    }

    /** What a signer's own NIM client does in the cloud. */
    static void nim(String path, JSONObject body) throws Exception {
        post("/nim/" + path, body);
    }

    /**
     * Posts the JSON body to the server and fails the test, showing the raw answer, unless the
     * envelope's code is 200. It returns the envelope's data object, or null when there is none.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().body().string();
        JSONObject envelope = new JSONObject(answer);
        assertEquals(answer, 200, envelope.getInt("code"));
        return envelope.optJSONObject("data");
    }
}
