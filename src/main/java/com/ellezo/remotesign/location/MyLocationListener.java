package com.ellezo.remotesign.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * Hands a location fix (GPS or network) with its address to the callback, anything else
 * as a failure.
 */
public class MyLocationListener extends BDAbstractLocationListener {
    private LocationResultCallback callback;

    public MyLocationListener(LocationResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (callback == null) {
            return;
        }
        if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
            callback.onLocationSuccess(location.getAddress(), location.getLatitude(), location.getLongitude());
        } else {
            callback.onLocationFailed();
        }
    }
}
