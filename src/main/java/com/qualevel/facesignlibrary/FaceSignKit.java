package com.qualevel.facesignlibrary;

import android.app.Activity;
import android.content.Intent;

import com.qualevel.facesignlibrary.activity.YWEnterOrderActivity;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;

/**
 * Entry of the face-sign library for the host app.
 */
public class FaceSignKit {
    /** Extra of the result that exitOrder hands back: the sign result JSON. */
    public static final String EXTRA_SIGN_RESULT = "signResult";

    private FaceSignKit() {
    }

    /** Prepares the toasts and the session store; call before enterOrder. */
    public static void init(Activity activity) {
        T.init(activity.getApplicationContext());
        SPUtils.init(activity.getApplicationContext());
    }

    /** Opens the order of the config (an empty order number enters a new order). */
    public static void enterOrder(Activity activity, OrderConfig config) {
        Intent intent = new Intent(activity, YWEnterOrderActivity.class);
        intent.putExtra("config", config);
        activity.startActivity(intent);
    }

    /** Leaves the order screen, handing the sign result JSON back as its result. */
    public static void exitOrder(Activity activity, String signResult) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SIGN_RESULT, signResult);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
