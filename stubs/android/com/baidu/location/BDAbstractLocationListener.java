// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

/**
 * Base class of location listeners; registered with LocationClient.registerLocationListener.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
