/*
 * Runs the collection screen for one resident at a time. A sticky user event starts each session:
 * it builds one button per configured item, can schedule a camera capture for image recognition,
 * and shows live scale readings. A background thread asks whichever scale port is active for a
 * reading every 900 ms, and the port callbacks parse each reply into valueFromHex on the UI
 * thread. An on-screen button or a hardware key picks the item; uploadNormal then converts the
 * reading to kilograms, subtracts the tare, signs the sorted parameters and posts them with either
 * the recognition image id or a fresh photo. The recognition state left by uploadFiles
 * (hasDisFlag, disImgResponse, filename) decides which path a later press takes, and isUpload
 * blocks further presses until the next user event.
 */
package com.teldeza.carcollect.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.Constant;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.backhandler.FragmentBackHandler;
import com.teldeza.carcollect.bean.CollectionInfo;
import com.teldeza.carcollect.bean.DisImgResponse;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.RecyclableRubbishDataBean;
import com.teldeza.carcollect.bean.RubbishItem;
import com.teldeza.carcollect.bean.Score;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadSuccess;
import com.teldeza.carcollect.http.Requestutil;
import com.teldeza.carcollect.serialport.ComBean;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.serialport.UsbPortHelper;
import com.teldeza.carcollect.ui.BaseFragment;
import com.teldeza.carcollect.ui.imp.GisImp;
import com.teldeza.carcollect.util.DensityUtils;
import com.teldeza.carcollect.util.DeviceInfoManager;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.SoundPoolUtils;
import com.teldeza.carcollect.util.UiUtils;
import com.teldeza.carcollect.util.Util;
import com.teldeza.carcollect.util.WeightUtils;
import com.teldeza.carcollect.view.CameraHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for both scale ports, the hardware keys and the camera, so each of
 * those helpers calls back into this one instance. The fields below hold the state those callbacks
 * share.
 */
