// Stand-in for the Umeng share SDK (a share service that can't be had here): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void release() {
    }
}
