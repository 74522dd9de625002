/*
 * Shows a splash screen and, seven seconds after initViews runs, opens the login screen when no
 * user is logged in, or the main screen otherwise. A java.util.Timer fires on its own background
 * thread and only posts an empty message. MyHandler receives that message on the thread that built
 * the activity and starts the next screen, which keeps activity calls off the timer thread.
 * onDestroy stops both the timer and any pending message.
 */
package com.teldeza.carcollect.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseAppCompatActivity {

    @BindView(R.id.ivImg)
    ImageView ivImg;

    private Context context;
    private MyHandler handler = new MyHandler();
    private Timer timer;
    private CountDownTimer timerButton;

    /**
     * Created by the no-argument Handler constructor, so it uses the looper of the thread that
     * built the activity. The message content is ignored, and any message triggers the switch.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The one-shot task has already run, so cancelling here only ends the timer's thread.
            timer.cancel();
            // The login state is read when the message arrives, not when the timer was started.
            if (App.getLoginUser() == null) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                AppManager.getAppManager().finishActivity();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                AppManager.getAppManager().finishActivity();
            }
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        context = this;
        timer = new Timer();
        // The 7000 ms delay is the splash length, and a single schedule call runs the task once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //倒计时结束进行跳转
                handler.sendEmptyMessage(0);
            }
        }, 7000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early stops the timer and drops a message it already sent, so no
        // screen is opened and no other activity is finished after this one is gone.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
