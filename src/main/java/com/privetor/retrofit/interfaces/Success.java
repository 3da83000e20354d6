/*
 * Callback that receives a successful response body as plain text.
 */
package com.privetor.retrofit.interfaces;

public interface Success {
    void onSuccess(String response);
}
