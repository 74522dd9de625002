/*
 * Settings screen that shows the logged-in user's name, phone and region and the device serial and
 * IMEI, and offers a weight check, tare, calibration, card sign-in, logout and app exit. Weights
 * come from two app-wide serial helpers, the TTL one and the 232 one; App.is232 decides which one
 * a button asks, and both call back into this activity only while it is resumed. The weight and
 * tare buttons set statusPostion, which tells the callbacks whether to only show the reading or
 * also store it as the tare under the "qupi" preference. Card ids arrive as EventBus events from
 * initViews until onDestroy, and are sent as sign-in requests only while the sign-in popup is
 * open; onSuccess shows the server's reply.
 */
package com.teldeza.carcollect.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.User;
import com.teldeza.carcollect.serialport.ComBean;
import com.teldeza.carcollect.serialport.SerialWeight232PortHelper;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.MediaPlayerUtils;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.QRCodeUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.SoundPoolUtils;
import com.teldeza.carcollect.util.Util;
import com.teldeza.carcollect.util.WeightUtils;
import com.teldeza.carcollect.view.PersonSignDialog;
import com.jaeger.library.StatusBarUtil;
import com.zyyoona7.popup.EasyPopup;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseAppCompatActivity implements SerialWeightTTLPortHelper.OnWeightTTLDataReceivedListener, SerialWeight232PortHelper.OnWeight232DataReceivedListener{

    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvMac)
    TextView tvMac;
    @BindView(R.id.tvMacCode)
    TextView tvMacCode;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.btnSet)
    Button btnSet;
    @BindView(R.id.btnGetWeight)
    Button btnGetWeight;
    @BindView(R.id.btnExit)
    Button btnExit;
    @BindView(R.id.btnExitApp)
    Button btnExitApp;
    @BindView(R.id.btnQupi)
    Button btnQupi;
    @BindView(R.id.tvHelp)
    TextView tvHelp;
    @BindView(R.id.tvMacCode2)
    TextView tvMacCode2;
    @BindView(R.id.tvNewMac)
    TextView tvNewMac;
    @BindView(R.id.btnAddSign)
    Button btnAddSign;

    /**
     * Latest QR-code popup; each showCode call builds a new one and replaces this reference.
     */
    private EasyPopup dialog;
    /**
     * Rebuilt on every showPwdDialog call, so the listener's pwdDialog.dismiss() always closes the
     * dialog that was just shown.
     */
    private PersonSignDialog pwdDialog;
    /**
     * Set to this in initViews; the help link's click listener uses it to build its Intent,
     * because inside that listener "this" is the listener.
     */
    private Context context;
    /**
     * 5 读取当前重量 6 去皮
     */
    private int statusPostion;
    /**
     * While this popup is showing, card ids received over EventBus are sent as sign-ins; if it was
     * never opened or is closed, they are ignored.
     */
    private EasyPopup addSignDialog;


    /**
     * Fills the screen once: user details, device ids, which buttons are visible, the stored tare,
     * and the EventBus registration that onDestroy undoes.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 50, null);
        // Must come after setContentView, because binding looks the annotated views up in the
        // layout that was just set.
        ButterKnife.bind(this);
        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        // With no logged-in user, all three user fields keep the layout's text. Phone and region
        // are also left unchanged when empty, while the name is always set.
        User user = App.getLoginUser();
        context = this;
        if (user != null) {
            tvName.setText(user.getFullName());
            if (!TextUtils.isEmpty(user.getTel())){
                tvPhone.setText(user.getTel());
            }

            if (!TextUtils.isEmpty(user.getRegionDesc())) {
                tvAddress.setText(user.getRegionDesc());
            }
        }

        // Calibration goes through the password dialog and SetWeightActivity, and it is offered
        // only in TTL mode.
        if (App.is232){
            btnSet.setVisibility(View.GONE);
        }else{
            btnSet.setVisibility(View.VISIBLE);
        }

        // The stored "signFlag" boolean decides whether card sign-in is offered. It defaults to
        // false, which hides the button.
        boolean signFlag = (boolean) PreferencesUtil.getInstance().getParam("signFlag", false);
        if (signFlag){
            btnAddSign.setVisibility(View.VISIBLE);
        }else {
            btnAddSign.setVisibility(View.GONE);
        }

        tvMac.setText(Util.getDeviceSN(this));
        tvNewMac.setText(Util.getIMEI(this));
        // Opens WebViewActivity with the "url" and "title" extras that it reads in initViews.
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("url", "http://scale-help.example/help.html");
                intent.putExtra("title", "电子秤常见问题");
                intent.setClass(context, WebViewActivity.class);
                startActivity(intent);
            }
        });

        // The tare is stored as a string and defaults to "0". A label is shown only for a positive
        // value; otherwise the button keeps its layout text.
        double qupi = Double.parseDouble((String) PreferencesUtil.getInstance().getParam("qupi", "0"));
        if (qupi > 0) {
            btnQupi.setText("已去皮 : " + qupi + " 克");
        }

        //初始化EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Attaches this screen to both helpers, whichever port is in use. The TTL callback also
     * handles the sound frames.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached again when another screen comes to the front or this one closes, so the
        // app-wide helpers hold no reference to it; onResume attaches them again.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
        App.getSerialWeight232PortHelper().setOnDataReceivedListener(null);
    }

    /**
     * Gate for calibration: the typed password is compared with a fixed value, and only a match
     * opens SetWeightActivity. In both outcomes the soft keyboard is toggled after the password
     * entry.
     */
    private void showPwdDialog() {
        pwdDialog = new PersonSignDialog(this, R.style.dialog);
        pwdDialog.setCancelable(true);
        pwdDialog.setOnConfirmClickListener(new PersonSignDialog.OnConfirmClickListener() {
            @Override
            public void success(String pwd) {
                pwdDialog.dismiss();
                // TextUtils.equals also handles a null pwd, which simply counts as a wrong
                // password.
                if (TextUtils.equals(pwd, "86556125")){
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, SetWeightActivity.class);
                    startActivity(intent);
                    // toggleSoftInput flips the keyboard state, so this hides the keyboard only if
                    // it is still open at this point.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }else {
                    showToast("密码错误");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void cancle() {
                pwdDialog.dismiss();
            }
        });
        pwdDialog.show();
    }

    /**
     * 监听传递过来的eventbus
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAddSignCard(MessageEvent<String> messageEvent) {
        // Other event messages fall through the switch and are ignored. A card id is used only
        // while the sign-in popup is on screen.
        switch (messageEvent.getMessage()) {
            case MessageEvent.ADD_SIGN_CARDID:
                if (addSignDialog !=null && addSignDialog.isShowing()){
                    addSign(messageEvent.getBody());
                }
                break;
        }
    }

    /**
     * Builds the sign-in request for one card. Longitude and latitude are sent as empty strings.
     */
    private void addSign(String cardId) {
        // TreeMap keeps the keys sorted by name whenever the map is iterated.
        Map<String, String> map = new TreeMap<String,String>();
        map.put("cardId",cardId);
        map.put("lng","");
        map.put("lat","");
        map.put("time",SignUtils.getTime());
        // The signature is computed before "sign" is added, so it covers only cardId, lng, lat and
        // time.
        map.put("sign",SignUtils.getSign(map));
        sendHttpRequest("/attend/userSign?",map,true);
    }

    /**
     * Called for each successful request made by this screen; the only request shown is the
     * sign-in. The reply's "data" string becomes a toast, and a reply without that key is only
     * logged.
     */
    @Override
    public void onSuccess(JSONObject response, String url, Map<String, String> maps) {
        super.onSuccess(response, url, maps);
        try {
            showToast(response.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler for all nine bound clicks, told apart by view id.
     */
    @OnClick({R.id.tvLeft, R.id.tvMacCode, R.id.btnSet, R.id.btnGetWeight, R.id.btnExit, R.id.btnExitApp, R.id.btnQupi, R.id.tvMacCode2, R.id.btnAddSign})
    public void onClick(View view) {
        if (view.getId() == R.id.tvLeft) {
            AppManager.getAppManager().finishActivity();
        } else if (view.getId() == R.id.tvMacCode) {
            showCode(Util.getDeviceSN(this));
        } else if (view.getId() == R.id.btnSet) {
            // Sensor versions 2 and 3 get a message instead of the password dialog.
            if (App.getSerialWeightTTLPortHelper().sensorVersion == 2 || App.getSerialWeightTTLPortHelper().sensorVersion == 3) {
                showToast("新版本传感器不需要校准");
            } else {
                showPwdDialog();
            }
        } else if (view.getId() == R.id.btnGetWeight) {
            // The reply arrives later in a data callback. Mode 5 makes that callback show a toast
            // of the reading.
            if (App.is232){
                App.getSerialWeight232PortHelper().getWeight();
            }else {
                App.getSerialWeightTTLPortHelper().getWeight();
            }
            statusPostion = 5;
        } else if (view.getId() == R.id.btnExit) {
            // Logout clears the saved user and the in-memory user, closes MainActivity and this
            // screen, and then opens LoginActivity.
            PreferencesUtil.getInstance().saveParam("user", "");
            App.setUser(null);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            AppManager.getAppManager().finishActivity(MainActivity.class);
            AppManager.getAppManager().finishActivity(this);
            startActivity(intent);
        } else if (view.getId() == R.id.btnExitApp) {
            AppManager.getAppManager().AppExit(this);
        } else if (view.getId() == R.id.btnQupi) {
            // The mode is set before the request goes out, so the first reply that arrives is
            // taken as the tare.
            statusPostion = 6;
            if (App.is232){
                App.getSerialWeight232PortHelper().getWeight();
            }else {
                App.getSerialWeightTTLPortHelper().getWeight();
            }
        }else if (view.getId() == R.id.tvMacCode2) {
            showCode(Util.getIMEI(this));
        }else if (view.getId() == R.id.btnAddSign) {
            showAddSign();
        }
    }

    /**
     * Shows the given text as a 150 by 150 QR code in a dimmed popup anchored to llContent. The
     * popup is closed by touching outside it.
     */
    private void showCode(String content) {
        dialog = EasyPopup.create()
                .setContentView(this, R.layout.layout_code)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .apply();
        ImageView iv = (ImageView) dialog.getContentView().findViewById(R.id.ivCode);
        iv.setImageBitmap(QRCodeUtil.createQRCodeBitmap(content,150,150));
        dialog.showAtAnchorView(llContent, 0, 0);
    }

    /**
     * Shows the sign-in popup. Its showing state is what onReceiveAddSignCard checks before
     * sending a card id.
     */
    private void showAddSign(){
        addSignDialog = EasyPopup.create()
                .setContentView(this, R.layout.layout_addsign_dialog)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .apply();
        addSignDialog.showAtAnchorView(llContent, 0, 0);
    }

    /**
     * Handles each TTL frame: fixed frames trigger sounds, and every frame is then parsed as a
     * weight and used according to statusPostion.
     */
    @Override
    public void onWeightTTLDataReceived(ComBean ComRecData) {
        String receiveStr = ComRecData.mRecValue;
        // mRecValue is compared with its spaces removed, so spacing between hex bytes does not
        // affect the matches below.
        String compactHex = receiveStr.replace(" ", "");
        LogUtils.e("replace---------------------->",compactHex);
        // Five exact frames map to sounds 1 to 5. Any other frame plays nothing but is still
        // parsed as a weight below.
        if (compactHex.equals("0580810086A00D")){
            SoundPoolUtils.getInstance().playSound(1);
        }else if (compactHex.equals("0580820000050D")){
            SoundPoolUtils.getInstance().playSound(2);
        }else if (compactHex.equals("0580CB0000000D")){
            SoundPoolUtils.getInstance().playSound(3);
        }else if (compactHex.equals("0580CC0000000D")){
            SoundPoolUtils.getInstance().playSound(4);
        }else if (compactHex.equals("0580CE0000000D")){
            SoundPoolUtils.getInstance().playSound(5);
        }
        LogUtils.e("电子秤监听string", "值：" + receiveStr);
        int currentWeight = 0;
        // For sensor versions 2 and 3 the parsed value is used as it is. Other versions get a "0"
        // appended, which multiplies it by ten: "123" becomes 1230.
        if (App.getSerialWeightTTLPortHelper().sensorVersion == 2 || App.getSerialWeightTTLPortHelper().sensorVersion == 3) {
            currentWeight = Integer.parseInt(App.getSerialWeightTTLPortHelper().getValueFromHex(receiveStr));
        } else {
            currentWeight = Integer.parseInt(App.getSerialWeightTTLPortHelper().getValueFromHex(receiveStr) + "0");
        }
        Log.e("电子秤当前重量", "值：" + currentWeight);
        // Mode 5 is not cleared here, so each later frame also shows its weight until tare is
        // pressed.
        if (statusPostion == 5) {
            Log.e("电子秤当前重量", "值：" + currentWeight);
            int shownWeight = currentWeight;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("当前重量" + shownWeight);
                }
            });
        }
        if (statusPostion == 6) {
            // One reading is the tare; later frames leave it alone until tare is pressed again.
            statusPostion = 0;
            // Saved as a whole-number string that initViews parses with parseDouble on the next
            // visit; the button label changes at once on the UI thread.
            PreferencesUtil.getInstance().saveParam("qupi", "" + currentWeight);
            int shownWeight = currentWeight;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerUtils.getInstance().play(R.raw.remove_success);
                    showToast("去皮：" + shownWeight);
                    btnQupi.setText("已去皮 : " + shownWeight + " 克");
                }
            });
        }
    }


    /**
     * 232 counterpart of the TTL handler. It turns the frame's text into a weight string with
     * WeightUtils and applies the same two modes, but it plays no sounds and leaves the tare
     * button label unchanged.
     */
    @Override
    public void onWeight232DataReceived(ComBean comBean) {
        String currentWeightStr = "0";
            // The raw bytes are decoded as UTF-8 and trimmed at both ends before they are
            // reversed.
            String frame = new String(comBean.bRec, Charset.forName("utf-8")).trim();
            String reversed = new StringBuilder(frame).reverse().toString();
            // The text is reversed and the first reversed character, which is the last one
            // received, is dropped. Example: trimmed "021.0=" reverses to "=0.120", is cut to
            // "0.120", and is parsed as 0.12; parseWeight then gets "120.0". An empty frame stays
            // empty and fails to parse below.
            String numberText = reversed.isEmpty() ? reversed : reversed.substring(1, reversed.length());
            // A frame that is not a number is no reading: it is neither shown nor saved as the tare.
            try {
                double reading = Double.parseDouble(numberText);
                // The reading is multiplied by 1000 before WeightUtils formats it; 0.12 becomes
                // "120.0".
                currentWeightStr = WeightUtils.getInstance().parseWeight(this, String.valueOf(reading * 1000), false);
            }catch (NumberFormatException e){
                return;
            }
        // As in the TTL handler, mode 5 stays set, so every later valid frame shows a toast.
        if (statusPostion == 5) {
            Log.e("电子秤当前重量", "值：" + currentWeightStr);
            String shownWeight = currentWeightStr;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("当前重量" + shownWeight);
                }
            });
        }
        if (statusPostion == 6) {
            statusPostion = 0;
            // The stored tare is the WeightUtils string, not a whole number as on the TTL path.
            PreferencesUtil.getInstance().saveParam("qupi", "" + currentWeightStr);
            String shownWeight = currentWeightStr;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerUtils.getInstance().play(R.raw.remove_success);
                    showToast("去皮：" + shownWeight);
                }
            });
        }
    }

    /**
     * Serial error reports are ignored on this screen.
     */
    @Override
    public void onDataReceivedError(String errorStr) {

    }

    /**
     * Get uri to drawable or any other resource type if u wish
     *
     * @param context - context
     * @param drawableId - drawable res id
     * @return - uri
     */
    public Uri getUriFromDrawableRes(Context context, int drawableId) {
        // Builds an android.resource URI from the resource's package, type and entry name;
        // R.drawable.fanhui gives type "drawable" and entry "fanhui".
        Resources resources = context.getResources();
        StringBuilder builder = new StringBuilder();
        builder.append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://")
                .append(resources.getResourcePackageName(drawableId)).append('/')
                .append(resources.getResourceTypeName(drawableId)).append('/')
                .append(resources.getResourceEntryName(drawableId));
        return Uri.parse(builder.toString());
    }

    /**
     * Undoes the EventBus registration made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑eventbus
        if (EventBus.getDefault().isRegistered(this)) {//加上判断
            // The isRegistered check skips unregistering when this activity is not registered.
            EventBus.getDefault().unregister(this);
        }
    }
}
