// Stand-in for the Megvii Face++ licence manager (the FaceID liveness SDK is not served on any registry):
// only the members the face-sign library calls.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

/**
 * Fetches the SDK licence from Megvii's licence server. That server can't be had here, so no
 * licence is ever fetched: the registered managers keep what they had cached (nothing).
 */
public class Manager {
    private final Context context;
    private LivenessLicenseManager licenseManager;

    public Manager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLicenseManager(LivenessLicenseManager manager) {
        this.licenseManager = manager;
    }

    /** Asks the licence server for a licence for this device; the server is not reachable. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
