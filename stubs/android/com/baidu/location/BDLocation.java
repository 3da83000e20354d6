// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

/**
 * One location result. Types as in the SDK: 61 GPS fix, 161 network fix, 62 no location could be
 * had (no provider enabled, no permission, or no fix).
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double longitude;
    private final double latitude;
    private final Address address;

    public BDLocation(int locType, double longitude, double latitude, Address address) {
        this.locType = locType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Address getAddress() {
        return address;
    }
}
