/*
 * Tests the message tab of the main screen for two accounts, each signed in through
 * SignInTest.signIn and switched to the tab by openMessages. For the first account it checks each
 * type's latest message text and the PointModel badge counts. It then opens the income list, which
 * clears that type's count, and taps the first row to check the intent it starts. Next it posts
 * the refresh event so the overview reloads without the income badge, and reads the page the
 * system-notice row opens. For the second account, which lacks the notice menu, it checks that the
 * notice row is hidden and checks the other counts.
 */
package com.ly.liyu.view.item2_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.model.PointModel;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.enter.SignInTest;
import com.ly.liyu.view.item1_home.h4_income.info.IncomeInfoActivity;
import com.ly.liyu.view.item2_message.child.MessageIncomeActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message tab: counts and badges per type, a type's list with its tap, the notice row's menu check. */
public class MessageTest extends AppHost {

    /**
     * Signs in, then taps the message tab; idle(100) lets the tab switch and start loading its
     * overview.
     */
    static MainActivity openMessages(String phone, String pass) throws Exception {
        MainActivity main = SignInTest.signIn(phone, pass);
        main.findViewById(R.id.tabMessage).performClick();
        idle(100);
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void countsBadgesAndTheIncomeListWithItsTap() throws Exception {
        MainActivity main = openMessages("13800000001", "123456");
        // The overview loads asynchronously, so the test waits on the income text before asserting
        // the other rows and counts.
        waitFor(() -> "进件单JJ20240305002已提交".equals(text(main.getWindow().getDecorView(), R.id.textIncome)));
        assertEquals("系统将于周六凌晨维护两小时", text(main.getWindow().getDecorView(), R.id.textSystem));
        assertEquals(2, PointModel.INSTANCE.getPointMsg4Count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pointMsg4View).getVisibility());
        assertEquals(1, PointModel.INSTANCE.getPointMsg2Count());

        main.findViewById(R.id.viewIncome).performClick();
        idle(100);
        MessageIncomeActivity list = waitForActivity(MessageIncomeActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // The income count drops to 0 once the list has loaded, yet the overview badge stays
        // visible until the overview is reloaded later in the test.
        assertEquals(0, PointModel.INSTANCE.getPointMsg4Count());
        // An exact 1080x1920 measure and layout gives the rows real sizes. Without it,
        // getChildAt(0) may be null or have zero height, and the touch at half its height would
        // miss.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View first = rv.getChildAt(0);
        assertEquals("进件单JJ20240305002已提交", text(first, R.id.textMsg));
        long now = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, first.getHeight() / 2f, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, first.getHeight() / 2f, 0));
        // Robolectric records started activities instead of launching them, so the intent is
        // pulled from the shadow application and only its target and extras are checked.
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("io-a1", info.getStringExtra("orderId"));
        assertEquals("JJ20240305002", info.getStringExtra("businessCode"));

        // the list read them: the overview, reloaded on the bus event, shows no income badge
        EventBus.getDefault().post("refresh_message");
        waitFor(() -> main.findViewById(R.id.pointMsg4View).getVisibility() == View.GONE);
        // Only the income messages were read, so the count for type 2 is still 1.
        assertEquals(1, PointModel.INSTANCE.getPointMsg2Count());

        // the system notices open as a page of the user's notices
        main.findViewById(R.id.viewSystemNotice).performClick();
        idle(100);
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        // Fetches the notice page over its URL; the \A delimiter makes Scanner return the whole
        // stream as one token.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("系统将于周六凌晨维护两小时"));
        }
    }

    @Test
    public void noticeRowIsHiddenWithoutTheNoticeMenu() throws Exception {
        MainActivity main = openMessages("13800000002", "654321");
        waitFor(() -> "今天下午上门拜访客户赵敏".equals(text(main.getWindow().getDecorView(), R.id.textVisit)));
        // The second account's messages show a visit text and no income text.
        assertEquals(View.GONE, main.findViewById(R.id.viewSystemNotice).getVisibility());
        assertEquals(0, PointModel.INSTANCE.getPointMsg1Count());
        assertEquals(1, PointModel.INSTANCE.getPointMsg6Count());
        assertTrue(text(main.getWindow().getDecorView(), R.id.textIncome).isEmpty());
    }
}
