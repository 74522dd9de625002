// Stands in for com.lzy.okgo.OkGo (jeasonlzy okhttp-OkGo): makes requests that are sent with
// OkHttp 3 (one shared client, 60 s timeouts as OkGo's defaults).
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static OkHttpClient okHttpClient;

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