public class FragmentGather extends BaseFragment implements FragmentBackHandler,
        SerialWeightTTLPortHelper.OnWeightTTLDataReceivedListener, View.OnClickListener, CameraHelper.PicListener, UsbPortHelper.OnButtonClickListener, SerialWeight232PortHelper.OnWeight232DataReceivedListener {
    @BindView(R.id.llGatherContent)
    LinearLayout llGatherContent;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llButtonContent)
    LinearLayout llButtonContent;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvQuPi)
    TextView tvQuPi;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvUploadDate)
    TextView tvUploadDate;
    @BindView(R.id.tvWeight)
    TextView tvWeight;
    @BindView(R.id.rlImg)
    RelativeLayout rlImg;
    @BindView(R.id.ivLoading)
    ImageView ivLoading;
    @BindView(R.id.rlLoading)
    RelativeLayout rlLoading;
    @BindView(R.id.llWeight)
    LinearLayout llWeight;
    @BindView(R.id.rgClean)
    RadioGroup rgClean;
    @BindView(R.id.tvScore)
    TextView tvScore;
    @BindView(R.id.tvWeightType)
    TextView tvWeightType;
    private View contentView;
    /**
     * 当前是否拍摄图片相同
     */
    private boolean needRestart;
    /**
     * Reading converted by setJudge from grams to kilograms with two decimals, e.g. 2500 becomes
     * "2.50". The -1 sentinel is kept as "-1" so uploadNormal can pass it through unchanged.
     */
    public String currentWeight;
    /**
     * Base64 text of the last photo saved by uploadNormal; an identical next photo sets
     * needRestart. restartCameraView empties it so the first photo from a new camera view never
     * matches.
     */
    private String lastImgBase = "";
    private GisImp gisImp;
    /**
     * Result of the last successful recognition request in uploadFiles. While non-null,
     * uploadNormal sends its image id and the saved file name instead of attaching a new photo;
     * onHiddenChanged clears it.
     */
    private DisImgResponse disImgResponse;
    /**
     * 是否已经上传了垃圾
     */
    private boolean isUpload;
    private GetWeightThread getWeightThread;
    private boolean getWeightBack;
    /**
     * Created only for the models initCamera checks, so it stays null on the others.
     */
    private CameraHelper helper;
    /**
     * Delayed capture for image recognition. A new session or a hide cancels the one still
     * pending.
     */
    private CountDownTimer timer;
    /**
     * Path of the last JPEG written by uploadFiles or uploadNormal. uploadNormal sends it as
     * fileName when a recognition result exists, so at that point it must still name the
     * recognized image.
     */
    private String filename;
    /**
     * Resident of the current session, set by the sticky user event. The scale callbacks, key
     * handling and uploads dereference it for rubbish type, id and card id.
     */
    private SqlUserInfo sqlUserInfo;
    private boolean fragmentIsVisable = true;
    /**
     * Latest parsed scale reading in grams, as text. It starts as "-1", so an upload made before
     * any reply arrives sends -1 as both weight and trueWeight.
     */
    private String valueFromHex = "-1";
    /**
     * Items grouped in lists; poisonousRecyclableUpload walks every item of every group to build
     * its records and point total.
     */
    private List<List<RubbishItem>> recoverableList = new ArrayList<>();
    /**
     * Item chosen by the last on-screen button or hardware key. Its id becomes collectType, and an
     * id of 0 makes uploadNormal send a weight of 0.
     */
    private RubbishItem currentRubbishItem;
    /**
     * 1：界面按钮上传
     * 2：实体按键上传
     */
    private int buttonType = 1;
    /**
     * First character of the last 232 frame, "0" unstable or "1" stable. It stays empty until a
     * frame arrives, and uploadNormal's stability check does not treat empty as unstable.
     */
    private String weightType = "";
    /**
     * Keeps GetWeightThread sending weight requests. It is cleared while the fragment is hidden.
     * Volatile, as the UI thread sets it and the polling thread reads it.
     */
    private volatile boolean suspendFlag = true;
    private CountDownTimer weightTimer;
    /**
     * Set when the recognition request finishes, whether or not it succeeded. Together with
     * disImgResponse and needRestart it picks the upload path of a button press.
     */
    private boolean hasDisFlag = false;


    /**
     * Inflates the layout without attaching it; onViewCreated finishes the setup on the returned
     * view.
     */
    @Override
    public View onViewInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_gather, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 50, null);
        // A failed open of the TTL scale port is only logged; setup continues and polling still
        // starts.
        try {
            App.getSerialWeightTTLPortHelper().open();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The camera view must exist before any session, because restartCameraView and the capture
        // paths expect it at index 0 of rlImg.
        initCamera();
        // Both scale ports deliver to this fragment; GetWeightThread only decides which one is
        // asked.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
        setTouchListener(llGatherContent);
        gisImp = GisImp.getInstance();
        // One polling thread per created view; onDestroy interrupts it.
        getWeightThread = new GetWeightThread();
        getWeightThread.start();
        // Marks the camera as working; restartCameraView rebuilds it only when this is false or
        // needRestart is set.
        App.isNormal = true;

        String model = Build.MODEL;
        // On this model the tare and weight views are hidden, and setJudge also skips its
        // negative-weight warning.
        if (model.equals("MC-Android")) {
            tvQuPi.setVisibility(View.GONE);
            llWeight.setVisibility(View.GONE);
        }
    }

    /**
     * Schedules one recognition capture disDelayTimeNum ms after a session starts, 3000 ms by
     * default. Only onFinish acts; the 1000 ms ticks do nothing. For example, a setting of 5000
     * fires once after about five seconds.
     */
    private void getPicCountTimer() {
        int disDelayTime = (int) PreferencesUtil.getInstance().getParam("disDelayTimeNum", 3000);
        // A capture still pending from the previous resident is dropped.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(disDelayTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared first, so a later session start or hide finds no pending capture to
                // cancel.
                timer.cancel();
                timer = null;
                // Models without a camera have no helper: recognition gets no frame.
                Bitmap picture = helper != null ? helper.getPic() : null;
                // The flag is read again when the timer fires, so turning recognition off during
                // the delay stops this upload.
                boolean isDis = (boolean) PreferencesUtil.getInstance().getParam("disFlag", false);
                if (isDis) {
                    try {
                        // For a null picture, uploadFiles shows a camera-error toast and sends
                        // nothing.
                        uploadFiles(picture);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        timer.start();// 开始计时
    }

    /**
     * Adds a full-size TextureView at index 0 of rlImg, below any other children, and binds a
     * CameraHelper to it. The first model checked gets no camera, and models outside the list get
     * no view, so helper stays null for both.
     */
    private void initCamera() {
        String model = Build.MODEL;
        TextureView textureView;
        if (model.equals("IFCLOUD502")) {
            // 该型号不使用摄像头
        } else if (model.equals("TEG9300") || model.equals("MC-Android") || model.equals("TEG9300_VERTICAL") || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) || model.startsWith("rk3288")) {
            textureView = new TextureView(getContext());
            textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            helper = new CameraHelper(textureView, getActivity(), this);
            rlImg.addView(textureView, 0);
        }
    }

    // 异常出现重新打开摄像头
    private void restartCameraView() {
        // Rebuilds the camera only after a fault is flagged: App.isNormal is false, or needRestart
        // was set by a null or repeated photo.
        if (!App.isNormal || needRestart) {
            View cameraView = rlImg.getChildAt(0);
            // The type check keeps a non-camera child at index 0 from being removed on models that
            // have no camera view.
            if (cameraView instanceof TextureView) {
                rlImg.removeView(cameraView);
                TextureView textureView = new TextureView(getContext());
                textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                helper = new CameraHelper(textureView, getActivity(), this);
                rlImg.addView(textureView, 0);
                // Clearing both values makes the next photo count as fresh, so the repeat check
                // starts over.
                needRestart = false;
                lastImgBase = "";
            }
        }
    }

    /**
     * Sticky, so a user event posted before this fragment registered in onStart is still
     * delivered, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceive(MessageEvent<SqlUserInfo> event) {
        // Each user event starts a new session: camera check, uploads allowed again, buttons
        // rebuilt, optional capture, cleaning choice and score.
        if (event.getMessage() == MessageEvent.USER_NORMAL_INFO) {
            sqlUserInfo = event.getBody();
            restartCameraView();
            // Re-enables uploads; button and hardware-key presses are ignored while this is true.
            isUpload = false;
            // Hardware keys are routed here only once a resident is known, because onButtonClick
            // reads sqlUserInfo.
            App.getUsbPortHelper().setButtonClickListener(this);
            // Only types 0 and 1 rebuild the header and buttons; any other type leaves the
            // previous ones as they were.
            switch (sqlUserInfo.getRubbishType()) {
                case 0:
                    perishableGather(0);
                    break;
                case 1:
                    perishableGather(1);
                    break;
            }

            if ((boolean) PreferencesUtil.getInstance().getParam("disFlag", false)) {
                //这里放一个定时的器去抓拍
                Glide.with(this).load(R.drawable.loading_gif).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivLoading);
                // The loading animation plays while the delayed capture waits; the recognition
                // request's onFinish clears it.
                getPicCountTimer();
            }

            if ((boolean) PreferencesUtil.getInstance().getParam("bucketCleanFlag", false)) {
                rgClean.setVisibility(View.VISIBLE);
            } else {
                rgClean.setVisibility(View.GONE);
            }

            // The score view is shown and fetched only when the flag is set; otherwise its
            // visibility is left as it was.
            if ((boolean) PreferencesUtil.getInstance().getParam("showPointFlag", false)) {
                tvScore.setVisibility(View.VISIBLE);
                getUserScore();
            }
        }
    }

    /**
     * Signs cardId and time as a sorted map and then adds sign, so the signature does not cover
     * itself. The reply arrives in onSuccess under this path title.
     */
    private void getUserScore() {
        TreeMap<String, String> paraMap = new TreeMap<>();
        paraMap.put("cardId", sqlUserInfo.getCardId() + "");
        paraMap.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(paraMap);
        paraMap.put("sign", sign);
        sendHttpRequest("/userInfo/getUserScoreByCardId?", paraMap, false);
    }

    /**
     * Bound to the back label by the annotation. The two upload ids reach it through this fragment
     * acting as a click listener: type 2 is the poisonous upload, type 1 the recoverable one.
     */
    @Override
    @OnClick(R.id.tvLeft)
    public void onClick(View v) {
        // Leaving posts JUMP_TO_MAIN, as onBackPressed does.
        if (v.getId() == R.id.tvLeft) {
            EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
        } else if (v.getId() == R.id.btnPoisonousUpload) {
            try {
                poisonousRecyclableUpload(2);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片错误，请稍后重试");
            }
        } else if (v.getId() == R.id.btnRecoverableUpload) {
            try {
                poisonousRecyclableUpload(1);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片错误，请稍后重试");
            }
        }
    }

    /**
     * Builds one record per item, weighed in kilograms for rubbish type 2 or counted in pieces for
     * type 3. It sums every item's score and posts the batch, signed with the same sorted-map
     * scheme as the other requests.
     */
    private void poisonousRecyclableUpload(int type) throws IOException {
        List<RecyclableRubbishDataBean.DataBean> dataBeanList = new ArrayList<>();
        int score = 0;
        for (int i = 0; i < recoverableList.size(); i++) {
            for (int j = 0; j < recoverableList.get(i).size(); j++) {
                RubbishItem currentItem = recoverableList.get(i).get(j);
                String photoStr = "";
                // Items without an image path send an empty photo string. A path that can't be
                // read throws IOException back to onClick, which shows an error toast.
                if (!TextUtils.isEmpty(currentItem.getImgPath())) {
                    photoStr = Util.Bitmap2StrByBase64(getActivity(), Uri.parse("file://" + currentItem.getImgPath()));
                }
                // The score is summed for every item, even when the rubbish type is neither 2 nor
                // 3 and no record is built.
                score += currentItem.getCurrentScore();
                if (sqlUserInfo.getRubbishType() == 2) {
                    DecimalFormat decf = new DecimalFormat("0.00");
                    // Grams to kilograms with two decimals: a weight of 1500 gives "1.50".
                    double weightGrams = Double.parseDouble(currentItem.getWeight() + "");
                    String weight = decf.format(weightGrams / 1000);
                    RecyclableRubbishDataBean.DataBean item = new RecyclableRubbishDataBean.DataBean(
                            currentItem.getTypeName(), weight, String.valueOf(currentItem.getCurrentScore()), "kg", photoStr, currentItem.getId() + "");
                    dataBeanList.add(item);
                } else if (sqlUserInfo.getRubbishType() == 3) {
                    // Counted items send their count in the weight field, with the unit for
                    // pieces.
                    String weight = String.valueOf(currentItem.getNum());
                    RecyclableRubbishDataBean.DataBean item = new RecyclableRubbishDataBean.DataBean(
                            currentItem.getTypeName(), weight, String.valueOf(currentItem.getCurrentScore()), "个", photoStr, currentItem.getId() + "");
                    dataBeanList.add(item);
                }
            }
        }

        // A zero total stops the upload with a toast, even if records were built for items that
        // score 0.
        if (score == 0) {
            showToast("垃圾不能为空");
            return;
        }

        TreeMap<String, String> paraMap = new TreeMap<>();
        paraMap.put("userId", String.valueOf(sqlUserInfo.getId()));
        paraMap.put("collectUserId", App.getLoginUser().getId() + "");
        paraMap.put("point", String.valueOf(score));
        // The records travel as one JSON array string, so they are part of what gets signed.
        String json = new Gson().toJson(dataBeanList);
        paraMap.put("jsonList", json);
        paraMap.put("equipId", Util.getDeviceSN(getContext()));
        paraMap.put("type", String.valueOf(type));
        paraMap.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(paraMap);
        paraMap.put("sign", sign);
        sendHttpRequest("/poisonous/addPoisonouSpec?", paraMap, true);
    }

    /**
     * Converts a gram reading to kilograms in currentWeight, e.g. "2500" becomes "2.50". The
     * over-limit and negative warnings are only toasts, and currentWeight is still set afterwards.
     * Text that is not a number leaves currentWeight unchanged.
     */
    private void setJudge(String iWeight) {
        try {
            double db_weight = Double.parseDouble(iWeight);
            // The limit is compared with the raw gram reading, so the default 60000 means 60 kg.
            int maxWeight = (int) PreferencesUtil.getInstance().getParam("maxWeight", 60000);
            if (db_weight >= maxWeight) {
                showToast("重量超过最大限制");
            } else if (db_weight < 0 && !Build.MODEL.equals("MC-Android")) {
                showToast("获取重量异常，请检查");
            }

            DecimalFormat decf = new DecimalFormat("0.00");
            // The exact -1 sentinel is kept instead of being scaled to a fraction of a kilogram.
            if (db_weight == -1) {
                currentWeight = "-1";
            } else {
                currentWeight = decf.format(db_weight / 1000);
            }
            LogUtils.e("setJudge weight", currentWeight);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast("数据有误，请检查");
        }
    }

    /**
     * Sets the header colour and title for type 0 or 1, then rebuilds one button per configured
     * item. The old buttons are removed first so repeated sessions don't stack them.
     */
    private void perishableGather(int type) {// 0：易腐垃圾，1：其他垃圾
        if (type == 0) {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.colorAccent), 50);
            rlHeader.setBackgroundColor(getResources().getColor(R.color.green_03A174));
            tvTitle.setText("易腐垃圾收集");
        } else if (type == 1) {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.gray_999999), 50);
            rlHeader.setBackgroundColor(getResources().getColor(R.color.gray_999999));
            tvTitle.setText("其他垃圾收集");
        }
        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        llButtonContent.removeAllViews();
        // Without configured items no buttons are added, and only the resident text below is
        // filled in.
        if (App.getInfo() != null && App.getInfo().getQuaOrNotlist() != null) {
            List<RubbishItem> othersList = App.getInfo().getQuaOrNotlist();
            for (int i = 0; i < othersList.size(); i++) {
                final RubbishItem item = othersList.get(i);
                Button button = new Button(getActivity());
                if (type == 0) {
                    // Type 0 buttons use the item's own colour when one is set; Color.parseColor
                    // throws IllegalArgumentException for text it can't read.
                    if (TextUtils.isEmpty(item.getColor())) {
                        button.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_button_bg));
                    } else {
                        StateListDrawable drawable = new StateListDrawable();
                        GradientDrawable normalShape = new GradientDrawable();//生成一个GradientDrawable对象，用于设置默认时的样式
                        normalShape.setShape(GradientDrawable.RECTANGLE);
                        normalShape.setGradientType(GradientDrawable.RECTANGLE);
                        normalShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen.corner));
                        normalShape.setColor(Color.parseColor(item.getColor()));
                        //生成一个GradientDrawable对象，用于设置按下时的样式
                        GradientDrawable pressedShape = new GradientDrawable();
                        pressedShape.setShape(GradientDrawable.RECTANGLE);
                        pressedShape.setGradientType(GradientDrawable.RECTANGLE);
                        pressedShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen.corner));
                        pressedShape.setColor(Color.parseColor("#666666"));
                        // Order matters: a StateListDrawable uses the first state that matches.
                        // The not-pressed entry must come before the empty catch-all, which then
                        // only applies while pressed.
                        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalShape);// 未按下时的效果
                        drawable.addState(new int[]{}, pressedShape);// 其余状态（按下）时的效果
                        button.setBackground(drawable);
                    }
                } else if (type == 1) {
                    button.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_gray_button_bg));
                }
                // Landscape buttons are 70dp high, with no top margin on the first and 50dp on the
                // rest. Portrait buttons are 80dp high with a 40dp top margin on each.
                int buttonHeight = UiUtils.dip2px(getActivity(), App.isLand ? 70 : 80);
                LinearLayout.LayoutParams params = null;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
                if (i == 0) {
                    params.setMargins(0, App.isLand ? UiUtils.dip2px(getActivity(), 0) : UiUtils.dip2px(getActivity(), 40), 0, 0);
                } else {
                    params.setMargins(0, App.isLand ? UiUtils.dip2px(getActivity(), 50) : UiUtils.dip2px(getActivity(), 40), 0, 0);
                }

                button.setLayoutParams(params);
                // sp2px already returns pixels, so the size is given in pixel units and is not
                // scaled a second time.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.sp2px(getActivity(), 22));
                button.setTextColor(getResources().getColor(R.color.white));
                button.setText(item.getTypeName());
                llButtonContent.addView(button);
                // The listener captures this button's item, so each button selects its own
                // category.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One upload per session: isUpload stays true until the next user event.
                        // isClickAllowed drops rapid repeat taps.
                        if (!isUpload) {
                            if (Util.isClickAllowed()) {
                                buttonType = 1;
                                MediaPlayerUtils.getInstance().play(item.getVoice());
                                currentRubbishItem = item;

                                boolean collectFlag = (boolean) PreferencesUtil.getInstance().getParam("autoDisFlag", false);
                                boolean disFlag = (boolean) PreferencesUtil.getInstance().getParam("disFlag", false);
                                String model = Build.MODEL;

                                // With recognition on and its request still running, the press is
                                // refused. If the camera was flagged faulty, the upload goes ahead
                                // without a photo instead.
                                if (disFlag && !hasDisFlag && !needRestart) { // 当前没鉴别完一直鉴别
                                    showToast("图像识别中，请稍后");
                                    return;
                                } else if (disFlag && !hasDisFlag && needRestart) { // 显示但是摄像头被遮挡导致无图像
                                    try {
                                        uploadNormal(null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (disFlag && hasDisFlag && disImgResponse != null) {//有图鉴别成功，上传数据
                                    // Recognition finished with a result, so uploadNormal sends
                                    // its image id and no new photo.
                                    try {
                                        uploadNormal(null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The remaining cases, including recognition turned off or
                                    // finished without a result, take a fresh photo. Only the
                                    // camera models listed below upload here.
                                    if (model.equals("IFCLOUD502")) {
                                        // 该型号不拍照上传
                                    } else if (model.equals("TEG9300") || model.equals("MC-Android") ||
                                            model.equals("TEG9300_VERTICAL") || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) || model.startsWith("rk3288")) {
                                        // helper was created for these same models in initCamera,
                                        // so getPic has a camera behind it here.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap picture = helper.getPic();
                                                try {
                                                    uploadNormal(picture);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                // This is the TTL helper's own flag, separate from
                                                // this fragment's suspendFlag.
                                                App.getSerialWeightTTLPortHelper().setSuspendFlag(false);
                                            }
                                        });
                                    }

                                }
                            }
                            LogUtils.e("upload--------------onclick>", Util.CurrentTime1());
                        }
                    }
                });
            }
        }

        // Resident details are filled in after the buttons; a blank user name leaves the name
        // label as it was.
        if (sqlUserInfo != null) {
            if (!TextUtils.isEmpty(sqlUserInfo.getUsername())) {
                tvName.setText("户主信息：" + sqlUserInfo.getUsername());
            }
            tvAddress.setText("收集地址：" + sqlUserInfo.getAddress());
            tvUploadDate.setText("上传日期：" + Util.CurrentTime());
        }
    }

    /**
     * Restores the label prefixes with empty values while the fragment is hidden.
     */
    private void setDefaultView() {
        tvUploadDate.setText("上传日期：");
        tvAddress.setText("收集地址：");
        tvWeight.setText("当前重量：");
        tvName.setText("户主信息：");
        tvScore.setText("当前积分：0");
    }

    /**
     * Hiding detaches both scale listeners, stops polling, drops a pending capture and clears
     * recognition state. isUpload is reset by the next user event, not here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            setDefaultView();
            App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
            suspendFlag = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            App.isNormal = true;
            hasDisFlag = false;
            disImgResponse = null;

        } else {
            // Showing the fragment again re-attaches both ports and resumes polling. The session
            // itself is set up only by the next user event.
            App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
            suspendFlag = true;
        }
        fragmentIsVisable = !hidden;
    }

    /**
     * Back always returns to the main screen; returning true marks the press as handled here.
     */
    @Override
    public boolean onBackPressed() {
        EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, and EventBus throws when an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The polling thread, the scale listeners and a pending capture belong to this instance;
        // a new one starts its own in onViewCreated.
        if (getWeightThread != null) {
            getWeightThread.interrupt();
        }
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 非232称重串口数据
     */
    @Override
    public void onWeightTTLDataReceived(final ComBean ComRecData) {
        // Port data is handed to the UI thread because it updates views and the shared reading.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWeightBack = true;
                /**
                 * 设置去皮重量
                 */
                double qupi = Double.parseDouble((String) PreferencesUtil.getInstance().getParam("qupi", "0"));
                // The tare setting is stored as text in grams and shown as a double, e.g. "300"
                // shows as 300.0 g.
                tvQuPi.setText("去皮：" + qupi + " g");
                // Readings update only for types 0 and 1; other types keep the last value.
                if (sqlUserInfo.getRubbishType() == 0 || sqlUserInfo.getRubbishType() == 1) {
                    // Sensor version 3 sends text with its characters in reverse order, so it is
                    // decoded as UTF-8, trimmed and reversed before parsing. Other versions parse
                    // the helper's mRecValue.
                    if (App.getSerialWeightTTLPortHelper().sensorVersion == 3) {
                        String recStr = new String(ComRecData.bRec, Charset.forName("utf-8")).trim();
                        String reverse = new StringBuilder(recStr).reverse().toString();
                        valueFromHex = WeightUtils.getInstance().parseWeight(getActivity(), reverse, false);
                    } else {
                        valueFromHex = WeightUtils.getInstance().parseWeight(getActivity(), ComRecData.mRecValue, false);
                    }
                    tvWeight.setText("当前重量：" + valueFromHex + " g");
                }
            }
        });
    }

    @Override
    public void onWeight232DataReceived(final ComBean ComRecData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After reversal, each frame is a stability digit followed by a reading in
                // kilograms.
                if (sqlUserInfo.getRubbishType() == 0 || sqlUserInfo.getRubbishType() == 1) {
                    String recStr = new String(ComRecData.bRec, Charset.forName("utf-8")).trim();
                    String frame = new StringBuilder(recStr).reverse().toString();
                    // A frame with no text (only whitespace) carries no reading.
                    if (frame.isEmpty()) {
                        return;
                    }
                    tvWeightType.setVisibility(View.VISIBLE);

                    /**
                     * 设置去皮重量
                     */
                    double qupi = Double.parseDouble((String) PreferencesUtil.getInstance().getParam("qupi", "0"));
                    tvQuPi.setText("去皮：" + qupi + " g");
                    // The first character is the stability flag. Any value other than "0" or "1"
                    // leaves the badge unchanged but is still stored in weightType.
                    weightType = frame.substring(0, 1);

                    if (weightType.equals("0")) {
                        tvWeightType.setText("不稳定");
                        tvWeightType.setBackground(getResources().getDrawable(R.drawable.shape_red_button_bg));
                        tvWeight.setTextColor(getResources().getColor(R.color.red_44b54));
                    } else if (weightType.equals("1")) {
                        tvWeightType.setText("稳定");
                        tvWeightType.setBackground(getResources().getDrawable(R.drawable.shape_green_button_bg));
                        tvWeight.setTextColor(getResources().getColor(R.color.green_03A174));
                    }

                    // The rest is read as kilograms and scaled to grams before parsing. For
                    // example, frame "11.250" gives weightType "1" and passes "1250.0" to
                    // parseWeight.
                    String num = frame.substring(1, frame.length());
                    try {
                        valueFromHex = WeightUtils.getInstance().parseWeight(getActivity(), String.valueOf(Double.parseDouble(num) * 1000), false);
                    } catch (NumberFormatException e) {
                        // When the remainder is not a number, the reading shows 0 instead of
                        // keeping the old value.
                        valueFromHex = "0";
                    }
                    tvWeight.setText("当前重量：" + valueFromHex + "g");
                }
            }
        });
    }

    /**
     * Builds and posts one collection record. Weight comes from valueFromHex through setJudge. The
     * image part is the recognition image id when disImgResponse is set, else the given bitmap
     * saved as a JPEG, else nothing. The same fields rebuild a local record on network failure and
     * are passed to gisImp for GIS residents.
     */
    private void uploadNormal(Bitmap bitmap) throws IOException {
        // On a 232 scale with stable-only uploads on, an unstable reading refuses the upload
        // before isUpload is set, so the resident can press again once the reading settles.
        if (App.is232 && (boolean) PreferencesUtil.getInstance().getParam("stableUploadFlag", false) && weightType.equals("0")) {
            showToast("请等待重量稳定后再评价上传！");
            return;
        }
        setJudge(valueFromHex);
        // The loading view is hidden again in the request callback's onFinish.
        showLoading();
        PostRequest postRequest = OkGo.post(API.HOST + "/caiJiDetail/addCaiJiSpecial?");
        // A TreeMap gives SignUtils the parameters in key order. The same fields are later read
        // back from the request through getUrlParam.
        TreeMap<String, String> paraMap = new TreeMap<>();
        paraMap.put("userId", String.valueOf(sqlUserInfo.getId()));
        paraMap.put("collectUserId", App.getLoginUser().getId() + "");
        // With automatic recognition on, collectType is always 0; otherwise it is the chosen
        // item's id, or 0 when none was chosen.
        boolean collectFlag = (boolean) PreferencesUtil.getInstance().getParam("autoDisFlag", false);
        if (collectFlag) {
            paraMap.put("collectType", "0");
        } else {
            if (currentRubbishItem != null) {
                paraMap.put("collectType", String.valueOf(currentRubbishItem.getId()));
            } else {
                paraMap.put("collectType", "0");
            }
        }

        String qupi = (String) PreferencesUtil.getInstance().getParam("qupi", "0");
        // Tare is stored in grams and sent in kilograms: "500" becomes 0.5. With currentWeight
        // "2.50" the request then sends trueWeight 2.5 and weight 2.0.
        double tareWeight = Double.parseDouble(qupi) / 1000;
        double totalWeight = Double.parseDouble(currentWeight);

        // An item with id 0 sends weight 0 without tare or true weight. If automatic recognition
        // is on, the block below overwrites that with the measured values.
        if (currentRubbishItem != null && currentRubbishItem.getId() == 0) {
            paraMap.put("weight", "0");
        } else {
            paraMap.put("tareWeight", tareWeight + "");
            // The -1 sentinel is sent as-is for both weights; no tare is subtracted from it.
            if (currentWeight.equals("-1")) {
                paraMap.put("trueWeight", currentWeight);
                paraMap.put("weight", currentWeight);
            } else {
                paraMap.put("trueWeight", totalWeight + "");
                paraMap.put("weight", (totalWeight - tareWeight) + "");
            }
        }

        if (collectFlag) {
            paraMap.put("tareWeight", tareWeight + "");
            if (currentWeight.equals("-1")) {
                paraMap.put("trueWeight", currentWeight);
                paraMap.put("weight", currentWeight);
            } else {
                paraMap.put("trueWeight", totalWeight + "");
                paraMap.put("weight", (totalWeight - tareWeight) + "");
            }
        }

        // The stability digit is sent only for the 232 scale.
        if (App.is232) {
            paraMap.put("stableUploadFlag", weightType);
        }
        LogUtils.e("upload--------------join>", "皮重:" + tareWeight + "||真实重量:" + paraMap.get("trueWeight") + "||净重量:" + paraMap.get("weight") + "||是否稳定:" + weightType);
        paraMap.put("simSignal", Util.getMobileDbm(getContext()) + "");
        paraMap.put("screenModel", Build.MODEL);
        paraMap.put("equipId", Util.getDeviceSN(getContext()));
        paraMap.put("macaddressSec", Util.getIMEI(getContext()));
        paraMap.put("lat", String.valueOf(App.latitude));
        paraMap.put("lng", String.valueOf(App.longitude));
        paraMap.put("memory", DeviceInfoManager.getUsedPercentValue(getActivity()));
        paraMap.put("cpu", String.valueOf(DeviceInfoManager.getCurProcessCpuRate()));
        paraMap.put("rubbishType", String.valueOf(sqlUserInfo.getRubbishType()));
        int locationUploadTime = (int) PreferencesUtil.getInstance().getParam("locationUploadTime", 30000);
        // sourceType is added only when the setting equals exactly 8.
        if (locationUploadTime == 8) {
            paraMap.put("sourceType", locationUploadTime + "");
        }
        paraMap.put("time", SignUtils.getTime());
        paraMap.put("appVersion", Util.getLocalVersionName(getActivity()));
        paraMap.put("systemVersion", Util.getPhoneAndroidVersion());
        paraMap.put("buttonType", buttonType + "");
        paraMap.put("cardId", sqlUserInfo.getCardId());
        // Sends 1 when the clean option is checked, else 0. When the group is hidden, its current
        // check is still read.
        paraMap.put("ifBucketClean", ((rgClean.getCheckedRadioButtonId() == R.id.rbClean) ? 1 : 0) + "");
        paraMap.put("screenSize", DensityUtils.getScreenW(getContext()) + "*" + DensityUtils.getScreenH(getContext()));

        // Each SIM field is added only when the telephony service returns non-empty text for it.
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getSimOperatorName();
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        if (!TextUtils.isEmpty(simSerialNumber)) {
            paraMap.put("simCard", simSerialNumber);
        }

        if (!TextUtils.isEmpty(operatorName)) {
            paraMap.put("simCompanyDesc", operatorName);
        }
        paraMap.put("disk", Util.getDisk());

        // The signature is computed before fileName and the file part are added, so neither is
        // signed.
        if (disImgResponse != null) {
            paraMap.put("imgId", disImgResponse.getImgId() + "");
            String sign = SignUtils.getSign(paraMap);
            paraMap.put("sign", sign);
            paraMap.put("fileName", filename);
            postRequest.params(paraMap);
        } else if (bitmap != null) {
            LogUtils.e("upload--------------bitmapstart>", Util.CurrentTime1());
            // The photo is written as a JPEG at quality 70 under DCIM/simplewebcam, named by the
            // current time, and that file is attached.
            String fileName = Util.CurrentTime2();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "simplewebcam");
            file.mkdirs();
            filename = file.getAbsoluteFile() + File.separator + fileName + ".jpg";
            FileOutputStream outputStream = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();
            Log.e("alreadyRGB", "Saved image: " + filename);
            String bmBase64Str = Util.imageToBase64(filename);
            // A byte-for-byte repeat of the previous photo flags the camera for a rebuild at the
            // next session.
            if (bmBase64Str.equals(lastImgBase)) {
                needRestart = true;
            }
            lastImgBase = bmBase64Str;
            String sign = SignUtils.getSign(paraMap);
            paraMap.put("sign", sign);
            paraMap.put("fileName", filename);
            postRequest.params(paraMap);
            postRequest.params("file", new File(filename));
        } else {
            // With no recognition result and no photo, the record is sent without any image.
            String sign = SignUtils.getSign(paraMap);
            paraMap.put("sign", sign);
            postRequest.params(paraMap);
        }

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int status = jsonObject.getInt("status");
                    // Success and server rejection both return to the main screen; only success
                    // carries the UploadSuccess body.
                    if (status == Requestutil.SUCCESS_STATUS) {
                        String data = jsonObject.getString("data");
                        UploadSuccess uploadSuccess = new Gson().fromJson(data, UploadSuccess.class);
                        boolean showPointFlag = (boolean) PreferencesUtil.getInstance().getParam("showPointFlag", false);
                        if (showPointFlag) {
                            showToast("上传成功,本次新增积分：" + uploadSuccess.getPoint());
                        } else {
                            showToast("上传成功");
                        }
                        EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.JUMP_TO_MAIN, uploadSuccess));
                    } else {
                        showToast(jsonObject.optString("msg"));
                        EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
                    }

                    if (sqlUserInfo.getUpType() != 1) { // gis文件不删除
                        // The path is read from the request's own fileName field, so an image
                        // saved by uploadFiles and sent by image id is deleted here too.
                        String fileName = postRequest.getUrlParam("fileName");
                        if (!TextUtils.isEmpty(fileName)) {
                            File file1 = new File(fileName);
                            if (file1.exists()) {
                                file1.delete();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure rebuilds the record from the request fields and stores it in
                // the local database. A missing buttonType falls back to 1, and time must be
                // numeric for Long.parseLong.
                super.onError(response);
                // 上传失败，数据保存本地
                CollectionInfo collectionInfo = new CollectionInfo(postRequest.getUrlParam("appVersion"), postRequest.getUrlParam("collectUserId")
                        , postRequest.getUrlParam("userId"), postRequest.getUrlParam("collectType"), postRequest.getUrlParam("cpu")
                        , postRequest.getUrlParam("weight"), postRequest.getUrlParam("equipId"), "", postRequest.getUrlParam("lat")
                        , postRequest.getUrlParam("lng"), postRequest.getUrlParam("memory"), postRequest.getUrlParam("rubbishType")
                        , Long.parseLong(postRequest.getUrlParam("time")), postRequest.getUrlParam("simCard"), postRequest.getUrlParam("simCompanyDesc")
                        , postRequest.getUrlParam("systemVersion"), postRequest.getUrlParam("fileName"), Build.MODEL,
                        TextUtils.isEmpty(postRequest.getUrlParam("buttonType")) ? 1 : Integer.parseInt(postRequest.getUrlParam("buttonType")),
                        postRequest.getUrlParam("screenSize"), postRequest.getUrlParam("disk"), postRequest.getUrlParam("cardId"), disImgResponse != null ? disImgResponse.getImgId() : 0L,
                        Util.getMobileDbm(getContext()) + "",
                        (rgClean.getCheckedRadioButtonId() == R.id.rbClean) ? 1 : 0);
                App.getInstance().getDaoSession().getCollectionInfoDao().insert(collectionInfo);
                MediaPlayerUtils.getInstance().play(R.raw.upload_failed);
                EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
                showToast("上传失败保存本地");
            }
        });

        // GIS residents also have the signed map, including fileName, passed to gisImp. It is
        // keyed by their default card id when one is set, otherwise by their card id. This runs
        // right after the request is queued.
        if (sqlUserInfo.getUpType() == 1) { // gis上传
            if (TextUtils.isEmpty(sqlUserInfo.getDefaultCardId())) {
                gisImp.upload(paraMap, sqlUserInfo.getCardId());
            } else {
                gisImp.upload(paraMap, sqlUserInfo.getDefaultCardId());
            }
        }
        // Set only once a request has been queued, so the early return above leaves the session
        // open for another press.
        isUpload = true;
    }

    /**
     * Handles replies to requests sent through the base fragment's sendHttpRequest, matched by
     * their path title. getUserScore's reply lands in the second branch.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, String title, Map<String, String> paramsMap) {
        super.onSuccess(jsonObject, title, paramsMap);
        try {
            if (title.equals("/caiJiDetail/addCaiJiSpecial?")) {
                SoundPoolUtils.getInstance().playSound(8);
                showToast("上传成功");
                String data = jsonObject.getString("data");
                String fileName = paramsMap.get("fileName");
                if (!TextUtils.isEmpty(fileName)) {
                    new File(fileName).exists();
                }
                LogUtils.e("upload--------------bitmapuploadsuccess>", Util.CurrentTime1());
                UploadSuccess uploadSuccess = new Gson().fromJson(data, UploadSuccess.class);
                EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.JUMP_TO_MAIN, uploadSuccess));
            } else if (title.equals("/userInfo/getUserScoreByCardId?")) {
                String data = jsonObject.getString("data");
                Score score = new Gson().fromJson(data, Score.class);
                if (score != null) {
                    // Shows green coins or points, depending on the reply's ifGreenCoin flag.
                    if (score.isIfGreenCoin()) {
                        tvScore.setText("当前绿币：" + score.getGreenCoinDto().getPerishGreenCoin());
                    } else {
                        tvScore.setText("当前积分：" + score.getUserJiFenDto().getJifen());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the reply, including a missing data field, ends in this
            // toast.
            showToast("上传时出现错误");
        }
    }

    @Override
    public void onFaild(JSONObject jsonObject, String title) {
        super.onFaild(jsonObject, title);
        // A failed request under this title still returns to the main screen.
        if (title.equals("/caiJiDetail/addCaiJiSpecial?")) {
            LogUtils.e("upload--------------bitmapuploadsuccess>", Util.CurrentTime1());
            EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
        }
    }

    @Override
    public void onError(String error, String url, Map<String, String> paramsMap) {
        super.onError(error, url, paramsMap);
        // Plays the failure sound and returns to the main screen; unlike uploadNormal's own
        // callback, it stores nothing locally.
        if (url.equals("/caiJiDetail/addCaiJiSpecial?")) {
            MediaPlayerUtils.getInstance().play(R.raw.upload_failed);
            EventBus.getDefault().post(new MessageEvent<Void>(MessageEvent.JUMP_TO_MAIN, null));
        }
    }

    /**
     * Camera callback with a captured frame. A null frame flags the camera for a rebuild. While
     * recognition is on and unfinished, the frame goes to uploadFiles; otherwise it is uploaded
     * with the current weight for types 0 and 1.
     */
    @Override
    public void getPicture(Bitmap bitmap) {
        if (bitmap == null) {
            needRestart = true;
        }
        boolean isDisFlag = (boolean) PreferencesUtil.getInstance().getParam("disFlag", false);
        if (isDisFlag && !hasDisFlag) {
            try {
                uploadFiles(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (sqlUserInfo.getRubbishType() == 0 || sqlUserInfo.getRubbishType() == 1) {
                    setJudge(valueFromHex);
                    uploadNormal(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the frame as a JPEG at quality 80 and posts it for recognition with a signed userId,
     * time and rubbishType. filename keeps the path so a later uploadNormal can name it. A null
     * frame only shows a toast, which leaves hasDisFlag unchanged.
     */
    private void uploadFiles(Bitmap bitmap) throws FileNotFoundException {
        if (bitmap == null) {
            showToast("摄像头异常，无法进行图像识别");
        } else {
            rlLoading.setVisibility(View.VISIBLE);
            TreeMap<String, String> paraMap = new TreeMap<>();
            String fileName = Util.CurrentTime2();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "simplewebcam");
            file.mkdirs();
            filename = file.getAbsoluteFile() + File.separator + fileName + ".jpg";
            FileOutputStream outputStream = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("alreadyRGB", "Saved image: " + filename);
            String time = SignUtils.getTime();
            paraMap.put("userId", sqlUserInfo.getId() + "");
            paraMap.put("time", time);
            paraMap.put("rubbishType", sqlUserInfo.getRubbishType() + "");
            String sign = SignUtils.getSign(paraMap);
            // The request is tagged with this fragment, so OkGo can cancel it by that tag.
            PostRequest postRequest = OkGo.<String>post(API.HOST + "/caiJiDetail/disImg")//
                    .tag(this)//
                    .params("userId", sqlUserInfo.getId())
                    .params("time", time)
                    .params("rubbishType", sqlUserInfo.getRubbishType() + "")
                    .params("sign", sign)
                    .params("file", new File(filename));
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String responseData = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int status = jsonObject.getInt("status");
                        if (status == Requestutil.SUCCESS_STATUS) {
                            String data = jsonObject.getString("data");
                            // Stored before autoDisFlag is checked, so a later button press can
                            // upload by image id.
                            disImgResponse = new Gson().fromJson(data, DisImgResponse.class);
                            boolean autoFlag = (boolean) PreferencesUtil.getInstance().getParam("autoDisFlag", false);
                            if (disImgResponse != null) {
                                // With automatic recognition, the upload follows at once. Because
                                // disImgResponse is now set, uploadNormal sends the image id and
                                // not the frame.
                                if (autoFlag) {
                                    showToast(disImgResponse.getMsg());
                                    try {
                                        if (sqlUserInfo.getRubbishType() == 0 || sqlUserInfo.getRubbishType() == 1) {
                                            setJudge(valueFromHex);
                                            uploadNormal(bitmap);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Otherwise the result is only announced; the resident then
                                    // picks a button, which takes the image-id path.
                                    MediaPlayerUtils.getInstance().play(disImgResponse.getVoiceUrl());
                                    showToast(disImgResponse.getMsg());
                                }
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success and failure alike, so even a failed recognition unblocks
                    // button presses; with disImgResponse null, those presses then take a fresh
                    // photo.
                    hasDisFlag = true;
                    rlLoading.setVisibility(View.GONE);
                    ivLoading.setImageDrawable(null);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    showToast("网络不给力");
                }
            });
        }
    }

    /**
     * Maps a hexadecimal key code to an item and then follows the same upload paths as the
     * on-screen buttons, with buttonType 2. Codes start at 5: "07" is 7, index 2, the third item.
     * A code below 5 or past the end of the list shows a toast with the number.
     */
    private void buttonNormal(String buttonValue) {
        try {
            int num = Integer.parseInt(buttonValue, 16);
            if (App.getInfo() != null && App.getInfo().getQuaOrNotlist() != null) {
                List<RubbishItem> quaOrNotlist = App.getInfo().getQuaOrNotlist();
                int index = num - 5;
                if (index >= 0 && index < quaOrNotlist.size()) {
                    RubbishItem rubbishItem = quaOrNotlist.get(index);
                    MediaPlayerUtils.getInstance().play(rubbishItem.getVoice());// 语音进行提示
                    buttonType = 2;
                    currentRubbishItem = rubbishItem;

                    boolean disFlag = (boolean) PreferencesUtil.getInstance().getParam("disFlag", false);
                    String model = Build.MODEL;

                    if (disFlag && !hasDisFlag && !needRestart) { // 当前没鉴别完一直鉴别
                        showToast("图像识别中，请稍后");
                        return;
                    } else if (disFlag && !hasDisFlag && needRestart) { // 显示但是摄像头被遮挡导致无图像
                        try {
                            uploadNormal(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (disFlag && hasDisFlag && disImgResponse != null) {//有图鉴别成功，上传数据
                        try {
                            uploadNormal(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (model.equals("IFCLOUD502")) {
                            // 该型号不拍照上传
                        } else if (model.equals("TEG9300") || model.equals("MC-Android") ||
                                model.equals("TEG9300_VERTICAL") || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) || model.startsWith("rk3288")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap picture = helper.getPic();
                                    try {
                                        uploadNormal(picture);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    App.getSerialWeightTTLPortHelper().setSuspendFlag(false);
                                }
                            });
                        }
                    }
                } else {
                    showToast("暂未配置按键" + num);
                }
            }
        } catch (Exception e) {
            // Catches hex parse errors and anything else thrown along the upload paths.
            showToast("转换报错");
        }
    }

    /**
     * Hardware key callback from the USB port helper. Empty values are ignored, presses after an
     * upload or too soon after the last are dropped, and only types 0 and 1 act.
     */
    @Override
    public void onButtonClick(String buttonValue) {
        if (TextUtils.isEmpty(buttonValue))
            return;

        if (!isUpload) {
            if (Util.isClickAllowed()) {
                int rubbishType = sqlUserInfo.getRubbishType();//0：易腐垃圾，1：其他垃圾
                switch (rubbishType) {
                    case 0:
                    case 1:
                        buttonNormal(buttonValue);
                        break;
                }
            }
        }
    }

    @Override
    public void cameraError() {
        // 不做任何操作
    }

    /**
     * Asks the active scale port for a reading about every 900 ms while suspendFlag is set.
     * Readings come back through onWeightTTLDataReceived or onWeight232DataReceived.
     */
    private class GetWeightThread extends Thread {
        @Override
        public void run() {
            super.run();
            // isInterrupted is checked between 900 ms waits, so an interrupt from onDestroy ends
            // the thread within about one wait.
            while (!isInterrupted()) {
                // When suspendFlag is false the inner loop exits, and the outer loop re-checks it
                // every 900 ms until the thread is interrupted. An interrupt ends the thread.
                while (suspendFlag) {
                    // App.is232 picks the port to ask; its reply arrives in that port's listener.
                    if (App.is232) {
                        App.getSerialWeight232PortHelper().getWeight();
                    } else {
                        App.getSerialWeightTTLPortHelper().getWeight();
                    }
                    try {
                        Thread.sleep(900);
                    } catch (InterruptedException e) {
                        // InterruptedException clears the interrupt status, so isInterrupted would
                        // read false afterwards; returning here is what ends the thread.
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Port errors are ignored.
     */
    @Override
    public void onDataReceivedError(String err) {
    }
}
