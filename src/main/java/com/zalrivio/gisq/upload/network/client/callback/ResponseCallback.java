package com.zalrivio.gisq.upload.network.client.callback;

/**
 * Result of one request made through UploadManager.
 */
public interface ResponseCallback<T> {
    // 请求成功
    void onSuccess(T t);

    // 服务器返回错误
    void onServerError(String code, String msg);

    // 网络或解析错误
    void onError(String msg);
}
