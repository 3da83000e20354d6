/*
 * Shows or removes one ongoing notification with a fixed id for the video sign. init sets its
 * title and setActive(true) posts it, so init must come first or the generic title is used. A tap
 * opens TeamAVChatActivity as single top in a new task, which brings back an existing screen at
 * the top instead of stacking another. setActive(false) cancels it.
 */
package com.qualevel.facesignlibrary.core.call;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.avchat.activity.TeamAVChatActivity;

/**
 * A video sign going on: while its screen is in the background a notification shows it and
 * brings the screen back.
 */
public class CallSession {
    private static final String CHANNEL = "facesign_call";
    /**
     * Used as both the notification id and the PendingIntent request code, so repeated posts
     * replace the same notification and pending intent.
     */
    private static final int ID = 30201;

    private final Context context;
    private String teamName;

    public CallSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(String teamName) {
        this.teamName = teamName;
    }

    public void setActive(boolean active) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (!active) {
            manager.cancel(ID);
            return;
        }
        // Channels are required from API 26; creating one that already exists only updates it, so
        // this can safely run on every post.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "视频面签", NotificationManager.IMPORTANCE_LOW));
        Intent intent = new Intent(context, TeamAVChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = teamName == null || teamName.isEmpty() ? "视频面签" : teamName;
        manager.notify(ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.sdk_waiting)
                .setContentTitle(title)
                .setContentText("视频面签进行中，点击返回")
                .setContentIntent(pending)
                .setOngoing(true)
                .build());
    }
}
