// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
// The SDK works only with an app key that NetEase's service accepts. That service can't be had
// here, so no key can be checked: the recorder reports -1 (app key refused) as soon as it is made,
// and records nothing. Behind the key check there is no camera either: what the camera "records"
// is the video file named by the system property stub.recording (a test or try provides it).
package com.netease.transcoding.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

public class MediaRecord {

    public static class MediaRecordPara {
        String appKey;
        Context context;
        MessageHandler handler;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(MessageHandler handler) {
            this.handler = handler;
        }
    }

    public static class VideoPara {
        int width;
        int height;
        int fps;
        int bitrate;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }
    }

    private final MediaRecordPara para;
    private final boolean accepted;
    private boolean previewing;
    private String recordPath;

    public MediaRecord(final MediaRecordPara para) {
        this.para = para;
        accepted = keyAccepted(para.appKey);
        if (!accepted) tell(-1, null);
    }

    /** NetEase's service checks the app key; it can't be reached here, so no key passes. */
    private static boolean keyAccepted(String appKey) {
        return false;
    }

    private void tell(final int message, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (para.handler != null) para.handler.handleMessage(message, object);
            }
        });
    }

    public void setExposureCompensation(int value) {
    }

    public void setBeautyLevel(int level) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setFilterType(VideoEffect.FilterType type) {
    }

    public boolean startVideoPreviewEx(NeteaseView view, boolean frontCamera, VideoPara videoPara) {
        previewing = accepted;
        if (previewing) tell(4, null);
        return previewing;
    }

    /** Starts recording into the file (message 5), or reports 1 without a preview. */
    public boolean startRecord(String path) {
        if (!previewing || path == null) {
            tell(1, null);
            return false;
        }
        recordPath = path;
        tell(5, null);
        return true;
    }

    /** Stops recording: the file holds what the camera saw (message 6, Boolean saved). */
    public void stopRecord() {
        if (recordPath == null) return;
        String source = System.getProperty("stub.recording");
        boolean saved = false;
        try {
            if (source != null && new File(source).isFile()) {
                Files.copy(new File(source).toPath(), new File(recordPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                saved = true;
            }
        } catch (Exception ignored) {
        }
        if (!saved) new File(recordPath).delete();
        recordPath = null;
        tell(6, saved);
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    public void switchCamera() {
        if (previewing) tell(7, null);
    }

    public void unInit() {
        previewing = false;
    }
}
