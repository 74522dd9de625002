/*
 * Drives MainActivity under Robolectric against a TestHost started per test with a device model
 * string, signing a user in before each activity is built. Tests wait for background work with
 * TestHost.waitFor, which polls up to a timeout. Card numbers are fed in through a named serial
 * port with host.feed, and state is read from views, the DAO session and App's info. A page counts
 * as shown when its fragment is added and not hidden. tearDown destroys any activity before
 * stopping the host, because some tests replace both.
 */
package com.teldeza.carcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.UploadSuccess;
import com.teldeza.carcollect.greendao.SqlUserInfoDao;
import com.teldeza.carcollect.ui.fragment.FragmentGather;
import com.teldeza.carcollect.ui.fragment.FragmentMain;
import com.teldeza.carcollect.ui.fragment.FragmentPoisonous;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.view.JZMediaExo;
import com.teldeza.carcollect.view.MyJzvdStd;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeMap;

import cn.jzvd.Jzvd;

/** Main screen sync, net check, and MainActivity's routing between its three pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests that need another model or must go offline replace it, and tearDown stops whichever
     * host is current.
     */
    private TestHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before start builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void mainScreenShowsTheServersData() throws Exception {
        // One perishable collection of resident 1 today, stored at the server before the start.
        collect("1", "0", "2.5");
        start("collector");
        // Polls for up to 10 s until the count, App's info and the notice text are all in place.
        assertTrue(TestHost.waitFor(() -> text(R.id.tvHasCollected).equals("1户") && App.getInfo() != null
                && "垃圾分类，从我做起".equals(text(R.id.tvNotice)), 10000));
        // The weight was sent as "2.5" and is shown with two decimals and the unit: "2.50kg".
        assertEquals("2.50kg", text(R.id.tvTodayInfo));
        ViewGroup rows = main.findViewById(R.id.llCollectInfo);
        // One row per rubbish type, perishable first and hazardous last, which has no collection
        // here.
        assertEquals(4, rows.getChildCount());
        assertEquals("易腐垃圾：1户", rowText(rows.getChildAt(0)));
        assertEquals("有害垃圾：0户", rowText(rows.getChildAt(3)));
        // TEG9300 is landscape: the banner goes to the right column.
        ViewGroup right = main.findViewById(R.id.llRight);
        assertTrue(right.getChildAt(right.getChildCount() - 1) instanceof Banner);
        SqlUserInfoDao residents = App.getInstance().getDaoSession().getSqlUserInfoDao();
        // Four residents are synced from the server; card 10000004 is looked up to check that the
        // name was stored with its card.
        assertEquals(4, residents.count());
        assertEquals("赵四", residents.queryBuilder().where(SqlUserInfoDao.Properties.CardId.eq("10000004")).unique().getUsername());
        assertEquals("分类合格", App.getInfo().getQuaOrNotlist().get(0).getTypeName());
        assertEquals(4, App.getInfo().getRecycleList().size());
        assertEquals(3, App.getInfo().getToxicList().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(android.os.Build.VERSION.RELEASE, text(R.id.tvAndroidVersion));
        // No local records are waiting, so the pending count is 0.
        assertEquals("0条待上传", text(R.id.btnUpload));
    }

    @Test
    public void verticalModelShowsTheAdInItsColumnAndStripesTheRows() throws Exception {
        // The default host is stopped first, so only the host reporting the vertical model runs.
        host.stop();
        host = TestHost.start("TEG9300_VERTICAL");
        start("collector");
        assertTrue(TestHost.waitFor(() -> ((ViewGroup) main.findViewById(R.id.llBanner)).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.llCollectInfo)).getChildCount() == 4, 10000));
        View banner = ((ViewGroup) main.findViewById(R.id.llBanner)).getChildAt(0);
        assertTrue(banner instanceof Banner);
        // The banner is sized to the full height of the right column.
        assertEquals(main.findViewById(R.id.llRight).getHeight(), banner.getHeight());
        ViewGroup rows = main.findViewById(R.id.llCollectInfo);
        // Rows alternate: indexes 1 and 3 have a background, 0 and 2 have none.
        assertTrue(rows.getChildAt(0).getBackground() == null && rows.getChildAt(1).getBackground() != null
                && rows.getChildAt(2).getBackground() == null && rows.getChildAt(3).getBackground() != null);
    }

    @Test
    public void netCheckPingsTheConfiguredAddress() throws Exception {
        start("collector");
        // The click comes only after sync has stored the ping address, so the toast names that
        // address.
        assertTrue(TestHost.waitFor(() -> "127.0.0.1".equals(PreferencesUtil.getInstance().getParam("pingAddress", "")), 10000));
        main.findViewById(R.id.btnNet).performClick();
        assertEquals("127.0.0.1：网络通畅", TestHost.lastToast());
    }

    @Test
    public void routesEachRubbishTypeToItsPageAndBackPressReturns() throws Exception {
        start("collector");
        // Card types 1 and 3 go straight to normal collection as rubbish types 0 and 1.
        String[][] direct = {{"10000001", "易腐垃圾收集"}, {"10000003", "其他垃圾收集"}};
        for (String[] card : direct) {
            // Writes the card number's bytes to the ttyMT0 port as if a card had been read.
            host.feed("ttyMT0", card[0].getBytes());
            assertTrue(card[0], TestHost.waitFor(() -> onlyShown(FragmentGather.class), 8000));
            assertEquals(card[1], title(FragmentGather.class));
            // Back from a collection page returns to FragmentMain instead of leaving the activity.
            main.onBackPressed();
            assertTrue(TestHost.waitFor(() -> onlyShown(FragmentMain.class), 5000));
        }
        // Card type 2 opens the type popup; recyclables (2) and hazardous (3) go to FragmentPoisonous.
        int[] picks = {R.id.ivKehuishou, R.id.ivYoudu};
        String[] titles = {"可回收垃圾收集", "有毒有害收垃圾收集"};
        for (int i = 0; i < picks.length; i++) {
            host.feed("ttyMT0", "10000002".getBytes());
            assertTrue(TestHost.waitFor(() -> popup() != null && popup().isShowing(), 8000));
            // Clicks the type icon inside the popup's own content view, since the popup is not
            // part of the activity's view tree.
            popup().getContentView().findViewById(picks[i]).performClick();
            assertTrue(TestHost.waitFor(() -> onlyShown(FragmentPoisonous.class), 5000));
            assertEquals(titles[i], title(FragmentPoisonous.class));
            main.onBackPressed();
            assertTrue(TestHost.waitFor(() -> onlyShown(FragmentMain.class), 5000));
        }
    }

    @Test
    public void backToMainRefreshesPendingCountAndTotals() throws Exception {
        start("collector");
        host.feed("ttyMT0", "10000001".getBytes());
        assertTrue(TestHost.waitFor(() -> onlyShown(FragmentGather.class), 8000));
        // A failed upload left a record behind; a good one hands the server's totals to the main page.
        CollectionInfo pending = new CollectionInfo();
        // Stored straight into the DAO, so the main page has one record to count as pending.
        pending.setTime(1L);
        App.getInstance().getDaoSession().getCollectionInfoDao().insert(pending);
        // The answer to a real collection call becomes the event's body, so the totals come from
        // the server: weight "3" is shown as "3.00kg".
        UploadSuccess body = new Gson().fromJson(collect("1", "0", "3"), UploadSuccess.class);
        EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.JUMP_TO_MAIN, body));
        assertTrue(TestHost.waitFor(() -> onlyShown(FragmentMain.class), 5000));
        // The pending count is read again on returning to the main page.
        assertEquals("1条待上传", text(R.id.btnUpload));
        assertEquals("1户", text(R.id.tvHasCollected));
        assertEquals("3.00kg", text(R.id.tvTodayInfo));
    }

    @Test
    public void doubleBackPressWithinThreeSecondsExits() throws Exception {
        start("collector");
        // Baseline, so only the toasts caused by this test are counted.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals("再按一次退出", TestHost.lastToast());
        // FragmentMain times the presses by the wall clock: after 3.2 s only the hint again.
        Thread.sleep(3200);
        main.onBackPressed();
        // Two toasts: the first press, and the press after 3.2 s, which falls outside the window
        // and only hints again.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // Third press right after the second, inside the window, so the activity finishes and the
        // process is killed.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void videoAdPlaysThroughExoAndIsCachedForOffline() throws Exception {
        start("collector2");
        assertTrue(TestHost.waitFor(() -> video() != null, 10000));
        MyJzvdStd video = video();
        String url = host.server.baseUrl() + "/files/ad/ad.mp4";
        assertEquals(url, video.jzDataSource.getCurrentUrl());
        // Four seconds of main-looper time bring the ad player to STATE_PREPARING before any
        // surface exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Jzvd.STATE_PREPARING, video.state);
        assertTrue(video.mediaInterface instanceof JZMediaExo);
        // The device's surface arrives: ExoPlayer fetches the file, which is a placeholder, not a video.
        video.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Up to 500 rounds, each moving the looper on by 50 ms and sleeping 10 ms of real time so
        // ExoPlayer's own threads can progress; the loop ends at the first state change.
        for (int i = 0; i < 500 && video.state == Jzvd.STATE_PREPARING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(Jzvd.STATE_ERROR, video.state);
        boolean unsupported = false;
        // JZMediaExo reports 1000 and the ExoPlayer error code through jzvd.onError, and the check
        // looks for that pair in the JZVD log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JZVD")) {
            unsupported |= item.msg.contains("onError 1000 - 3003"); // ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
        }
        assertTrue(unsupported);
        // Offline: the ad request fails and the cached ad is shown.
        controller.pause().stop().destroy();
        host.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue(TestHost.waitFor(() -> video() != null, 10000));
        // With the host gone, the same URL still comes back for the ad.
        assertEquals(url, video().jzDataSource.getCurrentUrl());
    }

    /**
     * Signs in, builds the activity, then waits for the resident table to fill as the sign that
     * sync has run.
     */
    private void start(String user) throws Exception {
        host.signIn(user, "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertTrue(TestHost.waitFor(() -> App.getInstance().getDaoSession().getSqlUserInfoDao().count() > 0, 10000));
    }

    /** A collection stored at the server as the upload would; returns the answer's data. */
    private String collect(String userId, String rubbishType, String weight) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("collectUserId", "101");
        params.put("equipId", "test");
        params.put("rubbishType", rubbishType);
        params.put("collectType", "1");
        params.put("weight", weight);
        // Returns the answer's data as the raw JSON text.
        return TestHost.post("/caiJiDetail/addCaiJiSpecial", params);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String rowText(View row) {
        // Title and value are joined with no separator, as in "易腐垃圾：" plus "1户".
        return ((TextView) row.findViewById(R.id.tvTitle)).getText() + "" + ((TextView) row.findViewById(R.id.tvValue)).getText();
    }

    private String title(Class<? extends Fragment> cls) {
        return ((TextView) fragment(cls).getView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Returns the first fragment of that class, or null when none has been added.
     */
    private Fragment fragment(Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The page of that class is shown and the other pages are hidden or not added. */
    private boolean onlyShown(Class<? extends Fragment> cls) {
        for (Class<? extends Fragment> c : new Class[]{FragmentMain.class, FragmentGather.class, FragmentPoisonous.class}) {
            Fragment f = fragment(c);
            boolean shown = f != null && f.isAdded() && !f.isHidden();
            // A page missing from the manager counts as not shown, so it passes for every class
            // but cls.
            if (shown != (c == cls)) {
                return false;
            }
        }
        return true;
    }

    private static PopupWindow popup() {
        // The latest popup the application shadow saw; null before any popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private MyJzvdStd video() {
        ViewGroup right = main.findViewById(R.id.llRight);
        // The ad is the last child of llRight; this returns null while some other view is in that
        // place.
        View last = right.getChildAt(right.getChildCount() - 1);
        return last instanceof MyJzvdStd ? (MyJzvdStd) last : null;
    }
}
