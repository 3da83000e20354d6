// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache; not served by
// Maven Central): no local caching proxy, the video is played from its own address.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
