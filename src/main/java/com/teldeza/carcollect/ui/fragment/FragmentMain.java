/*
 * Drives the main collection screen of a terminal with weight modules. On view creation it sends
 * signed requests for the user list, today's totals, the ad, the rubbish and point data and the
 * ping address; it also opens the serial ports and the USB button box, probes the weight modules
 * and starts a 30-second timer that uploads stored collection records. Card reader and scanner
 * reads resolve to a SqlUserInfo through the local table or the server. disposeCardUserInfo then
 * picks a rubbish type by login-user version and card type: it either posts JUMP_TO_UPLOAD at once
 * or opens a popup that is answered by touch or by a hardware button. Every HTTP reply comes back
 * through onSuccess, onFaild or onError and is dispatched by its URL path. fragmentVisable gates
 * input handling and the 232 listener, and isUploadingInfo keeps one upload batch in flight at a
 * time.
 */
package com.teldeza.carcollect.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteConstraintException;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.Constant;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.backhandler.FragmentBackHandler;
import com.teldeza.carcollect.bean.Ad;
import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.bean.GisqInfo;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.SpecialCardInfo;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadGisBean;
import com.teldeza.carcollect.bean.UploadInfo;
import com.teldeza.carcollect.bean.UploadSuccess;
import com.teldeza.carcollect.bean.User;
import com.teldeza.carcollect.greendao.CollectionInfoDao;
import com.teldeza.carcollect.greendao.SqlUserInfoDao;
import com.teldeza.carcollect.serialport.ComBean;
import com.teldeza.carcollect.serialport.SerialPortCardHelper;
import com.teldeza.carcollect.serialport.SerialPortScanHelper;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.serialport.UsbPortHelper;
import com.teldeza.carcollect.ui.BaseFragment;
import com.teldeza.carcollect.ui.activity.CollectListActivity;
import com.teldeza.carcollect.ui.activity.SearchActivity;
import com.teldeza.carcollect.ui.activity.SettingActivity;
import com.teldeza.carcollect.ui.adapter.ImageAdapter;
import com.teldeza.carcollect.ui.imp.GisImp;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.util.NetUtils;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.Util;
import com.teldeza.carcollect.view.AlignTextView;
import com.teldeza.carcollect.view.CameraHelper;
import com.teldeza.carcollect.view.JZMediaExo;
import com.teldeza.carcollect.view.MyJzvdStd;
import com.teldeza.carcollect.view.PersonSignDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is registered as the listener on the scanner, card, TTL weight and 232 weight
 * helpers, on the USB button helper and as the back handler, so all hardware input for this screen
 * arrives through its callbacks.
 */
public class FragmentMain extends BaseFragment implements SerialPortScanHelper.OnScanDataReceivedListener, SerialPortCardHelper.OnCardDataReceivedListener, SerialWeightTTLPortHelper.OnWeightTTLDataReceivedListener, FragmentBackHandler, UsbPortHelper.OnButtonClickListener, SerialWeight232PortHelper.OnWeight232DataReceivedListener {
    @BindView(R.id.tvAppVersion)
    TextView                tvAppVersion;
    @BindView(R.id.tvAndroidVersion)
    TextView                tvAndroidVersion;
    @BindView(R.id.tvIccid)
    TextView                tvIccid;
    @BindView(R.id.tvHasNet)
    TextView                tvHasNet;
    @BindView(R.id.tvOperator)
    TextView                tvOperator;
    @BindView(R.id.tvLeft)
    TextView                tvLeft;
    @BindView(R.id.btnUpload)
    Button                  btnUpload;
    @BindView(R.id.llRight)
    LinearLayout            llRight;
    @BindView(R.id.llToday)
    LinearLayout            llToday;
    @BindView(R.id.tvNotice)
    TextView                tvNotice;
    @BindView(R.id.llBanner)
    LinearLayout            llBanner;
    @BindView(R.id.tvHasCollected)
    TextView                tvHasCollected;
    @BindView(R.id.tvTodayInfo)
    TextView                tvTodayInfo;
    @BindView(R.id.llCollectInfo)
    LinearLayout            llCollectInfo;
    @BindView(R.id.tvToday)
    TextView                tvToday;
    @BindView(R.id.btnSearch)
    Button                  btnSearch;
    @BindView(R.id.btnCollectList)
    Button                  btnCollectList;
    @BindView(R.id.llContent)
    LinearLayout            llContent;
    private ArrayList<String>     list;
    private ImageAdapter          imageAdapter;
    private NetBroadcastReceiver  networkChangeReceiver;
    private MediaPlayer           mediaPlayer;
    /**
     * Mirrors !hidden from onHiddenChanged. While false, scanner and card reads are ignored, a
     * late server user lookup is dropped, and the video is not restarted when the rubbish popup
     * closes.
     */
    private boolean               fragmentVisable = true;
    /**
     * True until the first onResume, so that resume schedules no extra video start. Later resumes
     * restart the video 4 s after onPause released it.
     */
    private boolean               isFirst         = true;
    private EasyPopup             rubbishSelectedDialog;
    /**
     * Window in milliseconds in which a second back press exits the app instead of showing the
     * hint again.
     */
    private static final int      QUIT_CONFIRM_TIME = 3000;
    private Handler               viewHandler       = new Handler();
    /**
     * Starts at -1, so the first press always gives a difference far above QUIT_CONFIRM_TIME and
     * only shows the hint.
     */
    private long                  lastClickBackTime = -1;
    private CameraHelper          helper;
    /**
     * Set on the Timer thread in uploadList and cleared in the reply callbacks; volatile makes the
     * clear visible to the next timer run.
     */
    private volatile boolean      isUploadingInfo = false;
    /**
     * Created lazily by uploadInfoList together with timerTaskUploadList; both are cancelled in
     * onDestroy.
     */
    private Timer                 timerUploadList;
    private TimerTask             timerTaskUploadList;
    /**
     * Sign-in popup. While it shows, scanned or read card ids go to addSign instead of the user
     * lookup.
     */
    private EasyPopup addSignDialog;
    private PersonSignDialog      dialog;
    @BindView(R.id.btnAddSign)
    Button           btnAddSign;
    /**
     * Countdown that opens the USB devices 8 s after start. It nulls itself on finish, so
     * onDestroy only cancels one still running.
     */
    private CountDownTimer timer;
    MyJzvdStd videoView;
    private GisImp gisImp;

