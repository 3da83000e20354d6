package com.ellezo.remotesign.message;

/**
 * Asks to hang up the video sign.
 */
public class QuitMessage {
}
