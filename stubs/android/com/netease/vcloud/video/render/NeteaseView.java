// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface that shows the camera preview or the played video. */
public class NeteaseView extends SurfaceView {
    public NeteaseView(Context context) {
        super(context);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
