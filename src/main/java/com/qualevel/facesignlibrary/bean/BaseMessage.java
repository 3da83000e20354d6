package com.qualevel.facesignlibrary.bean;

/**
 * An EventBus event from the push socket: its type (an EventEnum code) and its text.
 */
public class BaseMessage {
    private int type;
    private String message;

    public BaseMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
