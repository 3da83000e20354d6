package com.qualevel.facesignlibrary.http;

/**
 * A failed call: the server's refusal (its code and message) or a network failure (code -1).
 * Codes above 1000 are business errors that callers show in a dialog.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
