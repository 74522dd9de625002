/*
 * Gives apps one entry point for device information and device control. Most methods forward to
 * the ISmatekService binder passed to the constructor. If a remote call fails, the RemoteException
 * is swallowed, and the method returns nothing, null or 0. Other queries are answered in this
 * process: RAM, storage and kernel version come from /proc, StatFs and StorageManager, and the
 * Ethernet MAC comes from sysfs. The watchdog and the two GPIO nodes are written directly through
 * writeToFile. Service callbacks come through one shared inner stub, which passes them on to the
 * single listener stored by addSmatekListener.
 */
package android.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.ISmatekService;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages device APIs around standard Java and the Android SDK.
 */

public class SmatekManager {
    private static String TAG = SmatekManager.class.getSimpleName();
    private StorageManager mStorageManager;
    /**
     * Binder proxy that every remote operation in this class goes through; it is set once in the
     * constructor.
     */
    ISmatekService mSmatekInterface;

    /**
     * Sysfs node that writeToFile drives with "1" to enable and "0" to disable; nothing is written
     * if the node does not exist.
     */
    private static final String WATCH_DOG = "/sys/class/watch_dog/enable";
    private static final String GPIO5C1 = "sys/class/smatek_gpio/gpio5c1";
    private static final String GPIO5C2 = "sys/class/smatek_gpio/gpio5c2";


    /**
     * The one listener that SmatekCallBackImpl forwards to; each addSmatekListener call overwrites
     * it.
     */
    ISmatekListener ismatekListener;
    private Context context;
    /**
     * Created once per manager, so the same callback object is registered and unregistered with
     * the service.
     */
    private SmatekCallBackImpl smatekCallBackImpl = new SmatekCallBackImpl();


    /**
     * The context is kept for the RAM and storage helpers, which need it for formatting.
     */
    public SmatekManager(Context context, ISmatekService smatekService) {
        this.mSmatekInterface = smatekService;
        this.context = context;
        this.mStorageManager = (StorageManager) context.getSystemService(context.STORAGE_SERVICE);
    }

