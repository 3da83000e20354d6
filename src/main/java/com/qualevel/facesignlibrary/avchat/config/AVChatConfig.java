/*
 * Reads the saved call settings once, in the constructor, from a private preferences file;
 * getParameters puts them into a fresh AVChatParameters on each call.
 */
package com.qualevel.facesignlibrary.avchat.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.avchat.model.AVChatParameters;

/**
 * The call settings the user chose on this device (video quality, speaker report), as call
 * parameters.
 */
public class AVChatConfig {
    private static final String FILE = "avchat_config";
    private final int videoQuality;
    private final boolean reportSpeaker;

    public AVChatConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Defaults when nothing is saved are quality 0 and speaker report on; later changes to the
        // file are not seen by an existing object.
        videoQuality = sp.getInt("video_quality", 0);
        reportSpeaker = sp.getBoolean("report_speaker", true);
    }

    public AVChatParameters getParameters() {
        AVChatParameters parameters = new AVChatParameters();
        parameters.setParameter(AVChatParameters.KEY_VIDEO_QUALITY, videoQuality);
        parameters.setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, reportSpeaker);
        return parameters;
    }
}
