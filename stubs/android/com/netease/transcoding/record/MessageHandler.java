// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
package com.netease.transcoding.record;

/**
 * Events of the recorder: -1 app key refused, 1 recording failed to start, 2 camera failed,
 * 3 microphone failed, 4 preview started, 5 recording started, 6 recording stopped (object: Boolean
 * saved), 7 camera switched, 8 no flash.
 */
public interface MessageHandler {
    void handleMessage(int messageID, Object object);
}
