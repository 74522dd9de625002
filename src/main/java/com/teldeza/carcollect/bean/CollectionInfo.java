/*
 * Mutable record of one collection event: who collected, what type and weight, where (lat/lng),
 * the image, and a snapshot of device details such as CPU, memory, disk, screen and SIM. It is
 * built either empty and filled through setters, or in one step through the full constructor.
 * Getters and setters only store and return values, with no checks. Every measurement, including
 * coordinates and weight, is held as a String, so parsing is left to the code that reads it.
 */
package com.teldeza.carcollect.bean;

public class CollectionInfo {
    private String appVersion;
    private String collectUserId;
    private String userId;
    private String collectType;
    private String cpu;
    /**
     * Weight stays a String here, unlike GisqInfo where it is a double, so converting between the
     * two needs explicit parsing.
     */
    private String weight;
    private String equipId;
    private String imgpath;
    /**
     * Latitude and longitude are strings, so values such as "30.25" pass through unchanged and
     * nothing checks their range or format.
     */
    private String lat;
    private String lng;
    private String memory;
    private String rubbishType;
    /**
     * Boxed Long, unlike the primitive imgId, so time can be null when it was never set.
     */
    private Long time;
    private String simCard;
    private String simCompanyDesc;
    private String systemVersion;
    private String fileName;
    private String screenModel;
    /**
     * Defaults to 0 when set by neither the constructor nor the setter.
     */
    private int buttonType;
    private String screenSize;
    private String disk;
    private String cardId;
    /**
     * Primitive long, so it reads as 0 until it is set.
     */
    private long imgId;
    private String simSignal;
    private int ifBucketClean=1;//是否清理垃圾桶的标识;1 情况垃圾桶;0未清理

    /**
     * Leaves every reference field null, the ints and long at 0, and ifBucketClean at its field
     * default of 1.
     */
    public CollectionInfo() {
    }

    /**
     * Takes all 25 fields positionally in field order. Many adjacent parameters are Strings, so
     * swapping two, such as lat and lng, still compiles and silently stores them in the wrong
     * fields.
     */
    public CollectionInfo(String appVersion, String collectUserId, String userId, String collectType, String cpu, String weight, String equipId, String imgpath, String lat, String lng, String memory, String rubbishType, Long time, String simCard, String simCompanyDesc, String systemVersion, String fileName, String screenModel, int buttonType, String screenSize, String disk, String cardId, long imgId, String simSignal, int ifBucketClean) {
        this.appVersion = appVersion;
        this.collectUserId = collectUserId;
        this.userId = userId;
        this.collectType = collectType;
        this.cpu = cpu;
        this.weight = weight;
        this.equipId = equipId;
        this.imgpath = imgpath;
        this.lat = lat;
        this.lng = lng;
        this.memory = memory;
        this.rubbishType = rubbishType;
        this.time = time;
        this.simCard = simCard;
        this.simCompanyDesc = simCompanyDesc;
        this.systemVersion = systemVersion;
        this.fileName = fileName;
        this.screenModel = screenModel;
        this.buttonType = buttonType;
        this.screenSize = screenSize;
        this.disk = disk;
        this.cardId = cardId;
        this.imgId = imgId;
        this.simSignal = simSignal;
        // Replaces the field default of 1 with the passed value, so the default applies only to
        // objects built with the no-arg constructor.
        this.ifBucketClean = ifBucketClean;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCollectUserId() {
        return collectUserId;
    }

    public void setCollectUserId(String collectUserId) {
        this.collectUserId = collectUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCollectType() {
        return collectType;
    }

    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getRubbishType() {
        return rubbishType;
    }

    public void setRubbishType(String rubbishType) {
        this.rubbishType = rubbishType;
    }

    /**
     * May return null; assigning the result to a primitive long unboxes it and throws
     * NullPointerException in that case.
     */
    public Long getTime() {
        return time;
    }

    /**
     * Accepts null, which clears the time back to unset.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public String getSimCard() {
        return simCard;
    }

    public void setSimCard(String simCard) {
        this.simCard = simCard;
    }

    public String getSimCompanyDesc() {
        return simCompanyDesc;
    }

    public void setSimCompanyDesc(String simCompanyDesc) {
        this.simCompanyDesc = simCompanyDesc;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getScreenModel() {
        return screenModel;
    }

    public void setScreenModel(String screenModel) {
        this.screenModel = screenModel;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getDisk() {
        return disk;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public long getImgId() {
        return imgId;
    }

    public void setImgId(long imgId) {
        this.imgId = imgId;
    }

    public String getSimSignal() {
        return simSignal;
    }

    public void setSimSignal(String simSignal) {
        this.simSignal = simSignal;
    }

    /**
     * Returns 1 for a fresh no-arg instance unless a setter or the full constructor stored another
     * value; any int is accepted, not only 0 or 1.
     */
    public int getIfBucketClean() {
        return ifBucketClean;
    }

    public void setIfBucketClean(int ifBucketClean) {
        this.ifBucketClean = ifBucketClean;
    }
}
