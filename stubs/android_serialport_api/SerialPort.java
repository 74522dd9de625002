// Stand-in for android_serialport_api.SerialPort (native serial port access on the device): a device path maps to plain files.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Setting: system property "serialport.dir" (a folder). Device "/dev/ttyMT1" then reads
 * <dir>/ttyMT1 (created empty if missing; bytes appended to it later arrive as received data)
 * and appends what the app sends to <dir>/ttyMT1.out. Use a plain file for the input: a named
 * pipe also works, but opening it blocks until a writer connects. Without the setting the device
 * path itself is opened, which fails (IOException) where there is no such device.
 * Baud rate and frame format are accepted and not used.
 */
public class SerialPort {
    public static final String DIR_PROPERTY = "serialport.dir";

    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;
    private final InputStream mInputStream;

    public SerialPort(File device, int baudrate, int flags, String dataBits, String stopBits, String parity) throws SecurityException, IOException {
        File in = device;
        File out = device;
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir != null && !dir.isEmpty()) {
            new File(dir).mkdirs();
            in = new File(dir, device.getName());
            out = new File(dir, device.getName() + ".out");
            in.createNewFile();
        }
        mFileInputStream = new FileInputStream(in);
        mFileOutputStream = new FileOutputStream(out, true);
        mInputStream = new FilterInputStream(mFileInputStream) {
            @Override
            public int available() throws IOException {
                // The helpers poll available() in a loop: pause briefly when nothing is waiting.
                int n = super.available();
                if (n == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return n;
            }
        };
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
