/*
 * Robolectric tests of how the main screen turns a card, QR code or button-box key into a resident
 * and rubbish type. TestHost supplies the backend and serial devices, and card() feeds text into a
 * device. key() appends frames to the file named by the ch34x.file property, which the button box
 * reads. Each JUMP_TO_UPLOAD event the test receives is recorded in routed, and the tests poll
 * that list and Robolectric's latest popup. startMain must run first in every test, and recordOnly
 * after it when the collection pages must stay closed. tearDown stops the activity, clears sticky
 * events, the property and leftover threads.
 */
package com.teldeza.carcollect.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** A card, QR code or button-box key on the main screen picks the household and its rubbish type. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainIdentifyTest {
    private TestHost host;
    private ActivityController<MainActivity> controller;
    private FragmentMain main;
    /**
     * The button-box file. Its path must be in the system property before the activity is built,
     * and key() only ever appends to it.
     */
    private File keys;
    /** "cardId:rubbishType" of each JUMP_TO_UPLOAD. */
    private final List<String> routed = new CopyOnWriteArrayList<>();

    /**
     * Called for every MessageEvent while this test is registered. Only JUMP_TO_UPLOAD bodies are
     * kept, as "cardId:rubbishType", e.g. "10000002:1". The copy-on-write list lets waitFor read
     * it while entries are added.
     */
    @Subscribe
    public void onEvent(MessageEvent<?> event) {
        if (event.getMessage() == MessageEvent.JUMP_TO_UPLOAD) {
            SqlUserInfo info = (SqlUserInfo) event.getBody();
            routed.add(info.getCardId() + ":" + info.getRubbishType());
        }
    }

    /** Main screen of a signed-in collector, residents synced, button box attached. */
    private void startMain(String user, int residents) throws Exception {
        // Threads left from an earlier test are ended first, so they do not read or write this
        // test's devices.
        stopPortThreads();
        // Starts on the TTL scale path; scaleProbeSetsVersionAndPort checks that a port reply
        // turns it to true.
        App.is232 = false;
        host = TestHost.start("TEG9300");
        keys = new File(host.serialDir, "ch34x");
        System.setProperty("ch34x.file", keys.getPath());
        host.signIn(user, "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = (FragmentMain) controller.get().getSupportFragmentManager().findFragmentByTag("main");
        // The sign-in sync is done once the resident table holds exactly the expected count (4 for
        // collector, 2 for collector2), polled for up to 10 s.
        assertTrue(TestHost.waitFor(() -> App.getInstance().getDaoSession().getSqlUserInfoDao().count() == residents, 10000));
        EventBus.getDefault().register(this);
    }

    /** Routes are only recorded: the collection pages stay closed, so the main screen keeps reading. */
    private void recordOnly() throws Exception {
        // With the activity unsubscribed, JUMP_TO_UPLOAD reaches only this test, so no collection
        // page hides FragmentMain.
        EventBus.getDefault().unregister(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // the button box opens after 8 s
    }

    @After
    public void tearDown() {
        // Unregistered first so events posted during teardown are not recorded.
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Sticky events would otherwise be delivered to subscribers registered in the next test.
        EventBus.getDefault().removeAllStickyEvents();
        AppManager.getAppManager().finishAllActivity();
        System.clearProperty("ch34x.file");
        stopPortThreads();
        host.stop();
    }

    /** The port and weight threads of earlier screens outlive them: end them so they neither spin nor write. */
    private static void stopPortThreads() {
        // Matches on the thread's class, not its name, so only app thread subclasses are
        // interrupted; each has to check its interrupt flag to stop.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (name.startsWith("com.teldeza.carcollect.") && !name.contains("UsbPortHelper")) { // its reader ends with the main screen
                t.interrupt();
            }
        }
    }

    private void card(String device, String text) throws Exception {
        host.feed(device, text.getBytes(StandardCharsets.UTF_8));
    }

    private void key(int n) throws Exception {
        // One key is the two bytes 0xAA then the key number, e.g. key(3) appends AA 03.
        java.nio.file.Files.write(keys.toPath(), new byte[]{(byte) 0xAA, (byte) n}, java.nio.file.StandardOpenOption.APPEND);
    }

    /**
     * Returns false after 5 s without the route, which the asserts turn into a failure.
     */
    private boolean routedTo(String route) throws Exception {
        return TestHost.waitFor(() -> routed.contains(route), 5000);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private boolean popupShows() throws Exception {
        return TestHost.waitFor(() -> popup() != null && popup().isShowing(), 5000);
    }

    @Test
    public void perishableCardOpensNormalCollection() throws Exception {
        // Here the activity stays subscribed, so the route really opens the "gather" page, and a
        // trailing CR LF on the card does not stop it.
        startMain("collector", 4);
        card("ttyMT0", "10000001\r\n");
        assertTrue(routedTo("10000001:0"));
        assertTrue(TestHost.waitFor(() -> {
            Fragment gather = controller.get().getSupportFragmentManager().findFragmentByTag("gather");
            return gather != null && !gather.isHidden() && main.isHidden();
        }, 5000));
    }

    @Test
    public void cardTypesAndKeysOfVersion2() throws Exception {
        startMain("collector", 4);
        recordOnly();
        card("ttyMT0", "10000003");                // other-rubbish card: straight to type 1
        assertTrue(routedTo("10000003:1"));
        // Key n maps to types[n-1], e.g. key 3 picks type 2.
        int[] types = {0, 1, 2, 3};
        for (int n = 1; n <= 4; n++) {             // points card: popup with all four, key n picks type n-1
            card("ttyMT0", "10000002");
            assertTrue(popupShows());
            assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.llRecoverableAndPoisonous).getVisibility());
            key(n);
            assertTrue(routedTo("10000002:" + types[n - 1]));
            assertFalse(popup().isShowing());
        }
        card("ttyMT0", "10000002");
        assertTrue(popupShows());
        key(0x0A);                                 // no such key: the popup stays
        card("ttyMT0", "10000001");                // a card while the popup shows is ignored
        // A fixed 600 ms pause; the condition is never true.
        TestHost.waitFor(() -> false, 600);
        assertTrue(popup().isShowing());
        // One route for the other-rubbish card and four keyed picks; the 0x0A key and the card
        // shown over the popup added none.
        assertEquals(5, routed.size());
        popup().getContentView().findViewById(R.id.ivYoudu).performClick();
        assertTrue(routedTo("10000002:3"));
        // a version-0 collector takes perishable cards only
        App.setUser(new Gson().fromJson("{\"id\":101,\"version\":0}", User.class));
        card("ttyMT0", "10000003");
        assertTrue(TestHost.waitFor(() -> "当前收集员只支持易腐垃圾收集".equals(TestHost.lastToast()), 5000));
        card("ttyMT0", "10000001");
        assertTrue(routedTo("10000001:0"));
    }

    @Test
    public void backendLookupsAndKeysOfVersion1() throws Exception {
        startMain("collector2", 2);                // only estate 2 is local
        recordOnly();
        card("ttyMT3", "{\"cardno\":\"10000001\"}"); // QR code of a resident asked from the backend
        assertTrue(routedTo("10000001:0"));
        card("ttyMT0", "10000002");                // points card from the backend: two choices only
        assertTrue(popupShows());
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.llRecoverableAndPoisonous).getVisibility());
        // Key 3 would pick type 2, which a version-1 collector may not take: a toast appears and
        // the popup stays open.
        key(3);
        assertTrue(TestHost.waitFor(() -> "当前收集员只支持易腐、其他垃圾收集".equals(TestHost.lastToast()), 5000));
        assertTrue(popup().isShowing());
        key(2);
        assertTrue(routedTo("10000002:1"));
        card("ttyMT0", "1000-0001");               // reader noise: toast, no request
        assertTrue(TestHost.waitFor(() -> "读卡器数据异常：1000-0001".equals(TestHost.lastToast()), 5000));
        // No progress dialog means no backend lookup was started for the bad text.
        assertNull(main.progressDialog);
        card("ttyMT3", "99999999");                // unknown card: the backend's message
        assertTrue(TestHost.waitFor(() -> "未查询到该卡用户信息".equals(TestHost.lastToast()), 5000));
        card("ttyMT3", "http://x/card?no=10000003"); // a link: the part after "=" is asked for
        assertTrue(routedTo("10000003:1"));
        // With the backend stopped, the points-card lookup fails with the network toast.
        host.stop();
        card("ttyMT0", "10000002");
        assertTrue(TestHost.waitFor(() -> "网络获取用户信息失败！".equals(TestHost.lastToast()), 5000));
        // The three routes come from the QR code, key 2 and the link.
        assertEquals(3, routed.size());
    }

    @Test
    public void buttonBoxTakesWholeKeysOnlyAndClosesWithTheScreen() throws Exception {
        // Readers alive before this test, so the set difference below leaves only the one this
        // screen opened.
        Set<Thread> before = usbReaders();
        startMain("collector", 4);
        recordOnly();
        // 5000 zero bytes contain no 0xAA lead byte, so they must not count as a key.
        java.nio.file.Files.write(keys.toPath(), new byte[5000], java.nio.file.StandardOpenOption.APPEND); // noise
        TestHost.waitFor(() -> false, 300);
        card("ttyMT0", "10000002");
        assertTrue(popupShows());
        key(1);
        assertTrue(routedTo("10000002:0"));
        card("ttyMT0", "10000002");
        assertTrue(popupShows());
        // A lone byte without the 0xAA lead is no key, so routed stays at 1 and the popup stays
        // open.
        java.nio.file.Files.write(keys.toPath(), new byte[]{5}, java.nio.file.StandardOpenOption.APPEND); // no key
        TestHost.waitFor(() -> false, 600);
        assertEquals(1, routed.size());
        assertTrue(popup().isShowing());
        key(2);
        assertTrue(routedTo("10000002:1"));
        Set<Thread> readers = usbReaders();
        readers.removeAll(before);
        assertEquals(1, readers.size());
        // Setting controller to null keeps tearDown from destroying it twice.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(App.getUsbPortHelper().isOpen());
        // The reader thread has to end within 3 s of the screen closing.
        assertTrue(TestHost.waitFor(() -> !readers.iterator().next().isAlive(), 3000));
        // A main screen closed before its 8 s countdown ends leaves the box closed.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The 8 s countdown passes in looper time after the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(App.getUsbPortHelper().isOpen());
    }

    private static Set<Thread> usbReaders() {
        Set<Thread> readers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Readers are found by class name, because thread names are not set here.
            if (t.getClass().getName().endsWith("UsbPortHelper$ReadThread")) {
                readers.add(t);
            }
        }
        return readers;
    }

    @Test
    public void scaleProbeSetsVersionAndPort() throws Exception {
        startMain("collector", 4);
        // On start the main screen sends 0x02 on ttyMT2 and a probe frame on ttyMT1.
        assertTrue(TestHost.waitFor(() -> sentHex("ttyMT2").equals("02"), 5000));
        // weight requests (05A90000000D) of a collection page left running by an earlier test may come between
        assertEquals("01000105A40000000D535A", sentHex("ttyMT1").replace("05A90000000D", ""));
        // A reply on ttyMT1 sets sensorVersion to 2 but leaves the port choice on TTL.
        host.feed("ttyMT1", new byte[]{1, 1, 0, 0, 0, 0, 0});
        assertTrue(TestHost.waitFor(() -> App.getSerialWeightTTLPortHelper().sensorVersion == 2, 5000));
        assertFalse(App.is232);
        // A reply on ttyMT2 switches the scale to the RS-232 port.
        host.feed("ttyMT2", new byte[]{2, 0x30});
        assertTrue(TestHost.waitFor(() -> App.is232, 5000));
        host.feed("ttyMT1", new byte[]{0x05, (byte) 0x80, 0, 0, 0, 0, 0}); // the TTL listener is gone
        TestHost.waitFor(() -> false, 500);
        assertEquals(2, App.getSerialWeightTTLPortHelper().sensorVersion);
        assertTrue(App.is232);
    }

    private String sentHex(String device) {
        try {
            StringBuilder hex = new StringBuilder();
            for (char c : host.sent(device).toCharArray()) {
                // Each char is written as two uppercase hex digits, e.g. char 13 becomes "0D".
                hex.append(String.format("%02X", (int) c));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wrapped unchecked so lambdas passed to waitFor can call this method.
            throw new IllegalStateException(e);
        }
    }
}
