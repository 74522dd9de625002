/*
 * Robolectric tests of the main screen's retry of failed uploads. Records and GIS rows are
 * inserted into the local tables. The upload timer then sends them to TestHost's server, and the
 * tests check what the server stored, the pending count on btnUpload, and the photo files under
 * DCIM/simplewebcam. The second test cancels the Timer and calls its TimerTask's run() directly,
 * so the order of runs is controlled by the test, and it restarts the server on the port saved in
 * setUp.
 */
package com.teldeza.carcollect.ui.fragment;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.bean.GisqInfo;
import com.teldeza.carcollect.bean.UploadGisBean;
import com.teldeza.carcollect.bean.User;
import com.teldeza.carcollect.greendao.CollectionInfoDao;
import com.teldeza.carcollect.greendao.UploadGisBeanDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/** FragmentMain's 30 s timer sends the records (and GIS rows) that failed to upload. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainRetryTest {
    private TestHost host;
    private int port;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // With the default instance cleared, EventBus.getDefault() builds a fresh bus, so
        // subscribers from earlier tests are dropped.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        host = TestHost.start("TEG9300");
        port = Integer.parseInt(host.server.baseUrl().replaceAll(".*:", ""));
        host.signIn("collector", "123456");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void recordsStoredWhileTheServerWasDownGoUpOnceItIsBack() throws Exception {
        // An earlier run stored two records it could not send (its first start cleared the table once).
        PreferencesUtil.getInstance().saveParam("isDeleted", true);
        // One minute in the past, so the records are older than anything this run creates.
        long t = System.currentTimeMillis() - 60000;
        dao().insert(record(t, "10000001", photo("a.jpg")));
        dao().insert(record(t + 1000, "10000003", photo("b.jpg")));
        File other = photo("other.jpg");
        startMain();   // the timer's first run goes at once
        // Both rows must leave the table and the label must read zero pending, within 5 s.
        assertTrue(TestHost.waitFor(() -> dao().count() == 0 && pending().equals("0条待上传"), 5000));
        List<JSONObject> stored = host.server.stored("collections");
        assertEquals(2, stored.size());
        // The first stored entry is the older record, and it carries its own time as clientTime.
        assertEquals(String.valueOf(t), stored.get(0).getString("clientTime"));
        assertTrue(stored.get(1).getLongValue("imgId") > 0);   // the photo went up as base64
        assertFalse(new File(photos(), "a.jpg").exists() || new File(photos(), "b.jpg").exists());
        assertTrue(other.exists());   // records were pending at the start: the folder is kept
        assertTrue(TestHost.screen(main).contains("今日收集\n2户"));
    }

    @Test
    public void twoOldestPerRunKeptOnFailureAndGisRowsRetriedOrDropped() throws Exception {
        photo("other.jpg");
        startMain();
        assertTrue(TestHost.waitFor(() -> !photos().exists(), 3000));   // nothing pending: folder removed
        ((Timer) ReflectionHelpers.getField(fragment(), "timerUploadList")).cancel();   // ticks by hand
        long t = System.currentTimeMillis() - 60000;
        // Inserted newest first, so the upload order has to come from the time field, not from
        // insertion order.
        for (int i = 2; i >= 0; i--) {
            dao().insert(record(t + i * 1000, "10000001", photo(i + ".jpg")));
        }
        File oldPic = photo("gis-old.jpg"), newPic = photo("gis-new.jpg");
        // One row is three days old and one is an hour old, on either side of the one-day limit
        // checked below.
        gisDao().insert(gisRow(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L, oldPic));
        gisDao().insert(gisRow(System.currentTimeMillis() - 3600 * 1000L, newPic));

        User user = App.getLoginUser();
        // Logged in as a user with upType 0, not a GIS user.
        App.setUser(new Gson().fromJson("{\"id\":101,\"upType\":0,\"version\":2}", User.class));
        host.stop();
        tick();
        // A fixed 1.5 s pause for the failed run to finish.
        TestHost.waitFor(() -> false, 1500);
        assertEquals(3, dao().count());   // network error: all kept
        assertEquals(2, gisDao().count());   // not a GIS user: GIS rows left alone

        App.setUser(user);
        // The saved port is reused so the app's base URL reaches the server again.
        host.server.start(port);
        tick();
        assertTrue(TestHost.waitFor(() -> dao().count() == 1 && pending().equals("1条待上传"), 5000));
        // Only the two oldest records (t and t+1000) go per run; t+2000 stays in the table.
        assertEquals(t + 2000, (long) dao().loadAll().get(0).getTime());   // the newest waits for the next run
        assertEquals(2, host.server.stored("collections").size());
        assertFalse(new File(photos(), "0.jpg").exists() || new File(photos(), "1.jpg").exists());
        assertTrue(new File(photos(), "2.jpg").exists());
        // GIS: the row older than a day is dropped with its photo, the other one is sent again.
        assertTrue(TestHost.waitFor(() -> gisDao().count() == 0 && host.server.stored("bureau").size() == 1, 5000));
        assertFalse(oldPic.exists() || newPic.exists());

        // A run while the batch is on its way sends nothing (the backend counts the batches).
        Map<String, BiFunction<Object, Object, Object>> routes = ReflectionHelpers.getField(host.server, "routes");
        // The batch route is wrapped so each request is counted before the original handler stores
        // it.
        BiFunction<Object, Object, Object> route = routes.get("/caiJiDetail/addCaiJiListSpec");
        AtomicInteger batches = new AtomicInteger();
        routes.put("/caiJiDetail/addCaiJiListSpec", (p, f) -> {
            batches.incrementAndGet();
            return route.apply(p, f);
        });
        // Two back-to-back runs while the batch is in flight must produce only one request.
        tick();
        tick();
        assertTrue(TestHost.waitFor(() -> dao().count() == 0 && pending().equals("0条待上传"), 5000));
        // An extra pause lets a late second request show up in the count.
        TestHost.waitFor(() -> false, 500);
        assertEquals(1, batches.get());
    }

    private void startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue(TestHost.waitFor(() -> App.getInfo() != null
                && App.getInstance().getDaoSession().getSqlUserInfoDao().count() > 0, 10000));
    }

    /** One run of the timer's task (a java.util.Timer on the wall clock, every 30 s). */
    private void tick() {
        ((TimerTask) ReflectionHelpers.getField(fragment(), "timerTaskUploadList")).run();
    }

    private FragmentMain fragment() {
        return (FragmentMain) main.getSupportFragmentManager().findFragmentByTag("main");
    }

    private String pending() {
        // The pending count is read from the btnUpload label, e.g. "1条待上传".
        return ((TextView) fragment().getView().findViewById(R.id.btnUpload)).getText().toString();
    }

    private static CollectionInfoDao dao() {
        return App.getInstance().getDaoSession().getCollectionInfoDao();
    }

    private static UploadGisBeanDao gisDao() {
        return App.getInstance().getDaoSession().getUploadGisBeanDao();
    }

    private static CollectionInfo record(long time, String card, File photo) {
        // The user id is the card's digits from index 7 on, e.g. "10000001" gives "1".
        String userId = card.substring(7);
        return new CollectionInfo("1.0", "101", userId, "1", "10", "1.5", "SN1", "", "0", "0", "10%", "0", time,
                null, null, "15", photo.getPath(), "TEG9300", 1, "320*470", "1G/2G", card, 0L, "0", 0);
    }

    private static UploadGisBean gisRow(long time, File photo) {
        GisqInfo info = new GisqInfo("10000004", "1", "0", "3", 1.5, time, "SN1", "JSLSN1" + time, photo.getPath(), "JSL");
        // The GIS row holds the GisqInfo as Gson JSON, with its time and the photo path inside.
        return new UploadGisBean(null, false, new Gson().toJson(info), time, "4", 3, "网络错误");
    }

    private static File photos() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "simplewebcam");
    }

    private static File photo(String name) throws Exception {
        photos().mkdirs();
        File file = new File(photos(), name);
        // Five bytes beginning with the JPEG start-of-image marker, so the file exists and can be
        // read and deleted.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        return file;
    }
}