    public String getAPIVersion() {
        // Falls back to "unknown" when the system property is not set.
        return SystemProperties.get("persist.sys.smatek", "unknown");
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getRunningMemory() {
        return getTotalRam(context);
    }

    public String getInternalStorageMemory() {
        return getTotalInternalMemorySize(context);
    }

    public String getInternalFreeStorageMemory() {
        return getSystemStorageFreeSize(context);
    }


    public String getKernelVersion() {
        return getFormattedKernelVersion();
    }

    public String getBuilderNumberDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Same pattern as the other remote calls: the service does the work, and a RemoteException is
     * ignored, so the caller gets no sign that the call failed.
     */
    public void shutdown() {
        try {
            mSmatekInterface.shutdown();
        } catch (RemoteException e) {

        }
    }

    public void reboot() {
        try {
            mSmatekInterface.reboot();
        } catch (RemoteException e) {

        }
    }


    /**
     * Writes "1" or "0" to the watchdog node; if the node is missing, the call silently does
     * nothing.
     */
    public void watchDogEnable(boolean enable) {
        if (enable) {
            writeToFile(new File(WATCH_DOG), "1");
        } else {
            writeToFile(new File(WATCH_DOG), "0");
        }
    }


    public void screenshots(String dir, String fileName) {

        try {
            mSmatekInterface.screenshots(dir, fileName);
        } catch (RemoteException e) {

        }
    }

    public void setBrightness(int brightness) {
        try {
            mSmatekInterface.setBrightness(brightness);
        } catch (RemoteException e) {

        }
    }

    public void setRotation(String strDegree) {
        try {
            mSmatekInterface.setRotation(strDegree);
        } catch (RemoteException e) {

        }
    }


    /**
     * getRealMetrics reports the full physical display size, with no areas subtracted for system
     * decorations; the caller's context is used, not the stored one.
     */
    public int getScreenHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public int getScreenWidth(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    public void setLcdBlackLight(boolean isOpen) {
        try {
            mSmatekInterface.setLcdBlackLight(isOpen);
        } catch (RemoteException e) {

        }
    }

    public void setSystemDate(int year, int month, int day) {
        try {
            mSmatekInterface.setSysDate(year, month, day);
        } catch (RemoteException e) {

        }
    }


    public void setSystemTime(int hour, int minute) {
        try {
            mSmatekInterface.setSysTime(hour, minute);
        } catch (RemoteException e) {

        }
    }


    public void setSystemTime(int hour, int minute, int second) {
        try {
            mSmatekInterface.setSystemTime(hour, minute, second);
        } catch (RemoteException e) {

        }
    }

    public void setSystemVolume(int percent) {

        try {
            mSmatekInterface.setSysVolume(percent);
        } catch (RemoteException e) {

        }
    }


    public void setDateTime24hour(boolean enable) {
        try {
            mSmatekInterface.setDateTime24hour(enable);
        } catch (RemoteException e) {

        }
    }


    /**
     * Read locally from sysfs, not through the service.
     */
    public String getEthMacAddress() {

        return getEthernetMacAddress();
    }

    public String getEthIPAddress() {

        try {
            // Returns null if the remote call fails.
            return mSmatekInterface.getEthernetIpAddress();
        } catch (RemoteException e) {

        }
        return null;
    }


    public int getEthernetLinkStatus() {
        try {
            // A failed call returns 0, which callers cannot tell apart from a real status of 0.
            return mSmatekInterface.getEthernetLinkStatus();
        } catch (RemoteException e) {

        }
        return 0;
    }


    public String getPrimaryStoragePath() {

        try {
            return mSmatekInterface.getPrimaryStoragePath();
        } catch (RemoteException e) {

        }
        return null;
    }


    public String getSdcardPath() {

        try {
            return mSmatekInterface.getSdcardPath();
        } catch (RemoteException e) {

        }
        return null;
    }


    public String getUSBPath() {

        try {
            return mSmatekInterface.getUSBPath();
        } catch (RemoteException e) {

        }
        return null;
    }


    /**
     * Same "1"/"0" write as watchDogEnable, aimed at the GPIO5C1 node.
     */
    public void contorlGpio5c1(boolean enable) {
        if (enable) {
            writeToFile(new File(GPIO5C1), "1");
        } else {
            writeToFile(new File(GPIO5C1), "0");
        }
    }


    public void contorlGpio5c2(boolean enable) {
        if (enable) {
            writeToFile(new File(GPIO5C2), "1");
        } else {
            writeToFile(new File(GPIO5C2), "0");
        }
    }

    public int getHdmiinStatus() {

        try {
            // Returns 0 when the remote call fails.
            return mSmatekInterface.getHdmiinStatus();
        } catch (RemoteException e) {

        }
        return 0;
    }


    /**
     * The listener is stored before registration so that a callback arriving straight away finds
     * it; calling again replaces the earlier listener.
     */
    public void addSmatekListener(ISmatekListener ismatekListener) {
        this.ismatekListener = ismatekListener;

        try {
            mSmatekInterface.registerSmatekListener(smatekCallBackImpl);

        } catch (RemoteException e) {

        }
    }


    /**
     * The argument is not consulted: the shared callback stub is unregistered, and the stored
     * listener field is left as it is.
     */
    public void removeSmatekListener(ISmatekListener ismatekListener) {
        try {
            mSmatekInterface.unRegisterSmatekListener(smatekCallBackImpl);
        } catch (RemoteException e) {

        }
    }

    /**
     * Receives calls from the service and passes them to ismatekListener; it depends on
     * addSmatekListener having set that field first.
     */
    private class SmatekCallBackImpl extends ISmatekListener.Stub {
        @Override
        public void onHDMIinStatusCallBack(byte status) {
            ismatekListener.onHdmiinCallBack(status);
        }

    }


    public void setStaticIp(final String mIp, final String mMask, final String mGate, final String mDns1, final String mDns2) {

        try {
            mSmatekInterface.setStaticIpConfiguration(mIp, mMask, mGate, mDns1, mDns2);
        } catch (RemoteException e) {

        }

    }

    public void goToSleep() {
        try {
            mSmatekInterface.goToSleep();
        } catch (RemoteException e) {

        }
    }

    public void wakeUp() {
        try {
            mSmatekInterface.wakeUp();
        } catch (RemoteException e) {

        }

    }

    public void openOrCloseScreen(boolean isOpen) {
        try {
            mSmatekInterface.openOrCloseScreen(isOpen);
        } catch (RemoteException e) {

        }

    }

    public void cancelTimelyShutdown() {
        try {
            mSmatekInterface.cancelTimelyShutdown();
        } catch (RemoteException e) {

        }
    }

    public void timelyShutdown(String time) {
        try {
            mSmatekInterface.timelyShutdown(time);
        } catch (RemoteException e) {

        }
    }

    public void cancelRegularBoot() {
        try {
            mSmatekInterface.cancelRegularBoot();
        } catch (RemoteException e) {

        }
    }

    public void regularBoot(String time) {
        try {
            mSmatekInterface.regularBoot(time);
        } catch (RemoteException e) {

        }
    }

    public void eraseAllData() {
        try {
            mSmatekInterface.eraseAllData();
        } catch (RemoteException e) {

        }

    }

    public void setFilterPermissionPackageName(String pkgName) {
        try {
            mSmatekInterface.setFilterPermissionPackageName(pkgName);
        } catch (RemoteException e) {

        }

    }

    public void writeToNode(String path, String value) {
        try {
            mSmatekInterface.writeToNode(path, value);
        } catch (RemoteException e) {

        }

    }

    public String getDataFromNode(String path) {
        try {
            // Returns null when the remote call fails, the same value a caller might get for an
            // empty result.
            return mSmatekInterface.getDataFromNode(path);
        } catch (RemoteException e) {

        }
        return null;
    }


    public void injectInputEvent(InputEvent event) {
        try {
            mSmatekInterface.injectInputEvent(event);
        } catch (RemoteException e) {

        }
    }


    public void controlHDMI(boolean isEnable) {
        try {
            mSmatekInterface.controlHDMI(isEnable);
        } catch (RemoteException e) {

        }
    }


    public void controlUpwardGesture(boolean isEnable) {
        try {
            mSmatekInterface.controlUpwardGesture(isEnable);
        } catch (RemoteException e) {

        }
    }

    public String getNetmask() {

        try {
            return mSmatekInterface.getNetmask();
        } catch (RemoteException e) {

        }
        return null;
    }

    public String getGateway() {

        try {
            return mSmatekInterface.getGateway();
        } catch (RemoteException e) {

        }
        return null;
    }

    public String getDns() {
        try {
            return mSmatekInterface.getDns();
        } catch (RemoteException e) {

        }
        return null;
    }

    public void disconnectEth(String eth) {
        try {
            mSmatekInterface.disconnectEth(eth);
        } catch (RemoteException e) {

        }

    }

    public void connectEth(String eth) {
        try {
            mSmatekInterface.connectEth(eth);
        } catch (RemoteException e) {

        }

    }


    public void switchDHCP() {
        try {
            mSmatekInterface.switchDHCP();
        } catch (RemoteException e) {

        }
    }


    /**
     * Returns a whole number of gigabytes, rounded up, taken from the first line of /proc/meminfo.
     */
    private String getTotalRam(Context context) {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // The line is split on whitespace and the second token is kept; for "MemTotal: 2023456
            // kB" that is "2023456". A missing line causes an exception, which the catch below
            // absorbs.
            firstLine = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // The kB value is divided by 1024*1024 and rounded up: 2023456 / 1048576 ≈ 1.93, which
            // gives 2, so the result is "2GB". If reading failed, firstLine stays null and the
            // result is "0GB".
            totalRam = (int) Math.ceil(Float.valueOf(firstLine) / (1024 * 1024));
        }
        return totalRam + "GB";
    }

    private String getTotalInternalMemorySize(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Total size of primary storage, turned into a human-readable string by Formatter.
        long total = sm.getPrimaryStorageSize();
        return Formatter.formatFileSize(context, total);
    }

    private String getSystemStorageFreeSize(Context context) {
        File data = Environment.getDataDirectory();
        StatFs sf = new StatFs(data.getPath());

        long blockSize = sf.getBlockSize();
        long availableBlocks = sf.getAvailableBlocks();
        // Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
        // give 4096000 bytes before formatting.
        long availableBytes = availableBlocks * blockSize;

        return Formatter.formatFileSize(context, availableBytes);
    }

    private String getFormattedKernelVersion() {
        try {
            // Reads only the first line of /proc/version. Read errors are logged and reported as
            // "Unavailable".
            return formatKernelVersion(readLine(FILENAME_PROC_VERSION));
        } catch (IOException e) {
            Log.e(TAG,
                    "IO Exception when getting kernel version for Device Info screen",
                    e);
            return "Unavailable";
        }
    }

    private static final String FILENAME_PROC_VERSION = "/proc/version";

    /**
     * Parses a /proc/version line into three lines: release with compiler, builder with build
     * number, and build date. Any line the regex rejects returns "Unavailable".
     */
    private String formatKernelVersion(String rawKernelVersion) {
        // Example:
        // Linux version 3.0.31-g6fb96c9 (android-build@xxx.xxx.xxx.xxx.com) \
        //     (gcc version 4.6.x-xxx 20120106 (prerelease) (GCC) ) #1 SMP PREEMPT \
        //     Thu Jun 28 11:02:39 PDT 2012

        final String PROC_VERSION_REGEX =
                "Linux version (\\S+) " + /* group 1: "3.0.31-g6fb96c9" */
                        "\\((\\S+?)\\) " +        /* group 2: "x@y.com" (kernel builder) */
                        "\\((.+?)\\) " +          /* group 3: "gcc ..." (kernel compiler) */
                        "(#\\d+) " +              /* group 4: "#1" */
                        "(?:.*?)?" +              /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
                        "((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"; /* group 5: "Thu Jun 28 11:02:39 PDT 2012" */

        Matcher m = Pattern.compile(PROC_VERSION_REGEX).matcher(rawKernelVersion);
        // matches() requires the pattern to cover the whole line, not just part of it.
        if (!m.matches()) {
            Log.e(TAG, "Regex did not match on /proc/version: " + rawKernelVersion);
            return "Unavailable";
        } else if (m.groupCount() < 4) {
            Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                    + " groups");
            return "Unavailable";
        }
        // For the example above, this gives "3.0.31-g6fb96c9 (gcc version ...)", then
        // "android-build@... #1", then "Thu Jun 28 11:02:39 PDT 2012".
        return m.group(1) + " (" + m.group(3) + ")\n" + // 3.0.31-g6fb96c9 (gcc ...)
                m.group(2) + " " + m.group(4) + "\n" +   // x@y.com #1
                m.group(5);                              // Thu Jun 28 11:02:39 PDT 2012
    }

