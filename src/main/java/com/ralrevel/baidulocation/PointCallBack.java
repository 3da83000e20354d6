package com.ralrevel.baidulocation;

/**
 * 定位回调
 */
public interface PointCallBack {
    /**
     * 定位结果回调
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    public void onLocation(double longitude, double latitude);
}
