/*
 * Opens the card reader's serial port at fixed settings (/dev/ttyMT0, 9600 baud, 8 data bits, 1
 * stop bit, no parity) and starts ReadThread to poll it. When bytes are waiting, the thread sleeps
 * 100 ms so the rest of a card id can arrive, reads up to 64 bytes into a ComBean and passes it to
 * the listener on the read thread. The listener field is read from the read thread without
 * synchronization, so it is best set before open. An interrupt ends the thread quietly, and any
 * other failure reports one error and ends it.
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
 * Card reader on a serial port (8N1). The read thread hands each card id (the bytes that arrived
 * together, up to 64) to the listener on its own thread.
 */
public class SerialPortCardHelper {
    private static final String TAG = "SerialPortCardHelper";
    private String sPort = "/dev/ttyMT0";//读卡器串口地址
    private int iBaudRate = 9600;
    private String mDataBits = "8";
    private String mStopBits = "1";
    private String mParityBits = "N";
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    private BufferedInputStream mBufferedInputStream;
    private ReadThread mReadThread;

    public void open() throws SecurityException, IOException, InvalidParameterException {
        // The streams are created before the thread starts, so run never sees a null stream; if
        // the device cannot be opened, the exception propagates and no thread is started.
        mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0, mDataBits, mStopBits, mParityBits);
        mInputStream = mSerialPort.getInputStream();
        mBufferedInputStream = new BufferedInputStream(mInputStream);
        mReadThread = new ReadThread();//开启读取线程
        mReadThread.start();
        LogUtils.e(TAG, "读卡器串口打开");
    }

    public interface OnCardDataReceivedListener {
        void onCardDataReceived(ComBean ComRecData);

        void onDataReceivedError(String sErrorInfo);
    }

    private OnCardDataReceivedListener mOnDataReceivedListener = null;

    public void setOnDataReceivedListener(OnCardDataReceivedListener dataReceivedListener) {
        mOnDataReceivedListener = dataReceivedListener;
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The buffer is reused on every pass; ComBean copies the len bytes it needs, so the
            // next read does not change data already given out.
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    // Polling available() instead of blocking in read lets the loop check
                    // isInterrupted on every pass.
                    if (mBufferedInputStream.available() > 0) {/*有数据可供读取*/
                        // At 9600 baud with 8N1, each byte takes 10 bits, so about 960 bytes
                        // arrive per second and 100 ms covers about 96 bytes. A card id sent with
                        // a longer gap arrives as two separate ComBeans.
                        sleep(100);/*等待卡号数据全部到达*/
                        // read returns at most 64 bytes; anything beyond that stays in the stream
                        // and becomes the next ComBean.
                        int len = mBufferedInputStream.read(buffer);
                        if (len > 0) {
                            ComBean comRecData = new ComBean(sPort, buffer, len);
                            LogUtils.e("读卡器buffer", "len:" + len + "值：" + comRecData.mRecValue);
                            if (mOnDataReceivedListener != null) {
                                mOnDataReceivedListener.onCardDataReceived(comRecData);
                            }
                        }
                    } else {
                        // The short idle sleep keeps the loop from spinning the CPU while the port
                        // is quiet.
                        sleep(20);/*无数据时稍等，避免空转*/
                    }
                } catch (InterruptedException e) {
                    // An interrupt during either sleep ends the thread without calling
                    // onDataReceivedError.
                    return;
                } catch (Throwable e) {
                    // Any other failure is reported once, and then the thread stops; no more cards
                    // are read after that.
                    e.printStackTrace();
                    LogUtils.e(TAG, "读卡器run: 数据读取异常：" + e.toString());
                    if (mOnDataReceivedListener != null) {
                        mOnDataReceivedListener.onDataReceivedError("读卡器数据异常");
                    }
                    return;
                }
            }
        }
    }
}
