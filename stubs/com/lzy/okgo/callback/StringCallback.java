// Stands in for com.lzy.okgo.callback.StringCallback (OkGo): receives a call's body as text.
// All methods run on the main thread: onStart, then onSuccess or onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback {

    public void onStart(Request<String, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        if (response.getException() != null) {
            response.getException().printStackTrace();
        }
    }

    public void onFinish() {
    }
}
