/*
 * Sends form or JSON POST requests through one shared OkHttp client and reports the results to a
 * ResponseListener on the main thread. send records each Call in a static map under the caller's
 * tag before it starts the request. OkHttp's background callback posts to the main looper, where
 * the call is taken out of the map, dropped if it was cancelled, and otherwise passed as body or
 * error text to a BodyHandler. The two public senders' handlers parse the body as JSON and choose
 * the listener method by its "status" field. All access to the map is synchronized on it because
 * send, delivery and cancellation can run on different threads.
 */
package com.teldeza.carcollect.http;

import android.os.Handler;
import android.os.Looper;

import com.teldeza.carcollect.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends POST requests with OkHttp and hands the answers to a ResponseListener on the main
 * thread. Each request is kept under its screen's tag, so a screen can cancel what it still
 * waits for; a cancelled request calls nothing back.
 */
public class Requestutil {
    private static final String TAG = "Requestutil";
    /**
     * This is the "status" value that means success; any other number goes to onFaild or
     * onJsonFaild.
     */
    public static final int SUCCESS_STATUS = 10001000;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client lets all requests reuse its connection pool and threads, and it sets a 15
     * s connect timeout and 30 s read and write timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Maps each tag to its calls that are not yet delivered; a tag stays only while its list has
     * calls, because delivery removes empty lists.
     */
    private static final Map<String, List<Call>> calls = new HashMap<>();

    /**
     * onBody gets the text of a 2xx response only; network failures, non-2xx codes and body read
     * failures all come through onError.
     */
    private interface BodyHandler {
        void onBody(String body);

        void onError(String error);
    }

    /**
     * Form POST of params (a null value goes as "") to the full url.
     */
    public static void sendPostRequest(String url, final Map<String, String> params, final String flag,
                                       final ResponseListener listener, String tag) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field, so the key is still in the form.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        send(new Request.Builder().url(url).post(builder.build()).build(), tag, new BodyHandler() {
            @Override
            public void onBody(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    // For example, {"status":10001000} goes to onSuccess, {"status":500} to
                    // onFaild, and a non-JSON body or a missing or non-numeric status throws
                    // JSONException and goes to onError.
                    if (response.getInt("status") == SUCCESS_STATUS) {
                        listener.onSuccess(response, flag, params);
                    } else {
                        listener.onFaild(response, flag);
                    }
                } catch (JSONException e) {
                    listener.onError(e.toString(), flag, params);
                }
            }

            @Override
            public void onError(String error) {
                listener.onError(error, flag, params);
            }
        });
    }

    /**
     * POST of params as a JSON body to the full url.
     */
    public static void sendJsonPostRequest(String url, final JSONObject params, final String flag,
                                           final ResponseListener listener, String tag) {
        // The body is serialized once here, so later changes to params do not change what was
        // sent, although the same object is handed back to onJsonSuccess.
        RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
        send(new Request.Builder().url(url).post(body).build(), tag, new BodyHandler() {
            @Override
            public void onBody(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    if (response.getInt("status") == SUCCESS_STATUS) {
                        listener.onJsonSuccess(response, flag, params);
                    } else {
                        listener.onJsonFaild(response, flag);
                    }
                } catch (JSONException e) {
                    // onJsonError takes the flag first, the opposite order from onError.
                    listener.onJsonError(flag, e.toString());
                }
            }

            @Override
            public void onError(String error) {
                listener.onJsonError(flag, error);
            }
        });
    }

    /**
     * Cancels the requests of the tag that have not answered yet.
     */
    public static void cancleAll(String tag) {
        List<Call> tagCalls;
        // The list is removed under the lock and cancelled outside it. A later delivery then finds
        // no list, sees the call as cancelled, and calls nothing back.
        synchronized (calls) {
            tagCalls = calls.remove(tag);
        }
        if (tagCalls != null) {
            for (Call call : tagCalls) {
                call.cancel();
            }
        }
    }

    /**
     * The tag's screen is gone: its open requests are cancelled and the tag forgotten.
     */
    public static void remove(String tag) {
        // Does the same as cancleAll.
        cancleAll(tag);
    }

    private static void send(Request request, final String tag, final BodyHandler handler) {
        // Posting through a main-looper Handler puts every callback on the UI thread, whichever
        // thread called send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Call call = client.newCall(request);
        // The call is registered before enqueue, so a cancleAll right after send still finds it.
        synchronized (calls) {
            List<Call> tagCalls = calls.get(tag);
            if (tagCalls == null) {
                tagCalls = new ArrayList<>();
                calls.put(tag, tagCalls);
            }
            tagCalls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Timeouts, connection errors and cancelled calls all arrive here as IOExceptions.
                LogUtils.e(TAG, request.url() + " : " + e);
                deliver(e.toString(), false);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory; a read failure is caught
                        // below and sent as an error.
                        deliver(response.body().string(), true);
                    } else {
                        // For a non-2xx response the body is not read; the listener gets text such
                        // as "HTTP 404".
                        deliver("HTTP " + response.code(), false);
                    }
                } catch (IOException e) {
                    deliver(e.toString(), false);
                } finally {
                    // Closing in finally frees the response's connection on every path, including
                    // a failed read.
                    response.close();
                }
            }

            private void deliver(final String text, final boolean isBody) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The call leaves the map before the cancel check, so finished calls never
                        // build up, and an emptied tag is removed altogether.
                        synchronized (calls) {
                            List<Call> tagCalls = calls.get(tag);
                            if (tagCalls != null) {
                                tagCalls.remove(call);
                                if (tagCalls.isEmpty()) {
                                    calls.remove(tag);
                                }
                            }
                        }
                        // A call cancelled before this point reports nothing, not even an error.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (isBody) {
                            handler.onBody(text);
                        } else {
                            handler.onError(text);
                        }
                    }
                });
            }
        });
    }
}
