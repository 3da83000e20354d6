package com.ralrevel.baidulocation;

import com.baidu.location.Address;

/**
 * 定位回调
 */
public interface LocationCallBack {
    /**
     * 定位结果回调
     *
     * @param address 地址对象
     */
    public void onLocation(Address address, double longitude, double latitude);
}
