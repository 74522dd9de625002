/*
 * Drives LoginActivity's login button. press fills the user and password fields, clicks, then runs
 * the looper once. Each test grants or denies the six runtime permissions in PERMISSIONS and
 * follows what the backend's answer leads to. Success means MainActivity is started, the "url" and
 * "user" preferences are saved, App's login user is set and the resident table is cleared.
 * Otherwise a toast or a settings dialog appears. Each test gets a fresh TestHost and a
 * LoginActivity built through setup.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;


import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.http.Requestutil;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SignUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeMap;

/** Permissions -> server URL by device serial -> login -> user stored, residents cleared -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The six permissions the login click checks. With all of them granted, the click goes past
     * the permission request to the backend.
     */
    private static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    private TestHost host;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginStoresUserAndUrlClearsResidentsAndOpensMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // "url" is cleared first, so the later assertion shows that the login path wrote the
        // backend's base URL again.
        PreferencesUtil.getInstance().saveParam("url", "");
        // One resident row with id 9 is inserted, so the final count of 0 shows that login emptied
        // the table.
        App.getInstance().getDaoSession().getSqlUserInfoDao().insert(new SqlUserInfo(9L, "旧住户", "", "1", "", 1, 1, 1, 1, 0));
        press("collector", "123456");
        assertTrue(TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        // MainActivity is the next started activity and the login screen finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("登录成功", TestHost.lastToast());
        assertEquals(host.server.baseUrl(), PreferencesUtil.getInstance().getParam("url", ""));
        assertTrue(((String) PreferencesUtil.getInstance().getParam("user", "")).contains("张师傅"));
        assertEquals("张师傅", App.getLoginUser().getFullName());
        assertEquals(0, App.getInstance().getDaoSession().getSqlUserInfoDao().count());
    }

    @Test
    public void emptyAccountOrPasswordSendsNoLoginAndWrongPasswordShowsServerMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // An empty account, then an empty password: each gets its toast, and assertToastStays
        // checks that no request follows.
        assertToastStays("", "123456", "请输入账号");
        assertToastStays("collector", "", "请输入密码");
        press("collector", "654321");
        // The backend's message for a wrong password reaches the toast. No activity starts and no
        // login user is set.
        assertTrue(TestHost.waitFor(() -> "账号或密码错误".equals(TestHost.lastToast()), 10000));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(App.getLoginUser());
    }

    @Test
    public void deniedPermissionsGiveToastOrSettingsDialog() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String p : PERMISSIONS) {
            // With a rationale to show, a denial gets only a toast; turned off below, the same
            // denial brings the settings dialog.
            shadowOf(pm).setShouldShowRequestPermissionRationale(p, true);
        }
        press("collector", "123456");
        // The request code is 0, and the results are passed back under that code.
        assertEquals(0, shadowOf(login).getLastRequestedPermission().requestCode);
        // Takes whatever intent the click started off the queue, so the intent read after the
        // dialog is the settings one.
        shadowOf(login).getNextStartedActivity();
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The callback is called directly with every permission denied, as the system would call
        // it after a refusal.
        login.onRequestPermissionsResult(0, PERMISSIONS, denied);
        assertEquals("无法获得权限", TestHost.lastToast());

        for (String p : PERMISSIONS) {
            shadowOf(pm).setShouldShowRequestPermissionRationale(p, false);
        }
        login.onRequestPermissionsResult(0, PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("权限设置提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle pass lets the dialog button's handler run and start its intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent's data names this app's package, so the settings screen opens for this app.
        assertEquals("package:" + login.getPackageName(), settings.getData().toString());
    }

    /** The server's sign check: a request changed after signing is refused and the app shows why. */
    @Test
    public void requestWithWrongSignIsRefusedWithShownFailure() throws Exception {
        // Signed with pwd 000000, then pwd is changed to 123456 after signing, so the sign no
        // longer matches the params.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", "collector");
        params.put("pwd", "000000");
        params.put("time", SignUtils.getTime());
        params.put("sign", SignUtils.getSign(params));
        params.put("pwd", "123456");
        // The activity itself is the listener, so its failure handling shows the server's "签名错误".
        Requestutil.sendPostRequest(API.HOST + API.LOGIN, params, API.LOGIN, login, "test");
        assertTrue(TestHost.waitFor(() -> "签名错误".equals(TestHost.lastToast()), 10000));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    private void press(String user, String pwd) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        // One idle pass runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toast appears, and no later answer (a login sent anyway) replaces it. */
    private void assertToastStays(String user, String pwd, String toast) throws Exception {
        press(user, pwd);
        assertTrue(TestHost.waitFor(() -> toast.equals(TestHost.lastToast()), 10000));
        // The toast count is taken now; an unchanged count after 1000 ms shows that no later
        // answer showed another toast.
        int shown = ShadowToast.shownToastCount();
        TestHost.waitFor(() -> false, 1000);
        assertEquals(shown, ShadowToast.shownToastCount());
        // No activity was started, so the refused input never led to MainActivity.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
