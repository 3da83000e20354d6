// Stand-in for NewbieGuide (com.app.hubert.library, a beginner-guide overlay; not served by Maven
// Central): shows the guide layout over the activity's content until it is tapped, once per label
// unless alwaysShow.
package com.app.hubert.library;

import android.app.Activity;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
