// Stand-in for LandscapeVideoCapture's recording settings (see ../VideoCaptureActivity.java).
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable {
    public final PredefinedCaptureConfigurations.CaptureResolution resolution;
    public final PredefinedCaptureConfigurations.CaptureQuality quality;
    public final int maxDurationSeconds;
    public final int maxFileSizeMb;
    public final int frameRate;
    public final boolean showTimer;
    public final boolean allowFrontFacingCamera;

    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
                                PredefinedCaptureConfigurations.CaptureQuality quality, int maxDurationSeconds,
                                int maxFileSizeMb, int frameRate, boolean showTimer, boolean allowFrontFacingCamera) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSeconds = maxDurationSeconds;
        this.maxFileSizeMb = maxFileSizeMb;
        this.frameRate = frameRate;
        this.showTimer = showTimer;
        this.allowFrontFacingCamera = allowFrontFacingCamera;
    }
}
