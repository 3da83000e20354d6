/*
 * Holds one process-wide flag in a singleton: setActive writes it and isTeamAVChatting reads it
 * back, false until first set.
 */
package com.qualevel.facesignlibrary.avchat.api;

/**
 * Whether a multi-person video sign is going on.
 */
public class TeamAVChatProfile {
    private static final TeamAVChatProfile INSTANCE = new TeamAVChatProfile();
    private boolean active;

    public static TeamAVChatProfile instance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isTeamAVChatting() {
        return active;
    }
}
