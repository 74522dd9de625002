/*
 * Toast look with rounded corners, large text and padding in dp and sp units; the offsets keep the
 * base style's values.
 */
package com.teldeza.carcollect.util;

import android.content.Context;

import com.hjq.toast.style.BaseToastStyle;

public class MyToastStyle extends BaseToastStyle {
    public MyToastStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public float getTextSize() {
        return sp2px(32);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(24);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(20);
    }

    @Override
    public int getPaddingBottom() {
        return dp2px(20);
    }

    @Override
    public int getXOffset() {
        return super.getXOffset();
    }

    @Override
    public int getYOffset() {
        return super.getYOffset();
    }

    @Override
    public int getBackgroundColor() {
        // ARGB: black with alpha 0x88, about half opaque.
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        // White text with alpha 0xEE, nearly opaque.
        return 0xEEFFFFFF;
    }
}
