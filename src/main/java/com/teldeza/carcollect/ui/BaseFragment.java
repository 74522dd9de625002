/*
 * Base fragment that mirrors the activity base: it caches and reuses its inflated root view and
 * binds ButterKnife to it. It sends POST or JSON requests with itself as the ResponseListener and
 * handles the callbacks by closing a shared LoadingDialog and toasting server or network errors.
 * Requests are tagged with TAG and removed from Requestutil in onDestroy. Dialog, toast and
 * keyboard helpers use the host activity, so they need the fragment to be attached.
 */
package com.teldeza.carcollect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.http.Requestutil;
import com.teldeza.carcollect.http.ResponseListener;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.view.LoadingDialog;
import com.hjq.toast.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements ResponseListener {

    /**
     * Inflated once and kept across view destruction, so state in the views survives when the
     * fragment is shown again.
     */
    protected View rootView;
    protected final String TAG = getClass().getSimpleName();
    protected Activity activity = getActivity();
    public LoadingDialog progressDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is null while the fragment is constructed, so the field is set here.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds only on first creation. Later calls return the same bound view.
        if (rootView == null) {
            rootView = onViewInit(inflater, container, savedInstanceState);
            ButterKnife.bind(this, rootView);
            return rootView;
        } else {
            return rootView;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != rootView) {
            // Detaches the cached root from its old container; adding a view that still has a
            // parent to a new container would throw.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (null != vg) {
                vg.removeView(rootView);
            }
        }
    }

    /**
     * 初始化界面
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    public abstract View onViewInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onSuccess(JSONObject response, String url, Map<String, String> request) {
        hideLoading();
        LogUtils.e(TAG, "-------------------------------------onSuccess----------------------------------------\n--------------------------------------" + url +
                "---------------------------------------\n" + "data : " + response.toString());
    }

    @Override
    public void onError(String error, String url, Map<String, String> request) {
        // The fragment may be detached by the time the 300 ms delay ends, so the dismissal is
        // skipped when getActivity is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        }, 300);
        // The toast appears at once; only the dialog dismissal is delayed.
        showToast("网络不给力");
        LogUtils.e(TAG, "---------------------------------------onError-------------------------------\n-------------------------------------" + url +
                "---------------------------------\n" + "data : " + error);
    }

    @Override
    public void onFaild(JSONObject response, String url) {
        hideLoading();
        showToast(response.optString("msg"));
        // A non-empty voice field is played as well as the msg toast.
        if (!TextUtils.isEmpty(response.optString("voice"))) {
            MediaPlayerUtils.getInstance().play(response.optString("voice"));
        }
        LogUtils.e(TAG, "-------------------------------onFaild------------------------------\n----------------------------" + url +
                "----------------------------------\n" + "data : " + response.toString());
    }

    @Override
    public void onJsonSuccess(JSONObject response, String url, JSONObject request) {
        LogUtils.e("response", response.toString());
        hideLoading();
    }

    @Override
    public void onJsonError(String url, String error) {

        hideLoading();
        // A different error text from the activity's JSON error handler.
        showToast("请求错误，请稍后再试");
    }

    @Override
    public void onJsonFaild(JSONObject response, String url) {
        hideLoading();
        try {
            // This handler reads err and message, whereas the activity version uses code and msg.
            // The err value is discarded, and the message toast is shown whether or not the key
            // exists.
            response.getInt("err");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showToast(response.optString("message"));
    }

    protected void showToast(int msg) {
        // Shows the number as text, not as a string resource.
        ToastUtils.show(msg + "");
    }

    protected void showToast(String msg) {
        ToastUtils.show(msg);
    }

    protected void showToast(String msg, int time) {
        ToastUtils.show(msg, time);
    }

    protected void showToast(int msg, int time) {
        ToastUtils.show(msg, time);
    }

    /**
     * 访问网络
     *
     * @param url
     * @param params
     */
    protected void sendHttpRequest(String url, Map<String, String> params) {
        // Shows the loading dialog by default.
        sendHttpRequest(url, params, true);
    }

    protected void sendHttpRequest(String url, Map<String, String> params, boolean isShowloading) {
        if (isShowloading) {
            showLoading("加载中...", false);
        }
        // Requestutil gets API.HOST plus the path for the address and the bare path as the url
        // argument. This fragment is the listener and TAG is the tag.
        Requestutil.sendPostRequest(API.HOST + url, params, url, this, TAG);
    }

    /**
     * 发送json请求
     */

    protected void sendJsonPostRequest(String url, JSONObject params, boolean isShowloading) {
        if (isShowloading) {
            showLoading("加载中...", false);
        }
        Requestutil.sendJsonPostRequest(API.HOST + url, params, url, this, TAG);
        // Runs after the request is sent and requires non-null params.
        LogUtils.e("parmas", params.toString());
    }

    public void showLoading(String msg, boolean notCancelable) {

        if (progressDialog == null) {
            // Needs an attached host activity to build the dialog. Like the activity version, a
            // reused dialog keeps its first message.
            progressDialog = LoadingDialog.createDialog(getActivity(), msg);
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (AndroidRuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        if (notCancelable) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void showLoading() {
        try {
            // Non-cancelable and without text; exceptions are only logged.
            showLoading(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulled so the next call creates a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike the activity, pausing does not cancel this fragment's requests.
        LogUtils.e(TAG + "---------------------------------", "onpause");
    }

    @Override
    public void onDestroy() {

        // Removes this fragment's tagged requests before the superclass tears the fragment down.
        Requestutil.remove(TAG);
        super.onDestroy();
        LogUtils.e(TAG + "---------------------------------", "onDestroy");

    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     * @param activity
     */
    public void hideKeyboard(IBinder token, Activity activity) {
        // Nothing happens for a detached view, which has no token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置隐藏键盘
     */
    protected void setTouchListener(final View view) {
        if (view == null) {
            return;
        }

        // EditTexts are skipped so that focusing a field keeps its keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // getActivity is resolved at touch time, not when the listener is set.
                    hideKeyboard(view.getWindowToken(), getActivity());
                    // The touch is not consumed, so normal view handling continues.
                    return false;
                }
            });
        }

        // Recurses into every child so one call on rootView covers the whole layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setTouchListener(innerView);
            }
        }

    }

    /**
     * requestCode: 请求的标识
     * permissions: 请求的权限名称
     * grantResults: 授权状态
     * PackageManager.PERMISSION_GRANTED: 授权成功
     * PackageManager.PERMISSION_DENIED: 授权失败
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

}
