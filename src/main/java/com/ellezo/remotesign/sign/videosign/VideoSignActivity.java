/*
 * Keeps the screen on during the call, shows the call account, turns taps on the video area into
 * FocusMessage coordinates and posts QuitMessage on hang-up or back. It listens on EventBus from
 * creation until destruction, and a VideoEndMessage decides whether the success page opens before
 * the screen closes.
 */
package com.ellezo.remotesign.sign.videosign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.message.FocusMessage;
import com.ellezo.remotesign.message.QuitMessage;
import com.ellezo.remotesign.message.VideoEndMessage;
import com.ellezo.remotesign.sign.SignSuccessActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频面签：与银行坐席在会议房间内视频。通话由NimManager维护，结束时收到VideoEndMessage。
 */
public class VideoSignActivity extends Activity {

    /**
     * Passed on to the success page after a successful end.
     */
    private String signOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_sign);
        signOn = getIntent().getStringExtra("autosign_signon");
        ((TextView) findViewById(R.id.tv_videosign_room)).setText(getIntent().getStringExtra("call_account"));
        findViewById(R.id.fl_videosign_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift sends a focus point, so one tap gives one message.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EventBus.getDefault().post(new FocusMessage(event.getX(), event.getY()));
                }
                // Returning true consumes the gesture; without it the view would not receive the
                // ACTION_UP.
                return true;
            }
        });
        findViewById(R.id.btn_videosign_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit is posted before finishing so the call side is told to leave.
                EventBus.getDefault().post(new QuitMessage());
                finish();
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * A successful end opens the success page; an interrupted one is told and closes the call; a
     * switch to self-service sign just closes it (the auto sign page opens on its own).
     */
    @Subscribe
    public void onVideoEnd(VideoEndMessage message) {
        if (message.isSuccess()) {
            startActivity(new Intent(this, SignSuccessActivity.class).putExtra("autosign_signon", signOn));
        } else if (message.isInterrupt()) {
            Toast.makeText(this, "视频面签已中断", Toast.LENGTH_SHORT).show();
        }
        // The screen closes in every case, success, interruption or switch.
        finish();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new QuitMessage());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters in onDestroy to match the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
