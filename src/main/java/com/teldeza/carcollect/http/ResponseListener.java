package com.teldeza.carcollect.http;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answers of Requestutil, always on the main thread. flag is the path the request was sent with;
 * params and request are the objects that were sent. Success is status 10001000.
 */
public interface ResponseListener {

    void onSuccess(JSONObject response, String flag, Map<String, String> params);

    // Another status; the server's msg is in the response.
    void onFaild(JSONObject response, String flag);

    // No answer, an HTTP error or a body that is not JSON with a status.
    void onError(String error, String flag, Map<String, String> params);

    void onJsonSuccess(JSONObject response, String flag, JSONObject request);

    void onJsonFaild(JSONObject response, String flag);

    void onJsonError(String flag, String error);
}
