// Stand-in for the Megvii Face++ liveness licence (the FaceID liveness SDK is not served on any registry):
// only the members the face-sign library calls.
package com.megvii.livenessdetection;

import android.content.Context;

/**
 * The liveness licence cached on this device, as the licence server issued it.
 */
public class LivenessLicenseManager {
    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The expiry time (ms) of the cached licence, or 0 when none is cached or it has expired. */
    public long checkCachedLicense() {
        long expiry = context.getSharedPreferences("megvii_liveness_license", Context.MODE_PRIVATE).getLong("expiry", 0);
        return expiry > System.currentTimeMillis() ? expiry : 0;
    }
}
