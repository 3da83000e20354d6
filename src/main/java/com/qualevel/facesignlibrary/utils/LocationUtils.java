/*
 * Wraps an AMap location client in a process-wide singleton that reports a position to a
 * caller-supplied callback. getInstance builds the client once, in battery-saving continuous mode
 * with address lookup. setLocationCallback must be called before starLocation, because both the
 * listener and the provider check invoke the callback directly. starLocation first checks that GPS
 * or network positioning is enabled and then restarts the client; the listener stops the client
 * after the first successful fix and reports (-1, -1, "") on failure. showFailedDialog is a
 * standalone static helper.
 */
package com.qualevel.facesignlibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtils {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed
     * instance.
     */
    private static volatile LocationUtils locationUtils=null;
    private Context mContext;
    //声明mlocationClient对象
    private AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private LocationCallback callback;

    private LocationUtils() {}

    private LocationUtils(Context context) {
        initLocation(context);
    }

    /**
     * The first, unlocked check skips locking once the instance exists; the second check inside
     * the lock stops two threads from both constructing it. Only the context from the first call
     * is kept, and later contexts are ignored.
     */
    public static LocationUtils getInstance(Context context){
        if(locationUtils==null){
            synchronized (LocationUtils.class){
                if(locationUtils==null){
                    locationUtils=new LocationUtils(context);
                }
            }
        }
        return locationUtils;
    }

    /**
     * lg is longitude and la is latitude, in the order the listener passes them; (-1, -1, "")
     * signals failure.
     */
    public interface LocationCallback{
         void callback(double lg,double la,String address);
    }

    private void initLocation(Context context) {
        this.mContext=context;
        //初始化client
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //关闭单次定位
        mLocationOption.setOnceLocation(false);
        // Continuous mode with once-latest off, so the client keeps producing fixes until the
        // listener calls stopLocation.
        mLocationOption.setOnceLocationLatest(false);

        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // A 30000 ms timeout for the client's network requests, such as the address lookup.
        mLocationOption.setHttpTimeOut(30000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    //声明定位回调监听器
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // An error code of 0 means a good fix; a null location or any nonzero code takes the
            // failure branch.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                Log.d("Amap",amapLocation.getAddress());
                double longitude = amapLocation.getLongitude();
                double latitude = amapLocation.getLatitude();
                String address = amapLocation.getAddress();
                callback.callback(longitude,latitude,address);
                // Stopping after the first good fix turns continuous mode into a one-shot request
                // for each starLocation call.
                mLocationClient.stopLocation();
            } else {
                // A failure does not stop the client, so it keeps trying and may call the callback
                // again later with a good fix.
                callback.callback(-1,-1,"");
            }
        }
    };
    public static void showFailedDialog(final Context context){
        new AlertDialog.Builder(context).setTitle("定位失败").setMessage("请检查手机网络状态或是否开启定位！稍后再重新发起")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    //启动定位
    public void starLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
       // 判断GPS或网络定位是否开启
        boolean isOPen = false;
        boolean network = false;
        if(locationManager!=null){
            isOPen= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        // If neither GPS nor network positioning is on, or there is no LocationManager, failure is
        // reported at once and the client is not started.
        if (!isOPen && !network) {
            callback.callback(-1,-1,"");
            return ;
        }
        //先停止定位
        mLocationClient.stopLocation();
        // 启动定位
        mLocationClient.startLocation();
        Log.d("Amap","开始定位");
    }
    /**
     * Returns the singleton so calls can be chained, e.g.
     * getInstance(ctx).setLocationCallback(cb).starLocation().
     */
    public LocationUtils setLocationCallback(LocationCallback callback) {
        this.callback = callback;
        return locationUtils;
    }
}
