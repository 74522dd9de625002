package com.teldeza.carcollect.util;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.serialport.SerialWeightTTLPortHelper;

/**
 * Turns a scale reading into whole grams as text.
 */
public class WeightUtils {
    private static WeightUtils instance;

    public static synchronized WeightUtils getInstance() {
        if (instance == null) {
            instance = new WeightUtils();
        }
        return instance;
    }

    /**
     * data is either a TTL hex frame (7 bytes as hex text, spaces allowed) or a decimal gram text
     * such as "750.0" or "1250". A frame goes through the TTL helper's getValueFromHex: scales of
     * sensorVersion 2 and 3 report grams, the others tens of grams (as SettingActivity reads
     * them). Decimal text is rounded to whole grams.
     * An unreadable reading gives "-1", which the collection screen treats as a failed weighing.
     * noNegative is for a weight that scores an item (FragmentPoisonous): there an unreadable or
     * negative reading counts as "0", and an unreadable one is also reported with a toast.
     */
    public String parseWeight(Context context, String data, boolean noNegative) {
        long grams;
        try {
            String value = data.replace(" ", "").trim();
            if (value.length() >= 12 && value.matches("[0-9A-Fa-f]+")) {
                SerialWeightTTLPortHelper helper = App.getSerialWeightTTLPortHelper();
                grams = Long.parseLong(helper.getValueFromHex(value));
                if (helper.sensorVersion != 2 && helper.sensorVersion != 3) {
                    grams = grams * 10;
                }
            } else {
                grams = Math.round(Double.parseDouble(value));
            }
        } catch (RuntimeException e) {
            LogUtils.e("parseWeight", "无法解析重量：" + data);
            if (noNegative) {
                ToastUtils.show("获取重量异常，请检查");
                return "0";
            }
            return "-1";
        }
        if (noNegative && grams < 0) {
            grams = 0;
        }
        return String.valueOf(grams);
    }
}
