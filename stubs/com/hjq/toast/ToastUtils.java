// Stands in for com.hjq.toast.ToastUtils (hjq ToastUtils): shows text as an android.widget.Toast
// drawn with the style given to init; calls from any thread are moved to the main thread.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.BaseToastStyle;

public final class ToastUtils {

    private static Application application;
    private static BaseToastStyle style;

    private ToastUtils() {
    }

    public static void init(Application app, BaseToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void show(Object text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(final Object text, final int duration) {
        // Before init, show does nothing here, unlike hjq ToastUtils, which throws
        // IllegalStateException when it has not been initialized.
        if (application == null) {
            return;
        }
        final String message = String.valueOf(text);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(message, duration);
                }
            });
        }
    }

    private static void showNow(String message, int duration) {
        Toast toast = Toast.makeText(application, message, duration);
        if (style != null) {
            TextView textView = new TextView(application);
            textView.setText(message);
            textView.setTextColor(style.getTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
            textView.setPaddingRelative(style.getPaddingStart(), style.getPaddingTop(), style.getPaddingEnd(), style.getPaddingBottom());
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.getBackgroundColor());
            background.setCornerRadius(style.getCornerRadius());
            textView.setBackground(background);
            toast.setView(textView);
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        }
        toast.show();
    }
}
