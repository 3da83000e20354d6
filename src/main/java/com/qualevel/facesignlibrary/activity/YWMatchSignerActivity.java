/*
 * Runs the waiting screen of a face-sign session. It reads the face-view and order numbers from
 * the launching intent and saves them with SPUtils. It then asks the server whether the
 * turn-to-robot option should appear, and polls the queue position every 10 seconds through a
 * timer task. Two channels can move the user on: EventBus sign messages, received only between
 * onStart and onStop, and incoming NIM text messages whose push payload carries room data. Either
 * channel can launch TeamAVChatActivity and finish this screen, while the hang-up and turn-robot
 * buttons first cancel the queue on the server.
 */
package com.qualevel.facesignlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.avchat.activity.TeamAVChatActivity;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.base.EventEnum;
import com.qualevel.facesignlibrary.bean.BaseMessage;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YWMatchSignerActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView queueNumberText;

    private TextView waitText;

    private ImageView hangupView;

    private ImageView turnRobotView;

    private RelativeLayout turnLayout;

    /**
     * Created in initData and cancelled and cleared in onDestroy; its task reaches this activity
     * only through a weak reference.
     */
    private Timer pollTimer;

    /**
     * Read from the "fvNumber" extra; used in the queue-line URL and in the cancel request.
     */
    private String faceviewNumber;

    /**
     * Read from the "orderNumber" extra; used in the machine-status URL and in the cancel request.
     */
    private String orderNumber;

    // Same instance is needed to unregister the observer later
    private Observer<List<IMMessage>> incomingMessageObserver;

    /**
     * Lets the window show over the lock screen, dismiss the keyguard, turn the screen on and keep
     * it on while this activity is in front.
     */
    private void addScreenFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    // Refreshes the queue position; holds the activity weakly so the timer does not leak it
    private static class QueuePollTask extends TimerTask {
        private WeakReference<Activity> activityRef;

        public QueuePollTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The reference returns null once the activity has been collected, and then this tick
            // does nothing; the timer keeps firing until onDestroy cancels it.
            YWMatchSignerActivity activity = (YWMatchSignerActivity) activityRef.get();
            if (activity != null) {
                activity.queryQueueLine();
            }

        }
    }

    /**
     * Asks the server for this face-view number's place in line. A positive lineNumber, say 3,
     * resets the wait text and formats 3 into the queue string. Zero, which getIntValue also
     * returns when the key is absent, hides the queue text instead. Errors are logged and toasted,
     * and the timer keeps polling.
     */
    private void queryQueueLine() {
        String url = "call/process/query/line/" + faceviewNumber;
        HttpService.create().get(url)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        int lineNumber = jsonObject.getIntValue("lineNumber");
                        if (lineNumber > 0) {
                            waitText.setText(getString(R.string.waiting_for_answer));
                            queueNumberText.setText(String.format(getString(R.string.queue_for_number), "" + lineNumber));
                            queueNumberText.setVisibility(View.VISIBLE);
                        } else {
                            queueNumberText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                    }
                });
    }

    /**
     * Decides whether the turn-to-robot layout is visible for this order: status 0 hides it and
     * any other value shows it. hideLoading runs on both success and error.
     */
    private void checkMachineStatus() {
        onLoadingChanged(false);
        String url = "call/process/machine/" + orderNumber;
        HttpService.create().get(url)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        hideLoading();
                        if(jsonObject.getInteger("status") == 0){
                            turnLayout.setVisibility(View.GONE);
                        }else{
                            turnLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_wait_call_activity;
    }

    /**
     * Must run before checkMachineStatus and the first timer tick, because their callbacks write
     * to these views.
     */
    public void initViews() {
        waitText = findViewById(R.id.tv_wait);
        queueNumberText = findViewById(R.id.tv_queue_num);
        hangupView = findViewById(R.id.iv_hangup);
        turnRobotView = findViewById(R.id.iv_turn_robot);
        turnLayout = findViewById(R.id.layout_turn);
        hangupView.setOnClickListener(this);
        turnRobotView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_hangup) {
            cancelQueue(false);
        }
        if (v.getId() == R.id.iv_turn_robot) {
            cancelQueue(true);
        }
    }

    /**
     * Left empty so the back key does nothing. The screen is left through the two buttons, a sign
     * event or an incoming room message.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false reuses the stored observer instance, which is what removes it from the NIM
        // service.
        observeIncomingMessages(false);
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Handles SIGN_MESSAGE events only, and the status value picks the action. 8 switches to the
     * wait-for-sign text and hides the queue number. 10 opens the video room with the signer id as
     * the only account and an empty client name, then finishes. 12 restores the waiting text with
     * a toast, and 13 shows a toast and finishes. Other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseMessage message) {
        if (message.getType() == EventEnum.SIGN_MESSAGE.getCode()) {
            JSONObject jsonObject = JSONObject.parseObject(message.getMessage());
            int status = jsonObject.getInteger("status");
            JSONObject data = jsonObject.getJSONObject("data");
            if (status == 8) {
                waitText.setText(getString(R.string.wait_for_sign));
                queueNumberText.setVisibility(View.GONE);
            } else if (status == 10) {
                String roomName = data.getString("roomName");
                String clientName = data.getString("signerId");
                ArrayList<String> signerAccounts = new ArrayList<>();
                signerAccounts.add(0, clientName);
                TeamAVChatActivity.launch(this, false, roomName, signerAccounts, "");
                finish();
            } else if (status == 12) {
                waitText.setText(getString(R.string.waiting_for_answer));
                T.s("房间创建失败,请等待继续匹配");
            } else if (status == 13) {
                T.s("加入房间失败");
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so sign events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts both numbers to cancel the queue entry. Only on success does it open
     * YWChooseRobotSignActivity, when turnRobot is true, and then finish. On error the user stays
     * here with a toast and polling continues.
     */
    private void cancelQueue(boolean turnRobot) {
        Map<String, String> map = new HashMap<>();
        map.put("faceviewNumber", faceviewNumber);
        map.put("orderNumber", orderNumber);
        HttpService.create().post("call/process/queue/cancel", (Object) map)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String str) {
                        L.d(str);
                        if (turnRobot) {
                            Intent robotIntent = new Intent(YWMatchSignerActivity.this, YWChooseRobotSignActivity.class);
                            startActivity(robotIntent);
                        }
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                    }
                });
    }

    /**
     * Builds the NIM observer once, then registers or unregisters that same instance depending on
     * register.
     */
    public void observeIncomingMessages(boolean register) {
        if (incomingMessageObserver == null) {
            incomingMessageObserver = new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // Only the first message of each batch is examined, and only a text message
                    // with a non-null push payload leads anywhere.
                    IMMessage message = messages.get(0);
                    if (message.getMsgType().getValue() == MsgTypeEnum.text.getValue()) {
                        Map<String, Object> map = message.getPushPayload();
                        if (map != null) {
                            Log.d("通知消息", map.toString());
                            int status = (Integer) map.get("status");
                            long timestamp = (long) map.get("timestamp");
                            // The payload's data map supplies the room name, client name and
                            // signer id. The payload timestamp is checked against server time
                            // before the room is entered.
                            HashMap<String, String> data = (HashMap<String, String>) map.get("data");
                            String roomName = data.get("roomName");
                            String clientName = data.get("clientName");
                            String signerAccount = data.get("signerId");
                            ArrayList<String> signerAccounts = new ArrayList<>();
                            signerAccounts.add(0, signerAccount);
                            enterRoomIfValid(roomName, signerAccounts, clientName, timestamp);
                        }
                    }
                }
            };
        }
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(incomingMessageObserver, register);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        addScreenFlags();
        observeIncomingMessages(true);
        faceviewNumber = getIntent().getStringExtra("fvNumber");
        orderNumber = getIntent().getStringExtra("orderNumber");
        // Persisted via SPUtils under the same keys as the intent extras.
        SPUtils.put(this, "orderNumber", orderNumber);
        SPUtils.put(this, "fvNumber", faceviewNumber);
        initViews();
        checkMachineStatus();
        // Delay 0 and period 10000 ms: the queue line is queried at once and then every 10 seconds
        // on the timer's thread.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new QueuePollTask(this), 0, 10000);
    }

    // Joins the room only while the invitation has not expired by server time
    private void enterRoomIfValid(String roomName, ArrayList<String> signerAccounts, String clientName, long timestamp) {
        // Compares against the server clock, not the device clock. Example: systemTime 1000500,
        // timestamp 1000000 and expireTime 600 give 500 < 600, so the room is joined. With
        // expireTime 400, only a toast is shown. Either way the activity finishes after a
        // successful time request; if that request fails it stays open.
        HttpService.create().get("server/getSystemTime")
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        long systemTime = jsonObject.getLongValue("systemTime");
                        long expireTime = jsonObject.getLongValue("expireTime");
                        if ((systemTime - timestamp) < expireTime) {
                            TeamAVChatActivity.launch(YWMatchSignerActivity.this, true, roomName, signerAccounts, clientName);
                        } else T.s("房间已失效");
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        T.s(e.getMessage());
                    }
                });
    }
}
