package com.qualevel.facesignlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ly.liyu.AppHost;
import com.qualevel.facesignlibrary.bean.ClientBean;
import com.qualevel.facesignlibrary.bean.ClientTypeBean;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.c.WebSocketManager;
import com.qualevel.facesignlibrary.widget.dialog.LoadingDialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The face-sign library as its host starts it (VideoInputActivity: FaceSignKit.init, then
 * enterOrder with the order's config), against the replacement server, with the people of
 * facesign.json: 张三 (borrower) and 李四 (guarantor). Photos are made here, as a camera or an
 * album would hand them over: an ID card is its register colour with the portrait (the face
 * colour) on the right third.
 */
public abstract class FaceSignHost extends AppHost {
    public static final String ZHANG = "110101199003074518", LI = "110105198507152213";
    public static final int ZHANG_CARD = 0x2E7D32, ZHANG_FACE = 0xC68642, LI_CARD = 0x1565C0, LI_FACE = 0x8D5524, WANG_CARD = 0x6A1B9A;

    protected Activity host;

    @Before
    public void startHost() {
        // App.onCreate is not built yet; the host screen initialises the kit as VideoInputActivity does.
        // The push websocket of the replacement server (the app's wss://push.example).
        System.setProperty("stub.push", server.pushUrl);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceSignKit.init(host);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void closeLoading() {
        LoadingDialog.dismiss();
        WebSocketManager.disconnect();
    }

    /**
     * The device's location service as AMap reports it: a fix in Shanghai for each start (use with
     * instrumentedPackages = "com.amap.api.location").
     */
    @Implements(AMapLocationClient.class)
    public static class Gps {
        private AMapLocationListener listener;

        @Implementation
        protected void __constructor__(android.content.Context context) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener l) {
            listener = l;
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void stopLocation() {
        }

        @Implementation
        protected void startLocation() {
            AMapLocation fix = new AMapLocation("gps");
            fix.setErrorCode(0);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setAddress("上海市黄浦区人民大道200号");
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onLocationChanged(fix));
        }
    }

    /**
     * An order of the host's number VS-n as the earlier jobs leave it on the server: 张三 and 李四
     * verified in one sign record, waiting to queue. Answers {order number, sign record number}.
     */
    protected static String[] signRecordOnServer(String remote) throws Exception {
        String order = "FS" + remote.replaceAll("\\D", ""), fv = order + "-1";
        JSONArray clients = new JSONArray();
        String[][] people = {{"张三", ZHANG, "借款人"}, {"李四", LI, "担保人"}};
        for (int i = 0; i < 2; i++)
            clients.put(new JSONObject().put("clientId", 9000 + i).put("clientName", people[i][0]).put("username", people[i][0])
                    .put("clientCard", people[i][1]).put("clientType", i + 1).put("clientTypeName", people[i][2]).put("relationName", i == 0 ? "本人" : "朋友")
                    .put("idCardFront", "").put("idCardBack", ""));
        server.db.getJSONArray("faceOrders").put(new JSONObject().put("orderNumber", order).put("remoteNumber", remote)
                .put("sdkKey", "FS-KEY-DEMO-0001").put("businessCode", "01").put("guaranteeCode", "GC-01").put("loanBank", "ICBC")
                .put("bankName", "中国工商银行").put("loanNumber", "120000").put("createTime", "2024-05-06 10:00:00").put("approveResult", "")
                .put("orderStatus", "2").put("orderStatusContent", "面签中").put("answers", new JSONArray()).put("deleted", false)
                .put("businessField", new JSONArray().put(new JSONObject().put("code", "carBrand").put("name", "车辆品牌").put("value", "宝马X1")))
                .put("clientList", clients)
                .put("faceviewList", new JSONArray().put(new JSONObject().put("faceviewNumber", fv).put("clientIds", new JSONArray().put(9000).put(9001))
                        .put("faceviewPerson", "张三、李四").put("status", "6").put("statusContent", "待排队").put("faceivewPersonType", 1)
                        .put("isSpecial", 0).put("checks", new JSONObject()))));
        return new String[]{order, fv};
    }

    /** The sign record of the order on the server. */
    protected static JSONObject signRecord(String order) throws Exception {
        JSONArray orders = server.db.getJSONArray("faceOrders");
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("orderNumber").equals(order))
                return orders.getJSONObject(i).getJSONArray("faceviewList").getJSONObject(0);
        throw new AssertionError("no order " + order);
    }

    /** The host's config for its order VS-n: 张三 as 借款人, 李四 as 担保人 (one client per type). */
    public static OrderConfig config(String remoteNumber) {
        OrderConfig config = new OrderConfig();
        config.setLoginKey("FS-KEY-DEMO-0001");
        config.setGuarantee("50000");
        config.setGuaranteeCode("GC-01");
        config.setOrderNumber(remoteNumber);
        config.setLoanBank("中国工商银行");
        config.setBusinessCode("01");
        config.setLoanMoney("120000");
        ArrayList<ClientTypeBean> types = new ArrayList<>();
        types.add(type(1, "借款人", "张三", ZHANG));
        types.add(type(2, "担保人", "李四", LI));
        config.setClientTypeArray(types);
        return config;
    }

    private static ClientTypeBean type(int code, String name, String client, String cardNo) {
        ClientTypeBean type = new ClientTypeBean();
        type.setClientType(code);
        type.setClientTypeStr(name);
        ClientBean bean = new ClientBean();
        bean.setClientName(client);
        bean.setClientCardNo(cardNo);
        bean.setRelationId(code == 1 ? 1 : 4);
        type.setClientInfoArray(new ArrayList<>(Collections.singletonList(bean)));
        return type;
    }

    /** Opens the order screen the way the host does, and returns its controller (to bring it back later). */
    protected ActivityController<? extends Activity> enterOrder(OrderConfig config) {
        FaceSignKit.enterOrder(host, config);
        Intent intent = started(com.qualevel.facesignlibrary.activity.YWEnterOrderActivity.class).intent;
        return Robolectric.buildActivity(intentClass(intent), intent).setup();
    }

    /** Waits until the app starts an activity of the class (for a result or not), and takes that start off the records. */
    public ShadowActivity.IntentForResult started(Class<? extends Activity> cls) {
        return started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    /** Waits until the latest start the app made is one the test expects, and takes it off the records. */
    public ShadowActivity.IntentForResult started(java.util.function.Predicate<Intent> expected) {
        ShadowActivity starts = shadowOf(host); // the records of starts are the app's, whichever screen asks
        waitFor(() -> starts.peekNextStartedActivityForResult() != null && expected.test(starts.peekNextStartedActivityForResult().intent));
        starts.getNextStartedActivity();
        return starts.getNextStartedActivityForResult();
    }

    /** Shows the activity of the intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) {
        return (T) Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    /** Hands the finished child's result to the activity that started it. */
    public static void returnResult(Activity child, Activity parent, ShadowActivity.IntentForResult started) {
        idle(100);
        assertTrue("the screen did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A view of a row of the list, once the list has laid it out. */
    public static <T extends View> T row(RecyclerView list, int position, int id) {
        idle(100);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A photo as a camera or album hands it over: the left two thirds in one colour, the right third in another. */
    public static File photo(String name, int left, int right) throws Exception {
        BufferedImage img = new BufferedImage(300, 190, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 190; y++) img.setRGB(x, y, x < 200 ? left : right);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
