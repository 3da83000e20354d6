/*
 * Plays the library's ring sound in a loop through one shared MediaPlayer, using the application
 * context kept by NIMManager. Every method is synchronized on the single instance, and play stops
 * any previous sound first, so at most one player exists at a time. getPlaying reports which ring
 * type is on, or null when silent or when starting failed.
 */
package com.qualevel.facesignlibrary.avchat.api;

import android.content.Context;
import android.media.MediaPlayer;

import com.qualevel.facesignlibrary.NIMManager;
import com.qualevel.facesignlibrary.R;

/**
 * Sounds of a call: the ring of an incoming one, repeated until stopped.
 */
public class AVChatSoundPlayer {
    public enum RingerTypeEnum {
        RING
    }

    private static final AVChatSoundPlayer INSTANCE = new AVChatSoundPlayer();
    private MediaPlayer player;
    /**
     * Set only after start succeeds, so a failed play leaves it null.
     */
    private RingerTypeEnum playing;

    public static AVChatSoundPlayer instance() {
        return INSTANCE;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        Context context = NIMManager.getContext();
        if (context == null) return;
        try {
            player = MediaPlayer.create(context, R.raw.avchat_ring);
            if (player == null) return;
            player.setLooping(true);
            player.start();
            playing = type;
        } catch (RuntimeException e) {
            // no sound output on this device: the call goes on without the ring
            if (player != null) player.release();
            player = null;
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (RuntimeException ignored) {
            }
            player.release();
            player = null;
        }
        playing = null;
    }

    public synchronized RingerTypeEnum getPlaying() {
        return playing;
    }
}
