// Stand-in for the Baidu map SDK (not served on Maven Central): only the members this app calls.
package com.baidu.mapapi.model;

/**
 * A point given by latitude and longitude, in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
