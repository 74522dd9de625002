/*
 * Logs the user in with two chained requests. The login button first passes a runtime permission
 * check, then getUrl sends a signed request keyed by the device serial, and its reply gives the
 * server host. Only after that host is stored does login send the signed username and password.
 * onSuccess tells the two replies apart by flag. A login reply whose data is a JSON object saves
 * the user, empties the stored user-info table, opens MainActivity and closes this screen.
 */
package com.teldeza.carcollect.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.User;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.Util;
import com.teldeza.carcollect.view.MMAlertDialogUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseAppCompatActivity {
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.edtUserName)
    EditText edtUserName;
    @BindView(R.id.edtPwd)
    EditText edtPwd;
    /**
     * Keeps keys sorted and is shared by both requests, cleared before each one.
     */
    private TreeMap<String, String> params = new TreeMap<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);
        // The left title view is hidden on this screen.
        tvLeft.setVisibility(View.GONE);
    }

    @OnClick(R.id.btnLogin)
    public void onClick(View view) {
        LoginActivityPermissionsDispatcher.getUrlWithPermissionCheck(this);
    }

    /**
     * Package-private so the dispatcher can call it, and it runs only once every requested
     * permission is held.
     */
    void getUrl() {
        params.clear();
        params.put("mac", Util.getDeviceSN(this));
        params.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(params);
        params.put("sign", sign);
        // API.GET_REQUEST_URL is both the request path and the flag that onSuccess matches.
        sendHttpRequest(API.GET_REQUEST_URL, params, true);
    }

    /**
     * An empty username or password shows a toast and sends nothing. This check runs only after
     * the host reply, so it takes a round trip first.
     */
    private void login() {
        if (TextUtils.isEmpty(edtUserName.getText().toString())) {
            showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(edtPwd.getText().toString())) {
            showToast("请输入密码");
            return;
        }

        params.clear();
        params.put("username", edtUserName.getText().toString());
        params.put("pwd", edtPwd.getText().toString());
        params.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(params);
        params.put("sign", sign);
        sendHttpRequest(API.LOGIN, params, true);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, final String flag, Map<String, String> params) {
        super.onSuccess(jsonObject, flag, params);
        try {
            if (flag.equals(API.GET_REQUEST_URL)) {
                // The returned host is put in API.HOST and saved in preferences under the key url
                // before login runs.
                API.HOST = jsonObject.getString("data");
                PreferencesUtil.getInstance().saveParam("url", API.HOST);
                login();
            } else if (flag.equals(API.LOGIN)) {
                // Kept as a string so the same text can be saved in preferences and parsed into
                // User.
                String data = jsonObject.getString("data");
                // throws if "data" is not a JSON object
                jsonObject.getJSONObject("data");
                showToast("登录成功");
                PreferencesUtil.getInstance().setFirst(true);
                PreferencesUtil.getInstance().saveParam("user", data);
                App.setUser(new Gson().fromJson(data, User.class));
                // Deletes every row of the user-info table through the DAO session before
                // MainActivity opens.
                App.getInstance().getDaoSession().getSqlUserInfoDao().deleteAll();
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivityWithAnim(intent);
                // Closes this screen through AppManager once MainActivity has started.
                AppManager.getAppManager().finishActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without usable data is a failed login, and the user is told so.
            showToast("登录失败");
        }
    }

    @Override
    public void onFaild(JSONObject jsonObject, String flag) {
        super.onFaild(jsonObject, flag);
    }

    @Override
    public void onError(String error, String flag, Map<String, String> param) {
        super.onError(error, flag, param);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // delegate the permission handling to the dispatcher
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher after a denial when the system may still show the permission
     * prompt.
     */
    void showDenied() {
        showToast("无法获得权限");
    }

    /**
     * Called by the dispatcher when the system will no longer show the permission prompt. Its
     * dialog either just closes or sends the user to this app's page in system settings.
     */
    void showNeverAskAgain() {
        String msg = "应用权限被拒绝,为了不影响您的正常使用，请在 权限 中开启对应权限";
        MMAlertDialogUtils.showDialog(this, "权限设置提示", msg, "取消", "进入设置", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI with this app's package name selects which app's details page
                // opens.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }
}
