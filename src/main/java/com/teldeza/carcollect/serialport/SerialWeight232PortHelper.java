/*
 * Drives a weighing scale over an RS-232 serial port. open() opens the device and starts a read
 * thread and a send thread, and close() interrupts both and releases the port and streams. The
 * read thread polls the buffered input, reads up to 9 bytes at a time and hands each chunk to the
 * registered OnWeight232DataReceivedListener, calling it on the read thread itself. Writes all go
 * through the synchronized send on the helper's lock, so the send thread's repeated command and a
 * caller's getWeight, sendHex or sendTxt never interleave. getValueFromHex turns a hex reply into
 * decimal weight text.
 */
package com.teldeza.carcollect.serialport;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.teldeza.carcollect.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SerialWeight232PortHelper {
    private static final String TAG = "SerialWeight232PortHelper";
    /**
     * Both constructors overwrite this and iBaudRate; the no-argument one picks /dev/ttyMT2 at
     * 9600 baud.
     */
    private String sPort = "/dev/ttyMT1";//电子秤232串口地址
    private int iBaudRate = 9600;
    /**
     * Data bits, stop bits and parity go to the SerialPort constructor as strings in open(); no
     * setter exists, so the port is always 8N1.
     */
    private String mDataBits = "8";
    private String mStopBits = "1";
    private String mParityBits = "N";
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    private boolean _isOpen = false;
    private String _bLoopDataHex;

    private int iDelay = 2000;
    /**
     * Shared with the send thread, which repeats its command only while this is true. It is
     * volatile so a change from another thread is seen on the next check. It starts false, so
     * nothing is sent periodically until setSuspendFlag(true).
     */
    public volatile boolean suspendFlag = false;//控制发送线程的执行
    private boolean isDVK3 = false;

    public void setSuspendFlag(boolean status) {
        this.suspendFlag = status;
    }

    private SendThread mSendThread;//发送线程
    private BufferedInputStream mBufferedInputStream;

    public SerialWeight232PortHelper() {

        this("/dev/ttyMT2", 9600, false);
    }

    public SerialWeight232PortHelper(String sPort, int iBaudRate, boolean isDVK3) {

        this.sPort = sPort;
        this.iBaudRate = iBaudRate;
        this.isDVK3 = isDVK3;

    }

    /**
     * Call this before any send: until then mOutputStream is null and send drops data. A port
     * opened before is closed first. If the SerialPort constructor throws, no thread is started
     * and isOpen is false.
     */
    public void open() throws SecurityException, IOException, InvalidParameterException {
        close();
        mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0, mDataBits, mStopBits, mParityBits);
        this.mOutputStream = mSerialPort.getOutputStream();
        this.mInputStream = mSerialPort.getInputStream();
        // ReadThread reads this wrapper, not mInputStream directly; it uses the default buffer
        // size.
        mBufferedInputStream = new BufferedInputStream(mInputStream);
        mReadThread = new ReadThread();//开启读取线程
        mReadThread.start();

        mSendThread = new SendThread();//发送线程
        mSendThread.setSuspendFlag();
        mSendThread.start();

        _isOpen = true;
        LogUtils.e(TAG, "电子秤串口打开");
    }

    /**
     * Threads are interrupted before the port and streams close, and that order is what lets the
     * read thread's catch block tell a shutdown from a read error. The port and stream fields are
     * nulled, so a second call only re-interrupts the old thread objects and resets _isOpen.
     */
    public void close() {
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        if (mSendThread != null) {
            mSendThread.interrupt();
        }

        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }

        // A stream whose close() throws keeps its field, so a later close() tries it again.
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mOutputStream != null) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mBufferedInputStream != null) {
            try {
                mBufferedInputStream.close();
                mBufferedInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        _isOpen = false;
    }

    /**
     * Also a no-op after close(). An IOException is only printed, so callers get no sign that a
     * write failed.
     */
    public synchronized void send(byte[] bOutArray) {

        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.write(bOutArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the hex command "02" through sendHex. Any reply reaches the listener through the read
     * thread, not as a return value.
     */
    public synchronized void getWeight() {
        sendHex("02");
    }

    /**
     * Null or empty input is ignored without logging. Otherwise the text is logged, converted by
     * MyFunc.HexToByteArr and written by send while this method still holds the lock.
     */
    public synchronized void sendHex(String sHex) {
        if (TextUtils.isEmpty(sHex)) {
            return;
        } else {
            LogUtils.e("sendHex=", sHex);
        }
        byte[] bOutArray = MyFunc.HexToByteArr(sHex);
        send(bOutArray);
    }

    /**
     * Encodes with the platform default charset, UTF-8 on Android. A null sTxt throws
     * NullPointerException rather than being skipped as in sendHex.
     */
    public synchronized void sendTxt(String sTxt) {
        byte[] bOutArray = sTxt.getBytes();
        send(bOutArray);
    }


    public boolean isOpen() {
        return _isOpen;
    }

    /**
     * The send thread sends only _bLoopDataHex, so this array and its setters change what
     * getbLoopData returns and nothing that goes out on the port.
     */
    private byte[] _bLoopData = {0x30};

    public byte[] getbLoopData() {
        return _bLoopData;
    }

    public String getbLoopDataHex() {
        return _bLoopDataHex;
    }

    /**
     * This hex string is what the send thread repeats. A null or empty value makes each pass send
     * nothing, yet still log and sleep.
     */
    public void set_bLoopDataHex(String _bLoopDataHex) {
        this._bLoopDataHex = _bLoopDataHex;
    }

    public void setbLoopData(byte[] bLoopData) {
        this._bLoopData = bLoopData;
    }

    public void setTxtLoopData(String sTxt) {
        this._bLoopData = sTxt.getBytes();
    }

    public void setHexLoopData(String sHex) {
        this._bLoopData = MyFunc.HexToByteArr(sHex);
    }

    public int getiDelay() {
        return iDelay;
    }

    /**
     * The send thread reads iDelay before each sleep, so a new value applies from the next pass. A
     * negative value makes Thread.sleep throw IllegalArgumentException in that thread.
     */
    public void setiDelay(int iDelay) {
        this.iDelay = iDelay;
    }

    /**
     * setResume and the send thread's setSuspendFlag() do not touch suspendFlag. Only
     * setSuspendFlag(boolean) on the helper decides whether the send loop runs.
     */
    public void startSend() {
        if (mSendThread != null) {
            mSendThread.setResume();
        }
    }

    public void stopSend() {
        if (mSendThread != null) {
            mSendThread.setSuspendFlag();
        }
    }

    /**
     * Both callbacks run on the read thread, so a listener that updates views must post to the
     * main thread itself. onDataReceivedError fires at most once per read thread, just before it
     * ends.
     */
    public interface OnWeight232DataReceivedListener {
        void onWeight232DataReceived(ComBean ComRecData);

        void onDataReceivedError(String sErrorInfo);
    }

    private OnWeight232DataReceivedListener mOnDataReceivedListener = null;//自定义的串口数据监听

    /**
     * The read thread reads this field at each delivery, so it may be set before or after open().
     * While it is null, received data is dropped.
     */
    public void setOnDataReceivedListener(OnWeight232DataReceivedListener dataReceivedListener) {
        mOnDataReceivedListener = dataReceivedListener;
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {

                try {

                    // After close() has nulled the wrapper, this builds one over mInputStream with
                    // a 64 KiB buffer. If that stream is null too, available() below throws
                    // IOException and the catch ends the thread.
                    if (mBufferedInputStream == null) {
                        mBufferedInputStream = new BufferedInputStream(mInputStream, 65536);
                    }

                    // A new zeroed array is made every pass. The listener gets the len bytes read,
                    // at most 9.
                    final int bufferSize = 9;
                    byte[] buffer = new byte[bufferSize];

                    // This check does not block. With nothing available, the loop goes straight
                    // back to the interrupt check.
                    if (mBufferedInputStream.available() > 0) {/*有数据可供读取*/
                        try {
                            sleep(100);/*保证足够时间读取所有数据*/
                        } catch (InterruptedException e) {
                            return;// close() ends the thread before the port is read
                        }
                        // One read takes at most 9 bytes, so longer frames are split over several
                        // callbacks. For example, 12 waiting bytes give one callback with len 9
                        // and, on a later pass, one with len 3.
                        int len = mBufferedInputStream.read(buffer);
                        LogUtils.e("len", mBufferedInputStream.available() + "");
                        // -1 means end of stream. It is only logged, and the loop goes on polling.
                        if (len != -1) {
                            Log.e("电子秤buffer", "len:" + len + "值：" + MyFunc.ByteArrToHex(buffer));
                            sendData(buffer, len);
                        } else {
                            LogUtils.e("mOnDataReceivedListener------------------------>", "onError");
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "电子秤run: 数据读取异常：" + e.toString());
                    // Any error ends the thread for good after one error callback. Reading only
                    // resumes after a new open(). A thread that close() interrupted finds its
                    // stream closed: that is no scale error.
                    if (mOnDataReceivedListener != null && !isInterrupted()) {
                        mOnDataReceivedListener.onDataReceivedError("电子秤数据异常，需重新校准");
                    }
                    return;
                }
            }
        }

        /**
         * Wraps the chunk with the port path and the real byte count from the read.
         */
        private void sendData(byte[] data, int size) {
            final ComBean ComRecData = new ComBean(sPort, data, size);

            if (null != mOnDataReceivedListener) {
                mOnDataReceivedListener.onWeight232DataReceived(ComRecData);
            }
        }

        /**
         * String overload. This read loop calls only the byte-array one.
         */
        private void sendData(String data, int size) {
            final ComBean ComRecData = new ComBean(sPort, data, size);

            if (null != mOnDataReceivedListener) {
                mOnDataReceivedListener.onWeight232DataReceived(ComRecData);
            }
        }
    }

    //发送线程
    private class SendThread extends Thread {
        public void setSuspendFlag() {
        }

        /**
         * The outer loop checks for interruption. The inner loop sends and then sleeps iDelay ms
         * while suspendFlag holds. While suspendFlag is false, the outer loop keeps re-checking
         * without sleeping.
         */
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                while (suspendFlag) {
                    // sendHex takes the helper's lock, so this send waits for any caller's write
                    // in progress to finish.
                    sendHex(getbLoopDataHex());

                    LogUtils.e(TAG, "电子秤sendSerialPort: 串口数据发送成功 " + getbLoopDataHex());
                    try {
                        Thread.sleep(iDelay);//发送指令延时
                    } catch (InterruptedException e) {
                        return;// close() ends the thread
                    }
                }
            }
        }

        /**
         * 唤醒线程
         */
        synchronized public void setResume() {
            notify();
        }
    }

    /**
     * Builds the base-2 digits of a positive num by prepending each remainder. For 6 the
     * remainders 0, 1, 1 are prepended in turn, giving "110". Zero gives an empty string.
     */
    String toBinary(int num) {
        String s = "";
        while (num != 0) {
            s = num % 2 + s;
            num = num / 2;
        }
        return s;
    }

    /**
     * 16进制转为10进制
     *
     * @param hex
     * @return 重量值
     */
    public String getValueFromHex(String hex) {
        // Removing spaces lets both spaced and packed hex work. The result needs at least 12
        // characters, or substring throws StringIndexOutOfBoundsException.
        String value = hex.replaceAll(" ", "");
        StringBuffer stringBuffer = new StringBuffer(value);

        String state = stringBuffer.substring(0, 5);

        String checkCode = stringBuffer.substring(stringBuffer.length() - 2);

        // Characters 6 to 11 are the fourth to sixth bytes, taken as the weight. Example: "01 02
        // 03 00 01 F4 AB" packs to "0102030001F4AB", so weight is "0001F4".
        String weight = stringBuffer.substring(6, 12);
        LogUtils.e("substring----", weight);

        int length = weight.length();
        char[] chars = weight.toCharArray();
        int pos = 0;

        // Finds the first character that is not '0'. In the example pos is 3, giving "1F4". With
        // all six characters '0', pos stays 0 and the parse below yields 0.
        for (int i = 0; i < length; i++) {
            if ('0' != chars[i]) {
                pos = i;
                break;
            }
        }
        String weightStr = weight.substring(pos, length);
        LogUtils.e("getValueFromHex ", weightStr);
        // Parses as base 16, upper or lower case, and returns decimal text, so "1F4" gives "500".
        // A non-hex character throws NumberFormatException.
        return Integer.parseInt(weightStr, 16) + "";

    }
}
