package com.teldeza.carcollect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.teldeza.carcollect.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: "Start the app"): App is created from the manifest,
 * WelcomeActivity is launched against the stand-in backend, and each screen's texts are printed.
 * With -Dstart.user and -Dstart.pwd the login screen is filled in and the main screen follows.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost host = TestHost.start(System.getProperty("start.model", "TEG9300"));
        System.out.println("backend: " + host.server.baseUrl());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(activity);
        while (TestHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000)) {
            activity = TestHost.startNext();
            show(activity);
            String user = System.getProperty("start.user");
            if (activity.findViewById(R.id.btnLogin) != null && user != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
                ((EditText) activity.findViewById(R.id.edtUserName)).setText(user);
                ((EditText) activity.findViewById(R.id.edtPwd)).setText(System.getProperty("start.pwd", ""));
                activity.findViewById(R.id.btnLogin).performClick();
                System.out.println("(login pressed as " + user + ")");
            } else if (activity instanceof MainActivity) {
                TestHost.waitFor(() -> false, 3000);
                show(activity);
                break;
            }
        }
        System.out.println("last toast: " + TestHost.lastToast());
        host.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(TestHost.screen(activity));
    }
}
