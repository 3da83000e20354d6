package com.privetor.retrofit.interfaces;

import java.util.Map;

/**
 * The server a request goes to: its host, put before a relative url, and the params every request
 * to it carries.
 */
public interface HttpTarget {
    String getHost();

    Map<String, String> getParams();
}
