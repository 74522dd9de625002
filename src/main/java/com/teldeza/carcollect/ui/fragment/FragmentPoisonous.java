/*
 * Runs the special collection screen for one resident's recyclable or toxic waste. A sticky
 * MessageEvent carrying the resident's SqlUserInfo picks the mode: type 2 inflates the recyclable
 * panel and type 3 the toxic panel, and each splits an item list from App.getInfo() into pages of
 * three shown in a ViewPager. Scale readings from the TTL or 232 helper, camera captures and USB
 * remote buttons all act on the item at currentPosition and currentIndex, so the selection must be
 * set before a reading or capture arrives. The upload button totals scores, builds a signed
 * parameter map and posts it. A server reply, failure or back press sends the app to the main
 * screen through EventBus.
 */
package com.teldeza.carcollect.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.Constant;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.backhandler.FragmentBackHandler;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.RecyclableRubbishDataBean;
import com.teldeza.carcollect.bean.RubbishItem;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadSuccess;
import com.teldeza.carcollect.serialport.ComBean;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.serialport.UsbPortHelper;
import com.teldeza.carcollect.ui.BaseFragment;
import com.teldeza.carcollect.ui.adapter.PoisonousAdapter;
import com.teldeza.carcollect.ui.adapter.RecoverableAdapter;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.PageUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.Util;
import com.teldeza.carcollect.util.WeightUtils;
import com.teldeza.carcollect.view.CameraHelper;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 有毒有害收集垃圾
 */


