/*
 * Fetches a single device position with its address and reports it to a callback at most once per
 * request. location() starts the client, and a 5-second DelayTask races the listener's first
 * result. A per-call flag lets whichever arrives first report and stop the client. Failures report
 * a null address with zero coordinates. locationAddress and locationPoint pass the same result on
 * to narrower callbacks.
 */
package com.ralrevel.baidulocation;

import android.content.Context;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralrevel.common_eval_sdk.R;

public class LocationUtil {
    /**
     * 定位方法
     *
     * @param callback 回调接口
     */
    public static void location(final Context activity, final LocationCallBack callback) {
        // 是否停止: per call, so an earlier call still running does not take this one's result
        final boolean[] isStop = {false};
        final LocationClient client = new LocationClient(activity);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        // Results repeat every 5000 ms while the client runs, but only the first one is used
        // because the flag is then set.
        option.setScanSpan(5000);
        option.setTimeOut(3000);
        option.setIsNeedAddress(true);
        option.setProdName(activity.getString(R.string.app_name));
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation address) {
                if (!isStop[0]) {
                    isStop[0] = true;
                    try {
                        if (address != null) {
                            // These listed location-type codes, and any code from 162 to 167,
                            // count as failures and report a null address with 0, 0.
                            if (62 == address.getLocType() || 63 == address.getLocType() || 67 == address.getLocType()
                                    || 161 < address.getLocType() && address.getLocType() < 168) {
                                callback.onLocation(null, 0, 0);
                            } else {
                                callback.onLocation(address.getAddress(), address.getLongitude(), address.getLatitude());
                            }
                        } else {
                            callback.onLocation(null, 0, 0);
                        }
                    } catch (Exception e) {
                        // Any exception in this block, including one thrown by the callback, is
                        // reported as a failure.
                        callback.onLocation(null, 0, 0);
                    }
                    // The client is stopped here, after the first result.
                    client.stop();
                }
            }
        });
        client.start();
        // This fallback is never cancelled, so it always fires after 5000 ms. If a result has
        // already set the flag, it does nothing; otherwise it reports failure and stops the
        // client.
        new DelayTask(5000) {
            @Override
            protected void run() {
                if (!isStop[0]) {
                    isStop[0] = true;
                    callback.onLocation(null, 0, 0);
                    client.stop();
                }
            }
        }.start();
    }

    /**
     * 定位方法
     *
     * @param callback 接口回调
     */
    public static void locationAddress(final Context activity, final AddressCallBack callback) {
        location(activity, new LocationCallBack() {
            @Override
            public void onLocation(Address address, double longitude, double latitude) {
                callback.onLocation(address);
            }
        });
    }

    /**
     * 定位坐标方法
     *
     * @param callback 接口回调
     */
    public static void locationPoint(final Context activity, final PointCallBack callback) {
        location(activity, new LocationCallBack() {
            @Override
            public void onLocation(Address address, double longitude, double latitude) {
                callback.onLocation(longitude, latitude);
            }
        });
    }

    public static void getAroundList(Context context) {

    }

}
