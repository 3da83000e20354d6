package com.ellezo.remotesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The checks a sign passes before its form opens. */
public class SplashActivityTest extends RemoteSignHost {

    @Test
    public void refusesAParameterThatMisses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splash(order().setIdCard("").build())).setup().get();
        assertEquals("缺少客户身份证号\n确定\n", lastDialogText());
        clickInDialog("确定");
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void refusesABankThatDoesNotSignRemotely() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splash(order().setBankCode("CCB3301").build())).setup().get();
        waitFor(() -> lastDialogText().contains("该银行暂不支持远程面签"));
        clickInDialog("确定");
        assertTrue(splash.isFinishing());
        assertNull(next());
    }

    @Test
    public void checkedSignOpensItsForm() {
        Robolectric.buildActivity(SplashActivity.class, splash(order().build())).setup();
        LaunchSignActivity form = waitForActivity(LaunchSignActivity.class);
        assertEquals("新车分期面签", ((TextView) form.findViewById(R.id.tv_signlaunch_businessname)).getText().toString());
    }
}
