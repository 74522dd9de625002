// Stands in for com.lzy.okgo.request.base.Request (OkGo): collects params and runs the call on
// OkHttp, handing the result to the callback on the main thread. A failed connection, a
// non-2xx answer or an unreadable body reaches onError.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
    protected final LinkedHashMap<String, File> fileParams = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        // The tag is only stored, and nothing in these stubs reads it, whereas OkGo uses it to
        // cancel requests through cancelTag.
        this.tag = tag;
        return (R) this;
    }

    /**
     * A null value is sent as an empty text.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        fileParams.put(key, file);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            params(entry.getKey(), entry.getValue());
        }
        return (R) this;
    }

    /**
     * The text param of that name, or null when none was added.
     */
    public String getUrlParam(String key) {
        return urlParams.get(key);
    }

    protected abstract okhttp3.Request generateRequest();

    @SuppressWarnings("unchecked")
    public void execute(final StringCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Request<String, ? extends Request> self = (Request<String, ? extends Request>) this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(self);
            }
        });
        OkGo.getOkHttpClient().newCall(generateRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(handler, callback, null, new IOException("HTTP " + response.code()));
                    } else {
                        deliver(handler, callback, response.body().string(), null);
                    }
                } catch (IOException e) {
                    deliver(handler, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(Handler handler, final StringCallback callback, final String body, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(new Response<String>(body, null));
                } else {
                    callback.onError(new Response<String>(null, error));
                }
                callback.onFinish();
            }
        });
    }
}
