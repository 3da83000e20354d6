// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.icbc.bas.face.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** Settings of a liveness check, given as JSON (motionCount, cameraFacing: 1 front, 0 back, ...). */
public class BASFaceConfig implements Serializable {
    private final String json;

    public BASFaceConfig(String json) {
        this.json = json;
    }

    public boolean isFrontCamera() {
        try {
            return new JSONObject(json).optInt("cameraFacing", 1) == 1;
        } catch (JSONException e) {
            return true;
        }
    }
}
