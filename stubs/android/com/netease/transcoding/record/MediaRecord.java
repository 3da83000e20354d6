// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
// The SDK works only with an app key that NetEase's service accepts. That service can't be had
// here, so no key can be checked: the recorder reports -1 (app key refused) as soon as it is made,
// and records nothing.
package com.netease.transcoding.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    public MediaRecord(final MediaRecordPara para) {
        this.para = para;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (para.handler != null) para.handler.handleMessage(-1, null);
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
        return false;
    }

    public boolean startRecord(String path) {
        return false;
    }

    public void stopRecord() {
    }

    public void stopVideoPreview() {
    }

    public void switchCamera() {
    }

    public void unInit() {
    }
}
