// Stand-in for cn.wch.ch34xuartdriver.CH34xUARTDriver (WCH's CH34x USB-serial driver): the device's data comes from a file.
package cn.wch.ch34xuartdriver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Setting: system property "ch34x.file" (path of a file). Unset: no device is attached
 * (ResumeUsbList returns -1). Set: the device is attached (the file is created if missing) and the
 * bytes appended to the file are what ReadData returns, as they arrive. The button box sends
 * 2 bytes per key, the key number in the second one (e.g. AA 01 for key 1).
 */
public class CH34xUARTDriver {
    public static final String FILE_PROPERTY = "ch34x.file";

    private final Context context;
    private FileInputStream input;

    public CH34xUARTDriver(UsbManager manager, Context context, String permission) {
        this.context = context;
    }

    public boolean UsbFeatureSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean isConnected() {
        return input != null;
    }

    /**
     * Permission is granted without asking.
     */
    public int ResumeUsbPermission() {
        return 0;
    }

    /**
     * Opens the device: 0 on success, -1 when no device is attached.
     */
    public int ResumeUsbList() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return -1;
        }
        try {
            File file = new File(path);
            file.createNewFile();
            input = new FileInputStream(file);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean UartInit() {
        return input != null;
    }

    public boolean SetConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        return input != null;
    }

    /**
     * Returns the bytes waiting (at most length), 0 after a short pause when none, -1 when closed.
     */
    public int ReadData(byte[] data, int length) {
        FileInputStream in = input;
        try {
            if (in != null && in.available() > 0) {
                return in.read(data, 0, length);
            }
            Thread.sleep(20);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return in == null ? -1 : 0;
    }

    public void CloseDevice() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            input = null;
        }
    }
}
