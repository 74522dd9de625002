/*
 * Reads key codes from a button device attached through a CH34x USB serial chip, using the
 * CH34xUARTDriver library. The constructor builds the driver and a Handler. openDevices enumerates
 * and configures the device, then starts a read thread. That thread turns each read of two or more
 * bytes into the hex of its second byte and posts it to the Handler, which hands it to
 * OnButtonClickListener on the Handler's thread. close() stops the thread and closes the device.
 */
package com.teldeza.carcollect.serialport;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import com.hjq.toast.ToastUtils;

public class UsbPortHelper {
    private static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
    /**
     * Passed with the byte fields below to driver.SetConfig during openDevices, so set them before
     * that call.
     */
    public int baudRate = 115200;
    public byte baudRate_byte;
    public byte stopBit = 1;
    public byte dataBit = 8;
    public byte parity = 0;
    public byte flowControl = 1;
    private final CH34xUARTDriver driver;
    private Context context;
    private MyHandler handler;
    private OnButtonClickListener listener;

    private int totalrecv;

    private int retval;
    private boolean isOpen;
    private ReadThread readThread;

    /**
     * new MyHandler() binds to the Looper of the constructing thread, so this must be built on a
     * thread that has one, usually the main thread. Key callbacks then run on that thread.
     */
    public UsbPortHelper(Context context) {
        this.context = context;
        handler = new MyHandler();
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        driver = new CH34xUARTDriver(mUsbManager, context, ACTION_USB_PERMISSION);
        driver.UsbFeatureSupported();
        isOpen = false;
    }

    /**
     * Only asks for USB permission when the driver reports no connection. Nothing is returned, so
     * callers learn the outcome only when they open.
     */
    public void isConnect() {
        if (!driver.isConnected()) {//若USB无连接，申请USB权限
            driver.ResumeUsbPermission();
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Returns at once if already open. A result of -1 shows a failure toast and closes the device,
     * and 0 goes on to init and config. Any other value leaves the helper closed with no toast.
     */
    public void openDevices() {

        if (isOpen) {
            return;
        }
        retval = driver.ResumeUsbList();
        if (retval == -1)// ResumeUsbList方法用于枚举CH340设备以及打开相关设备
        {

            ToastUtils.show("打开按键设备失败!");
            driver.CloseDevice();
        } else if (retval == 0) {
            if (!driver.UartInit()) {//对串口设备进行初始化操作
                ToastUtils.show("打开按键设备失败!");
                driver.CloseDevice();
                return;
            }

            // Reset to 1 on every open, so a value set on the public field beforehand is
            // overwritten.
            flowControl = 1;
            driver.SetConfig(baudRate, dataBit, stopBit, parity, flowControl);
            ToastUtils.show("打开按键设备成功!");
            isOpen = true;
            readThread = new ReadThread();
            readThread.start();//开启读线程读取串口接收的数据
        }
    }

    /**
     * Ends the read thread and closes the device; openDevices opens it again.
     */
    public void close() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        driver.CloseDevice();
        isOpen = false;
    }


    /*
     * 读取串口数据并交给handler处理
     * */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            while (!isInterrupted()) {
                Message msg = Message.obtain();
                int length = driver.ReadData(buffer, buffer.length);
                // A key comes as two bytes, so a shorter read carries no key.
                if (length > 1) {
                    totalrecv += length;
                    // The hex text has two characters per byte, so substring(2, 4) is the second
                    // byte. For example, bytes 0xA5 0x0C give "a50c" and the key "0c". Any further
                    // bytes of the same read are dropped.
                    msg.obj = toHexString(buffer, length).substring(2, 4);
                    handler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * @param buffer 存放读取的数据的字节数组
     * @param len    要转换的字节数
     * @return 十六进制字符串
     */
    private String toHexString(byte[] buffer, int len) {
        // Maps each byte into 0..255 and writes it as two lowercase hex digits, padding single
        // digits with a zero. For example, -1 gives "ff" and 5 gives "05". A null buffer gives an
        // empty string.
        String strBuf = new String();
        if (buffer == null) {
            return "";
        }
        for (int i = 0; i < len; i++) {
            strBuf = strBuf + (Integer.toHexString(buffer[i] < 0 ? buffer[i] + 256 : (int) buffer[i]).length() == 1 ? ("0" + Integer.toHexString(buffer[i] < 0 ? buffer[i] + 256 : (int) buffer[i])) : Integer.toHexString(buffer[i] < 0 ? buffer[i] + 256 : (int) buffer[i]));
        }
        return strBuf;
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // listener is used without a null check, so setButtonClickListener must run before the
            // first key arrives.
            String keyCode = (String) msg.obj;
            listener.onButtonClick(keyCode);
        }

    }


    public interface OnButtonClickListener {
        void onButtonClick(String mes);
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
