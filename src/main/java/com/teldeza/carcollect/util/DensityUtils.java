package com.teldeza.carcollect.util;

import android.content.Context;

public class DensityUtils {

    // Screen width in pixels.
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Screen height in pixels.
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
