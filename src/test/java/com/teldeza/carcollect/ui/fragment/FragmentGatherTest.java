/*
 * Each test signs in, starts MainActivity, waits for login info and residents, then reads a card
 * on ttyMT0 to open the "gather" fragment. It feeds scale frames on ttyMT1 (TTL) or ttyMT2
 * (RS-232) and presses a category button in llButtonContent. Results are read from host.server's
 * stored collections, the local CollectionInfo table, toasts and whether the fragment is visible.
 * Backend flags are set in the host's seed before startMain so that the main screen's sync saves
 * them. tearDown ends the fragment's polling thread before destroying the activity, then restores
 * ShadowCameraTextureView.hasFrame and clears the ch34x.file property, both of which are
 * process-wide.
 */
package com.teldeza.carcollect.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.serialport.MyFunc;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.view.ShadowCameraTextureView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Normal collection on FragmentGather, from a card swipe on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGatherTest {
    private TestHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        host.signIn("collector", "123456");
    }

    @After
    public void tearDown() throws InterruptedException {
        // controller is null when a test fails before startMain, and then there is no activity to
        // tear down.
        if (controller != null) {
            stopWeightThread();
            controller.pause().stop().destroy();
        }
        host.stop();
        ShadowCameraTextureView.hasFrame = true;
        System.clearProperty("ch34x.file");
    }

    @Test
    public void cardSwipeWeighPressUploadsNetWeightWithPhotoAndReturnsToMain() throws Exception {
        startMain();
        // The tare is saved before the card read and later subtracted from the scale reading.
        PreferencesUtil.getInstance().saveParam("qupi", "500");
        assertTrue(TestHost.waitFor(() -> TestHost.screen(main).contains("易腐垃圾：\n0户"), 3000));
        swipe("10000001");
        assertEquals("易腐垃圾收集", text(R.id.tvTitle));
        assertEquals("户主信息：王一", text(R.id.tvName));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvScore).equals("当前积分：10"), 3000));
        weigh();
        assertEquals("当前重量：12340 g", text(R.id.tvWeight));
        assertEquals("去皮：500.0 g", text(R.id.tvQuPi));

        press(0);
        uploaded(1);
        // Net weight is 12340 g minus the 500 g tare, which is 11840 g, uploaded as 11.84 kg.
        assertEquals(11.84, stored().get(0).getDoubleValue("weight"), 1e-9);
        assertEquals("分类合格", stored().get(0).getString("collectTypeStr"));
        assertTrue(stored().get(0).getLongValue("imgId") > 0);
        assertEquals("上传成功,本次新增积分：2", TestHost.lastToast());
        assertTrue(TestHost.waitFor(() -> TestHost.screen(main).contains("易腐垃圾：\n1户"), 3000));
        // The uploaded photo is removed (a resident without GIS).
        assertEquals(0, new File(Environment.getExternalStoragePublicDirectory("DCIM"), "simplewebcam").list().length);
    }

    @Test
    public void scale232StabilityTareKeysAndFrozenCamera() throws Exception {
        serverFlag("stableUploadFlag");
        File keys = File.createTempFile("keys", ".bin");
        // The button box input is read from this temporary file, which the test later writes key
        // bytes into.
        System.setProperty("ch34x.file", keys.getPath());
        startMain();
        PreferencesUtil.getInstance().saveParam("qupi", "500");
        host.feed("ttyMT2", "52.11".getBytes());   // a reply to the probe: the scale is RS-232
        assertTrue(TestHost.waitFor(() -> App.is232, 3000));
        swipe("10000001");
        // RS-232 frames come reversed: "52.10" reads "01.25", unstable (0) with 1.25 kg.
        host.feed("ttyMT2", "52.10".getBytes());
        assertTrue(TestHost.waitFor(() -> text(R.id.tvWeightType).equals("不稳定"), 3000));
        // 1.25 kg is shown as 1250 g, before any tare is taken off.
        assertEquals("当前重量：1250g", text(R.id.tvWeight));
        press(0);
        assertEquals("请等待重量稳定后再评价上传！", TestHost.lastToast());
        TestHost.waitFor(() -> false, 1000);
        host.feed("ttyMT2", "52.11".getBytes());
        assertTrue(TestHost.waitFor(() -> text(R.id.tvWeightType).equals("稳定"), 3000));
        host.feed("ttyMT2", "\r\n".getBytes());   // an empty frame: no reading, the last one stays
        TestHost.waitFor(() -> false, 500);
        assertTrue(stored().isEmpty());
        press(0);
        uploaded(1);
        // 1.25 kg minus the 0.5 kg tare gives 0.75 kg.
        assertEquals(0.75, stored().get(0).getDoubleValue("weight"), 1e-9);

        // The button box opens 8 s after the main screen; key 07 is the third category (空桶, id 0),
        // sent with weight 0 whatever the scale shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestHost.waitFor(() -> false, 1000);   // presses closer than 1 s apart are dropped
        swipe("10000001");
        // 0xAA followed by key code 0x07.
        Files.write(keys.toPath(), new byte[]{(byte) 0xAA, 0x07});
        uploaded(2);
        assertEquals("空桶", stored().get(1).getString("collectTypeStr"));
        assertEquals(0.0, stored().get(1).getDoubleValue("weight"), 1e-9);
        // Two identical photos in a row: the next resident gets a new camera view.
        View camera = ((ViewGroup) view(R.id.rlImg)).getChildAt(0);
        swipe("10000001");
        assertNotSame(camera, ((ViewGroup) view(R.id.rlImg)).getChildAt(0));
    }

    @Test
    public void serverDownStoresTheRecordLocallyAndReturnsToMain() throws Exception {
        startMain();
        PreferencesUtil.getInstance().saveParam("qupi", "500");
        // With the host stopped before the card read, the upload fails and the record goes to the
        // local table.
        host.stop();
        swipe("10000001");
        weigh();
        ((RadioButton) view(R.id.rbClean)).setChecked(true);
        press(1);
        assertTrue(TestHost.waitFor(() -> !gather().isVisible(), 5000));
        assertEquals("上传失败保存本地", TestHost.lastToast());
        List<CollectionInfo> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("11.84", rows.get(0).getWeight());
        assertEquals("2", rows.get(0).getCollectType());
        assertEquals(1, rows.get(0).getIfBucketClean());
        assertTrue(new File(rows.get(0).getFileName()).exists());   // photo kept for the retry
        // The main screen's upload button counts the records waiting locally.
        assertEquals("1条待上传", ((TextView) main.findViewById(R.id.btnUpload)).getText().toString());

        // A camera that gives no picture: the record is still stored, without a photo.
        ShadowCameraTextureView.hasFrame = false;
        // The 1 s gap keeps the next press from being dropped as too close to the last one.
        TestHost.waitFor(() -> false, 1000);
        swipe("10000001");
        press(0);
        assertTrue(TestHost.waitFor(() -> !gather().isVisible(), 5000));
        assertEquals(2, rows().size());
        assertNull(rows().get(1).getFileName());
    }

    @Test
    public void recognitionSendsThePhotoToDisImgFirst() throws Exception {
        serverFlag("disFlag");
        startMain();
        swipe("10000001");
        weigh();
        press(0);
        // The first press while recognition is pending only shows a toast and uploads nothing.
        assertEquals("图像识别中，请稍后", TestHost.lastToast());
        // The capture runs 3 s (disDelayTimeNum) after the resident is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestHost.waitFor(() -> "识别结果：易腐垃圾".equals(TestHost.lastToast()), 5000));
        assertTrue(stored().isEmpty());
        TestHost.waitFor(() -> false, 1000);
        // This second press comes more than 1 s after the first, so it is not dropped and the
        // upload goes through.
        press(0);
        uploaded(1);
        Map<Long, byte[]> images = ReflectionHelpers.getField(host.server, "images");
        assertEquals(1, images.size());   // the photo went to disImg only; the record points to it
        assertTrue(images.containsKey(stored().get(0).getLongValue("imgId")));
        // No tare is set in this test, so the full 12.34 kg is uploaded.
        assertEquals(12.34, stored().get(0).getDoubleValue("weight"), 1e-9);

    }

    @Test
    public void leavingBeforeTheCaptureDelayDropsTheCapture() throws Exception {
        serverFlag("disFlag");
        startMain();
        swipe("10000001");
        // Going back before the 3 s capture delay must leave the server with no image.
        main.onBackPressed();
        assertTrue(TestHost.waitFor(() -> !gather().isVisible(), 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestHost.waitFor(() -> false, 1000);
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(host.server, "images")).isEmpty());
        // The next resident waits for a recognition of its own.
        swipe("10000001");
        press(0);
        assertEquals("图像识别中，请稍后", TestHost.lastToast());
    }

    @Test
    public void recognitionOnAModelWithoutCameraGetsNoFrame() throws Exception {
        // Build.MODEL is changed for this test only, to a model on which recognition reports a
        // camera error instead of taking a picture.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "IFCLOUD502");
        serverFlag("disFlag");
        startMain();
        swipe("10000001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("摄像头异常，无法进行图像识别", TestHost.lastToast());
    }

    @Test
    public void reopeningAndClosingTheScalePortsEndTheirThreads() throws Exception {
        startMain();
        SerialWeightTTLPortHelper ttl = App.getSerialWeightTTLPortHelper();
        SerialWeight232PortHelper rs232 = App.getSerialWeight232PortHelper();
        // These are the helper's read and send threads from before the card read. Reopening the
        // port must end them within 3 s.
        List<Thread> first = threads(ttl);
        swipe("10000001");                         // the collection page opens the TTL port again
        assertTrue(TestHost.waitFor(() -> first.stream().noneMatch(Thread::isAlive), 3000));
        weigh();
        List<Thread> open = threads(ttl);
        open.addAll(threads(rs232));
        ttl.setSuspendFlag(true);                  // sending: the send threads sleep between commands
        rs232.setSuspendFlag(true);
        TestHost.waitFor(() -> false, 100);
        // Closing both ports must end the read and send threads, including send threads asleep
        // between commands.
        ttl.close();
        rs232.close();
        assertTrue(TestHost.waitFor(() -> open.stream().noneMatch(Thread::isAlive), 3000));
    }

    private static List<Thread> threads(Object helper) {
        // mReadThread and mSendThread are private fields of the helper, read by reflection. The
        // list is mutable so the second helper's threads can be added.
        return new ArrayList<>(Arrays.asList(ReflectionHelpers.<Thread>getField(helper, "mReadThread"),
                ReflectionHelpers.<Thread>getField(helper, "mSendThread")));
    }

    /** Turns a flag on in the backend's data; the main screen's sync saves it. */
    private void serverFlag(String name) {
        ((JSONObject) ReflectionHelpers.getField(host.server, "seed")).getJSONObject("flags").put(name, true);
    }

    private void startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The wait ends once login info is present and at least one resident is in the local
        // table.
        assertTrue(TestHost.waitFor(() -> App.getInfo() != null
                && App.getInstance().getDaoSession().getSqlUserInfoDao().count() > 0, 10000));
    }

    /** The card reader reads the card; the resident's collection page opens. */
    private void swipe(String card) throws Exception {
        host.feed("ttyMT0", card.getBytes());
        // A name longer than the bare label means a resident's details have filled in, not just
        // that the page is open.
        assertTrue(TestHost.waitFor(() -> gather() != null && gather().isVisible()
                && text(R.id.tvName).length() > "户主信息：".length(), 5000));
    }

    /** The TTL scale sends 0x4D2: 1234 x 10 g. */
    private void weigh() throws Exception {
        host.feed("ttyMT1", MyFunc.HexToByteArr("05A9000004D20D"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvWeight).contains("12340"), 3000));
    }

    private void press(int category) throws InterruptedException {
        ((ViewGroup) view(R.id.llButtonContent)).getChildAt(category).performClick();
        // The 100 ms pause lets the click's handling run before the test checks its toast or
        // result.
        TestHost.waitFor(() -> false, 100);
    }

    /** Back on the main screen with n records on the server. */
    private void uploaded(int n) throws InterruptedException {
        // Succeeds only when the page has closed and the server holds exactly n records, within 5
        // s.
        assertTrue(TestHost.waitFor(() -> !gather().isVisible() && stored().size() == n, 5000));
    }

    private static List<CollectionInfo> rows() {
        return App.getInstance().getDaoSession().getCollectionInfoDao().loadAll();
    }

    private List<JSONObject> stored() {
        return host.server.stored("collections");
    }

    /** The page's scale polling thread outlives the activity and spins once hidden: end it. */
    private void stopWeightThread() throws InterruptedException {
        if (gather() != null) {
            // With suspendFlag false the loop can leave. The thread is interrupted again every 50
            // ms until it has stopped.
            ReflectionHelpers.setField(gather(), "suspendFlag", false);
            Thread thread = ReflectionHelpers.getField(gather(), "getWeightThread");
            while (thread.isAlive()) {
                thread.interrupt();
                thread.join(50);
            }
        }
    }

    private FragmentGather gather() {
        // The fragment is looked up by its "gather" tag each time and is null until the first card
        // read opens it.
        return (FragmentGather) main.getSupportFragmentManager().findFragmentByTag("gather");
    }

    /** A view of the collection page (FragmentMain's list uses some of the same ids). */
    private View view(int id) {
        return gather().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
