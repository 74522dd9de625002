/*
 * Overrides JzvdStd's mobile-network prompt so that a video starts without anyone touching the
 * screen.
 */
package com.teldeza.carcollect.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 广告视频播放器：终端无人值守，不弹 "非 WiFi 网络" 提示，直接继续播放。
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showWifiDialog() {
        // Same as pressing "continue" in JzvdStd's dialog.
        WIFI_TIP_DIALOG_SHOWED = true;
        // From pause, clicking the start button resumes the video the way a tap would; in any
        // other state the video is started afresh.
        if (state == STATE_PAUSE) {
            startButton.performClick();
        } else {
            startVideo();
        }
    }
}
