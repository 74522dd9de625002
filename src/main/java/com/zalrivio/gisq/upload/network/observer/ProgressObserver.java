/*
 * Rx observer that shows a loading dialog while a request runs, passes each item to a NextListener
 * and turns errors into messages for an ErrorCallback. Dialog work goes through DialogHandler:
 * showLoading posts code 1 on subscribe, hideLoading posts code 2 on completion or error, and the
 * handler acts on them on its own thread.
 */
package com.zalrivio.gisq.upload.network.observer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONException;
import com.zalrivio.gisq.upload.R;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

// 进度观察者
public class ProgressObserver<T> extends BaseObserver<T> {

    private Context context;

    private NextListener nextListener;
    private ErrorListener errorListener;
    private ErrorCallback errorCallback;

    // 是否显示加载弹框
    private boolean loadingEnabled = true;



    public interface ErrorListener<T> {
        void onError(Throwable e);
    }

    public ProgressObserver(NextListener nextListener, ErrorCallback errorCallback, Context context, boolean showLoading) {
        this.nextListener = nextListener;
        this.errorCallback = errorCallback;
        this.context = context;
        // Handler() without a Looper argument binds to the calling thread's Looper, so the
        // observer must be constructed on a thread that has one, such as the main thread.
        this.dialogHandler = new DialogHandler(context);
        this.loadingEnabled = showLoading;
    }


    private void hideLoading() {
        if (dialogHandler != null) {
            // Code 2 makes the handler dismiss the dialog; clearing the field afterwards turns
            // every later show or hide into a no-op.
            dialogHandler.obtainMessage(2).sendToTarget();
            dialogHandler = null;
        }
    }

    private void showLoading() {
        if (dialogHandler != null && loadingEnabled) {
            dialogHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        showLoading();
    }

    @Override
    public void onNext(T objResponse) {
        nextListener.onNext(objResponse);
    }

    // 成功结束之后会调用此方法，作用：隐藏加载弹框
    @Override
    public void onComplete() {
        hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        // Hiding comes first, so the dialog goes away even if a callback below throws.
        hideLoading();
        if (errorListener != null) {
            errorListener.onError(e);
        }
        if (errorCallback != null) {
            // An ApiException is reported with the fixed code "-1" and its response's message; any
            // other error, including the RuntimeException from SuccessCheckFunction, becomes a
            // request error with text from getErrorMessage.
            if (e instanceof ApiException) {
                errorCallback.onServerError("-1", ((ApiException) e).getResponse().getMessage());
            } else {
                String errorMessage = getErrorMessage(e);
                errorCallback.onRequestError(errorMessage);
            }
        }
    }

    public interface NextListener<T> {
        void onNext(T t);
    }

    /**
     * Picks one localized text by type; UnknownHostException, SocketTimeoutException,
     * ConnectException and SSLHandshakeException are all IOExceptions, so the IOException branch
     * must stay after them or it would take them all.
     */
    private String getErrorMessage(Throwable e){
        String message = "";
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            message = this.context.getString(R.string.toast_net_server) + code;
        } else if (e instanceof UnknownHostException) {
            message = this.context.getString(R.string.toast_net_error_unknown_host);
        } else if (e instanceof SocketTimeoutException) {
            message = this.context.getString(R.string.toast_net_error_timeout);
        } else if (e instanceof JSONException) {
            message = this.context.getString(R.string.toast_net_error_json);
        } else if (e instanceof ConnectException) {
            message = this.context.getString(R.string.toast_net_error_connect);
        } else if (e instanceof SSLHandshakeException) {
            //证书验证失败
            message = this.context.getString(R.string.toast_net_error_ssl);
        } else if (e instanceof IOException) {
            message = this.context.getString(R.string.toast_net_error_io);
        } else {
            message = this.context.getString(R.string.toast_net_error_unknown);
        }
        // A null e falls through to the unknown text and gets no suffix; otherwise toString is
        // added, e.g. " e=java.net.SocketTimeoutException: timeout".
        if (e != null) {
            message = message + " e=" + new String(e.toString());
        }
        return message;
    }

    public interface ErrorCallback {
        void onServerError(String code, String msg);
        void onRequestError(String msg);
    }

    private DialogHandler dialogHandler;

    /**
     * Static and holding the Context only through a WeakReference, so queued messages do not keep
     * an Activity reachable.
     */
    public static class DialogHandler extends Handler {

        private Dialog dialog;

        private final WeakReference<Context> contextRef;

        public DialogHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        private void showDialog() {
            DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes Home and Search so they do not reach the dialog; Back is left to
                    // the dialog's default handling.
                    return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            };

            // If the Context has been collected, no dialog is made and a later dismiss finds
            // nothing.
            Context context = contextRef.get();
            if (null == context) {
                return;
            }

            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
            dialog.setOnKeyListener(keyListener);
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // Set after show(), because AlertDialog installs its own content when first shown and
            // would replace a layout set earlier.
            dialog.setContentView(R.layout.loading_process_dialog_anim);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes match showLoading (1) and hideLoading (2); any other code is ignored.
            switch (msg.what) {
                case 1:
                    showDialog();
                    break;
                case 2:
                    dismissDialog();
                    break;
            }
        }
    }
}
