// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        clean
    }
}
