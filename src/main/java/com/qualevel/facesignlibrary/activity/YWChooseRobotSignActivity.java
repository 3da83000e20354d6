/*
 * Prepares and starts a robot face-sign session for the current order. initData reads fvNumber and
 * orderNumber from SPUtils and then fires two independent requests: machine/create supplies the
 * room name, and machine/question supplies the spoken script, which is collected into
 * questionList. The start button works only once a room name has arrived. It then creates an
 * AVChatManager room under that name and opens YWRobotSignChatActivity with the room name and
 * script, using request code 101. A completed result closes this screen; a cancelled one shows a
 * toast.
 */
package com.qualevel.facesignlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.kit.common.log.DebugLog;
import com.qualevel.facesignlibrary.avchat.activity.YWRobotSignChatActivity;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.RobotSpeechBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 机器面签界面
 */
public class YWChooseRobotSignActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private TextView titleText;
    private Button startButton;
    private TextView cancelText;
    private String roomName;//房间号
    private String fvNumber;
    /**
     * Both values come from SPUtils with empty-string defaults; orderNumber is the value
     * YWBusinessFieldActivity stored after submitting the order.
     */
    private String orderNumber;
    /**
     * Filled by collectQuestions and passed as the "craft" extra. Entries are only ever appended,
     * never removed.
     */
    private ArrayList<String> questionList = new ArrayList<>();//语言话术


    private void createRoom2() {
        // Each of the three callbacks ends the loading state started here.
        onLoadingChanged(false);
        AVChatManager.getInstance().createRoom(roomName, null, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                DebugLog.log("create room " + roomName + " success !");
                hideLoading();
                Intent intent = new Intent(YWChooseRobotSignActivity.this, YWRobotSignChatActivity.class);
                intent.putExtra("roomName", roomName);
                intent.putStringArrayListExtra("craft",questionList);
                // Request code 101 is the code onActivityResult checks for.
                startActivityForResult(intent, 101);
            }

            @Override
            public void onFailed(int i) {
                DebugLog.log("create room " + roomName + " failed !");
                Toast.makeText(YWChooseRobotSignActivity.this, "创建房间失败，请重试", Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            public void onException(Throwable throwable) {
                DebugLog.log("create room " + roomName + " error !");
                Toast.makeText(YWChooseRobotSignActivity.this, "创建房间失败， 请重试", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    private void createMachine() {
        // This request starts no loading state, yet onError calls hideLoading. The loading state
        // active at that point is the one loadQuestions started.
        Map<String,String> param = new HashMap<>();
        param.put("fvNumber", fvNumber);
        param.put("orderNumber", orderNumber);
        HttpService.create().post("machine/create", (Object) param)
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        L.d(jsonObject.toString());
                        // roomName stays null until this reply arrives, and until then the start
                        // button only shows a toast.
                        roomName = jsonObject.getString("roomName");
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    private void loadQuestions() {
        onLoadingChanged(false);
        // For example, fvNumber F9 gives machine/question/F9.
        String url = "machine/question/" + fvNumber;
        HttpService.create().post(url)
                .subscribe(new BaseObserver<RobotSpeechBean>() {
                    @Override
                    public void onSuccess(RobotSpeechBean jsonObject) {
                        L.d(jsonObject.toString());
                        hideLoading();
                        collectQuestions(jsonObject);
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
        return R.layout.activity_choose_robot;
    }

    public void initViews() {
        backIcon = findViewById(R.id.sdk_iv_back);
        titleText = findViewById(R.id.sdk_tv_title);
        startButton = findViewById(R.id.btn_start);
        cancelText = findViewById(R.id.tv_cancel);
        titleText.setText("机器面签");
        backIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply that carries data is handled; any other result leaves this screen
        // as it is.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // A missing "complete" extra counts as completed, so the screen closes.
            boolean finish = data.getBooleanExtra("complete", true);
            if (finish) {
                finish();
            } else {
                Toast.makeText(YWChooseRobotSignActivity.this, "机器面签已取消", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        }
        if (v.getId() == R.id.btn_start) {
            // roomName is set by createMachine's asynchronous reply, so a tap that comes before it
            // is refused.
            if (TextUtils.isEmpty(roomName)) {
                T.s("未获取到房间号");
                return;
            }
            createRoom2();
        }
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        fvNumber = (String) SPUtils.get(this, "fvNumber", "");
        orderNumber = (String) SPUtils.get(this, "orderNumber", "");
        initViews();
        // The two requests run at once and may finish in either order. They share no state except
        // the loading indicator.
        createMachine();
        loadQuestions();
    }

    private void collectQuestions(RobotSpeechBean jsonObject) {
        // The script order depends on the loan type. Type 1 adds copay then loan questions, type 2
        // adds only loan questions, type 3 adds only copay questions, and any other type adds
        // nothing. Within each group the order is need, over, then select. For example, loan type
        // 2 with one need, no over and two select questions yields three entries.
        if (jsonObject.getLoanType() == 1) {
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getNeed()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getOver()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getSelect()) {
                questionList.add(question.getQuestion());
            }

            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getNeed()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getOver()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getSelect()) {
                questionList.add(question.getQuestion());
            }
        }
        if (jsonObject.getLoanType() == 2) {
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getNeed()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getOver()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getLoan().getSelect()) {
                questionList.add(question.getQuestion());
            }
        }
        if (jsonObject.getLoanType() == 3) {
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getNeed()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getOver()) {
                questionList.add(question.getQuestion());
            }
            for (RobotSpeechBean.ClientType.Question question : jsonObject.getCopay().getSelect()) {
                questionList.add(question.getQuestion());
            }
        }
    }
}
