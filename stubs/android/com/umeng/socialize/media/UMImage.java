// Stand-in for the Umeng share SDK (a share service that can't be had here): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