public class FragmentPoisonous extends BaseFragment implements FragmentBackHandler,
        SerialWeightTTLPortHelper.OnWeightTTLDataReceivedListener, View.OnClickListener,
        PoisonousAdapter.OnPoisonousCameraListener, RecoverableAdapter.OnRecoverableCameraAndWeightListener,
        CameraHelper.PicListener, UsbPortHelper.OnButtonClickListener,
        SerialWeight232PortHelper.OnWeight232DataReceivedListener{

    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlParent)
    RelativeLayout rlParent;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    /**
     * Roots of the two ViewStub panels. Each stays null until its panel is first inflated, and
     * setDefaultView checks for that before touching the panel's views.
     */
    private LinearLayout llPsisonous, llRecoverable;
    private ViewPager vpPoisonous, vpRecoverable;
    private Button btnRecoverableUpload, btnPoisonousUpload;
    private PoisonousAdapter poisonousAdapter;
    private ImageView ivRecoverableLeft, ivRecoverableRight;
    private ImageView ivPoisonousLeft, ivPoisonousRight;
    private TextView tvRecoverableAllScore, tvPoisonousAllScore;
    private TextView tvRecoverableName, tvPoisonousName, tvRecoverableAddress, tvPoisonousAddress;
    private RecoverableAdapter recoverableAdapter;
    /**
     * Pages of at most three items for whichever mode is active. It is cleared and rebuilt each
     * time a panel is set up, and the scale, camera, remote button and upload code all read it.
     */
    private List<List<RubbishItem>> recoverableList = new ArrayList<>();
    /**
     * Resident from the last USER_SPECIAL_INFO event. The scale callbacks, remote buttons and
     * upload all read its rubbish type, so they rely on that event having arrived.
     */
    private SqlUserInfo sqlUserInfo;
    /**
     * Created only on the models listed in initCamera and stays null on the rest. Every capture
     * path repeats the same model test before calling it.
     */
    private CameraHelper helper;
    /**
     * currentPosition indexes a page of recoverableList and currentIndex a slot from 0 to 2 on
     * that page. Scale readings and photos are written to that slot.
     */
    private int currentPosition, currentIndex;   // 当前显示的页码
    /**
     * Last scale reading as text, later parsed to a float weight. On the TTL path it is refreshed
     * only for rubbish types 2 and 3.
     */
    private String valueFromHex;
    /**
     * While true, onButtonClick ignores the remote. Each new resident event sets it back to false.
     */
    private boolean isUpload;
    @BindView(R.id.vsPsisonous)
    ViewStub vsPsisonous;
    @BindView(R.id.vsRecoverable)
    ViewStub vsRecoverable;
    @BindView(R.id.llGatherContent)
    LinearLayout llGatherContent;

    @Override
    public View onViewInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poisonous, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 50, null);
        // If opening the TTL port throws, the stack trace is printed and setup goes on, so the
        // camera and both listeners are still attached.
        try {
            App.getSerialWeightTTLPortHelper().open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // restartCameraView rebuilds the camera only while App.isNormal is true, so clearing it
        // here means the first resident after this setup keeps the current camera view.
        App.isNormal = false;
        initCamera();
        // Both scale helpers report to this fragment. Only one is asked for a reading at a time,
        // chosen by App.is232 in getAddRecoverClick.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
        setTouchListener(llGatherContent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, resets the visible panel, hides both panels and detaches the scale listeners so
        // readings stop reaching this screen. Showing the fragment again reattaches them.
        if (hidden){
            // Has to run before the stubs are hidden, because setDefaultView picks the panel to
            // reset by whether it is currently visible.
            setDefaultView();
            vsPsisonous.setVisibility(View.GONE);
            vsRecoverable.setVisibility(View.GONE);
            App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
        }else {
            App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
            App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
            App.isNormal = false;
        }
    }

    private void initCamera() {
        String model = Build.MODEL;
        // IFCLOUD502 gets no camera view. The TEG9300 and RK3288 family get a full-size
        // TextureView. Any other model also gets none, leaving helper null.
        if (model.equals("IFCLOUD502")) {
        } else if (model.equals("TEG9300") || model.equals("TEG9300_VERTICAL")
                || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) ||model.startsWith("rk3288")) {
            TextureView textureView = new TextureView(getContext());
            textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            helper = new CameraHelper(textureView, getActivity(), this);
            // Added at index 0 so it sits below the other children of rlParent. restartCameraView
            // relies on finding the TextureView at child 0.
            rlParent.addView(textureView, 0);
        }
    }

    private void setDefaultView() {
        // Only the panel that is currently visible is reset. If neither panel was ever inflated,
        // nothing happens.
        if (llPsisonous != null && llPsisonous.getVisibility() == View.VISIBLE) {
            // 有毒有害
            tvPoisonousAddress.setText("收集地址");
            tvPoisonousName.setText("户主信息：");
            tvPoisonousAllScore.setText("总积分：0");
            // Edits the items of App.getInfo()'s toxic list in place, which the toxic pages share.
            // The next toxic session therefore starts with zero counts and scores and an empty
            // photo path.
            List<RubbishItem> toxicList = App.getInfo().getToxicList();
            if (toxicList != null) {
                for (int i = 0; i < toxicList.size(); i++) {
                    toxicList.get(i).setNum(0);
                    toxicList.get(i).setCurrentScore(0);
                    toxicList.get(i).setImgPath("");
                }
            }
        } else if (llRecoverable != null && llRecoverable.getVisibility() == View.VISIBLE) {
            // 可回收物
            tvRecoverableAddress.setText("收集地址");
            tvRecoverableName.setText("户主信息：");
            tvRecoverableAllScore.setText("总积分：0");
            // Recycle items also lose their weight, since a recyclable score is computed from
            // weight.
            List<RubbishItem> recycleList = App.getInfo().getRecycleList();
            if (recycleList != null) {
                for (int i = 0; i < recycleList.size(); i++) {
                    recycleList.get(i).setNum(0);
                    recycleList.get(i).setCurrentScore(0);
                    recycleList.get(i).setImgPath("");
                    recycleList.get(i).setWeight(0);
                }
            }
        }
    }

    // 刷新相机界面
    private void restartCameraView() {
        // Rebuilds only when App.isNormal is set and child 0 is still a TextureView. The new
        // CameraHelper replaces helper, so later captures read from the new view.
        if (App.isNormal) {
            View oldView = rlParent.getChildAt(0);
            if (oldView instanceof TextureView) {
                rlParent.removeView(oldView);
                TextureView textureView = new TextureView(getContext());
                textureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                helper = new CameraHelper(textureView, getActivity(), this);
                rlParent.addView(textureView, 0);
            }
        }
    }

    /**
     * Sticky, so a resident posted before onStart registered this fragment is still delivered once
     * it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventReceive(MessageEvent<SqlUserInfo> messageEvent) {
        if (messageEvent.getMessage() == MessageEvent.USER_SPECIAL_INFO) {
            sqlUserInfo = messageEvent.getBody();
            // restartCameraView reads App.isNormal, so it must run before the flag is cleared on
            // the next line.
            restartCameraView();
            App.isNormal = false;
            isUpload = false;
            // Hooks the USB remote to this fragment so that its buttons select recyclable items.
            App.getUsbPortHelper().setButtonClickListener(this);
            // Any rubbish type other than 2 or 3 opens no panel, though the resident and flags
            // above are already updated.
            switch (sqlUserInfo.getRubbishType()) {
                case 2:
                    //可回收物
                    recyclablesGaher();
                    break;
                case 3:
                    //有毒有害
                    poisonousGahter();
                    break;
                default:
                    break;
            }
        }
    }

    // 有毒有害收集垃圾
    private void poisonousGahter() {
        StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.red_FD684C),50);
        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        tvTitle.setText("有毒有害收垃圾收集");
        rlHeader.setBackground(getResources().getDrawable(R.drawable.shape_red_header_bg));

        // inflate() throws once the stub has been inflated, because the stub has left its parent.
        // On later residents the stub is only made visible, and llPsisonous keeps pointing to the
        // panel from the first inflate.
        try {
            llPsisonous = (LinearLayout) vsPsisonous.inflate();
        } catch (Exception e) {
            vsPsisonous.setVisibility(View.VISIBLE);
        }
        vpPoisonous = (ViewPager) llPsisonous.findViewById(R.id.vpPoisonous);
        ivPoisonousLeft = (ImageView) llPsisonous.findViewById(R.id.ivPoisonousLeft);
        ivPoisonousRight = (ImageView) llPsisonous.findViewById(R.id.ivPoisonousRight);
        tvPoisonousName = (TextView) llPsisonous.findViewById(R.id.tvPoisonousName);
        tvPoisonousAddress = (TextView) llPsisonous.findViewById(R.id.tvPoisonousAddress);
        btnPoisonousUpload = (Button) llPsisonous.findViewById(R.id.btnPoisonousUpload);
        // onClick tells the buttons apart by view id.
        btnPoisonousUpload.setOnClickListener(this);
        tvPoisonousAllScore = (TextView) llPsisonous.findViewById(R.id.tvPoisonousAllScore);
        tvPoisonousName.setText("户主信息：" + sqlUserInfo.getUsername());
        tvPoisonousAddress.setText("收集地址：" + sqlUserInfo.getAddress());
        List<RubbishItem> toxicList = App.getInfo().getToxicList();
        List<RubbishItem> toxicItems = new ArrayList<>();
        // addAll copies references, so toxicItems holds the same RubbishItem objects as the
        // app-wide toxic list. Edits made through the pages also change App.getInfo()'s list.
        toxicItems.addAll(toxicList);
        // The arrows move the pager one page at a time and stop at the first and last page.
        ivPoisonousLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int indexs = vpPoisonous.getCurrentItem();
                int count = vpPoisonous.getChildCount();
                if (indexs > 0) {
                    vpPoisonous.setCurrentItem(--indexs);
                }
            }
        });
        ivPoisonousRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int indexs = vpPoisonous.getCurrentItem();
                if (indexs < vpPoisonous.getAdapter().getCount() - 1) {
                    vpPoisonous.setCurrentItem(++indexs);
                }
            }
        });
        // recoverableList also holds the toxic pages, so it is emptied before being refilled.
        recoverableList.clear();
        // Ceiling division. 7 items give 7/3 = 2 with remainder 1, so 3 pages. 6 items give
        // exactly 2 pages, and an empty list gives 0 pages.
        int size = toxicItems.size();
        int pageCount = 0;
        if (size % 3 == 0) {
            pageCount = size / 3;
        } else {
            pageCount = size / 3 + 1;
        }
        for (int pageIndex = 1; pageIndex <= pageCount; pageIndex++) {
            // PageUtil pages are 1-based, which is why the loop runs from 1 to pageCount inclusive.
            List<RubbishItem> pageList = PageUtil.startPage(toxicItems, pageIndex, 3);
            recoverableList.add(pageList);
        }
        // This fragment is passed as the listener, which is how cameraClick and updateScore are
        // reached.
        poisonousAdapter = new PoisonousAdapter(getActivity(), recoverableList, this);
        vpPoisonous.setAdapter(poisonousAdapter);
    }

    // 可回收物收集垃圾
    private void recyclablesGaher() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.blue_4285EC), 50);
        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        tvTitle.setText("可回收垃圾收集");
        rlHeader.setBackground(getResources().getDrawable(R.drawable.shape_recoverable_header_bg));

        try {
            // Same inflate-once handling as the toxic panel.
            llRecoverable = (LinearLayout) vsRecoverable.inflate();
        } catch (Exception e) {
            vsRecoverable.setVisibility(View.VISIBLE);
        }
        vpRecoverable = (ViewPager) llRecoverable.findViewById(R.id.vpRecoverable);
        ivRecoverableLeft = (ImageView) llRecoverable.findViewById(R.id.ivRecoverableLeft);
        ivRecoverableRight = (ImageView) llRecoverable.findViewById(R.id.ivRecoverableRight);
        btnRecoverableUpload = (Button) llRecoverable.findViewById(R.id.btnRecoverableUpload);
        tvRecoverableAddress = (TextView) llRecoverable.findViewById(R.id.tvRecoverableAddress);
        tvRecoverableName = (TextView) llRecoverable.findViewById(R.id.tvRecoverableName);
        tvRecoverableAllScore = (TextView) llRecoverable.findViewById(R.id.tvRecoverableAllScore);
        btnRecoverableUpload.setOnClickListener(this);
        tvRecoverableName.setText("户主信息：" + sqlUserInfo.getUsername());
        tvRecoverableAddress.setText("收集地址：" + sqlUserInfo.getAddress());
        // Paged straight from App.getInfo()'s recycle list, with no intermediate copy as in the
        // toxic setup.
        List<RubbishItem> recycleList = App.getInfo().getRecycleList();
        ivRecoverableLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int indexs = vpRecoverable.getCurrentItem();
                int count = vpRecoverable.getChildCount();
                if (indexs > 0) {
                    vpRecoverable.setCurrentItem(--indexs);
                }
            }
        });
        ivRecoverableRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int indexs = vpRecoverable.getCurrentItem();
                if (indexs < vpRecoverable.getAdapter().getCount() - 1) {
                    vpRecoverable.setCurrentItem(++indexs);
                }
            }
        });
        // Same three-per-page split as the toxic panel. buttonRecycle uses the same page size to
        // turn a button number into a page and slot.
        recoverableList.clear();
        int size = recycleList.size();
        int pageCount = 0;
        if (size % 3 == 0) {
            pageCount = size / 3;
        } else {
            pageCount = size / 3 + 1;
        }
        for (int pageIndex = 1; pageIndex <= pageCount; pageIndex++) {
            List<RubbishItem> pageList = PageUtil.startPage(recycleList, pageIndex, 3);
            recoverableList.add(pageList);
        }
        // Adapter callbacks arrive in cameraRecoverablClick, getAddRecoverClick and
        // getWeightRecoverClick.
        recoverableAdapter = new RecoverableAdapter(getActivity(), recoverableList, this);
        vpRecoverable.setAdapter(recoverableAdapter);
    }

    @Override
    @OnClick({R.id.tvLeft})
    public void onClick(View v) {
        // tvLeft reaches this method through the @OnClick binding. The two upload buttons reach it
        // through setOnClickListener(this) in the panel setup.
        if (v.getId() == R.id.tvLeft) {
            // 返回
            EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_MAIN, null));
        } else if (v.getId() == R.id.btnPoisonousUpload) {
            //  有毒有害-上传
            try {
                // Sends upload type 2 for toxic waste. An IOException while reading a photo shows
                // an image-error toast instead of uploading.
                poisonousRecyclableUpload(2);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片错误，请稍后重试");
            }
        } else if (v.getId() == R.id.btnRecoverableUpload) {
            // 可回收物--上传
            try {
                // Sends upload type 1 for recyclables.
                poisonousRecyclableUpload(1);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片错误，请稍后重试");
            }
        }
    }

    /**
     * 有毒有害、可回收物上传
     */
    private void poisonousRecyclableUpload(int type) throws IOException {
        // Walks every item on every page, including items with nothing recorded. It Base64-encodes
        // each photo that has a path, sums the current scores and builds one DataBean per item.
        List<RecyclableRubbishDataBean.DataBean> dataBeanList = new ArrayList<>();
        int score = 0;
        for (int i = 0; i < recoverableList.size(); i++) {
            for (int j = 0; j < recoverableList.get(i).size(); j++) {
                RubbishItem rubbishItem = recoverableList.get(i).get(j);
                String picStr = "";
                if (!TextUtils.isEmpty(rubbishItem.getImgPath())) {
                    picStr = Util.Bitmap2StrByBase64(getActivity(), Uri.parse("file://" + rubbishItem.getImgPath()));
                }
                score += rubbishItem.getCurrentScore();
                // Type 2 reports weight. The stored value is treated as grams and formatted as
                // kilograms to two decimals, so 1250 becomes 1250/1000 = 1.25, sent as "1.25" with
                // unit kg. Type 3 reports the item count instead.
                if (sqlUserInfo.getRubbishType() == 2) {
                    double weightGrams = Double.parseDouble("" + rubbishItem.getWeight());// 单位换算
                    DecimalFormat df = new DecimalFormat("0.00");
                    String weightKg = df.format(weightGrams / 1000);// 单位:千克
                    RecyclableRubbishDataBean.DataBean dataBean = new RecyclableRubbishDataBean.DataBean(rubbishItem.getTypeName(),
                            weightKg, String.valueOf(rubbishItem.getCurrentScore()), "kg", picStr, "" + rubbishItem.getId());
                    dataBeanList.add(dataBean);
                } else if (sqlUserInfo.getRubbishType() == 3) {
                    RecyclableRubbishDataBean.DataBean dataBean = new RecyclableRubbishDataBean.DataBean(rubbishItem.getTypeName(),
                            String.valueOf(rubbishItem.getNum()), String.valueOf(rubbishItem.getCurrentScore()),
                                                                                "个", picStr, "" + rubbishItem.getId());
                    dataBeanList.add(dataBean);
                }
            }
        }
        // A total score of zero ends here with a toast, and no request is sent.
        if (score == 0) {
            showToast("垃圾重量不能为空");
            return;
        }
        // TreeMap keeps the keys in sorted order. sign is put last, so the map given to
        // SignUtils.getSign already holds every other entry, including time.
        TreeMap<String, String> paraMap = new TreeMap<>();
        paraMap.put("userId", String.valueOf(sqlUserInfo.getId()));
        paraMap.put("collectUserId", "" + App.getLoginUser().getId());
        paraMap.put("point", String.valueOf(score));
        paraMap.put("jsonList", new Gson().toJson(dataBeanList));
        paraMap.put("equipId", Util.getDeviceSN(getContext()));
        paraMap.put("type", String.valueOf(type));
        paraMap.put("time", SignUtils.getTime());
        paraMap.put("sign", SignUtils.getSign(paraMap));
        // onSuccess compares against this exact URL string, so the two must stay identical.
        sendHttpRequest("/poisonous/addPoisonouSpec?", paraMap, true);
    }

    @Override
    public boolean onBackPressed() {
        // Back always leaves for the main screen and returns true to report the press as handled.
        EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_MAIN, null));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every restart, and EventBus throws when the same subscriber registers
        // twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The scale listeners belong to this instance; a new one attaches itself in onViewCreated.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
    }

    @Override
    public void onWeightTTLDataReceived(final ComBean ComRecData) {
        // Hops to the UI thread because the handler updates views and the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parses only for rubbish types 2 and 3. For any other type, valueFromHex keeps
                // its previous value.
                if (sqlUserInfo.getRubbishType() == 2 || sqlUserInfo.getRubbishType() == 3) {
                    if (App.getSerialWeightTTLPortHelper().sensorVersion == 3) {
                        int weightInt = 0;
                        // With sensor version 3 the digits arrive in reverse order. For example,
                        // "0521" reverses to "1250", giving 1250. parseInt accepts only an
                        // optional sign and digits; any other text counts as a zero weight.
                        String recStr = new String(ComRecData.bRec, Charset.forName("utf-8")).trim();
                        String reverse = new StringBuilder(recStr).reverse().toString();
                        try {
                            weightInt = Integer.parseInt(reverse);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        valueFromHex = "" + weightInt;
                    } else {
                        // Other sensor versions hand the raw value to WeightUtils.parseWeight.
                        valueFromHex = WeightUtils.getInstance().parseWeight(getActivity(), ComRecData.mRecValue, true);
                    }
                }
                // Only recyclable sessions store the reading. The selected item gets the weight,
                // and its score is round(weight × per-unit score), so 1250 with a score of 2 gives
                // 2500.
                if (sqlUserInfo.getRubbishType() == 2) {
                    RubbishItem rubbishItem = recoverableList.get(currentPosition).get(currentIndex);
                    rubbishItem.setWeight(Float.parseFloat(valueFromHex));
                    rubbishItem.setCurrentScore(Math.round(Float.valueOf(valueFromHex) * rubbishItem.getScore()));
                    // The total label is refreshed before the photo step.
                    recycleAllScore();
                    String model = Build.MODEL;
                    if (model.equals("IFCLOUD502")) {
                    } else if (model.equals("TEG9300") || model.equals("TEG9300_VERTICAL")
                            || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) ||model.startsWith("rk3288")) {
                        //可回收物
                        rlParent.setVisibility(View.GONE);
                        final Bitmap bitmap = helper.getPic();
                        rlParent.setVisibility(View.VISIBLE);
                        try {
                            setRecycleBitmap(bitmap);
                            LogUtils.e("notifydata----before", Util.CurrentTime2());
                            recoverableAdapter.notifyDataSetChanged();
                            LogUtils.e("notifydata----after", Util.CurrentTime2());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // 变更可回收物所有项的积分
    private void recycleAllScore() {
        // Sums current scores over every page into the recyclable total label.
        int score = 0;
        for (int i = 0; i < recoverableList.size(); i++) {
            for (int j = 0; j < recoverableList.get(i).size(); j++) {
                score += recoverableList.get(i).get(j).getCurrentScore();
            }
        }
        tvRecoverableAllScore.setText("总积分：" + score);
    }

    private void setRecycleBitmap(final Bitmap bitmap) throws FileNotFoundException {
        // 写入SDcard
        Date dt = new Date();
        // Photos go to a simplewebcam folder under the public DCIM directory. mkdirs is called
        // every time and leaves an existing folder as it is.
        File tempFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator + "simplewebcam");
        tempFile.mkdirs();
        // The file name is the current time in epoch milliseconds.
        String fname = tempFile.getAbsoluteFile() + File.separator
                + String.valueOf(dt.getTime()) + ".jpg";
        // FileOutputStream can throw FileNotFoundException, which the callers catch. The JPEG is
        // written at quality 65, and the stream is closed even if compress throws.
        FileOutputStream out = new FileOutputStream(fname);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 保存图片到对应的位置
        recoverableList.get(currentPosition).get(currentIndex).setImgPath(fname);
    }

    @Override
    public void getPicture(final Bitmap bitmap) {

    }

    @Override
    public void onDataReceivedError(String msg) {

    }

    @Override
    public void onWeight232DataReceived(final ComBean comRecData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String recStr = new String(comRecData.bRec, Charset.forName("utf-8")).trim();
                String reverse = new StringBuilder(recStr).reverse().toString();
                // The reading is reversed and its first reversed character dropped. For example,
                // "3.210x" becomes "x012.3", then "012.3", which is 12.3 and then 12300.0 after
                // ×1000. An empty reading leaves no text.
                String weight = reverse.isEmpty() ? "" : reverse.substring(1, reverse.length());
                // Multiplied by 1000 so the stored weight is in grams, the unit the upload divides
                // back to kilograms. Empty or malformed text makes parseDouble throw, and the
                // weight then becomes "0".
                try {
                    // 单位换算
                    valueFromHex = WeightUtils.getInstance().parseWeight(getActivity(),
                            String.valueOf(Double.parseDouble(weight) * 1000), false);
                } catch (NumberFormatException e) {
                    valueFromHex = "0";
                }
                // Only recyclable sessions use the reading, with the same weight, score, photo and
                // redraw steps as the TTL handler.
                if (sqlUserInfo.getRubbishType() == 2) {
                    RubbishItem rubbishItem = recoverableList.get(currentPosition).get(currentIndex);
                    rubbishItem.setWeight(Float.parseFloat(valueFromHex));
                    rubbishItem.setCurrentScore(Math.round(Float.valueOf(valueFromHex) * rubbishItem.getScore()));
                    recycleAllScore();
                    String model = Build.MODEL;
                    if (model.equals("IFCLOUD502")) {
                    } else if (model.equals("TEG9300") || model.equals("TEG9300_VERTICAL")
                            || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) ||model.startsWith("rk3288")) {
                        //可回收物
                        rlParent.setVisibility(View.GONE);
                        final Bitmap bitmap = helper.getPic();
                        rlParent.setVisibility(View.VISIBLE);
                        try {
                            setRecycleBitmap(bitmap);
                            LogUtils.e("notifydata----before", Util.CurrentTime2());
                            recoverableAdapter.notifyDataSetChanged();
                            LogUtils.e("notifydata----after", Util.CurrentTime2());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onButtonClick(String buttonValue) {
        // Empty values are dropped. Presses are also ignored while isUpload is set, when
        // Util.isClickAllowed returns false, or when the session is not recyclable.
        if (TextUtils.isEmpty(buttonValue)) {
            return;
        }
        if (!isUpload) {
            if (Util.isClickAllowed()) {
                if (sqlUserInfo.getRubbishType() == 2) {
                    buttonRecycle(buttonValue);
                }
            }
        }
    }

    // 遥控按键，可回收垃圾
    private void buttonRecycle(String buttonValue) {
        try {
            // The button value is read as hex, so "0A" selects item 10.
            int itemNumber = Integer.parseInt(buttonValue, 16);
            if (App.getInfo() != null && App.getInfo().getRecycleList() != null) {
                // Zero and numbers past the end of the recycle list are ignored. The page size of
                // 3 here must match the one used to build recoverableList.
                if (itemNumber < 1 || itemNumber > App.getInfo().getRecycleList().size()) {
                } else {
                    // Ceiling division gives the page and the remainder gives the slot. Item 7:
                    // 7/3 = 2 remainder 1, so page 3 and slot 1, which becomes currentPosition 2
                    // and currentIndex 0. Item 6: remainder 0, so page 2 and the last slot,
                    // currentPosition 1 and currentIndex 2.
                    int page = 0;
                    if (itemNumber % 3 == 0) {
                        page = itemNumber / 3;
                    } else {
                        page = itemNumber / 3 + 1;
                    }
                    int index;
                    index = itemNumber % 3;
                    currentPosition = page - 1;
                    currentIndex = index == 0 ? 3 - 1 : index - 1;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 有害垃圾拍照
     */
    @Override
    public void cameraClick(int index) {
        // The selection follows the visible page and the tapped slot, then a photo is saved to
        // that item and the pages are redrawn. IFCLOUD502 and unlisted models take no photo.
        currentPosition = vpPoisonous.getCurrentItem();
        currentIndex = index;
        String model = Build.MODEL;
        if (model.equals("IFCLOUD502")) {
        } else if (model.equals("TEG9300") || model.equals("TEG9300_VERTICAL")
                || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) ||model.startsWith("rk3288")) {
            final Bitmap bitmap = helper.getPic();
            try {
                setRecycleBitmap(bitmap);
                poisonousAdapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateScore() {
        // Called from PoisonousAdapter so the toxic total follows changes made on the pages.
        poisonousAllScore();
    }

    // 有毒有害总的积分
    private void poisonousAllScore() {
        // Sums current scores over every page into the toxic total label.
        int score = 0;
        for (int i = 0; i < recoverableList.size(); i++) {
            for (int j = 0; j < recoverableList.get(i).size(); j++) {
                score += recoverableList.get(i).get(j).getCurrentScore();
            }
        }
        tvPoisonousAllScore.setText("总积分：" + score);
    }

    @Override
    public void cameraRecoverablClick(int index) {
        // Same flow as cameraClick, but using the recyclable pager and adapter.
        currentPosition = vpRecoverable.getCurrentItem();
        currentIndex = index;
        String model = Build.MODEL;
        if (model.equals("IFCLOUD502")) {
        } else if (model.equals("TEG9300") || model.equals("TEG9300_VERTICAL")
                || model.equals(Constant.RK3288) || model.equals(Constant.RK3288_VERTICAL) ||model.startsWith("rk3288")) {
            //可回收物
            final Bitmap bitmap = helper.getPic();
            try {
                setRecycleBitmap(bitmap);
                recoverableAdapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getWeightRecoverClick(int index) {

    }

    /**
     * Selects the target item first and then asks the active scale (232 or TTL) for a reading. The
     * reply arrives in onWeightTTLDataReceived or onWeight232DataReceived and is written to that
     * item.
     */
    @Override
    public void getAddRecoverClick(int index) {
        currentPosition = vpRecoverable.getCurrentItem();
        currentIndex = index;
        if (App.is232) {
            App.getSerialWeight232PortHelper().getWeight();
        } else {
            App.getSerialWeightTTLPortHelper().getWeight();
        }
    }

    @Override
    public void cameraError() {
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String url, Map<String, String> map) {
        // Only the upload URL is handled. The response's data string becomes the voiceUrl sent
        // with JUMP_TO_MAIN, and if it is missing, getString throws and an error toast is shown
        // while the screen stays open.
        super.onSuccess(jsonObject, url, map);
        try {
            if (url.equals("/poisonous/addPoisonouSpec?")) {
                showToast("上传成功");
                UploadSuccess uploadSuccess = new UploadSuccess();
                uploadSuccess.setVoiceUrl(jsonObject.getString("data"));
                EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.JUMP_TO_MAIN, uploadSuccess));
            }
        } catch (Exception e) {
            showToast("上传时出现错误");
        }
    }

    @Override
    public void onFaild(JSONObject jsonObject, String url) {
        super.onFaild(jsonObject, url);
        // A failed upload returns to the main screen without a body.
        EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_MAIN, null));
    }

    @Override
    public void onError(String error, String url, Map<String, String> map) {
        super.onError(error, url, map);
        // A request error also returns to the main screen without a body.
        EventBus.getDefault().post(new MessageEvent<SqlUserInfo>(MessageEvent.JUMP_TO_MAIN, null));
    }
}
