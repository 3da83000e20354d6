/*
 * Reports that joining a room failed, with a numeric code and a message.
 */
package com.ellezo.remotesign.common.callback;

public interface JoinRoomCallback {
    void onJoinFailure(int code, String msg);
}
