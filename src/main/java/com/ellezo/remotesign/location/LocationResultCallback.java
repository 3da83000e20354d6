/*
 * Receives the outcome of one location request: an address with coordinates, or a failure.
 */
package com.ellezo.remotesign.location;

import com.baidu.location.Address;

public interface LocationResultCallback {
    void onLocationSuccess(Address address, double lat, double lon);

    void onLocationFailed();
}
