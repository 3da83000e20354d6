// Stand-in for the NetEase short-video SDK (recording and playback; a vendor jar, not served on Maven Central): only the members this app calls.
package com.netease.transcoding.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.netease.vcloud.video.render.NeteaseView;

/** Plays the recorded file in the view, with the platform's MediaPlayer. */
public class MediaPlayerAPI {
    private static final MediaPlayerAPI INSTANCE = new MediaPlayerAPI();
    private MediaPlayer player;
    private String[] paths;
    private NeteaseView view;

    public static MediaPlayerAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String[] paths, NeteaseView view) {
        this.paths = paths;
        this.view = view;
    }

    /** False when the file can't be played. */
    public boolean start() {
        try {
            unInit();
            player = new MediaPlayer();
            player.setDataSource(paths[0]);
            if (view != null) player.setDisplay(view.getHolder());
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            unInit();
            return false;
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null) player.start();
    }

    public void stop() {
        if (player != null) player.stop();
    }

    public void unInit() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
