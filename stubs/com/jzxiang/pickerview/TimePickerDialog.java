// Stands in for com.jzxiang.pickerview.TimePickerDialog (jzxiang TimePickerDialog): a dialog with the
// platform's spinner date picker; "sure" hands the picked day (local midnight, in ms) to the listener.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private OnDateSetListener callBack;
    private String cancelString = "取消", sureString = "确定", titleString;
    private long currentMillseconds;
    private int themeColor;
    private DatePicker datePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Widget.DatePicker is the spinner (wheel) style.
        datePicker = new DatePicker(getActivity(), null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        Calendar calendar = Calendar.getInstance();
        if (currentMillseconds > 0) {
            calendar.setTimeInMillis(currentMillseconds);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleString)
                .setView(datePicker)
                .setNegativeButton(cancelString, null)
                .setPositiveButton(sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, getPickedMillseconds());
                        }
                    }
                })
                .create();
        if (themeColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
                }
            });
        }
        return dialog;
    }

    /**
     * The picked day at 00:00:00.000 local time.
     */
    public long getPickedMillseconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancelString = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureString = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.titleString = text;
            return this;
        }

        /**
         * The platform's wheels keep their own wrapping.
         */
        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        /**
         * Colours the dialog's buttons.
         */
        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /**
         * Only year/month/day exists here, which is what the platform picker shows.
         */
        public Builder setType(Type type) {
            return this;
        }

        /**
         * The platform's wheels keep their own text colours.
         */
        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        /**
         * The colour is ignored here, whereas the library uses it for the text of the selected
         * wheel item.
         */
        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
