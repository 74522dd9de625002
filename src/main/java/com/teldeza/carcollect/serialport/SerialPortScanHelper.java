/*
 * Opens the barcode scanner's serial port and polls it on a background thread, handing each burst
 * of bytes to a registered listener. open builds the SerialPort from the fixed device path and
 * line settings, wraps its input stream in a buffer and only then starts ReadThread, which reads
 * the stream fields open has set. The listener is looked up again for each burst, so it can be set
 * before or after open, and its callbacks run on the read thread.
 */
package com.teldeza.carcollect.serialport;

import android_serialport_api.SerialPort;

import com.teldeza.carcollect.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 * QR scanner on a serial port (8N1). The read thread hands each scan (the bytes that arrived
 * together, up to 1024) to the listener on its own thread.
 */
public class SerialPortScanHelper {
    private static final String TAG = "SerialPortScanHelper";
    private String sPort = "/dev/ttyMT3";//扫码枪串口地址
    private int iBaudRate = 9600;
    private String mDataBits = "8";
    private String mStopBits = "1";
    private String mParityBits = "N";
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    private BufferedInputStream mBufferedInputStream;
    private ReadThread mReadThread;

    public void open() throws SecurityException, IOException, InvalidParameterException {
        // If opening the device fails, the exception leaves open before any field after this one
        // is set, so no read thread is started.
        mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0, mDataBits, mStopBits, mParityBits);
        mInputStream = mSerialPort.getInputStream();
        mBufferedInputStream = new BufferedInputStream(mInputStream);
        mReadThread = new ReadThread();//开启读取线程
        mReadThread.start();
        LogUtils.e(TAG, "扫码枪串口打开");
    }

    public interface OnScanDataReceivedListener {
        void onScanDataReceived(ComBean ComRecData);

        void onDataReceivedError(String sErrorInfo);
    }

    private OnScanDataReceivedListener mOnDataReceivedListener = null;

    public void setOnDataReceivedListener(OnScanDataReceivedListener dataReceivedListener) {
        mOnDataReceivedListener = dataReceivedListener;
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[1024];
            // The loop ends only on an interrupt while sleeping or on a read error.
            while (!isInterrupted()) {
                try {
                    if (mBufferedInputStream.available() > 0) {/*有数据可供读取*/
                        // The 100 ms pause lets the rest of one scan arrive so that the next read
                        // usually returns it as a single chunk instead of splitting one code
                        // across two callbacks. A scan longer than 1024 bytes still takes more
                        // than one read.
                        sleep(100);/*等待一次扫码的数据全部到达*/
                        int len = mBufferedInputStream.read(buffer);
                        if (len > 0) {
                            // The buffer is reused on every pass, so only the first len bytes
                            // belong to this scan; anything after them is left over from earlier
                            // reads.
                            ComBean comRecData = new ComBean(sPort, buffer, len);
                            LogUtils.e("扫码枪buffer", "len:" + len + "值：" + comRecData.mRecValue);
                            if (mOnDataReceivedListener != null) {
                                mOnDataReceivedListener.onScanDataReceived(comRecData);
                            }
                        }
                    } else {
                        sleep(20);/*无数据时稍等，避免空转*/
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "扫码枪run: 数据读取异常：" + e.toString());
                    if (mOnDataReceivedListener != null) {
                        mOnDataReceivedListener.onDataReceivedError("扫码枪数据异常");
                    }
                    return;
                }
            }
        }
    }
}
