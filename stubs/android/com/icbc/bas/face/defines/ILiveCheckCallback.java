// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.icbc.bas.face.defines;

import android.content.Context;

import com.icbc.bas.face.base.Result;

public interface ILiveCheckCallback {
    /** Called with the captured image; true when the app will call success() or fail() itself. */
    boolean onCaptureSuccess(Context context, Result result);
}
