package com.qualevel.facesignlibrary.avchat.callback;

import com.netease.nim.avchatkit.module.SimpleAVChatStateObserver;

/**
 * A call state observer that ignores every event; the call screens override those they need.
 */
public abstract class AVChatStateCallback extends SimpleAVChatStateObserver {
}
