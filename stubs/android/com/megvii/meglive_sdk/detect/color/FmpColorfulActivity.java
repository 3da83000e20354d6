// Stand-in for the Megvii MegLive SDK's colour-flash liveness screen (a vendor liveness engine, not
// served): the step state and the calls that the SDK fragment HintAnimationEndListener makes; no
// detection runs here.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.widget.TextView;

public class FmpColorfulActivity extends Activity {
    int stepIndex;
    boolean faceFound;
    TextView hintView;

    void clearFaceState(FmpColorfulActivity activity) {
        activity.faceFound = false;
    }

    void showHint(FmpColorfulActivity activity, String hint) {
        if (activity.hintView == null) activity.setContentView(activity.hintView = new TextView(activity));
        activity.hintView.setText(hint);
    }

    void startNextStep(FmpColorfulActivity activity) {
        new HintAnimationEndListener(activity).onAnimationEnd(null);
    }
}
