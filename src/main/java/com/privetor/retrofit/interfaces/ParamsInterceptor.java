package com.privetor.retrofit.interfaces;

import java.util.Map;

/**
 * Sees the params of every request just before it is sent and returns those to send.
 */
public interface ParamsInterceptor {
    Map<String, String> intercept(Map<String, String> params);
}
