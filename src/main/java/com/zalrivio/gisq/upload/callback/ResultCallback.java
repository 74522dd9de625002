package com.zalrivio.gisq.upload.callback;

/**
 * Upload result listener; only success carries a message plus typed payload.
 */
public interface ResultCallback<T> {
    /**
     * 上传附件信息 成功
     */
    void onSuccess(String msg, T t);

    /**
     * 上传附件信息 警告
     */
    void onWarning(String msg);

    /**
     * 上传附件信息 失败
     */
    void onFailure(String msg);

}
