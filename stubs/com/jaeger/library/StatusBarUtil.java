// Stands in for com.jaeger.library.StatusBarUtil (jaeger StatusBarUtil): colours the status bar of
// the window with the given colour, darkened by the given alpha (0-255) of black.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /**
     * The content stays below the bar; the bar gets a translucent black of the given alpha.
     * needOffsetView is accepted for the library's signature and left as it is.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }

    public static void setTranslucentForImageViewInFragment(Activity activity, int statusBarAlpha, View needOffsetView) {
        setTranslucentForImageView(activity, statusBarAlpha, needOffsetView);
    }

    private static int calculateStatusColor(int color, int alpha) {
        float scale = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * scale + 0.5);
        int green = (int) (Color.green(color) * scale + 0.5);
        int blue = (int) (Color.blue(color) * scale + 0.5);
        return Color.rgb(red, green, blue);
    }
}
