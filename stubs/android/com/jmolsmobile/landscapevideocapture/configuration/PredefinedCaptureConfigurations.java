// Stand-in for LandscapeVideoCapture's preset sizes and qualities (see ../VideoCaptureActivity.java).
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {
    public enum CaptureResolution {
        RES_EDJ(1280, 720);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CaptureQuality {
        MEDIUM(2000000);

        public final int bitrate;

        CaptureQuality(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
