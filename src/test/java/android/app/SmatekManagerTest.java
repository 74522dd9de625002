/*
 * Runs SmatekManager under Robolectric against a SmatekService whose calls list records each call
 * by name and arguments. The first test compares device info with values read from the host's
 * /proc files and with a shadowed Build and StatFs. It then checks that the control methods reach
 * the service in order and that an HDMI-in status set on the service reaches a listener. The other
 * two tests check that only the most recently added listener hears changes and, through
 * reflection, how the private formatKernelVersion rewrites a /proc/version line.
 */
package android.app;

import android.content.Context;
import android.os.Environment;
import android.os.SmatekService;
import android.text.format.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmatekManagerTest {
    /**
     * JUnit makes a new test instance per test method, so every test gets a fresh service and
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SmatekService service = new SmatekService();
    private final SmatekManager manager = new SmatekManager(context, service);

    /**
     * Reads real files on the machine running the test, so the first test needs a host with Linux
     * /proc files.
     */
    private static String firstLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }

    @Test
    public void deviceInfoControlsAndHdmiStatus() throws Exception {
        ShadowBuild.setModel("TEG9300");
        // 1,000,000 free blocks of 4096 bytes: beyond the int range.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
        // On the first meminfo line, the second whitespace-separated token is the total memory in
        // kB.
        long memTotalKb = Long.parseLong(firstLine("/proc/meminfo").split("\\s+")[1]);
        // On the first /proc/version line, the third space-separated token is the kernel release.
        String release = firstLine("/proc/version").split(" ")[2];
        String kernel = manager.getKernelVersion();
        assertEquals("TEG9300", manager.getDeviceModel());
        // Rounds up to whole GB: 16,303,000 kB / 1,048,576 is about 15.55, which is expected as
        // "16GB".
        assertEquals((long) Math.ceil(memTotalKb / 1048576.0) + "GB", manager.getRunningMemory());
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, more than int's 2,147,483,647, so
        // the expected value is computed as a long.
        assertEquals(Formatter.formatFileSize(context, 4096000000L), manager.getInternalFreeStorageMemory());
        // Parsed when this machine's /proc/version has the usual layout, else "Unavailable".
        assertTrue(kernel, kernel.equals("Unavailable") || kernel.startsWith(release + " ("));
        System.out.println("model=" + manager.getDeviceModel() + " os=" + manager.getAndroidOSVersion()
                + " ram=" + manager.getRunningMemory() + " storage=" + manager.getInternalStorageMemory()
                + " free=" + manager.getInternalFreeStorageMemory() + " kernel=" + kernel.replace('\n', ' '));

        manager.setBrightness(80);
        manager.setSystemVolume(60);
        manager.writeToNode("/sys/class/leds/red/brightness", "1");
        manager.connectEth("eth0");
        assertEquals("1", manager.getDataFromNode("/sys/class/leds/red/brightness"));
        assertEquals(1, manager.getEthernetLinkStatus());
        // Checks both the order and the service-side names; for example, setSystemVolume arrives
        // as setSysVolume.
        assertEquals(Arrays.asList("setBrightness(80)", "setSysVolume(60)",
                "writeToNode(/sys/class/leds/red/brightness, 1)", "connectEth(eth0)",
                "getDataFromNode(/sys/class/leds/red/brightness)", "getEthernetLinkStatus()"), service.calls);

        List<Byte> heard = new ArrayList<>();
        manager.addSmatekListener(heard::add);
        // The status set on the service is expected to reach the listener once, as the byte 1.
        service.setHdmiinStatus((byte) 1);
        assertEquals(Arrays.asList((byte) 1), heard);
        assertEquals(1, manager.getHdmiinStatus());
        System.out.println("calls=" + service.calls + " hdmiin heard=" + heard);
    }

    @Test
    public void onlyTheLastListenerHearsAndRemovalStopsIt() {
        List<Byte> first = new ArrayList<>();
        List<Byte> second = new ArrayList<>();
        ISmatekListener last = second::add;
        manager.addSmatekListener(first::add);
        manager.addSmatekListener(last);
        service.setHdmiinStatus((byte) 1);
        // After removal the 0 that follows reaches no listener at all.
        manager.removeSmatekListener(last);
        service.setHdmiinStatus((byte) 0);
        // first hears nothing even though it was added, so adding a listener replaces the previous
        // one rather than joining it.
        assertEquals(Arrays.asList(), first);
        assertEquals(Arrays.asList((byte) 1), second);
    }

    @Test
    public void kernelVersionIsFormattedFromProcVersionLine() throws Exception {
        // Called through reflection because the method is private.
        Method format = SmatekManager.class.getDeclaredMethod("formatKernelVersion", String.class);
        format.setAccessible(true);
        assertEquals("3.0.31-g6fb96c9 (gcc version 4.6.x-xxx 20120106 (prerelease) (GCC) )\n"
                        + "android-build@host.com #1\nThu Jun 28 11:02:39 PDT 2012",
                format.invoke(manager, "Linux version 3.0.31-g6fb96c9 (android-build@host.com) "
                        + "(gcc version 4.6.x-xxx 20120106 (prerelease) (GCC) ) #1 SMP PREEMPT Thu Jun 28 11:02:39 PDT 2012"));
        // A line without the layout of the first example gives "Unavailable" instead of a partial
        // result.
        assertEquals("Unavailable", format.invoke(manager, "Linux version 6.1.0 (builder@host) (gcc 12) #1 SMP @0"));
    }
}
