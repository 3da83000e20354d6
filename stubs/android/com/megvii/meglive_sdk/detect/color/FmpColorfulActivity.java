// Stand-in for the Megvii MegLive SDK's colour-flash liveness screen (a vendor liveness engine, not
// served): the step index and hint that the SDK fragment HintAnimationEndListener sets; no detection
// runs here, so clearing the face state and starting the next colour step do nothing.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.widget.TextView;

public class FmpColorfulActivity extends Activity {
    int stepIndex;
    TextView hintView;

    void clearFaceState(FmpColorfulActivity activity) {
    }

    void showHint(FmpColorfulActivity activity, String hint) {
        if (activity.hintView == null) activity.setContentView(activity.hintView = new TextView(activity));
        activity.hintView.setText(hint);
    }

    void startNextStep(FmpColorfulActivity activity) {
    }
}
