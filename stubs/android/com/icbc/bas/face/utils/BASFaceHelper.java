// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.icbc.bas.face.utils;

import android.app.Activity;
import android.content.Intent;

import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.main.BASFaceConfig;

public class BASFaceHelper {
    private static final BASFaceHelper INSTANCE = new BASFaceHelper();
    private ILiveCheckCallback callback;

    public static BASFaceHelper getInstance() {
        return INSTANCE;
    }

    /** Starts the check screen for a result (extras bas_result_success, bas_result_error_code, result_image_path). */
    public void startLiveCheckService(Activity activity, Class<? extends Activity> checkActivity, BASFaceConfig config,
                                      int requestCode, ILiveCheckCallback callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, checkActivity).putExtra("bas_config", config), requestCode);
    }

    public ILiveCheckCallback getCallback() {
        return callback;
    }
}
