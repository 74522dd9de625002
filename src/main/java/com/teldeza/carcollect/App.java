package com.teldeza.carcollect;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.teldeza.carcollect.bean.UploadInfo;
import com.teldeza.carcollect.bean.User;
import com.teldeza.carcollect.greendao.DaoMaster;
import com.teldeza.carcollect.greendao.DaoSession;
import com.teldeza.carcollect.serialport.SerialPortCardHelper;
import com.teldeza.carcollect.serialport.SerialPortScanHelper;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.serialport.UsbPortHelper;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.util.MyToastStyle;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SoundPoolUtils;

/**
 * Sets up settings, toasts, sounds, the database and the backend address, and holds what the
 * screens share: the logged-in user, the rubbish categories and one helper per device port
 * (each made on first use).
 */
public class App extends Application {
    private static App instance;

    // 电子秤是否为232串口，由称重版本探测的回复决定
    public static boolean is232 = false;
    // 摄像头当前是否属于普通垃圾收集界面
    public static boolean isNormal = false;
    // 是否横屏
    public static boolean isLand = false;
    public static double latitude;
    public static double longitude;

    private DaoSession daoSession;
    private User user;
    private UploadInfo info;
    private HttpProxyCacheServer proxy;
    private SerialWeightTTLPortHelper serialWeightTTLPortHelper;
    private SerialWeight232PortHelper serialWeight232PortHelper;
    private SerialPortScanHelper serialPortScanHelper;
    private SerialPortCardHelper serialPortCardHelper;
    private UsbPortHelper usbPortHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferencesUtil.init(this);
        ToastUtils.init(this, new MyToastStyle(this));
        MediaPlayerUtils.getInstance().init(this);
        SoundPoolUtils.getInstance().init(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "carcollect.db").getWritableDb()).newSession();
        // 服务器地址：登录时按设备号取得并保存
        API.HOST = (String) PreferencesUtil.getInstance().getParam("url", API.HOST);
    }

    public static App getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * The logged-in user, read from the "user" preference; null when nobody is logged in.
     */
    public static User getLoginUser() {
        if (instance.user == null) {
            String json = (String) PreferencesUtil.getInstance().getParam("user", "");
            if (!TextUtils.isEmpty(json)) {
                instance.user = new Gson().fromJson(json, User.class);
            }
        }
        return instance.user;
    }

    /**
     * Stores the user as JSON in "user"; null logs out.
     */
    public static void setUser(User user) {
        instance.user = user;
        PreferencesUtil.getInstance().saveParam("user", user == null ? "" : new Gson().toJson(user));
    }

    /**
     * The rubbish categories and points, read from the "upload_info" preference when the server
     * has not sent them since the start; null when never received. The same object is returned
     * each time, so the screens share its lists.
     */
    public static UploadInfo getInfo() {
        if (instance.info == null) {
            String json = (String) PreferencesUtil.getInstance().getParam("upload_info", "");
            if (!TextUtils.isEmpty(json)) {
                instance.info = new Gson().fromJson(json, UploadInfo.class);
            }
        }
        return instance.info;
    }

    public static void setInfo(UploadInfo info) {
        instance.info = info;
        PreferencesUtil.getInstance().saveParam("upload_info", info == null ? "" : new Gson().toJson(info));
    }

    public static synchronized SerialWeightTTLPortHelper getSerialWeightTTLPortHelper() {
        if (instance.serialWeightTTLPortHelper == null) {
            instance.serialWeightTTLPortHelper = new SerialWeightTTLPortHelper();
        }
        return instance.serialWeightTTLPortHelper;
    }

    public static synchronized SerialWeight232PortHelper getSerialWeight232PortHelper() {
        if (instance.serialWeight232PortHelper == null) {
            instance.serialWeight232PortHelper = new SerialWeight232PortHelper();
        }
        return instance.serialWeight232PortHelper;
    }

    public static synchronized SerialPortScanHelper getSerialPortScanHelper() {
        if (instance.serialPortScanHelper == null) {
            instance.serialPortScanHelper = new SerialPortScanHelper();
        }
        return instance.serialPortScanHelper;
    }

    public static synchronized SerialPortCardHelper getSerialPortCardHelper() {
        if (instance.serialPortCardHelper == null) {
            instance.serialPortCardHelper = new SerialPortCardHelper();
        }
        return instance.serialPortCardHelper;
    }

    /**
     * Made on the main thread's first call, as its handler binds to the calling thread.
     */
    public static synchronized UsbPortHelper getUsbPortHelper() {
        if (instance.usbPortHelper == null) {
            instance.usbPortHelper = new UsbPortHelper(instance);
        }
        return instance.usbPortHelper;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
