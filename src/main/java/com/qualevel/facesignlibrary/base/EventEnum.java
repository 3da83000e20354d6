/*
 * Fixed event codes; the description argument is accepted but not stored, so only the code can be
 * read back.
 */
package com.qualevel.facesignlibrary.base;

public enum EventEnum {
    INVALID_TOKEN(403, "token 失效"),
    SIGN_MESSAGE(100, "面签消息"),
    NOTIFY_SIGN_MESSAGE(101, "推送面签消息");

    private int code;

    EventEnum(int code, String desc) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
