/*
 * Builder collects the context, device id, photo directory and executor. Each startGisqUpload
 * checks the photo on the executor, merges orderId and deviceId into the record JSON, then hands
 * the multipart request to UploadManager on the UI thread. UploadManager's three outcomes are
 * reduced to success or failed. Early failures go through fail, so the callback always runs on the
 * main thread.
 */
package com.zalrivio.gisq.upload.util;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrivio.gisq.upload.net.retrofit.subject.GisqObjResponse;
import com.zalrivio.gisq.upload.network.client.RetrofitClient;
import com.zalrivio.gisq.upload.network.client.callback.ResponseCallback;
import com.zalrivio.gisq.upload.request.UploadManager;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Uploads one collection record with its photo to the bureau (城管局) server.
 * The bureau's base URL (ending in "/") is a Java system property, read at each upload:
 * "gisq.upload.url" for most networks, "gisq.upload.url.cmcc" when the SIM is CMCC; both default
 * to http://127.0.0.1:8184/. build() sets the non-CMCC one on RetrofitClient, so UploadManager.fetch
 * never goes to RetrofitClient's own default address.
 * Request: POST <base>upload, multipart parts "data" (the info JSON plus "orderId" and "deviceId")
 * and "file" (the photo); the answer is {"success": true|false, "message": "..."}.
 */
public class GisqUploadWorker {
    /**
     * Both keys are public so callers can set them with System.setProperty before uploading.
     */
    public static final String KEY_URL = "gisq.upload.url";
    public static final String KEY_URL_CMCC = "gisq.upload.url.cmcc";
    private static final String DEFAULT_URL = "http://127.0.0.1:8184/";

    private Context context;
    private String deviceId;
    // 图片目录，相对的图片路径在此目录下查找
    private String path;
    /**
     * Must be set through the Builder; startGisqUpload calls execute on it directly.
     */
    private ExecutorService executorService;

    public interface GisqUploadCallback {
        void success(String message);

        void failed(String err);
    }

    private GisqUploadWorker(Builder builder) {
        this.context = builder.context;
        this.deviceId = builder.deviceId;
        this.path = builder.path;
        this.executorService = builder.executorService;
        // Only the non-CMCC address goes to the shared RetrofitClient, read once at build time;
        // later property changes reach uploads through the URL that upload passes on each call.
        RetrofitClient.getInstance().setBaseUrl(getUrl(false));
    }

    public static String getUrl(boolean isCmcc) {
        // With neither property set, both getUrl(false) and getUrl(true) return DEFAULT_URL.
        return System.getProperty(isCmcc ? KEY_URL_CMCC : KEY_URL, DEFAULT_URL);
    }

    /**
     * The photo is checked on the executor; the request starts and the callback runs on the main
     * thread.
     */
    public void startGisqUpload(final Activity activity,
                                final boolean isCmcc,
                                final String orderId,
                                final String infoJson,
                                final String picPath,
                                final GisqUploadCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmpty(picPath)) {
                    fail(activity, callback, "没有拍照");
                    return;
                }
                File file = new File(picPath);
                // A relative picPath is looked up under the photo directory when one is set: path
                // "/sdcard/pic" and "a.jpg" give "/sdcard/pic/a.jpg". An absolute path is used as
                // it is.
                if (!file.isAbsolute() && !StringUtil.isEmpty(path)) {
                    file = new File(path, picPath);
                }
                // The file check runs here on the executor, keeping disk access off the main
                // thread.
                if (!file.exists()) {
                    fail(activity, callback, "图片不存在:" + picPath);
                    return;
                }
                JSONObject data = JSON.parseObject(infoJson);
                // Any orderId or deviceId key already present in infoJson is overwritten by these
                // values.
                data.put("orderId", orderId);
                data.put("deviceId", deviceId);
                final String dataJson = data.toJSONString();
                // A final copy is needed because file may have been reassigned above, and the
                // anonymous Runnable can only capture final locals.
                final File photo = file;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upload(isCmcc, dataJson, photo, callback);
                    }
                });
            }
        });
    }

    private void upload(boolean isCmcc, String dataJson, File photo, final GisqUploadCallback callback) {
        LogUtil.d("GisqUploadWorker", "upload " + photo.getName() + " " + dataJson);
        // The photo goes in the part named "file" under its own file name; isCmcc picks which
        // property supplies the URL for this call.
        UploadManager.getInstance().uploadFile(context, getUrl(isCmcc), dataJson, photo, "file", photo.getName(),
                new ResponseCallback<GisqObjResponse>() {
                    @Override
                    public void onSuccess(GisqObjResponse response) {
                        String message = response.getMessage();
                        // An empty or missing server message is replaced with a default success
                        // text.
                        callback.success(StringUtil.isEmpty(message) ? "上传成功" : message);
                    }

                    @Override
                    public void onServerError(String code, String msg) {
                        // The server's error code is dropped; only its message reaches the caller.
                        callback.failed(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        callback.failed(msg);
                    }
                });
    }

    private void fail(Activity activity, final GisqUploadCallback callback, final String err) {
        // Posted to the UI thread so that failed is delivered on the same thread as the upload
        // results.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.failed(err);
            }
        });
    }

    /**
     * No setter is checked; a missing executor only shows up at the first upload, and a missing
     * context only once UploadManager uses it.
     */
    public static class Builder {
        private Context context;
        private String deviceId;
        private String path;
        private ExecutorService executorService;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setExecutorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        /**
         * Building also resets the base URL of the shared RetrofitClient singleton, which affects
         * every caller of that client.
         */
        public GisqUploadWorker build() {
            return new GisqUploadWorker(this);
        }
    }
}
