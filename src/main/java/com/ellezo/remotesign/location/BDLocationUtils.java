/*
 * Builds Baidu location options for a single high-accuracy fix in bd09ll coordinates, with address
 * lookup.
 */
package com.ellezo.remotesign.location;

import com.baidu.location.LocationClientOption;

public class BDLocationUtils {

    /**
     * One high-accuracy fix with its address, in Baidu coordinates.
     */
    public static LocationClientOption getLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the client for one location instead of periodic updates.
        option.setScanSpan(0);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        return option;
    }
}
