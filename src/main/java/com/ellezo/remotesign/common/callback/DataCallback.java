package com.ellezo.remotesign.common.callback;

/**
 * Answer of a request: the parsed result, or the message to show.
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
