/*
 * Drives a weighing module's setup through four commands sent over the app-wide serial helper, and
 * reports the module's replies with a sound and a toast. Each button in onClick sends one fixed
 * hex frame and enables the next step's button. onWeightTTLDataReceived, registered as the
 * helper's listener between onResume and onPause, matches the start of each reply and picks the
 * message to show.
 */
package com.teldeza.carcollect.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.serialport.ComBean;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.SoundPoolUtils;
import com.teldeza.carcollect.util.Util;
import com.jaeger.library.StatusBarUtil;

public class SetWeightActivity extends BaseAppCompatActivity implements SerialWeightTTLPortHelper.OnWeightTTLDataReceivedListener {
    @BindView(R.id.btnSetLiangCheng)
    Button btnSetLiangCheng;
    @BindView(R.id.btnSetFenDuZhi)
    Button btnSetFenDuZhi;
    @BindView(R.id.btnBiaoDing)
    Button btnBiaoDing;
    @BindView(R.id.btnJiaoZhun)
    Button btnJiaoZhun;
    @BindView(R.id.tvLeft)
    TextView tvLeft;

    /*当前设置步骤
    * 1、设置量程
    * 2、设置分度值
    * 3、标定
    * 4、校准
    * */
    private int statusPostion;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setweight);
        //把状态栏设置成透明并保留半透明颜色
        StatusBarUtil.setTranslucentForImageViewInFragment(SetWeightActivity.this, 50, null);

        ButterKnife.bind(this);

        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies to the commands below arrive through onWeightTTLDataReceived once this listener
        // is registered on the shared helper.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Let go before the screen below (settings) resumes and attaches its own listener, so the
        // app-wide helper keeps no reference to this one once it is closed.
        App.getSerialWeightTTLPortHelper().setOnDataReceivedListener(null);
    }

    @OnClick({R.id.tvLeft, R.id.btnSetLiangCheng, R.id.btnSetFenDuZhi, R.id.btnBiaoDing, R.id.btnJiaoZhun})
    public void onClick(View view) {
        // One handler serves all five bound views and tells them apart by view id.
        if (view.getId() == R.id.tvLeft) {
            AppManager.getAppManager().finishActivity();

        } else if (view.getId() == R.id.btnSetLiangCheng) {
            // A command is sent, and the next step's button enabled, only when Util.isClickAllowed
            // returns true. This gives the steps their order in the UI.
            if (Util.isClickAllowed()) {
                // The frame goes out through the shared helper. Whether the step took effect is
                // known only when a reply arrives in onWeightTTLDataReceived.
                App.getSerialWeightTTLPortHelper().sendHex("05810027100d");
                // statusPostion records the step just sent (1 to 4), and enabling btnSetFenDuZhi
                // makes the second step reachable.
                statusPostion = 1;
                btnSetFenDuZhi.setEnabled(true);
            }

        } else if (view.getId() == R.id.btnSetFenDuZhi) {
            if (Util.isClickAllowed()) {
                App.getSerialWeightTTLPortHelper().sendHex("05820000010d");
                statusPostion = 2;
                btnBiaoDing.setEnabled(true);
            }
        } else if (view.getId() == R.id.btnBiaoDing) {
            if (Util.isClickAllowed()) {
                App.getSerialWeightTTLPortHelper().sendHex("05830007D00d");
                statusPostion = 3;
                btnJiaoZhun.setEnabled(true);
            }
        } else if (view.getId() == R.id.btnJiaoZhun) {
            if (Util.isClickAllowed()) {
                // The last step enables nothing further; its outcome comes back as one of the
                // success, failure or place-weight replies handled below.
                App.getSerialWeightTTLPortHelper().sendHex("05a70000000d");
                statusPostion = 4;
            }
        }
    }

    @Override
    public void onWeightTTLDataReceived(ComBean comBean) {
        // Spaces are removed first so that the prefix checks work on one continuous hex string;
        // "05 80 81 .." becomes "058081..".
        final String receiverHex = comBean.mRecValue.replace(" ", "");
        LogUtils.e("replace---------------------->", receiverHex);
        // Only the first matching prefix acts. A reply matching none is logged above and otherwise
        // ignored.
        if (receiverHex.startsWith("058081")) {
            //设置量程
            SoundPoolUtils.getInstance().playSound(1);
            // The toast goes through runOnUiThread so it works even when the helper calls back off
            // the main thread, while the sound is played directly from the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("量程设置成功");
                }
            });
        } else if (receiverHex.startsWith("058082")) {
            //设置分度值
            SoundPoolUtils.getInstance().playSound(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("分度值设置成功");
                }
            });
        } else if (receiverHex.startsWith("058083")) {
            //标定
            SoundPoolUtils.getInstance().playSound(25);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("标定设置成功");
                }
            });
        } else if (receiverHex.startsWith("0580CC")) {
            //校准成功
            SoundPoolUtils.getInstance().playSound(4);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("校准成功");
                }
            });
        } else if (receiverHex.startsWith("0580CE")) {
            //校准失败
            SoundPoolUtils.getInstance().playSound(5);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("校准失败");
                }
            });
        } else if (receiverHex.startsWith("0580CB")) {
            //请放入指定砝码
            SoundPoolUtils.getInstance().playSound(3);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("请放入指定砝码");
                }
            });
        }
    }

    /**
     * Errors reported by the helper produce no sound, toast or state change here.
     */
    @Override
    public void onDataReceivedError(String error) {

    }
}
