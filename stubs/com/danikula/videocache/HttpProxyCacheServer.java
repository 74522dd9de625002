// Stands in for com.danikula.videocache.HttpProxyCacheServer (danikula AndroidVideoCache). This
// stand-in caches nothing: getProxyUrl hands the original URL back unchanged, so players stream
// straight from the source.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
