/*
 * Opens the fake host's TTL weight port, starts SetWeightActivity and checks the calibration
 * frames it writes to ttyMT1 and how it reacts to reply frames fed back on the same port. The four
 * buttons unlock one after another, so the first test clicks them in order and compares the bytes
 * sent with the expected commands joined in that order. The second test feeds several replies in
 * one write and counts the toasts they raise.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.serialport.MyFunc;
import com.teldeza.carcollect.util.SoundPoolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scale calibration (opened from settings with the code): four commands on the TTL port, the device's replies. */
@RunWith(RobolectricTestRunner.class)
public class SetWeightActivityTest {
    /**
     * COMMANDS[i] is the frame BUTTONS[i] is expected to send. The two arrays are read with the
     * same index.
     */
    private static final String[] COMMANDS = {"05810027100d", "05820000010d", "05830007D00d", "05a70000000d"};
    private static final int[] BUTTONS = {R.id.btnSetLiangCheng, R.id.btnSetFenDuZhi, R.id.btnBiaoDing, R.id.btnJiaoZhun};
    private TestHost host;
    private ActivityController<SetWeightActivity> controller;
    private SetWeightActivity calibration;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        // The port is opened before the activity starts so that its commands reach the host's
        // ttyMT1.
        App.getSerialWeightTTLPortHelper().open();
        controller = Robolectric.buildActivity(SetWeightActivity.class).setup();
        calibration = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        host.stop();
    }

    @Test
    public void fourCommandsGoOutInOrderAndTheReplyIsAnswered() throws Exception {
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Before button i is clicked, the next one must still be disabled. The last button has
            // no next, so i == 3 passes.
            assertTrue(i == 3 || !calibration.findViewById(BUTTONS[i + 1]).isEnabled());
            TestHost.waitFor(() -> false, 1100);
            calibration.findViewById(BUTTONS[i]).performClick();
            assertTrue(calibration.findViewById(BUTTONS[Math.min(i + 1, 3)]).isEnabled());
            // ISO-8859-1 maps each byte to exactly one char, so the joined commands compare char
            // for char with the string host.sent returns.
            expected.append(new String(MyFunc.HexToByteArr(COMMANDS[i]), "ISO-8859-1"));
        }
        assertEquals(expected.toString(), host.sent("ttyMT1"));
        // A reply echoing the first command's code must give the range toast and play prompt_ok.
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580810027100D"));
        assertTrue(TestHost.waitFor(() -> "量程设置成功".equals(TestHost.lastToast()), 10000));
        assertTrue(sounds().wasResourcePlayed(R.raw.prompt_ok));
    }

    @Test
    public void eachReplyGivesItsToastAndOthersAreIgnored() throws Exception {
        // Six reply frames arrive in a single write. Five of them must each raise one of the
        // toasts below, and one must raise none.
        host.feed("ttyMT1", MyFunc.HexToByteArr("0580820000010D0580830007D00D0580CB0000000D"
                + "0580AA0000000D0580CC0000000D0580CE0000000D"));
        assertTrue(TestHost.waitFor(() -> ShadowToast.shownToastCount() == 5, 10000));
        for (String toast : new String[]{"分度值设置成功", "标定设置成功", "请放入指定砝码", "校准成功", "校准失败"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        // A further 500 ms lets any late toast appear, so the count of five proves that nothing
        // else was shown.
        TestHost.waitFor(() -> false, 500);
        assertEquals(5, ShadowToast.shownToastCount());
    }

    private static org.robolectric.shadows.ShadowSoundPool sounds() {
        // The SoundPool is a private field of the SoundPoolUtils singleton, read by reflection to
        // get its Robolectric shadow.
        return shadowOf((SoundPool) ReflectionHelpers.getField(SoundPoolUtils.getInstance(), "soundPool"));
    }
}
