/*
 * Shows the sign-success screen for a sign number read from the launching intent and, when the
 * screen is destroyed, announces that number twice: as a SignSuccessMessage on EventBus and as a
 * local broadcast.
 */
package com.ellezo.remotesign.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.message.SignSuccessMessage;

import org.greenrobot.eventbus.EventBus;

public class SignSuccessActivity extends Activity {

    private String signNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_sign_success);
        Intent intent = getIntent();
        // Null when the intent lacks the extra; it is still posted and broadcast.
        signNo = intent.getStringExtra("autosign_signon");
        findViewById(R.id.btn_sign_success_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the screen closes, including the back button's finish, so the result goes
        // out on each destroy.
        EventBus.getDefault().post(new SignSuccessMessage(true,signNo));

        Intent intent = new Intent("sign_result_filter");
        intent.putExtra("sign_result_no",signNo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
