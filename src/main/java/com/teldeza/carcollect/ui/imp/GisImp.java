/*
 * Reports each collection record to an external upload service through GisqUploadWorker, then
 * posts the outcome to the app's own backend. init builds the worker from the Activity and must
 * run before upload or uploadLocal, which both use it. upload turns a parameter map into a
 * GisqInfo and saves some failures as UploadGisBean rows. uploadLocal later resends such a row and
 * removes it when the retry succeeds or fails for any reason other than a timeout, unknown or
 * network error. Outcomes are reported through uploadCgjResult, except for the failures that
 * uploadLocal keeps for another retry.
 */
package com.teldeza.carcollect.ui.imp;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.teldeza.carcollect.API;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.bean.GisqInfo;
import com.teldeza.carcollect.bean.UploadGisBean;
import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.Util;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalrivio.gisq.upload.util.GisqUploadWorker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GisImp {
    private static GisImp instance;
    private Activity activity;
    private GisqUploadWorker worker;
    private static ScheduledExecutorService executorService;
    /**
     * Substrings looked for in the worker's failure message; upload maps them to error types 1 to
     * 5, and uploadLocal keeps a saved record only on the first three.
     */
    private final String timeoutError = "网络请求超时";
    private final String unknownError = "未知错误";
    private final String networkError = "网络错误";
    private final String imageMissingError = "图片不存在";
    private final String noPhotoError = "没有拍照";

    /**
     * Creates the instance on the first call; all callers then share it, and with it the worker
     * and Activity set by init.
     */
    public static GisImp getInstance() {
        if (instance == null) {
            instance = new GisImp();
        }
        return instance;
    }

    /**
     * Every call replaces the worker; the executor is made on the first call and shared by every
     * worker after it, so no old pool's threads are left behind. The stored Activity is used
     * later for system services and upload callbacks.
     */
    public void init(Activity activity) {
        this.activity = activity;
        if (executorService == null) {
            // One pool with 1000 core threads, handed to each worker built below.
            executorService = Executors.newScheduledThreadPool(1000);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + "simplewebcam");
        file.mkdirs();
        // Pictures live under the public DCIM folder in simplewebcam; the path given to the worker
        // ends with a separator.
        String path = file.getAbsoluteFile() + File.separator;
        String deviceNo = Util.getDeviceSN(activity);
        worker = new GisqUploadWorker.Builder()
                .setContext(activity)
                .setDeviceId(deviceNo)
                .setPath(path)
                .setExecutorService(executorService)
                .build();
    }

    /**
     * Every exception is swallowed: a null map does nothing, and a non-numeric rubbishType,
     * collectType or weight throws inside the try, so nothing is uploaded or saved.
     */
    public void upload(TreeMap<String, String> mTreeMap, String cardId) {
        try {
            if (mTreeMap != null) {
                long currentTime = System.currentTimeMillis();
                // Order id is "JSL", the equipment id and the millisecond time, e.g. equipId "A1"
                // at time 123 gives "JSLA1123"; a missing equipId gives "JSLnull123".
                String orderId = "JSL" + mTreeMap.get("equipId") + currentTime;
                String rubbishType = mTreeMap.get("rubbishType");
                int garbageTypeInt = 1;
                if (!TextUtils.isEmpty(rubbishType)) {
                    // Maps rubbishType "0" to 1 and "1" to 3; any other number, or an empty value,
                    // keeps the default 1.
                    switch (Integer.parseInt(rubbishType)) {
                        case 0:
                            garbageTypeInt = 1;
                            break;
                        case 1:
                            garbageTypeInt = 3;
                            break;
                    }
                }
                String collectType = mTreeMap.get("collectType");
                int collectTypeInt = 1;
                if (!TextUtils.isEmpty(collectType)) {
                    // Same mapping for collectType: "0" gives 1, "1" gives 3, anything else stays
                    // 1.
                    switch (Integer.parseInt(collectType)) {
                        case 0:
                            collectTypeInt = 1;
                            break;
                        case 1:
                            collectTypeInt = 3;
                            break;
                        default:

                            break;
                    }
                }

                double weight;

                // Empty or negative weight is replaced by a random value in [0, 3), and zero by
                // one in [0, 1); a positive value such as "2.5" is kept.
                if (TextUtils.isEmpty(mTreeMap.get("weight"))) {
                    weight = Math.random() * 3;
                } else if (Double.parseDouble(mTreeMap.get("weight")) < 0) {
                    weight = Math.random() * 3;
                } else if (Double.parseDouble(mTreeMap.get("weight")) == 0) {
                    weight = Math.random();
                } else {
                    weight = Double.parseDouble(mTreeMap.get("weight"));
                }

                DecimalFormat df = new DecimalFormat("0.00");
                // Rounds to two decimals through text, e.g. 1.237 becomes "1.24" and then 1.24.
                double notifyWeight = Double.parseDouble(df.format(weight));

                // This "fileName" path is what the worker uploads and what is deleted on success.
                // cardId only goes into info (as rfid).
                String picPath = mTreeMap.get("fileName");

                // Type codes are passed as strings, e.g. 3 becomes "3"; this object is serialized
                // both for the worker and for the backend report.
                GisqInfo info = new GisqInfo(cardId, garbageTypeInt + "", "0", collectTypeInt + "",
                        notifyWeight,
                        currentTime,
                        mTreeMap.get("equipId"),
                        orderId,
                        picPath,
                        "JSL");


                LogUtils.e("info--------------------------------------->", new Gson().toJson(info));
                // The SIM operator name is compared with a fixed name to set the boolean flag
                // passed to the worker; a saved record keeps the same flag so a retry reuses it.
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); //获取系统服务
                String operatorName = telephonyManager.getSimOperatorName();

                // Only equipId, userId and time go to the backend report; a missing key is stored
                // as null.
                TreeMap<String, String> newParams = new TreeMap<String, String>();
                newParams.put("equipId", mTreeMap.get("equipId"));
                newParams.put("userId", mTreeMap.get("userId"));
                newParams.put("time", mTreeMap.get("time"));

                // The upload runs asynchronously; the callbacks below capture info, newParams,
                // picPath and operatorName from this call.
                worker.startGisqUpload(activity,
                        "CMCC".equals(operatorName),
                        orderId,
                        new Gson().toJson(info),
                        picPath,
                        new GisqUploadWorker.GisqUploadCallback() {
                            @Override
                            public void success(String message) {
                                Log.e("gisInfo", "单次上传--城管局上传成功!");
                                // Reports success with flag 1, then removes the uploaded picture
                                // if it still exists.
                                uploadCgjResult(newParams, info, message, 1);
                                if (!TextUtils.isEmpty(picPath)) {
                                    File fp = new File(picPath);
                                    if (fp.exists()) {
                                        fp.delete();
                                        Log.e("gisInfo", "单次上传--上传成功!--删除图片");
                                    }
                                }
                            }

                            @Override
                            public void failed(String err) {
                                LogUtils.e("gisInfo", "单次上传--城管局上传失败!:" + err);
                                // Checks run in order, so a message containing several phrases
                                // takes the first match; a message with none leaves errorType 0,
                                // and the record is reported but not saved.
                                int errorType = 0;
                                if (err.contains(timeoutError)) {
                                    errorType = 1;
                                } else if (err.contains(unknownError)) {
                                    errorType = 2;
                                } else if (err.contains(networkError)) {
                                    errorType = 3;
                                } else if (err.contains(imageMissingError)) {
                                    errorType = 4;
                                    // Replaces the file path with one from Util.randomRubbishPic
                                    // for the garbage type, before info is serialized, so both the
                                    // saved row and the report carry the new path.
                                    info.setFilePath(Util.randomRubbishPic(activity, Integer.parseInt(info.getGarbageType())));
                                } else if (err.contains(noPhotoError)) {
                                    // Replaces the path with one made from the default image
                                    // resource, also before serialization.
                                    info.setFilePath(Util.drawableToPath(activity, R.mipmap.img_def));
                                    errorType = 5;
                                }

                                // Only classified failures are stored for uploadLocal; the row
                                // keeps the operator flag, info JSON, time, user and error text.
                                if (errorType > 0) {  //插数据库
                                    Log.e("gisInfo", "单次上传--请求超时保存本地!");
                                    UploadGisBean uploadGisBean = new UploadGisBean();
                                    uploadGisBean.setIsCmcc("CMCC".equals(operatorName));
                                    uploadGisBean.setGisInfoJson(new Gson().toJson(info));
                                    uploadGisBean.setCurrentTime(currentTime);
                                    uploadGisBean.setUserId(mTreeMap.get("userId"));
                                    uploadGisBean.setFailedError(err);
                                    uploadGisBean.setErrorType(errorType);
                                    App.getInstance().getDaoSession().getUploadGisBeanDao().insert(uploadGisBean);
                                }
                                // Failure is reported with flag 0 whether or not the record was
                                // saved.
                                uploadCgjResult(newParams, info, err, 0);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends a row saved by upload; its info JSON, with any replaced picture path, is sent
     * unchanged, but the order id is rebuilt with the current time, so each retry gets a new one,
     * and the reported time comes from the stored weighTime.
     */
    public void uploadLocal(UploadGisBean uploadGisBean) {
        TreeMap<String, String> newParams = new TreeMap<String, String>();
        GisqInfo info = new Gson().fromJson(uploadGisBean.getGisInfoJson(), GisqInfo.class);
        newParams.put("equipId", info.getEquipNo());
        newParams.put("userId", uploadGisBean.getUserId());
        newParams.put("time", info.getWeighTime() + "");
        String orderId = "JSL" + info.getEquipNo() + System.currentTimeMillis();
        worker.startGisqUpload(activity,
                uploadGisBean.getIsCmcc(),
                orderId,
                uploadGisBean.getGisInfoJson(),
                info.getFilePath(),
                new GisqUploadWorker.GisqUploadCallback() {
                    @Override
                    public void success(String message) {
                        // The report goes out first, then the saved row and its picture are
                        // removed so the record is not retried again.
                        uploadCgjResult(newParams, info, message, 1);
                        Log.e("gisInfo", "本地数据--城管局上传成功!");
                        App.getInstance().getDaoSession().getUploadGisBeanDao().delete(uploadGisBean);
                        String picPath = info.getFilePath();
                        if (!TextUtils.isEmpty(picPath)) {
                            File fp = new File(picPath);
                            if (fp.exists()) {
                                fp.delete();
                                Log.e("gisInfo", "本地数据--上传成功!--删除图片");
                            }
                        }
                    }

                    @Override
                    public void failed(String err) {
                        LogUtils.e("gisInfo", "本地数据--城管局上传失败:" + err);
                        // Timeout, unknown and network errors keep the row and picture for another
                        // retry and send no report; any other error is reported with flag 0, and
                        // the row and picture are dropped.
                        boolean noDelete = false;
                        if (err.contains(timeoutError)) {
                            noDelete = true;
                        } else if (err.contains(unknownError)) {
                            noDelete = true;
                        } else if (err.contains(networkError)) {
                            noDelete = true;
                        }

                        if (!noDelete) {
                            uploadCgjResult(newParams, info, err, 0);
                            String picPath = info.getFilePath();
                            if (!TextUtils.isEmpty(picPath)) {
                                File fp = new File(picPath);
                                if (fp.exists()) {
                                    fp.delete();
                                    Log.e("gisInfo", "本地数据--上传失败!--删除图片");
                                }
                            }
                            App.getInstance().getDaoSession().getUploadGisBeanDao().delete(uploadGisBean);
                        }
                    }
                });
    }

    /**
     * Posts params and info as JSON, the message, 1 or 0 for success and a time; the sign is
     * computed over the sorted map before the sign key is added, so it covers every other field
     * but not itself, and only a successful response is logged.
     */
    private void uploadCgjResult(TreeMap<String, String> params,
                                 GisqInfo gisInfo,
                                 String failedMessage,
                                 int isSuccessful) {
        PostRequest mPostRequest = OkGo.post(API.HOST + "/caiJiDetail/addCollectContactUbIdInfo?");
        TreeMap<String, String> mTreeMap = new TreeMap<String, String>();
        mTreeMap.put("addCollectJson", new Gson().toJson(params));
        mTreeMap.put("addCollectUbJson", new Gson().toJson(gisInfo));
        mTreeMap.put("failedMessage", failedMessage);
        mTreeMap.put("isSuccessful", isSuccessful + "");
        mTreeMap.put("time", SignUtils.getTime());
        String sign = SignUtils.getSign(mTreeMap);
        mTreeMap.put("sign", sign);
        mPostRequest.params(mTreeMap);
        mPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("gisInfo", "上传城管局上传数据到后台成功!");
            }
        });
    }
}
