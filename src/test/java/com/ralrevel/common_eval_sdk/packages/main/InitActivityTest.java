/*
 * Initialises the SDK with no sign file available and checks that the failure dialog blocks entry.
 * Retrying runs the check again and shows a new dialog, starts no activity and keeps InitActivity
 * open. Cancel finishes it.
 */
package com.ralrevel.common_eval_sdk.packages.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.KDJParams;
import com.ralrevel.common_eval_sdk.KDJSdk;
import com.ralrevel.common_eval_sdk.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The SDK's front door: without a licence (sign) file it does not go on, and retrying checks again. */
public class InitActivityTest extends EvalHost {

    @Test
    public void refusesWithoutLicence() {
        KDJSdk.getInstance().init(new KDJParams.Builder().setSystemId("liyu").setUserName(PHONE).withHttp(false)
                .setIsRelease(false).build(), null);
        // init starts InitActivity itself. Its check fails and shows the error dialog, read here
        // as dialog().
        InitActivity init = (InitActivity) next();
        Dialog d = dialog();
        assertEquals("初始化SDK失败", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("读取签名文件错误，签名文件可能不存在", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());

        d.findViewById(R.id.tv_sure).performClick(); // 重试
        idle(500);
        // A retry must show a different, showing dialog rather than keep d, which proves the check
        // ran and failed again.
        assertTrue(dialog() != d && dialog().isShowing());
        // getNextStartedActivity takes the next queued start. Null means the failed retry launched
        // no screen.
        assertNull("no screen opened behind the check", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!init.isFinishing());

        dialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel is what closes the front door: InitActivity finishes.
        assertTrue(init.isFinishing());
    }
}
