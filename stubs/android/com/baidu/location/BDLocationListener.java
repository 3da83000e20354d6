// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
