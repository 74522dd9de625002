/*
 * Base class for the app's screens. It wires each screen into AppManager, picks orientation from
 * the device model and hides the navigation bar, then hands layout setup to initViews. Requests go
 * through Requestutil with this activity as the ResponseListener and TAG as the tag. The callbacks
 * below close the shared LoadingDialog that the request helpers open, and show a toast for
 * failures. The tag is cancelled in onPause and removed in onDestroy, and helpers cover screen
 * jumps and hiding the keyboard on touch.
 */
package com.teldeza.carcollect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.http.Requestutil;
import com.teldeza.carcollect.http.ResponseListener;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.view.LoadingDialog;
import com.hjq.toast.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get callbacks through the ResponseListener methods and can override them, calling
 * super so the loading dialog is still closed.
 */
public abstract class BaseAppCompatActivity extends FragmentActivity implements ResponseListener {

    /**
     * Runtime subclass name, so each screen's requests and log lines carry their own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    protected LoadingDialog progressDialog = null;// 进度条
    /**
     * Starts false and stays false unless the model matches the landscape device.
     */
    private boolean isLandscape;

    /**
     * Final, so subclasses build their UI in initViews only. The order puts orientation before
     * initViews, so the layout is inflated for the requested orientation.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setScreenOrientation();
        initViews(savedInstanceState);
        //隐藏虚拟按键（沉浸模式）
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // HIDE_NAVIGATION with IMMERSIVE keeps the navigation bar hidden until the user swipes it
        // back, instead of showing it again on the first touch.
        int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        lp.systemUiVisibility = visibility;
        window.setAttributes(lp);
    }

    /**
     * 设置横竖屏
     * 根据机器型号决定横屏或竖屏
     */
    private void setScreenOrientation() {

        // Only two model strings are matched. On any other device the orientation is left to the
        // system and App.isLand is set to false.
        String model = android.os.Build.MODEL;
        if (model.equals("TEG9300_VERTICAL")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;
        } else if (model.equals("TEG9300")) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        App.isLand = isLandscape;

    }

    //初始化view
    protected abstract void initViews(Bundle savedInstanceState);

    protected void showToast(int msg) {
        // The int is shown as its decimal text, not looked up as a string resource.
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
        // Loading dialog shown by default.
        sendHttpRequest(url, params, true);
    }

    protected void sendHttpRequest(String url, Map<String, String> params, boolean isShowloading) {
        if (isShowloading) {
            showLoading("加载中...", false);
        }
        // The relative url is appended to API.HOST for the address and passed again on its own,
        // along with this listener and TAG, to the same Requestutil call.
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
        // Logged after the request is handed off; params must not be null because toString is
        // called on it.
        LogUtils.e("parmas", params.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests under this tag are cancelled each time the screen leaves the foreground, not
        // only on destroy.
        Requestutil.cancleAll(TAG);
        LogUtils.e(TAG + "---------------------------------", "onpause");
    }

    @Override
    protected void onDestroy() {
        // The tag is removed and the activity is dropped from AppManager before super.onDestroy
        // runs.
        Requestutil.remove(TAG);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /******************** 接口回调统一处理 *******************/

    @Override
    public void onJsonSuccess(JSONObject response, String url, JSONObject request) {
        LogUtils.e("response", response.toString());
        hideLoading();
    }

    @Override
    public void onJsonError(String url, String error) {

        hideLoading();
        showToast("网络错误，请稍后重试");
    }

    @Override
    public void onJsonFaild(JSONObject response, String url) {
        hideLoading();
        try {
            // The code value is read and discarded; only a missing key reaches the catch, and the
            // message toast is shown either way.
            response.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optString gives an empty string when msg is absent, so the toast may be blank.
        showToast(response.optString("msg"));
    }

    @Override
    public void onSuccess(JSONObject response, String url, Map<String, String> request) {
        hideLoading();
        LogUtils.e(TAG, "-------------------------------------onSuccess----------------------------------------\n--------------------------------------" + url +
                "---------------------------------------\n" + "data : " + response.toString());
    }

    @Override
    public void onError(String error, String url, Map<String, String> request) {

        // The dialog is closed 300 ms after the toast. runOnUiThread makes sure the dismissal runs
        // on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }, 300);
        showToast("网络不给力");
        LogUtils.e(TAG, "---------------------------------------onError-------------------------------\n-------------------------------------" + url +
                "---------------------------------\n" + "data : " + error);
    }

    @Override
    public void onFaild(JSONObject response, String url) {
        hideLoading();
        showToast(response.optString("msg"));
        // A non-empty voice field is also played through MediaPlayerUtils, on top of the msg
        // toast.
        if (!TextUtils.isEmpty(response.optString("voice"))) {
            MediaPlayerUtils.getInstance().play(response.optString("voice"));
        }
        LogUtils.e(TAG, "-------------------------------onFaild------------------------------\n----------------------------" + url +
                "----------------------------------\n" + "data : " + response.toString());
    }


    /******************************* 页面跳转方法 *****************************/

    protected void jumpToActivity(Class<?> cls) {
        jumpToActivity(cls, null);
    }

    protected void jumpToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle sends the intent with no extras.
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }


    protected void jumpToActivity(Intent intent) {
        startActivity(intent);
    }

    protected void jumpToActivityForResult(Class<?> cls, int requestCode) {
        jumpToActivityForResult(cls, requestCode, null);
    }

    protected void jumpToActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void jumpToActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The text is used only when the dialog is first created; reusing an existing dialog keeps its
     * old text. notCancelable true locks the dialog against back presses and outside taps. false,
     * which the request helpers pass, lets the user dismiss it while the request runs.
     */
    public void showLoading(String msg, boolean notCancelable) {

        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(this, msg);
            progressDialog.show();
        } else {
            // An existing but hidden dialog is reused as is. If showing it throws, the error is
            // only logged, and cancelability is still applied below.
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
            // Null message, and the dialog cannot be cancelled. Any exception is swallowed so
            // callers never fail here.
            showLoading(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog with its own text. A dialog that
            // exists but is not showing is kept.
            progressDialog = null;
        }
    }

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, AppManager's no-argument finishActivity is also called.
        AppManager.getAppManager().finishActivity();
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


    /**
     * 设置隐藏键盘
     */
    protected void setTouchListener(final View view) {
        if (view == null) {
            return;
        }

        // EditTexts get no listener, so tapping a field does not hide the keyboard. Containers get
        // one, and so do their children.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    hideKeyboard(view.getWindowToken(), BaseAppCompatActivity.this);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        // Walks the whole subtree depth-first, so one call on the root covers every descendant.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setTouchListener(innerView);
            }
        }

    }

    /**
     * 隐藏软键盘
     *
     * @param token
     * @param activity
     */
    public void hideKeyboard(IBinder token, Activity activity) {
        // A null token means the view is not attached to a window, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
