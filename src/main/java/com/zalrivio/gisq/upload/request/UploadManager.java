/*
 * Sends a form upload or a GET through the shared RetrofitClient and reports the outcome to a
 * ResponseCallback. Both methods build the same Rx chain: the UploadService call,
 * SuccessCheckFunction to turn an unsuccessful GisqObjResponse into an error, work on the io
 * scheduler, delivery on the Android main thread, and a ProgressObserver with its dialog off that
 * maps the item to onSuccess and errors to onServerError or onError. uploadFile first points
 * RetrofitClient at the url it is given; fetch keeps whatever address is current.
 */
package com.zalrivio.gisq.upload.request;

import android.content.Context;

import com.zalrivio.gisq.upload.network.client.RetrofitClient;
import com.zalrivio.gisq.upload.network.client.callback.ResponseCallback;
import com.zalrivio.gisq.upload.network.check.SuccessCheckFunction;
import com.zalrivio.gisq.upload.network.observer.ProgressObserver;
import com.zalrivio.gisq.upload.network.client.service.UploadService;
import com.zalrivio.gisq.upload.util.FileType;
import com.zalrivio.gisq.upload.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.zalrivio.gisq.upload.net.retrofit.subject.GisqObjResponse;

public class UploadManager {

    private static class InstanceHolder {
        private static final UploadManager instance = new UploadManager();
    }

    public static UploadManager getInstance() {
        return InstanceHolder.instance;
    }

    private UploadManager() {
    }

    /**
     * context supplies error texts and binds the observer's Handler, so call from a thread with a
     * Looper; the callback fires on the main thread, except for the unsupported-type error, which
     * comes synchronously on the caller's thread.
     */
    public void uploadFile(Context context,
                           String url,
                           String data,
                           File file,
                           String fileKey,
                           String fileName,
                           final ResponseCallback<GisqObjResponse> callback) {

        // data must be non-null; with no charset in the type, OkHttp encodes it as UTF-8 and sends
        // the type as multipart/form-data; charset=utf-8.
        RequestBody formBody = RequestBody.create(MediaType.parse("multipart/form-data"), data);
        String mimeType = "";
        MultipartBody.Builder builder = new MultipartBody.Builder();

        if (file != null) {
            String filePath = file.getPath();
            // Only the path string is used to pick the type, not the file's contents.
            FileType fileType = FileType.fromPath(filePath);
            mimeType = fileType.mimeType;
            // If no MIME type is known for the file's path, the upload is abandoned and the
            // callback gets an error.
            if (StringUtil.isEmpty(mimeType)) {
                callback.onError("不支持的文件类型:" + filePath);
                return;
            }
            // fileKey names the form field and fileName is the filename the server receives; the
            // file is read from disk only when the request is written on the io thread.
            builder.addFormDataPart(fileKey, fileName,
                    RequestBody.create(MediaType.parse(mimeType), file));
        }
        // The form type must be set before build(); part(0) is the file part added above. Without
        // a file there is no part to build, and only the data goes up.
        builder.setType(MultipartBody.FORM);
        MultipartBody requestBody = file == null ? null : builder.build();
        // setBaseUrl changes the shared client for every later request, fetch included; a
        // different url rebuilds Retrofit before create.
        RetrofitClient.getInstance().setBaseUrl(url).create(UploadService.class)
                .upload(formBody, requestBody == null ? null : requestBody.part(0))
                .map(new SuccessCheckFunction<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                .subscribe(new ProgressObserver<>(
                        new ProgressObserver.NextListener<GisqObjResponse>() {
                            @Override
                            public void onNext(GisqObjResponse gisqObjResponse) {
                                // Only responses whose isSuccess() was true get here.
                                callback.onSuccess(gisqObjResponse);
                            }
                        },
                        new ProgressObserver.ErrorCallback() {
                            @Override
                            public void onServerError(String code, String msg) {
                                // Only ApiException reaches this; a failed-response
                                // RuntimeException from SuccessCheckFunction arrives through
                                // onRequestError with the unknown-error text.
                                callback.onServerError(code, msg);
                            }

                            @Override
                            public void onRequestError(String msg) {
                                // msg is ProgressObserver's localized category text plus " e=" and
                                // the exception's toString.
                                callback.onError(msg);
                            }
                        },
                        context, false));
    }

    public void fetch(Context context, String url, final ResponseCallback<GisqObjResponse> callback) {
        // No setBaseUrl here: url is resolved by the Retrofit current at call time, so it depends
        // on the last address uploadFile set, or the default one.
        RetrofitClient.getInstance().create(UploadService.class)
                .get(url)
                .map(new SuccessCheckFunction<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                .subscribe(new ProgressObserver<>(
                        new ProgressObserver.NextListener<GisqObjResponse>() {
                            @Override
                            public void onNext(GisqObjResponse gisqObjResponse) {
                                callback.onSuccess(gisqObjResponse);
                            }
                        },
                        new ProgressObserver.ErrorCallback() {
                            @Override
                            public void onServerError(String code, String msg) {
                                callback.onServerError(code, msg);
                            }

                            @Override
                            public void onRequestError(String msg) {
                                callback.onError(msg);
                            }
                        }, context, false));
    }
}