    @Override
    public View onViewInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 50, null);
        list = new ArrayList<>();

        // These five requests are independent; each reply returns through onSuccess keyed by its
        // path, in whatever order the server answers.
        getUserList();
        getTodayInfo();
        initNet();
        getAd();
        getUploadInfo();
        // gisImp must be set before uploadInfoList, whose first timer run is immediate and may
        // call uploadGisLocalList, which uses it.
        gisImp = GisImp.getInstance();
        gisImp.init(getActivity());
        // Registration turns on uploadSuccess, SearchUserInfo and uploadFailed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        countTimer();

        // These flags were saved by an earlier getVillageUserListSpec reply, so a fresh install
        // shows none of these buttons at first. When the reply arrives it toggles only btnSearch
        // directly; the other two follow on the next view creation.
        if ((Boolean) PreferencesUtil.getInstance().getParam("searchFlag", false)) {
            btnSearch.setVisibility(View.VISIBLE);
        }
        if ((boolean) PreferencesUtil.getInstance().getParam("showCollectDataFlag", false)) {
            btnCollectList.setVisibility(View.VISIBLE);
        }
        if ((boolean) PreferencesUtil.getInstance().getParam("signFlag", false)) {
            btnAddSign.setVisibility(View.VISIBLE);
        }
        Log.e("mImei", "Imei:" + Util.getIMEI(getActivity()));
        // Runs once per install: after the wipe, isDeleted is stored as true, so later starts keep
        // their pending records.
        if (!(boolean) PreferencesUtil.getInstance().getParam("isDeleted", false)) {
            App.getInstance().getDaoSession().getCollectionInfoDao().deleteAll();
            PreferencesUtil.getInstance().saveParam("isDeleted", true);
        }
        uploadInfoList();
        // init() opens the serial ports and attaches the listeners before getWeightVersion() sends
        // its probes, so the replies reach onWeightTTLDataReceived and onWeight232DataReceived
        // instead of being lost.
        init();
        getWeightVersion();
        getConfig();
        deletePic();
    }

    /**
     * Probing runs on its own thread so the 300 ms pauses between commands don't block the main
     * thread.
     */
    private void getWeightVersion() {
        new WeightVersionThread().start();

    }

    private class WeightVersionThread extends Thread {
        @Override
        public void run() {
            // Four commands go to the TTL port 300 ms apart, then one goes to the 232 port.
            // Replies land in onWeightTTLDataReceived or onWeight232DataReceived, and if both
            // ports answer, the later reply decides App.is232. An interrupt during a pause ends
            // the sequence, so the commands after it, including the 232 one, are not sent.
            super.run();
            try {
                App.getSerialWeightTTLPortHelper().sendHex("010001");
                sleep(300);
                App.getSerialWeightTTLPortHelper().sendHex("05A40000000D");
                sleep(300);
                App.getSerialWeightTTLPortHelper().sendHex("53");
                sleep(300);
                App.getSerialWeightTTLPortHelper().sendHex("5a");
                sleep(300);
                App.getSerialWeight232PortHelper().sendHex("02");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Deletes the DCIM/simplewebcam photo folder only when no pending record is left. Both counts
     * are read on the calling thread; the deletion runs on a new thread. For upType 1 the
     * collection and GIS tables must both be empty, so count 0 with gisCount 2 keeps the folder;
     * for other users only the collection count matters.
     */
    private void deletePic() {
        long count = App.getInstance().getDaoSession().getCollectionInfoDao().queryBuilder().count();
        long gisCount = App.getInstance().getDaoSession().getUploadGisBeanDao().queryBuilder().count();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (App.getLoginUser()!=null&&App.getLoginUser().getUpType()==1) {//图形
                    if (count==0&&gisCount==0){
                        Util.deleteFile(new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM)+File.separator+"simplewebcam"));
                    }
                } else {
                    if (count==0){
                        Util.deleteFile(new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM)+File.separator+"simplewebcam"));
                    }
                }
            }
        }).start();
    }

    /**
     * 获取ping的地址
     */
    private void getConfig() {
        // The TreeMap keeps keys sorted. sign is computed from the entries already present and is
        // put last, so it is not part of its own input; every request builder in this class
        // follows that order.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("mac", Util.getDeviceSN(getContext()));
        map.put("time", SignUtils.getTime());
        List<String> key = new ArrayList<>();
        // Only the ping_address key is asked for. onSuccess reads that key from the reply map and
        // stores it as pingAddress for the btnNet check.
        key.add("ping_address");
        map.put("jsonStr", new Gson().toJson(key));
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/common/getConfig?", map, false);
    }

    private void countTimer() {
        // 8000 ms in total with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        timer = new CountDownTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                App.getUsbPortHelper().openDevices();
                timer.cancel();
                timer = null;
            }
        };
        timer.start();
    }

    /**
     * 设置广告视频并延时播放
     *
     * @param title
     * @param url
     */
    private void setVideoView(String title, String url) {
        // Does nothing until addAdView has created videoView.
        if (videoView != null) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            // The ad URL goes through the proxy URL from App.getProxy and is offered as the only
            // quality entry of the data source.
            map.put("高清", App.getProxy(getActivity()).getProxyUrl(url));
            JZDataSource jzDataSource = new JZDataSource(map, title);
            // Looping keeps the ad playing with no end state to handle.
            jzDataSource.looping = true;
            //设置头部信息
            jzDataSource.headerMap.put("key", "value");
            videoView.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaExo.class);
            // 不显示全屏按钮
            videoView.fullscreenButton.setVisibility(View.GONE);
            if (videoView != null) {
                // Playback starts 4 s after setup, the same delay used after a resume and after
                // the rubbish popup closes.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.startVideo();
                    }
                },4000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player. onResume, onHiddenChanged and the popup's dismiss listener each
        // schedule a restart.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getUsbPortHelper().isConnect();
        // A screen opened over this one (settings) takes the 232 listener and lets it go on pause.
        if (fragmentVisable) {
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
        }
        // Skipped on the first resume; afterwards the video is restarted 4 s after the release
        // done in onPause.
        if (!isFirst && videoView != null) {
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.startVideo();
                }
            }, 4000);
        }
        isFirst = false;
    }

    /**
     * Reply is handed to App.setInfo and cached in preferences as upload_info.
     */
    private void getUploadInfo() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("macId", Util.getDeviceSN(getContext()));
        map.put("time", SignUtils.getTime());
        map.put("collectUserId", App.getLoginUser().getId() + "");
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/poisonous/getRubbishAndPoint?", map, false);
    }

    /**
     * firstInstall tells the server whether preferences still mark the first run; the reply clears
     * that mark with setFirst(false). The reply carries the settings flags and, when updatecache
     * is 2, the full card-user list.
     */
    private void getUserList() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("mac", Util.getDeviceSN(getContext()));
        map.put("time", SignUtils.getTime());
        map.put("firstInstall", PreferencesUtil.getInstance().isFirst() + "");
        map.put("collectId", App.getLoginUser().getId() + "");
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/userInfo/getVillageUserListSpec?", map, false);
    }

    /**
     * The reply builds the ad view and is cached raw under "ad", so onError can rebuild the last
     * ad when this request fails.
     */
    private void getAd() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("collectId", App.getLoginUser().getId() + "");
        map.put("time", SignUtils.getTime());
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/advert/getAdvertByMac?", map, false);
    }

    /**
     * All four opens share one try, so an IOException from one skips the opens after it. The
     * listeners below are attached either way.
     */
    private void init() {
        try {
            App.getSerialPortScanHelper().open();
            App.getSerialPortCardHelper().open();
            App.getSerialWeightTTLPortHelper().open();
            App.getSerialWeight232PortHelper().open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The TTL and 232 listeners set here detach themselves after the first probe reply; the
        // 232 one is reattached whenever the screen is shown or resumed while visible.
        App.getUsbPortHelper().setButtonClickListener(this);
        App.getSerialPortScanHelper().setOnDataReceivedListener(this);
        App.getSerialPortCardHelper().setOnDataReceivedListener(this);
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
        // SIM operator name and serial are shown only when non-empty; otherwise the layout's
        // default text stays.
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
        String operatorName = manager.getSimOperatorName();
        String iccid = manager.getSimSerialNumber();
        if (!TextUtils.isEmpty(iccid)) {
            tvIccid.setText(iccid);
        }
        if (!TextUtils.isEmpty(operatorName)) {
            tvOperator.setText(operatorName);
        }
        String phoneVersion = Util.getPhoneAndroidVersion();
        if (!TextUtils.isEmpty(phoneVersion)) {
            tvAndroidVersion.setText(phoneVersion);
        }
        String version = Util.getLocalVersionName(getActivity());
        tvAppVersion.setText(version);
        //获取数据库采集数量
        long count = App.getInstance().getDaoSession().getCollectionInfoDao().queryBuilder().count();
        btnUpload.setText(count + "条待上传");
    }

    private void initNet() {
        //实例化IntentFilter对象
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetBroadcastReceiver();
        //注册广播接收
        getActivity().registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * fragment切换会回调的方法
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The value read by every input callback and by the video restarts in this class.
        fragmentVisable = !hidden;
        if (fragmentVisable) {
            // Another screen may have taken the button listener; showing this screen again takes
            // it back, so presses reach onButtonClick.
            App.getUsbPortHelper().setButtonClickListener(this);
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.colorAccent), 50);
            //获取数据库采集数量
            long count = App.getInstance().getDaoSession().getCollectionInfoDao().queryBuilder().count();
            btnUpload.setText(count + "条待上传");
            if (videoView != null) {
                // Uses a 6 s delay here, against 4 s in the other restart paths.
                viewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.startVideo();
                    }
                }, 6000);
            }
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
        } else {
            // While hidden, 232 replies are not handled here, and the video is released so it
            // doesn't play behind another screen.
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
            if (videoView != null) {
                Jzvd.releaseAllVideos();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        exitApp();
        return true;
    }

    /**
     * Example: a press at 10000 ms with lastClickBackTime -1 gives 10001 ≥ 3000, so the hint shows
     * and 10000 is stored. A press at 11500 gives 1500, so the app exits. A press at 14000 instead
     * gives 4000, and the hint shows again.
     */
    private void exitApp() {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickBackTime) >= QUIT_CONFIRM_TIME) {
            lastClickBackTime = curClickTime;
            showToast("再按一次退出");
        } else {
            AppManager.getAppManager().AppExit(getActivity());
        }
    }

    /**
     * Maps a hardware button number to rubbish type number − 1 and posts JUMP_TO_UPLOAD with the
     * popup's info, then dismisses. For login version 1 only buttons 1 and 2 count, and any other
     * number shows the toast. For other versions buttons 1 to 4 count, and any other number does
     * nothing and leaves the popup open.
     */
    private void disposeButtonClickInfo(SqlUserInfo info, int buttonNum) {
        User user = App.getLoginUser();
        int cardType = info.getCardType();
        if (user.getVersion() == 1) {
            if (buttonNum == 1) {
                info.setRubbishType(0);

                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            } else if (buttonNum == 2) {
                info.setRubbishType(1);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }else {
                showToast("当前收集员只支持易腐、其他垃圾收集");
            }
        } else {
            if (buttonNum == 1) {
                info.setRubbishType(0);

                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            } else if (buttonNum == 3) {
                info.setRubbishType(2);

                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            } else if (buttonNum == 2) {
                info.setRubbishType(1);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            } else if (buttonNum == 4) {
                info.setRubbishType(3);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }
        }
    }

    @Override
    public void onButtonClick(String buttonNum){
        //有弹出窗口
        if (rubbishSelectedDialog != null && rubbishSelectedDialog.isShowing()) {
            // Parsed as hex: "03" gives 3 and "0A" gives 10, which no branch of
            // disposeButtonClickInfo handles. Text that isn't hex makes parseInt throw
            // NumberFormatException.
            int num = Integer.parseInt(buttonNum, 16);
            View contentView = rubbishSelectedDialog.getContentView();
            // The tag is set by showRubbishDialog to the card user being handled, so a button
            // press acts on the same record as a touch on the popup.
            SqlUserInfo info = (SqlUserInfo) contentView.getTag();
            disposeButtonClickInfo(info, num);
        }
    }

    private void getTodayInfo() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("caijiid", App.getLoginUser().getId() + "");
        map.put("time", SignUtils.getTime());
        map.put("equipmentid", Util.getDeviceSN(getContext()));
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest(API.GET_TODAY_CAIJI_INFO, map, false);
    }

    /**
     * A null body returns early. Otherwise llCollectInfo is cleared and rebuilt from getDescribe
     * on each call, so repeated replies don't stack rows.
     */
    private void setTodayInfo(UploadSuccess body) {
        if (body == null) {
            return;
        }
        tvHasCollected.setText(body.getJoinCount() + "户");
        String model = Build.MODEL;
        llCollectInfo.removeAllViews();
        if (App.isLand) {
            // In landscape the block's layout weight becomes the row count, so 4 rows give weight
            // 4 against the weights of its siblings.
            llCollectInfo.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT ,   //宽度设定为屏宽
                            0 ,
                            body.getDescribe().size())
            );
        }
        for (int i = 0; i < body.getDescribe().size(); i++) {
            UploadSuccess.Item item = body.getDescribe().get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todayinfo_item, llCollectInfo, false);
            AlignTextView title = view.findViewById(R.id.tvTitle);
            TextView value = view.findViewById(R.id.tvValue);
            title.setAlingText(item.getName() + "：");
            value.setText(item.getValue()+"户");
            llCollectInfo.addView(view);
            // On the two vertical models every second row (index 1, 3, …) gets the grey
            // background.
            if ((model.equals("TEG9300_VERTICAL") || model.equals(Constant.RK3288_VERTICAL)) && (i + 1) % 2 == 0) {
                view.setBackground(getResources().getDrawable(R.drawable.shape_f2f2f2_bg));
            }
        }
        tvTodayInfo.setText(body.getWeight() + "kg");
        if (model.equals("TEG9300_VERTICAL") || model.equals(Constant.RK3288_VERTICAL)) {
            // llToday rows from index 2 continue the striping by parity with the row count. With 3
            // describe rows, index 2 (3+2=5, odd) turns grey and index 3 (6) is cleared.
            for (int i = 2; i < llToday.getChildCount(); i++) {
                if ((body.getDescribe().size() + i) % 2 != 0) {
                    llToday.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.shape_f2f2f2_bg));
                } else {
                    llToday.getChildAt(i).setBackground(null);
                }
            }
        }
    }

    @OnClick({R.id.tvLeft, R.id.btnNet, R.id.btnUpload, R.id.btnSearch,R.id.btnCollectList,R.id.btnAddSign})
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpload) {
        } else if (v.getId() == R.id.tvLeft) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnNet) {
            // The address tested is the one stored from the getConfig reply, or the built-in
            // default when none is stored; the toast names the address with the result.
            if (Util.isAvailableByPing((String) PreferencesUtil.getInstance().getParam("pingAddress", "203.0.113.10"))) {
                showToast((String) PreferencesUtil.getInstance().getParam("pingAddress", "203.0.113.10") + "：网络通畅");
            } else {
                showToast((String) PreferencesUtil.getInstance().getParam("pingAddress", "203.0.113.10") + "：网络不通");
            }
        } else if (v.getId() == R.id.btnSearch) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchActivity.class);
            startActivityWithAnim(intent);
        }else if (v.getId() == R.id.btnCollectList) {
          Intent intent = new Intent();
            intent.setClass(getActivity(), CollectListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnAddSign) {
          showAddSign();
        }
    }

    /**
     * A new popup is built on every click and anchored on llContent; the scanner and card
     * callbacks check this latest instance.
     */
    private void showAddSign() {
        addSignDialog = EasyPopup.create()
                .setContentView(getActivity(), R.layout.layout_addsign_dialog)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .apply();
        addSignDialog.showAtAnchorView(llContent, 0, 0);
    }

    /**
     * Public entry that asks the server to clear this device's bucket weight; onSuccess answers
     * with a toast.
     */
    public void clearWeight() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("macId", Util.getDeviceSN(getContext()));
        map.put("time", SignUtils.getTime());
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/caiJiDetail/clearBucWeight?", map, true);
    }
    /**
     * EventBus matches subscribers by parameter class, and generic type arguments are erased, so
     * every MessageEvent reaches uploadSuccess, SearchUserInfo and uploadFailed; each filters by
     * getMessage().
     */
    @Subscribe
    public void uploadSuccess(MessageEvent<UploadSuccess> messageEvent) {
        if (messageEvent.getMessage() == MessageEvent.UPLOAD_SUCCESS && messageEvent.getBody() != null) {
            // The voice URL from the reply is played, and today's totals are redrawn only when the
            // reply carries a describe list.
            MediaPlayerUtils.getInstance().play(messageEvent.getBody().getVoiceUrl());
            if (messageEvent.getBody().getDescribe() != null) {
                setTodayInfo(messageEvent.getBody());
            }
        }
    }


    /**
     * Runs on the Timer thread every 30 s. It sends at most the two oldest records by Time, and
     * onSuccess deletes exactly those. Example: with 5 pending, 2 are sent with unUploadNum 5, and
     * after success the button reads 3条待上传.
     */
    private void uploadList() {
        long count = App.getInstance().getDaoSession().getCollectionInfoDao().count();
        // While a batch is on its way, a timer run sends nothing: the same records would go twice.
        if (count > 0 && !isUploadingInfo) {
            List<CollectionInfo> list = App.getInstance().getDaoSession().getCollectionInfoDao()
                    .queryBuilder().limit(2).orderAsc(CollectionInfoDao.Properties.Time).list();
            for (int i = 0; i < list.size(); i++) {
                String fileName = list.get(i).getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    if (new File(fileName).exists()) {
                        // The image is embedded as base64 only when its file still exists; a
                        // record whose file is gone is sent without it.
                        String base64 = Util.imageToBase64(fileName);
                        list.get(i).setImgpath(base64);
                    }
                }
        }
            TreeMap<String, String> map = new TreeMap<>();
            String collectList = new Gson().toJson(list);
            map.put("macaddressSec", Util.getIMEI(getContext()));
            map.put("unUploadNum", count + "");
            map.put("time", SignUtils.getTime());
            // sign is put before collectSpecList, so the signature covers device id, count and
            // time but not the record list.
            map.put("sign", SignUtils.getSign(map));
            map.put("collectSpecList", collectList);
            // Set before sending; onSuccess, onFaild and onError clear it for this path only,
            // which lets the next timer run send again.
            isUploadingInfo = true;
            sendHttpRequest("/caiJiDetail/addCaiJiListSpec?", map, false);
        }
    }
    //上传未上传成功的图形数据
    private void uploadGisLocalList() {
        long count = App.getInstance().getDaoSession().getUploadGisBeanDao().count();
        if (count > 0) {
            // Handles at most 3 GIS records per run, with no ordering.
            List<UploadGisBean> list = App.getInstance().getDaoSession().getUploadGisBeanDao().queryBuilder().limit(3).list();
            for (UploadGisBean bean : list) {
                long currentTimeMillis = System.currentTimeMillis();
                GisqInfo gisqInfo = new Gson().fromJson(bean.getGisInfoJson(), GisqInfo.class);
                // Age in whole days by integer division, and only ages above 1 are dropped. A
                // record 47 h old gives 1 and is retried; one 48 h old gives 2, so it is deleted
                // together with its file.
                long day = (currentTimeMillis - bean.getCurrentTime()) / (1000 * 60 * 60 * 24);
                if (day > 1) {
                    //超过一天删除本地上传相关数据
                    App.getInstance().getDaoSession().getUploadGisBeanDao().deleteByKey(bean.getId());
                    String filePath = gisqInfo.getFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    gisImp.uploadLocal(bean);
                }
            }
        }
    }
    /**
     * First run at once, then every 30 000 ms on the Timer's own thread. A TimerTask can be
     * scheduled only once, and scheduling the same task again throws IllegalStateException;
     * onViewCreated is the caller here.
     */
    private void uploadInfoList() {
        if (timerUploadList == null) {
            timerUploadList = new Timer();
        }
        if (timerTaskUploadList == null) {
            timerTaskUploadList = new TimerTask() {
                @Override
                public void run() {
                    uploadList();
                    // upType is read on every run, so GIS retries follow the current login user.
                    if (App.getLoginUser().getUpType() == 1) {
                        uploadGisLocalList();
                    }
                }
            };
        }
        timerUploadList.schedule(timerTaskUploadList, 0, 30 * 1000);
    }

    @Subscribe
    public void uploadFailed(MessageEvent messageEvent) {
    }

    /**
     * urlType 1 builds an image banner and 2 a video from the first URL; other types, or an empty
     * or null list, add nothing. In landscape the view goes into llRight with 15 dp top and 24 dp
     * bottom padding, and in portrait into llBanner.
     */
    private void addAdView(Ad body) {
        if (body.getUrlType() == 1) {
            Banner<String, ImageAdapter> banner = new Banner<>(getActivity());
            banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            List<String> imgList = body.getImgList();
            if (imgList != null && imgList.size() > 0) {
                imageAdapter = new ImageAdapter(imgList, getActivity());
                banner.setAdapter(imageAdapter);
                //设置指示器（默认的圆点）
                banner.setIndicator(new CircleIndicator(getActivity()));
                banner.setIndicatorSelectedColor(getResources().getColor(R.color.white));
                banner.setIndicatorNormalColor(getResources().getColor(R.color.translucent_white_50));
                banner.start();
                if (App.isLand) {
                    banner.setPadding(0, Util.Dp2Px(getActivity(), 15), 0, Util.Dp2Px(getActivity(), 24));

                    llRight.addView(banner);
                } else {
                    llBanner.addView(banner);
                }
            }
        } else if (body.getUrlType() == 2) {
            List<String> imgList = body.getImgList();
            if (imgList != null && imgList.size() > 0) {
                videoView = new MyJzvdStd(getActivity());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoView.setLayoutParams(layoutParams);
                setVideoView(body.getTitle(), body.getImgList().get(0));
                if (App.isLand) {
                    videoView.setPadding(0, Util.Dp2Px(getActivity(), 15), 0, Util.Dp2Px(getActivity(), 24));
                    llRight.addView(videoView);
                } else {
                    llBanner.addView(videoView);
                }
            }
        }
    }

    @Override
    public void onFaild(JSONObject jsonObject, String url) {
        super.onFaild(jsonObject, url);
        // Only the upload path needs handling here, to release isUploadingInfo so the timer can
        // retry the same records.
        if ("/caiJiDetail/addCaiJiListSpec?".equals(url)) {
            isUploadingInfo = false;
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String url, Map<String, String> map) {
        // Dispatches by request path. A JSONException or SQLiteConstraintException from any branch
        // is caught at the end, so the rest of that branch is skipped.
        super.onSuccess(jsonObject, url, map);
        try {
            if (url.equals(API.GET_TODAY_CAIJI_INFO)) {
                String data = jsonObject.getString("data");
                UploadSuccess uploadSuccess = new Gson().fromJson(data, UploadSuccess.class);
                setTodayInfo(uploadSuccess);
            } else if (url.equals("/attend/userSign?")) {
                showToast(jsonObject.getString("data"));
            } else if (url.equals("/userInfo/getVillageUserListSpec?")) {
                try {
                    PreferencesUtil.getInstance().setFirst(false);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // getInt and getBoolean throw JSONException on a missing key, which the inner
                    // catch takes. Settings after the first missing key are not saved and no
                    // success toast shows. The opt calls fall back to false instead.
                    int updateCache = data.getInt("updatecache");
                    int time = data.getInt("dataOvertimeNum");
                    int locationUploadTime = data.getInt("locationUploadTime");
                    boolean bucketCleanFlag = data.getBoolean("bucketCleanFlag");
                    PreferencesUtil.getInstance().saveParam("locationUploadTime", locationUploadTime);
                    PreferencesUtil.getInstance().saveParam("dataOvertimeNum", time);
                    int disDelayTimeNum = data.getInt("disDelayTimeNum");
                    PreferencesUtil.getInstance().saveParam("disDelayTimeNum", disDelayTimeNum);
                    boolean disFlag = data.optBoolean("disFlag", false);
                    boolean autoDisFlag = data.optBoolean("autoDisFlag", false);
                    boolean signFlag = data.optBoolean("signFlag", false);
                    PreferencesUtil.getInstance().saveParam("signFlag", signFlag);
                    PreferencesUtil.getInstance().saveParam("disFlag", disFlag);
                    PreferencesUtil.getInstance().saveParam("autoDisFlag", autoDisFlag);
                    boolean showCollectDataFlag = data.getBoolean("showCollectDataFlag");
                    PreferencesUtil.getInstance().saveParam("showCollectDataFlag", showCollectDataFlag);
                    boolean showPointFlag = data.getBoolean("showPointFlag");
                    PreferencesUtil.getInstance().saveParam("showPointFlag", showPointFlag);
                    boolean stableUploadFlag = data.getBoolean("stableUploadFlag");
                    PreferencesUtil.getInstance().saveParam("stableUploadFlag", stableUploadFlag);
                    Log.e("mQY", "stableUploadFlag:" + stableUploadFlag);
                    PreferencesUtil.getInstance().saveParam("bucketCleanFlag", bucketCleanFlag);
                    boolean searchFlag = data.optBoolean("searchFlag", false);
                    PreferencesUtil.getInstance().saveParam("searchFlag", data.optBoolean("searchFlag", false));

                    PreferencesUtil.getInstance().saveParam("maxWeight", data.getInt("maxWeight"));
                    Log.e("mMaxWeight", "maxWeight:" + data.getInt("maxWeight"));
                    PreferencesUtil.getInstance().saveParam("sourceType", data.getInt("sourceType"));
                    Log.e("mMaxWeight", "sourceType:" + data.getInt("sourceType"));
                    if (searchFlag) {
                        btnSearch.setVisibility(View.VISIBLE);
                    } else {
                        btnSearch.setVisibility(View.GONE);
                    }
                    // Only updatecache 2 replaces the user table. The insert runs on an async
                    // session and finishes later, so a card read in between misses locally and
                    // falls back to the server lookup in getUserInfo.
                    if (updateCache == 2) {
                        App.getInstance().getDaoSession().getSqlUserInfoDao().deleteAll();
                        String list = data.getString("list");
                        List<SqlUserInfo> sqlUserInfos = new Gson().fromJson(list, new TypeToken<List<SqlUserInfo>>() {
                        }.getType());
                        App.getInstance().getDaoSession().startAsyncSession().insertInTx(SqlUserInfo.class, sqlUserInfos);
                        PreferencesUtil.getInstance().saveParam("estateList", data.optString("estateList"));
                        PreferencesUtil.getInstance().saveParam("buildList", data.optString("buildList"));
                        PreferencesUtil.getInstance().saveParam("unitList", data.optString("unitList"));
                    }
                    showToast("信息同步成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLiteConstraintException e) {
                    showToast("数据库主键为null");
                    LogUtils.e("报错", "数据库主键为null");
                }
            } else if (url.equals("/userInfo/getUserInfoSpec?")) {
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    SqlUserInfo info = new Gson().fromJson(data, SqlUserInfo.class);
                    // A reply that arrives while the screen is hidden is dropped.
                    if (fragmentVisable) {
                        disposeCardUserInfo(info);
                    }
                }
            } else if (url.equals("/advert/getAdvertByMac?")) {
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    // The raw JSON is cached before parsing, so onError can rebuild this ad later.
                    PreferencesUtil.getInstance().saveParam("ad", data);
                    Ad ad = new Gson().fromJson(data, Ad.class);
                    addAdView(ad);
                    String title = ad.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        tvNotice.setText(title);
                    }
                }
            } else if (url.equals("/poisonous/getRubbishAndPoint?")) {
                String data = jsonObject.getString("data");
                UploadInfo info = new Gson().fromJson(data, UploadInfo.class);
                App.setInfo(info);
                PreferencesUtil.getInstance().saveParam("upload_info", data);
            } else if (url.equals("/caiJiDetail/clearBucWeight?")) {
                showToast("清空成功");
            } else if (url.equals("/caiJiDetail/addCaiJiListSpec?")) {
                // The request's own collectSpecList is parsed back to learn which records this
                // reply covers. Their image files are deleted, and deleteInTx removes those rows
                // by key.
                String collectSpecList = map.get("collectSpecList");
                List<CollectionInfo> list = new Gson().fromJson(collectSpecList, new TypeToken<List<CollectionInfo>>() {
                }.getType());
                for (int i = 0; i < list.size(); i++) {
                    String fileName = list.get(i).getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                App.getInstance().getDaoSession().getCollectionInfoDao().deleteInTx(list);
                long count = App.getInstance().getDaoSession().getCollectionInfoDao().queryBuilder().count();
                btnUpload.setText(count + "条待上传");
                isUploadingInfo = false;
                // The reply body holds the updated totals for today; null skips the redraw.
                String data = jsonObject.getString("data");
                UploadSuccess body = new Gson().fromJson(data, UploadSuccess.class);
                if (body == null) {
                    return;
                }
                setTodayInfo(body);
            } else if ("/common/getConfig?".equals(url)) {
                String data = jsonObject.getString("data");
                Map<String, String> config = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
                // When the reply lacks ping_address, the value read here is null.
                String pingAddress = config.get("ping_address");
                PreferencesUtil.getInstance().saveParam("pingAddress", pingAddress);
            }
        }catch(JSONException e){
        e.printStackTrace();
    }catch(SQLiteConstraintException e){
        showToast("数据库主键为null");
        LogUtils.e("报错","数据库主键为null");
    }
}

    @Override
    public void onError(String error, String url, Map<String, String> map) {
        super.onError(error, url, map);
        // Only the user lookup shows an error; the upload path just releases isUploadingInfo for
        // the next timer run.
        if (url.equals("/userInfo/getUserInfoSpec?")) {
            showToast("网络获取用户信息失败！");
        } else if ("/caiJiDetail/addCaiJiListSpec?".equals(url)) {
            isUploadingInfo = false;
        } else if (url.equals("/advert/getAdvertByMac?")) {
            // Rebuilds the ad from the copy cached by the last successful reply; with no cache
            // nothing is shown.
            String ad = (String) PreferencesUtil.getInstance().getParam("ad", "");
            if (!TextUtils.isEmpty(ad)) {
                addAdView(new Gson().fromJson(ad, Ad.class));
            }
        }
    }

    /**
     * The popup is built once and reused. Each call retags it with info and replaces the four
     * click listeners, so they act on the current card. isShowOtherView shows or hides the row
     * with the third and fourth choices.
     */
    private void showRubbishDialog(SqlUserInfo info, boolean isShowOtherView) {
        if (rubbishSelectedDialog == null) {
            rubbishSelectedDialog = EasyPopup.create()
                    .setContentView(getActivity(), R.layout.layout_showrubbishtype_dialog)
                    .setFocusAndOutsideEnable(true)
                    .setWidth(500)
                    .setHeight(500)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.7f)
                    .apply();

        }
        rubbishSelectedDialog.getContentView().setTag(info);
        View contentView = rubbishSelectedDialog.getContentView();
        LinearLayout llRecoverableAndPoisonous = (LinearLayout) contentView.findViewById(R.id.llRecoverableAndPoisonous);
        if (isShowOtherView) {
            llRecoverableAndPoisonous.setVisibility(View.VISIBLE);
        } else {
            llRecoverableAndPoisonous.setVisibility(View.GONE);
        }
        ImageView ivChuyu = (ImageView) contentView.findViewById(R.id.ivChuyu);
        ImageView ivQita = (ImageView) contentView.findViewById(R.id.ivQita);
        ImageView ivKehuishou = (ImageView) contentView.findViewById(R.id.ivKehuishou);
        ImageView ivYoudu = (ImageView) contentView.findViewById(R.id.ivYoudu);
        // ivChuyu sets type 0, ivQita 1, ivKehuishou 2 and ivYoudu 3, the same types hardware
        // buttons 1 to 4 give in disposeButtonClickInfo.
        ivChuyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setRubbishType(0);

                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }
        });
        ivQita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setRubbishType(1);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }
        });
        ivKehuishou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setRubbishType(2);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }
        });
        ivYoudu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setRubbishType(3);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
                rubbishSelectedDialog.dismiss();
            }
        });
        rubbishSelectedDialog.showAtAnchorView(llContent, 0, 0);
        // The video stops while the popup shows; the dismiss listener restarts it after 4 s if the
        // screen is still visible.
        Jzvd.releaseAllVideos();
        rubbishSelectedDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (fragmentVisable && videoView != null) {
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.startVideo();
                        }
                    }, 4000);
                }
            }
        });
    }

    /**
     * 扫码枪
     *
     * @param buffer
     */
    @Override
    public void onScanDataReceived(ComBean buffer) {
        // Called from the serial helper's thread, so UI work below is posted with runOnUiThread.
        // Reads are dropped while hidden or while AppManager reports another activity on top.
        if (!fragmentVisable) {
            return;
        }
        Activity activity = AppManager.getAppManager().currentActivity();
        if (!activity.equals(getActivity())) {
            return;
        }
        String cardid;
        String s = new String(buffer.bRec, Charset.forName("utf-8")).trim();
        // A JSON read with a non-empty cardno uses that field, so {"cardno":"A1"} gives "A1". Any
        // other text, or an empty cardno, uses the whole trimmed read.
        if (s.startsWith("{") && s.contains("cardno")) {
            SpecialCardInfo specialCardInfo = new Gson().fromJson(s, SpecialCardInfo.class);
            if (specialCardInfo != null && !TextUtils.isEmpty(specialCardInfo.getCardno())) {
                cardid = specialCardInfo.getCardno();
            } else {
                cardid = s;
            }
        } else {
            cardid = s;
        }
        LogUtils.e("扫码器监听string", "len:" + cardid.length() + "值：" + cardid);
        // The database lookup runs on the reading thread before posting to the UI.
        List<SqlUserInfo> userList = App.getInstance().getDaoSession().getSqlUserInfoDao().queryBuilder().where(SqlUserInfoDao.Properties.CardId.eq(cardid)).list();
        //有弹出窗口
        if (rubbishSelectedDialog != null && rubbishSelectedDialog.isShowing()) {

        } else {
            // Reached only when the rubbish popup isn't showing; a read during that popup is
            // dropped.
            if (addSignDialog != null && addSignDialog.isShowing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addSign(cardid);
                    }

                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A local match posts PLAY_SOUND and handles the card at once; a miss asks
                        // the server through getUserInfo.
                        if (userList.size() > 0) {
                            EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.PLAY_SOUND, null));
                            disposeCardUserInfo(userList.get(0));
                        } else {
                            getUserInfo(cardid);
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据称重模块的应答判断传感器版本
     *
     * @param buffer
     */
    @Override
    public void onWeightTTLDataReceived(ComBean buffer) {
        // The reply's hex text with spaces removed, matched by prefix. An unmatched reply leaves
        // sensorVersion as it was.
        String s = buffer.mRecValue.replace(" ", "");
        LogUtils.e("--------------->", s);
        if (s.startsWith("0101")) {
            App.getSerialWeightTTLPortHelper().sensorVersion = 2;
        } else if (s.startsWith("30")) {
            App.getSerialWeightTTLPortHelper().sensorVersion = 3;
        } else if (s.startsWith("0580")) {
            App.getSerialWeightTTLPortHelper().sensorVersion = 1;
        }
        // Any TTL reply, matched or not, marks the module as TTL and detaches the listener, so
        // only the first reply counts.
        App.is232 = false;
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
    }
    @Override
    public void onWeight232DataReceived(ComBean buffer) {
        // Any 232 reply marks the module as 232 and detaches the listener; if both ports answer,
        // whichever replies later decides App.is232.
        App.is232 = true;
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
    }

    @Override
    public void onCardDataReceived(ComBean buffer) {

        String cardid = new String(buffer.bRec, Charset.forName("utf-8")).trim();
        LogUtils.e("码器监听string", "len:" + cardid.length() + "值：" + cardid);
        // Checked before the visibility tests, so the settings screen gets card ids through
        // ADD_SIGN_CARDID even while this screen is hidden. Unlike the scanner path, the id is not
        // unwrapped from JSON.
        if (AppManager.getAppManager().currentActivity().getClass().equals(SettingActivity.class)) {
            EventBus.getDefault().post(new MessageEvent<String>(MessageEvent.ADD_SIGN_CARDID,cardid));
        }
        if (!fragmentVisable) {
            return;
        }
        Activity activity = AppManager.getAppManager().currentActivity();
        if (!activity.equals(getActivity())) {
            return;
        }
        List<SqlUserInfo> userList = App.getInstance().getDaoSession().getSqlUserInfoDao().queryBuilder().where(SqlUserInfoDao.Properties.CardId.eq(cardid)).list();
        //有弹出窗口
        if (rubbishSelectedDialog != null && rubbishSelectedDialog.isShowing()) {

        } else {
            if (addSignDialog != null && addSignDialog.isShowing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addSign(cardid);
                    }

                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (userList.size() > 0) {
                            EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.PLAY_SOUND, null));
                            disposeCardUserInfo(userList.get(0));
                        } else {
                            getUserInfo(cardid);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the card id with empty lng and lat, which are part of the signature because they are
     * put before sign. The reply's data is shown as a toast.
     */
    private void addSign(String cardId) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("cardId", cardId);
        map.put("lng", "");
        map.put("lat", "");
        map.put("time", SignUtils.getTime());
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/attend/userSign?", map, true);
    }

    @Subscribe
    public void SearchUserInfo(MessageEvent<SqlUserInfo> messageEvent) {
        // Lets a user picked on the search screen go through the same handling as a card read.
        if (messageEvent.getMessage() == MessageEvent.SEARCH_USER_INFO) {
            disposeCardUserInfo(messageEvent.getBody());
        }
    }

    /**
     * Plays the success sound first on every call. Version 0 accepts only cardType 1, as type 0,
     * and toasts otherwise. Other versions send cardType 1 as type 0, open the popup for 2
     * (version 1 hides the third and fourth choices), and send 3 as type 1. Any other card type
     * gets only the sound.
     */
    private void disposeCardUserInfo(SqlUserInfo info) {
        MediaPlayerUtils.getInstance().play(R.raw.load_userinfo_success);
        User user = App.getLoginUser();
        int cardType = info.getCardType();
        if (user.getVersion() == 0) {
            if (cardType == 1) {
                info.setRubbishType(0);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
            } else {
                showToast("当前收集员只支持易腐垃圾收集");
            }
        } else {
            if (cardType == 1) {
                info.setRubbishType(0);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
            } else if (cardType == 2) {
                boolean isShowOtherView = true;
                if (user.getVersion() == 1) {
                    //易腐、其他垃圾版本
                    isShowOtherView = false;
                }
                showRubbishDialog(info, isShowOtherView);
            } else if (cardType == 3) {
                info.setRubbishType(1);
                EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_UPLOAD, info));
            }
        }
    }

    private void getUserInfo(String cardId) {
        // Keeps the part after the first "=": "abc=123" gives "123" and "a=b=c" gives "b". split
        // drops trailing empty strings, so "abc=" splits to one element and stays "abc=", which
        // then fails the pattern.
        if (cardId.contains("=")) {
            String[] split = cardId.split("=");
            if (split.length > 1) {
                cardId = split[1];
            }
        }
        // Requires at least one ASCII letter or digit and nothing else, so "" and "12-34" are
        // rejected with the toast.
        Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
        boolean matches = p.matcher(cardId).matches();
        if (!matches) {
            showToast("读卡器数据异常：" + cardId);
            return;
        }
        TreeMap<String, String> map = new TreeMap<>();
        map.put("cardNo", cardId);
        map.put("time", SignUtils.getTime());
        map.put("sign", SignUtils.getSign(map));
        sendHttpRequest("/userInfo/getUserInfoSpec?", map, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Matches the registration in initNet.
        getActivity().unregisterReceiver(networkChangeReceiver);
        // Stops the upload timer, so no batch starts after the screen is gone.
        if (timerUploadList != null) {
            timerUploadList.cancel();
        }
        if (timerTaskUploadList != null) {
            timerTaskUploadList.cancel();
        }
        // The button box is closed with the screen, and a countdown still running does not open it.
        if (timer != null) {
            timer.cancel();
        }
        App.getUsbPortHelper().close();
    }

    @Override
    public void onDataReceivedError(String message) {
    }

    /**
     * Updates the network label on each connectivity broadcast.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //网络发生变化
                boolean isNetConnect = NetUtils.getNetWorkState(context) == NetUtils.NETWORK_NONE ? false : true;

               if (isNetConnect == false) {
                   tvHasNet.setText("无网络");
               } else {
                   tvHasNet.setText("有网络");
               }
            }
        }
    }
}
