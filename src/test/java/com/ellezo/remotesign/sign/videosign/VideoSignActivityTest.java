/*
 * Follows a launched sign into the video room and out of it by the agent's commands. inTheRoom
 * launches at the bank with a free agent seat and returns the room screen. Each test then sends
 * one command through agentCommand and checks the screen the app moves to and the sign's status on
 * the server.
 */
package com.ellezo.remotesign.sign.videosign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.sign.SignSuccessActivity;
import com.ellezo.remotesign.sign.autosign.AutoSignActivity;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import org.junit.Test;

/** The video sign with the bank's agent in a NIM room, as the agent's commands end it. */
public class VideoSignActivityTest extends RemoteSignHost {

    /** Launches a sign at the bank whose agent seat is free: the agent takes it into a room. */
    private static VideoSignActivity inTheRoom() {
        LaunchSignActivity form = open(splash(order().setUserName("陈小华").setIdCard("330106199504045678")
                .setOrderNo("LY20240004").setBankCode("BOC3301").build()));
        form.findViewById(R.id.btn_launchsign_start).performClick();
        facePhoto(form);
        VideoSignActivity video = screen(VideoSignActivity.class);
        // The room label shows the agent seat that took the sign.
        assertEquals("agent_boc01", ((TextView) video.findViewById(R.id.tv_videosign_room)).getText().toString());
        return video;
    }

    @Test
    public void agentEndsTheSignWithSuccess() throws Exception {
        VideoSignActivity video = inTheRoom();
        String signOn = video.getIntent().getStringExtra("autosign_signon");
        // Status 4 while in the room. Command 102 closes the room, opens the success screen with
        // the same sign number and sets status 5.
        assertEquals(4, signOf(signOn).getInt("status"));
        agentCommand(signOn, 102);
        SignSuccessActivity success = screen(SignSuccessActivity.class);
        assertTrue(video.isFinishing());
        assertTrue(visibleText(success.getWindow().getDecorView()).contains("面签成功"));
        assertEquals(signOn, success.getIntent().getStringExtra("autosign_signon"));
        assertEquals(5, signOf(signOn).getInt("status"));
    }

    @Test
    public void agentSwitchesTheSignToAutoSign() throws Exception {
        VideoSignActivity video = inTheRoom();
        String signOn = video.getIntent().getStringExtra("autosign_signon");
        // Command 100 closes the room, opens the auto-sign screen with the sign number and bank
        // code, and sets status 2.
        agentCommand(signOn, 100);
        AutoSignActivity auto = screen(AutoSignActivity.class);
        assertTrue(video.isFinishing());
        assertEquals(signOn, auto.getIntent().getStringExtra("autosign_signon"));
        assertEquals("BOC3301", auto.getIntent().getStringExtra("autosign_bankcode"));
        assertEquals(2, signOf(signOn).getInt("status"));
    }
}
