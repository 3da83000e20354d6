package com.ellezo.remotesign.sign.autosign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.sign.autosign.screenshot.ScreenShotActivity;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import com.netease.transcoding.record.MediaRecord;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The self-service sign of a bank that signs by itself: its questions read aloud, recorded, uploaded, saved. */
@Config(shadows = AutoSignActivityTest.KeyPassed.class)
public class AutoSignActivityTest extends RemoteSignHost {

    /**
     * The short-video SDK's app key check stays refused (NetEase's service can't be had, no key is
     * made): the test begins behind it, as if the key had passed.
     */
    @Implements(MediaRecord.class)
    public static class KeyPassed {
        @Implementation
        protected static boolean keyAccepted(String appKey) {
            return true;
        }
    }

    @Test
    public void signsThroughItsQuestionsAndSavesTheRecording() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] camera = new byte[700 * 1024];
        new Random(7).nextBytes(camera);
        File seen = new File(app.getCacheDir(), "camera.mp4");
        Files.write(seen.toPath(), camera);
        System.setProperty("stub.recording", seen.getPath());
        String[] told = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent.getStringExtra("sign_result_no");
            }
        }, new IntentFilter("sign_result_filter"));

        LaunchSignActivity form = open(splash(order().setUserName("赵小刚").setIdCard("330106198803034567")
                .setOrderNo("LY20240003").setBankCode("CMB3301").build()));
        form.findViewById(R.id.btn_launchsign_start).performClick();
        AutoSignActivity auto = screen(AutoSignActivity.class);
        String signOn = auto.getIntent().getStringExtra("autosign_signon");
        // the device grants what the screen asks, and its speech engine (Chinese) comes up
        ShadowActivity.PermissionsRequest asked = shadowOf(auto).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        auto.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(1100);

        auto.findViewById(R.id.rl_autosign_begin).performClick();
        long began = System.currentTimeMillis();
        TextView question = auto.findViewById(R.id.tv_autosign_question);
        waitFor(() -> "请问您是否本人自愿申请此笔汽车贷款？".contentEquals(question.getText()));
        View next = auto.findViewById(R.id.tv_autosign_next);
        for (int tap = 0; tap < 5; tap++) {
            Thread.sleep(1100);
            next.performClick();
            idle(100);
        }
        assertEquals("录制完成，可回放确认后提交", question.getText().toString());
        assertEquals(3, shadowOf(tts).getSpokenTextList().size());
        assertEquals("请问您是否同意按合同约定按时足额还款？", shadowOf(tts).getLastSpokenText());

        // one screenshot, 15 s into the sign: it asks the device to capture the screen (refused here)
        Thread.sleep(Math.max(0, began + 15_500 - System.currentTimeMillis()));
        ScreenShotActivity shot = screen(ScreenShotActivity.class);
        assertEquals(signOn, shot.getIntent().getStringExtra("autosign_signon"));
        shadowOf(shot).receiveResult(forResult(shot), Activity.RESULT_CANCELED, null);
        assertTrue(shot.isFinishing());

        Thread.sleep(1100);
        next.performClick();
        waitFor(auto::isFinishing);
        assertEquals("谢谢您的配合，此次面签已结束。", lastToast());
        assertTrue(form.isFinishing());
        assertEquals(signOn, told[0]);
        JSONObject sign = signOf(signOn);
        assertEquals(5, sign.getInt("status"));
        JSONArray answered = sign.getJSONObject("autoSign").getJSONArray("questionList");
        assertEquals(3, answered.length());
        assertEquals(camera.length, sign.getJSONObject("autoSign").getLong("videoSize"));
        JSONObject video = server.table("rsNosUploads").getJSONObject(0);
        assertArrayEquals(camera, Base64.getDecoder().decode(video.getString("bytes")));
    }

    @Test
    public void recordsWhenBegunBeforeTheDelayedRecorderSetup() throws Exception {
        LaunchSignActivity form = open(splash(order().setUserName("赵小刚").setIdCard("330106198803034567")
                .setOrderNo("LY20240003").setBankCode("CMB3301").build()));
        form.findViewById(R.id.btn_launchsign_start).performClick();
        AutoSignActivity auto = screen(AutoSignActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(auto).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        auto.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        // begun at once: the questions arrive while the clock stands, before the 1 s recorder setup
        auto.findViewById(R.id.rl_autosign_begin).performClick();
        TextView question = auto.findViewById(R.id.tv_autosign_question);
        for (int i = 0; i < 500 && !"请问您是否本人自愿申请此笔汽车贷款？".contentEquals(question.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("请问您是否本人自愿申请此笔汽车贷款？", question.getText().toString());
        idle(1100);
        assertTrue("recording never started", ShadowToast.showedToast("录制已开启"));
    }
}
