/*
 * Wraps a one-shot address lookup from the location library and passes the address text to a
 * string callback. When no address comes back, the callback gets an empty string.
 */
package com.ly.baselibrary.util;

import android.content.Context;

import com.baidu.location.Address;
import com.ly.baselibrary.entity.StringCallBack;
import com.ralrevel.baidulocation.AddressCallBack;

/**
 * 定位
 */
public class LocationUtil {

    /**
     * 单次定位，回调地址文本；定位失败时为 ""
     */
    public static void location(Context context, final StringCallBack callBack) {
        com.ralrevel.baidulocation.LocationUtil.locationAddress(context, new AddressCallBack() {
            @Override
            public void onLocation(Address address) {
                callBack.logic(address == null || address.address == null ? "" : address.address);
            }
        });
    }
}
