package com.teldeza.carcollect.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. init is called once from App; getParam and
 * saveParam pick the stored type from the value (String, Integer, Boolean, Float or Long).
 */
public class PreferencesUtil {
    public static final String FILE_NAME = "carcollect_config";
    private static final String KEY_FIRST = "isFirst";
    private static PreferencesUtil instance;
    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferencesUtil(context.getApplicationContext());
    }

    public static PreferencesUtil getInstance() {
        return instance;
    }

    /**
     * Any other type is stored as its toString() text.
     */
    public void saveParam(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * Reads key as the type of defaultObject and returns defaultObject when it is not stored.
     */
    public Object getParam(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * True until the first resident list after a login has arrived (the server then sends the
     * whole list); true as well on a new install.
     */
    public boolean isFirst() {
        return sp.getBoolean(KEY_FIRST, true);
    }

    public void setFirst(boolean first) {
        sp.edit().putBoolean(KEY_FIRST, first).apply();
    }
}
