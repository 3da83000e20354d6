// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk;

/** The login state of this device. */
public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT, FORBIDDEN, VER_ERROR, PWD_ERROR;

    /** States after which the SDK does not log in again by itself (kicked out, forbidden, wrong password or version). */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == FORBIDDEN || this == VER_ERROR || this == PWD_ERROR;
    }
}
