/*
 * Holds one queued upload: an id, a boolean flag, a JSON payload string, a timestamp, the user id,
 * an error type code and an error message. It is built either empty or with every field at once,
 * and read and changed through accessors that do no validation.
 */
package com.teldeza.carcollect.bean;

public class UploadGisBean {
    /**
     * Boxed Long, so id can be null, as it is after the no-arg constructor.
     */
    private Long id;
    private boolean isCmcc;
    /**
     * The capitalised field name differs from the lowercase parameter, which lets the constructor
     * and setter assign it without using this.
     */
    private String GisInfoJson;
    private long currentTime;
    private String userId;
    private int errorType;
    private String failedError;

    public UploadGisBean(Long id, boolean isCmcc, String gisInfoJson, long currentTime, String userId, int errorType, String failedError) {
        this.id = id;
        this.isCmcc = isCmcc;
        // Assigns the field, not the parameter, because names in Java are case-sensitive.
        GisInfoJson = gisInfoJson;
        this.currentTime = currentTime;
        this.userId = userId;
        this.errorType = errorType;
        this.failedError = failedError;
    }

    /**
     * Leaves id, the JSON and the strings null, isCmcc false, and currentTime and errorType at 0.
     */
    public UploadGisBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Named getIsCmcc rather than isCmcc, so bean tools that expect the is-prefix form for
     * booleans may not find it.
     */
    public boolean getIsCmcc() {
        return isCmcc;
    }

    public void setIsCmcc(boolean cmcc) {
        isCmcc = cmcc;
    }

    public String getGisInfoJson() {
        return GisInfoJson;
    }

    public void setGisInfoJson(String gisInfoJson) {
        GisInfoJson = gisInfoJson;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getFailedError() {
        return failedError;
    }

    public void setFailedError(String failedError) {
        this.failedError = failedError;
    }
}
