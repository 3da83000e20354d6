/*
 * Drives robot signing end to end against the in-process server in `server.db`. A signer in the
 * face queue turns to the robot and starts the chat screen from the choose screen. The test then
 * collects each spoken line while the question clips play, and checks the stored machine record
 * and the sign record's status. Screens are opened with the `FaceSignHost` helpers `show` and
 * `started`, and the robot screen's result goes back to the choose screen through `returnResult`.
 */
package com.qualevel.facesignlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.qualevel.facesignlibrary.FaceSignHost;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.avchat.activity.YWRobotSignChatActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The `Gps` shadow from `FaceSignHost` applies to this class, and `com.amap.api.location` is
 * instrumented so that Robolectric shadows can reach classes in that package.
 */
@Config(shadows = FaceSignHost.Gps.class, instrumentedPackages = "com.amap.api.location")
public class RobotSignTest extends FaceSignHost {

    /** From the queue to robot signing: every question is read into the recorded room, then the result is stored. */
    @Test
    public void robotReadsQuestionsAndResultIsStored() throws Exception {
        // Only `record[0]` is read later, as the key that looks up the sign record's status.
        String[] record = signRecordOnServer("VS-4001");
        Activity order = enterOrder(config("VS-4001")).get();
        waitFor(() -> visibleText(order.getWindow().getDecorView()).contains("开始排队"));
        // Row 0 of the sign list is the record made just above; its start button sends the signer
        // to matching.
        row(order.findViewById(R.id.sdk_sign_list), 0, R.id.sdk_start_sign).performClick();
        YWMatchSignerActivity match = show(started(YWMatchSignerActivity.class).intent);
        // The robot option is clicked only once its layout shows, as a signer would see it.
        waitFor(() -> match.findViewById(R.id.layout_turn).getVisibility() == View.VISIBLE);
        match.findViewById(R.id.iv_turn_robot).performClick();

        Activity choose = show(started(YWChooseRobotSignActivity.class).intent);
        // The queue entry is gone as soon as the choose screen is up.
        assertEquals(0, server.db.getJSONArray("faceQueue").length()); // left the queue for the robot
        waitFor(() -> server.db.optJSONArray("faceMachines").length() == 1);
        // Lets pending main-looper work settle after the machine record appears and before start
        // is pressed.
        idle(200);
        choose.findViewById(R.id.btn_start).performClick();
        // The result handle is kept so the robot screen's result can be handed back to `choose` at
        // the end.
        ShadowActivity.IntentForResult toRobot = started(YWRobotSignChatActivity.class);
        YWRobotSignChatActivity robot = show(toRobot.intent);
        TextView next = robot.findViewById(R.id.btn_next), line = robot.findViewById(R.id.tv_speechcraft);
        waitFor(next::isEnabled); // in the room

        List<String> read = new ArrayList<>();
        // The button's label turns to 结束面签 after the last question, which ends the loop. Each pass
        // `i` waits for the clip `ywtts_i.wav`, so five questions read `ywtts_0` to `ywtts_4`.
        for (int i = 0; !"结束面签".contentEquals(next.getText()); i++) {
            File clip = new File(robot.getExternalFilesDir(null), "ywtts_" + i + ".wav");
            waitFor(clip::isFile);
            next.performClick();
            read.add(line.getText().toString());
            // Waits up to 30 simulated seconds for playback to make the button clickable again;
            // the assert then fails the test if it never does.
            for (int t = 0; t < 30 && !next.isClickable(); t++) idle(1000); // the clip plays
            assertTrue(next.isClickable());
        }
        // loan type 1 (borrower and guarantor): the guarantor's questions, then the borrower's
        assertEquals(5, read.size());
        assertEquals("请问您是否自愿为本次贷款提供担保？", read.get(0));
        // The fifth and last line read is a borrower question.
        assertEquals("您是否同意银行查询您的征信记录？", read.get(4));
        // This click is on the 结束面签 button, which closes the session and finishes the robot
        // screen.
        next.performClick();
        waitFor(robot::isFinishing);
        returnResult(robot, choose, toRobot);
        assertTrue(choose.isFinishing());

        // One machine record exists. After the session it is marked done, and its `recording` has
        // one entry per question read.
        JSONObject machine = server.db.getJSONArray("faceMachines").getJSONObject(0);
        assertEquals("done", machine.getString("state"));
        JSONArray recording = machine.getJSONArray("recording");
        assertEquals(5, recording.length());
        assertEquals("机器面签完成", signRecord(record[0]).getString("statusContent"));
    }
}
