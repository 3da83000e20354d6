// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

/** Settings of a call, each under a typed key. */
public class AVChatParameters {
    public static class Key<T> {
        private final String name;
        private final Class<T> type;

        public Key(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public Class<T> getType() {
            return type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<>("session_multi_mode_user_role", Integer.class);
    public static final Key<Boolean> KEY_AUDIO_REPORT_SPEAKER = new Key<>("audio_report_speaker", Boolean.class);
    public static final Key<Boolean> KEY_SERVER_AUDIO_RECORD = new Key<>("server_audio_record", Boolean.class);
    public static final Key<Boolean> KEY_SERVER_VIDEO_RECORD = new Key<>("server_video_record", Boolean.class);
    public static final Key<Boolean> KEY_SERVER_RECORD_SPEAKER = new Key<>("server_record_speaker", Boolean.class);
    public static final Key<Boolean> KEY_VIDEO_ROTATE_IN_RENDING = new Key<>("video_rotate_in_rending", Boolean.class);
    public static final Key<Boolean> KEY_VIDEO_LOCAL_PREVIEW_MIRROR = new Key<>("video_local_preview_mirror", Boolean.class);
    public static final Key<Integer> KEY_VIDEO_FIXED_CROP_RATIO = new Key<>("video_fixed_crop_ratio", Integer.class);
    public static final Key<Integer> KEY_VIDEO_QUALITY = new Key<>("video_quality", Integer.class);

    private final Map<String, Object> values = new HashMap<>();

    public <T> void setParameter(Key<T> key, T value) {
        values.put(key.getName(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(Key<T> key) {
        return (T) values.get(key.getName());
    }

    /** Copies every setting of the other set into this one. */
    public void setParameters(AVChatParameters other) {
        if (other != null) values.putAll(other.values);
    }
}
