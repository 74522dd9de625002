package com.teldeza.carcollect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.util.PreferencesUtil;

import butterknife.internal.DebouncingOnClickListener;
import com.teldeza.carcollect.util.SignUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Stack;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.BackendServer;

/**
 * Does the host's part for the app under Robolectric: starts the stand-in backend on a free port of
 * 127.0.0.1 and points the app at it (the saved "url" preference and API.HOST), maps the serial
 * ports into a fresh folder and sets the device model.
 */
public final class TestHost {
    public final BackendServer server;
    public final File serialDir;

    private TestHost(BackendServer server, File serialDir) {
        this.server = server;
        this.serialDir = serialDir;
    }

    public static TestHost start(String model) throws Exception {
        BackendServer server = new BackendServer().start(0);
        File serialDir = Files.createTempDirectory("serial").toFile();
        System.setProperty("serialport.dir", serialDir.getPath());
        System.setProperty("gisq.upload.url", server.bureauUrl());
        System.setProperty("gisq.upload.url.cmcc", server.bureauUrl());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        // ButterKnife's click guard is static and re-enabled through the main looper: a click at the
        // end of an earlier test would leave every @OnClick of this one dead.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Screens of earlier tests stay registered on the default bus: start with a new one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AppManager.class, "activityStack", new Stack<Activity>());
        App.is232 = false;
        API.HOST = server.baseUrl();
        PreferencesUtil.getInstance().saveParam("url", API.HOST);
        return new TestHost(server, serialDir);
    }

    public void stop() {
        server.stop();
        // The scale's polling threads (FragmentGather's, the port helpers') live as long as the
        // process and spin while paused; every test's App makes new ones, so end the old ones.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getClass().getName();
            if (name.endsWith("$GetWeightThread") || name.endsWith("$SendThread")) {
                thread.interrupt();
            }
        }
    }

    /** Logs in at the backend and stores the user as LoginActivity does. */
    public void signIn(String username, String pwd) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("username", username);
        params.put("pwd", pwd);
        String data = post(API.LOGIN, params);
        PreferencesUtil.getInstance().saveParam("user", data);
        App.setUser(new com.google.gson.Gson().fromJson(data, com.teldeza.carcollect.bean.User.class));
    }

    /** Posts the params, with time and sign added as the app adds them, to a backend path; the answer's data. */
    public static String post(String path, TreeMap<String, String> params) throws Exception {
        params.put("time", SignUtils.getTime());
        params.put("sign", SignUtils.getSign(params));
        FormBody.Builder form = new FormBody.Builder();
        for (String key : params.keySet()) {
            form.add(key, params.get(key));
        }
        Request request = new Request.Builder().url(API.HOST + path).post(form.build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getJSONObject("data").toString();
    }

    /** Appends bytes to a serial device's input, as if the device sent them. */
    public void feed(String device, byte[] data) throws Exception {
        Files.write(new File(serialDir, device).toPath(), data, java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
    }

    /** What the app wrote to a serial device. */
    public String sent(String device) throws Exception {
        File out = new File(serialDir, device + ".out");
        return out.exists() ? new String(Files.readAllBytes(out.toPath()), "ISO-8859-1") : "";
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The texts of the shown views, one a line, as a person would read the screen. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
