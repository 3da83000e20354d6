// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk;

/**
 * The pending result of a service call; the callback is called on the main thread.
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