    /**
     * Returns only the first line, or null for an empty file; the reader is closed in finally even
     * when readLine throws.
     */
    private String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the value followed by a line separator, replacing the file's contents. Nothing
     * happens when the file does not exist or the value is null, and IO errors are only printed.
     */
    private void writeToFile(File file, String value) {
        Log.i(TAG, "-Write2File-value=" + value + ",file.exists()=" + file.exists() + ",file=" + file.getPath());

        if (file != null && file.exists()) {
            if (value != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintWriter pw = new PrintWriter(fos);
                    pw.println(value);
                    pw.flush();
                    pw.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getEthernetMacAddress() {
        String ethPath = "/sys/class/net/eth0/address";
        String ethMacAddress = null;

        try {
            File file = new File(ethPath);
            if (file.exists()) {
                // Expects at least 17 characters, the length of a colon-separated MAC such as
                // "AA:BB:CC:DD:EE:FF". Cutting there drops the trailing newline. The result is
                // null if the node is missing or cannot be read.
                ethMacAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ethMacAddress;
    }


    /**
     * Reads the whole file in 1024-character chunks until read returns -1, and returns the text
     * unchanged, newlines included.
     */
    private String loadFileAsString(String fileName) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Runs the command in an sh process fed through stdin, then returns standard output as
     * newline-joined lines, trimmed. Failures are printed, and whatever output was collected is
     * returned.
     */
    private String executer(String command) {
        StringBuffer output = new StringBuffer();
        Process p = null;
        DataOutputStream dos = null;
        try {
            p = Runtime.getRuntime().exec("sh");
            dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes(command + "\n");
            // Sending "exit" ends the shell after the command, so waitFor can return.
            dos.writeBytes("exit\n");
            dos.flush();

            p.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
            Log.e("executer", "line :" + line);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the process destroyed whether or not the command succeeded.
            try {
                if (dos != null) {
                    dos.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return output.toString().trim();
    }


}
