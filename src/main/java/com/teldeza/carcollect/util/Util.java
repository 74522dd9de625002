package com.teldeza.carcollect.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Device, time, file and image helpers.
 */
public class Util {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * The device serial number, which identifies the terminal to the backend.
     */
    public static String getDeviceSN(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return Build.SERIAL;
    }

    /**
     * The IMEI, or "" when the phone part gives none.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when at least a second has passed since the previous call, so a quick repeat tap is
     * dropped.
     */
    public static boolean isClickAllowed() {
        boolean allowed = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            allowed = true;
        }
        lastClickTime = curClickTime;
        return allowed;
    }

    // 2024-01-31 08:05:09
    public static String CurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // 2024-01-31 08:05:09.123, for timing logs
    public static String CurrentTime1() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    // 20240131080509123, for file names
    public static String CurrentTime2() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }

    public static int Dp2Px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The file's bytes as Base64 (no line breaks), or "" when it cannot be read.
     */
    public static String imageToBase64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The image at uri, re-encoded as JPEG (quality 70) in Base64, or "" when it cannot be read.
     */
    public static String Bitmap2StrByBase64(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPhoneAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Signal strength of the first cell the phone part reports, in dBm; 0 when none is known.
     */
    public static int getMobileDbm(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfos = manager.getAllCellInfo();
            if (cellInfos != null) {
                for (CellInfo info : cellInfos) {
                    if (info instanceof CellInfoLte) {
                        return ((CellInfoLte) info).getCellSignalStrength().getDbm();
                    } else if (info instanceof CellInfoWcdma) {
                        return ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                    } else if (info instanceof CellInfoGsm) {
                        return ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                    } else if (info instanceof CellInfoCdma) {
                        return ((CellInfoCdma) info).getCellSignalStrength().getDbm();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getLocalVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Free and total space of the data partition, e.g. "3.52G/14.56G".
     */
    public static String getDisk() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        double gb = 1024.0 * 1024 * 1024;
        return String.format(Locale.US, "%.2fG/%.2fG", statFs.getAvailableBytes() / gb, statFs.getTotalBytes() / gb);
    }

    /**
     * Pings ip (ICMP echo, 3 s). Runs on its own thread, as network work may not run on the
     * main thread, and waits for the answer.
     */
    public static boolean isAvailableByPing(final String ip) {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return InetAddress.getByName(ip).isReachable(3000);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Placeholder photo for a GIS record whose own photo is missing: a plain picture in a shade of
     * the garbage type's colour (1 perishable: green, 3 other: grey, else blue), saved as JPEG in
     * the photo folder. Returns its path, or "" when it cannot be written.
     */
    public static String randomRubbishPic(Context context, int garbageType) {
        int base = garbageType == 1 ? 0xFF03A174 : garbageType == 3 ? 0xFF999999 : 0xFF4285EC;
        float shade = 0.7f + new Random().nextFloat() * 0.3f;
        int color = Color.rgb((int) (Color.red(base) * shade), (int) (Color.green(base) * shade), (int) (Color.blue(base) * shade));
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return saveToPhotoFolder(bitmap);
    }

    /**
     * Saves the drawable resource as JPEG in the photo folder and returns its path, or "" when it
     * cannot be written.
     */
    public static String drawableToPath(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return "";
        }
        return saveToPhotoFolder(bitmap);
    }

    // The folder the collection photos go to, cleaned with them.
    private static String saveToPhotoFolder(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "simplewebcam");
        dir.mkdirs();
        File file = new File(dir, CurrentTime2() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
