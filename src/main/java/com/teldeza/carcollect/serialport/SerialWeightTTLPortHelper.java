/*
 * Drives a weighing scale over a TTL serial port. open() opens the device and starts a read thread
 * and a send thread, and close() interrupts both and releases the port and streams. The public
 * sensorVersion ties both directions together. getWeight picks its command by it, and the read
 * thread passes each 7-byte read to OnWeightTTLDataReceivedListener as raw bytes for versions 3
 * and 4, or as hex text for any other. All writes share the helper's lock, and the send thread
 * repeats _bLoopDataHex every iDelay ms while the volatile suspendFlag is true.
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

public class SerialWeightTTLPortHelper {
    private static final String TAG = "SerialWeightTTLPortHelper";
    /**
     * Both constructors overwrite this and iBaudRate; the no-argument one keeps /dev/ttyMT1 at
     * 9600 baud.
     */
    private String sPort = "/dev/ttyMT1";//电子秤TTL串口地址
    private int iBaudRate = 9600;
    /**
     * Data bits, stop bits and parity go to the SerialPort constructor as strings in open(); with
     * no setter, the port is always 8N1.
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
     * volatile so the thread sees a change on its next check. It starts false, so no periodic
     * sending happens until setSuspendFlag(true).
     */
    public volatile boolean suspendFlag = false;//控制发送线程的执行
    private boolean isDVK3 = false;

    public void setSuspendFlag(boolean status) {
        this.suspendFlag = status;
    }

    private SendThread mSendThread;//发送线程
    private BufferedInputStream mBufferedInputStream;

    public SerialWeightTTLPortHelper() {

        this("/dev/ttyMT1", 9600, false);
    }

    public SerialWeightTTLPortHelper(String sPort, int iBaudRate, boolean isDVK3) {

        this.sPort = sPort;
        this.iBaudRate = iBaudRate;
        this.isDVK3 = isDVK3;

    }


    /**
     * 电子秤类型，决定称重指令和返回数据的格式
     */
    public int sensorVersion = 1;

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
        // ReadThread reads this wrapper, which has the default buffer size, rather than
        // mInputStream.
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
     * read thread's catch block tell a shutdown from a read error. Port and stream fields are
     * nulled, so a repeated call only re-interrupts the old thread objects and resets _isOpen.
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
     * Also a no-op after close(). An IOException is only printed, so callers cannot tell that a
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
     * Versions 1, 2 and 4 each have their own command, while 3 and every other value fall through
     * to "53". The reply arrives later through the listener, not as a return value.
     */
    public synchronized void getWeight() {
        if (sensorVersion == 2) {
            sendHex("010203");//电子秤第二版本
        } else if (sensorVersion == 1) {
            sendHex("05a90000000d");//电子秤
        } else if (sensorVersion == 4) {
            sendHex("02");//电子秤
        } else {
            sendHex("53");//其他电子秤发送53
        }
    }

    /**
     * Null or empty input is ignored without logging. Otherwise the text is logged, converted by
     * MyFunc.HexToByteArr and written by send under the same lock.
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
     * NullPointerException instead of being skipped as in sendHex.
     */
    public synchronized void sendTxt(String sTxt) {
        byte[] bOutArray = sTxt.getBytes();
        send(bOutArray);
    }


    public boolean isOpen() {
        return _isOpen;
    }

    /**
     * The send thread sends only _bLoopDataHex, so this array and its setters affect only what
     * getbLoopData returns.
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
     * negative value makes Thread.sleep throw IllegalArgumentException there.
     */
    public void setiDelay(int iDelay) {
        this.iDelay = iDelay;
    }

    /**
     * setResume and the send thread's setSuspendFlag() leave suspendFlag as it is. Whether the
     * send loop runs is set only by setSuspendFlag(boolean) on the helper.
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
     * Both callbacks run on the read thread, so view updates must be posted to the main thread by
     * the listener. onDataReceivedError fires at most once per read thread, just before it ends.
     */
    public interface OnWeightTTLDataReceivedListener {
        void onWeightTTLDataReceived(ComBean ComRecData);

        void onDataReceivedError(String sErrorInfo);
    }

    private OnWeightTTLDataReceivedListener mOnDataReceivedListener = null;//自定义的串口数据监听

    /**
     * Read at each delivery, so the listener may be set before or after open(). While it is null,
     * replies are dropped.
     */
    public void setOnDataReceivedListener(OnWeightTTLDataReceivedListener dataReceivedListener) {
        mOnDataReceivedListener = dataReceivedListener;
    }

    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {


                try {

                    // After close() has nulled the wrapper, this builds one over mInputStream with
                    // a 64 KiB buffer. If that stream is null too, available() throws IOException
                    // and the catch ends the thread.
                    if (mBufferedInputStream == null) {
                        mBufferedInputStream = new BufferedInputStream(mInputStream, 65536);
                    }

                    final int bufferSize = 7;
                    byte[] buffer = new byte[bufferSize];

                    // Non-blocking check. With no data, the loop returns at once to the interrupt
                    // check.
                    if (mBufferedInputStream.available() > 0) {/*有数据可供读取*/
                        try {
                            sleep(100);/*保证足够时间读取所有数据*/
                        } catch (InterruptedException e) {
                            return;// close() ends the thread before the port is read
                        }
                        // One read takes at most 7 bytes, and any bytes beyond that stay buffered
                        // for a later pass. For example, 10 waiting bytes give a read of 7 now and
                        // 3 on the next pass.
                        int len = mBufferedInputStream.read(buffer);
                        LogUtils.e("len", mBufferedInputStream.available() + "");
                        if (len != -1) {
                            Log.e("电子秤buffer", "len:" + len + "值：" + MyFunc.ByteArrToHex(buffer));
                            // Versions 3 and 4 get the raw array; all others get its hex text via
                            // MyFunc.ByteArrToHex. Either way, size is the array length 7, not
                            // len. After a 4-byte read, the last 3 entries are still the zeros the
                            // array was created with, and they are delivered too.
                            if (sensorVersion != 3 && sensorVersion != 4) {
                                sendData(MyFunc.ByteArrToHex(buffer), buffer.length);
                            } else {
                                sendData(buffer, buffer.length);
                            }
                        } else {
                            // -1 means end of stream. It is only logged, and polling continues.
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
         * Wraps the bytes with the port path and the given size.
         */
        private void sendData(byte[] data, int size) {
            final ComBean ComRecData = new ComBean(sPort, data, size);

            if (null != mOnDataReceivedListener) {
                mOnDataReceivedListener.onWeightTTLDataReceived(ComRecData);
            }
        }

        /**
         * Wraps the hex text with the port path and the given size, here always 7.
         */
        private void sendData(String data, int size) {
            final ComBean ComRecData = new ComBean(sPort, data, size);

            if (null != mOnDataReceivedListener) {
                mOnDataReceivedListener.onWeightTTLDataReceived(ComRecData);
            }
        }
    }

    //发送线程
    private class SendThread extends Thread {
        public void setSuspendFlag() {
        }

        /**
         * The outer loop checks for interruption. The inner loop sends and then sleeps iDelay ms
         * while suspendFlag holds. While suspendFlag is false, the outer loop re-checks without
         * sleeping.
         */
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                while (suspendFlag) {
                    // sendHex takes the helper's lock, so this waits for any caller's write in
                    // progress to finish.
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
     * remainders 0, 1, 1 give "110". Zero gives an empty string.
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
        // all six characters '0', pos stays 0 and the result is 0.
        for (int i = 0; i < length; i++) {
            if ('0' != chars[i]) {
                pos = i;
                break;
            }
        }
        String weightStr = weight.substring(pos, length);
        LogUtils.e("getValueFromHex ", weightStr);
        // Parses as base 16 in either case and returns decimal text, so "1F4" gives "500". A
        // non-hex character throws NumberFormatException.
        return Integer.parseInt(weightStr, 16) + "";

    }
}
