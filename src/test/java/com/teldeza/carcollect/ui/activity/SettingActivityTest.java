/*
 * Signs in on the fake host, starts MainActivity and waits for App.getInfo before each test, then
 * reaches SettingActivity through tvLeft. The tests cover the user details, the code popup, tare,
 * the calibration password, help, logout and exit, TTL scale replies on ttyMT1, RS-232 replies on
 * ttyMT2 once App.is232 is set, and card sign-in on ttyMT0. Replies are fed by the test and
 * checked through toasts, button text, the "qupi" preference and what the host's server stored.
 * tearDown resets App.is232 because it is static and would otherwise carry into the next test.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.serialport.MyFunc;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.view.PersonSignDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;


/** Settings and attendance sign-in, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private TestHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        host.signIn("collector", "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Login info may take up to 30 s to arrive from the host.
        assertTrue(TestHost.waitFor(() -> App.getInfo() != null, 30000));
    }

    @After
    public void tearDown() {
        App.is232 = false;
        controller.pause().stop().destroy();
        host.stop();
    }

    /** Clicks after a pass of the main loop, as ButterKnife lets one click through per pass. */
    private static void click(Activity activity, int id) throws InterruptedException {
        TestHost.waitFor(() -> true, 0);
        activity.findViewById(id).performClick();
    }

    private SettingActivity openSettings() throws InterruptedException {
        click(main, R.id.tvLeft);
        // The cast fails the test if tvLeft started any screen other than settings.
        return (SettingActivity) TestHost.startNext();
    }

    @Test
    public void settingsShowUserCodesTareCalibrationHelpAndLogout() throws Exception {
        SettingActivity setting = openSettings();
        String screen = TestHost.screen(setting);
        assertTrue(screen, screen.contains("张师傅\n13800000001\n示范街道"));
        click(setting, R.id.tvMacCode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImageView code = popup.getContentView().findViewById(R.id.ivCode);
        // The code image in the popup must be a bitmap 150 px wide.
        assertEquals(150, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        popup.dismiss();

        click(setting, R.id.btnQupi);
        // The check only requires the tare frame to be among the bytes written to ttyMT1, whatever
        // else the port carried.
        assertTrue(host.sent("ttyMT1").contains(new String(MyFunc.HexToByteArr("05a90000000d"), "ISO-8859-1")));
        // The value 0x01F4 is 500 and is taken as tens of grams: 500 x 10 = 5000 g, shown on the
        // button and saved as "qupi".
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580A90001F40D"));
        TextView qupi = setting.findViewById(R.id.btnQupi);
        assertTrue(TestHost.waitFor(() -> qupi.getText().toString().equals("已去皮 : 5000 克"), 10000));
        assertEquals("5000", PreferencesUtil.getInstance().getParam("qupi", "0"));

        // A wrong code starts nothing, so enterCode returns null and the screen shows a toast
        // instead.
        assertNull(enterCode(setting, "12345678"));
        assertEquals("密码错误", TestHost.lastToast());
        assertEquals(SetWeightActivity.class, enterCode(setting, "86556125").getClass());

        click(setting, R.id.tvHelp);
        WebViewActivity help = (WebViewActivity) TestHost.startNext();
        assertTrue(TestHost.screen(help).contains("电子秤常见问题"));
        assertEquals("http://scale-help.example/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        click(setting, R.id.btnExit);
        // Logout opens LoginActivity, clears the logged-in user and finishes both screens.
        assertEquals(LoginActivity.class, TestHost.startNext().getClass());
        assertNull(App.getLoginUser());
        assertTrue(main.isFinishing() && setting.isFinishing());
    }

    private Activity enterCode(SettingActivity setting, String code) throws InterruptedException {
        click(setting, R.id.btnSet);
        PersonSignDialog dialog = (PersonSignDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSignPwd)).setText(code);
        dialog.findViewById(R.id.btnSignConfirm).performClick();
        // Returns whatever screen the confirm click started, which is null when the code is
        // refused.
        return TestHost.startNext();
    }

    @Test
    public void scaleRepliesByKindAndVersion() throws Exception {
        SettingActivity setting = openSettings();
        click(setting, R.id.btnGetWeight);
        // 0x04D2 is 1234, taken as tens of grams: 1234 x 10 = 12340.
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580A90004D20D"));
        assertTrue(TestHost.waitFor(() -> "当前重量12340".equals(TestHost.lastToast()), 10000));

        // Versions 2 and 3 need no calibration and report grams.
        App.getSerialWeightTTLPortHelper().sensorVersion = 3;
        click(setting, R.id.btnSet);
        assertEquals("新版本传感器不需要校准", TestHost.lastToast());
        // For version 3 the value 0x7B is 123 and is shown as is, without the x10 used for the
        // older sensor.
        host.feed("ttyMT1", MyFunc.HexToByteArr("30000000007B0D"));
        assertTrue(TestHost.waitFor(() -> "当前重量123".equals(TestHost.lastToast()), 10000));

        // RS-232 scale: its text reply, read backwards, is the weight in kg.
        App.is232 = true;
        click(setting, R.id.btnQupi);
        // "021.0=" read backwards is "=0.120", so 0.120 kg gives a tare of 120 g.
        host.feed("ttyMT2", "021.0=".getBytes());
        assertTrue(TestHost.waitFor(() -> "去皮：120".equals(TestHost.lastToast()), 10000));
        assertEquals("120", PreferencesUtil.getInstance().getParam("qupi", "0"));

        click(setting, R.id.btnExitApp);
        // Exit finishes both screens and kills the app's own process.
        assertTrue(main.isFinishing() && setting.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void tareTakesOneReadingAndABlank232FrameLeavesThePortReading() throws Exception {
        SettingActivity setting = openSettings();
        click(setting, R.id.btnQupi);
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580A90001F40D"));
        assertTrue(TestHost.waitFor(() -> "去皮：5000".equals(TestHost.lastToast()), 10000));
        // A second reading after the tare is done must not replace it, so "qupi" stays at 5000.
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580A90004D20D"));
        TestHost.waitFor(() -> false, 1000);
        assertEquals("5000", PreferencesUtil.getInstance().getParam("qupi", "0"));

        App.is232 = true;
        // A frame of spaces carries no weight. The port must keep reading, as the reply that
        // follows still gives a weight.
        host.feed("ttyMT2", "   ".getBytes());
        TestHost.waitFor(() -> false, 500);
        click(setting, R.id.btnGetWeight);
        host.feed("ttyMT2", "021.0=".getBytes());
        assertTrue(TestHost.waitFor(() -> "当前重量120".equals(TestHost.lastToast()), 10000));
    }

    @Test
    public void cardReadWithSignPopupOpenSignsInOnMainAndInSettings() throws Exception {
        click(main, R.id.btnAddSign);
        // The card reader's frame is the card number as ASCII text.
        host.feed("ttyMT0", "10000001".getBytes());
        assertTrue(TestHost.waitFor(() -> String.valueOf(TestHost.lastToast()).startsWith("王一 签到成功"), 10000));
        // A successful sign-in reaches the server with the card number.
        assertEquals("10000001", host.server.stored("signs").get(0).getString("cardId"));

        SettingActivity setting = openSettings();
        click(setting, R.id.btnAddSign);
        host.feed("ttyMT0", "10000001".getBytes());
        // A second sign-in by the same card on the same day is refused with a toast.
        assertTrue(TestHost.waitFor(() -> "王一 今日已签到".equals(TestHost.lastToast()), 10000));
        host.feed("ttyMT0", "99999999".getBytes());
        assertTrue(TestHost.waitFor(() -> "该卡未登记，签到失败".equals(TestHost.lastToast()), 10000));
        // After the sign popup is closed, a card read must not sign anyone in, so the server keeps
        // a single sign record.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        host.feed("ttyMT0", "10000002".getBytes());
        TestHost.waitFor(() -> false, 1500);
        assertEquals(1, host.server.stored("signs").size());
    }
}
