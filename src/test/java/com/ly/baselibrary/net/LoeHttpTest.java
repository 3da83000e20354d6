/*
 * Runs LoeHttp requests against a fresh stub backend for each test and waits for their callbacks
 * by polling while the main looper runs. The tests cover one login accepted and one refused, the
 * order of the global bean dealer against the caller's callback, and the error callback when the
 * server is down. The dealer is static, so it is reset after each test.
 */
package com.ly.baselibrary.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.ly.baselibrary.entity.NetBean;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.BackendServer;

/** The request chain: the {code,msg,data} envelope, the global dealer, and network errors. */
@RunWith(RobolectricTestRunner.class)
public class LoeHttpTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        LoeHttp.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        LoeHttp.setOkBeanDealer(null);
        server.stop();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), running the main looper on each
     * pass so callbacks posted there fire; returns null if nothing arrived.
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void envelopeReadsDataOrMessage() throws Exception {
        AtomicReference<NetBean> ok = new AtomicReference<>(), refused = new AtomicReference<>();
        LoeHttp.link(server.url() + "/system/user/login").param("account", "13800000001").param("password", "123456").okBean(ok::set).post();
        LoeHttp.link(server.url() + "/system/user/login").param("account", "13800000001").param("password", "000000").okBean(refused::set).post();
        assertTrue(await(ok).getSuccess());
        // The accepted login carries a 32-character token in its data; the refused one is
        // unsuccessful and carries the server's message.
        assertEquals(32, ok.get().getString("token").length());
        assertFalse(await(refused).getSuccess());
        assertEquals("账号或密码错误", refused.get().getMsg());
    }

    @Test
    public void dealerSeesEveryBeanBeforeTheCaller() throws Exception {
        List<String> order = new ArrayList<>();
        AtomicReference<NetBean> bean = new AtomicReference<>();
        LoeHttp.setOkBeanDealer(b -> order.add("dealer " + b.getCode()));
        // No login came first, so the server answers 401, and the dealer's entry is recorded
        // before the caller's.
        LoeHttp.link(server.url() + "/system/user/getUserInfo").okBean(b -> { order.add("caller"); bean.set(b); }).post();
        await(bean);
        assertEquals("[dealer 401, caller]", order.toString());
    }

    @Test
    public void unreachableServerGoesToError() throws Exception {
        String url = server.url();
        // Stopping the server before the request makes the connection fail, so only the error
        // callback fires, with a non-empty message.
        server.stop();
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<NetBean> bean = new AtomicReference<>();
        LoeHttp.link(url + "/system/user/login").error(error::set).okBean(bean::set).post();
        assertFalse(await(error).isEmpty());
        assertNull(bean.get());
    }
}
