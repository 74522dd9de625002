/*
 * Holds the logged-in collector with getters only; App writes and reads it as JSON under the
 * "user" preference through Gson, which matches JSON keys to these field names.
 */
package com.teldeza.carcollect.bean;

/**
 * 登录的收集员。version 0 只收易腐垃圾，1 收易腐、其他垃圾，其他值四类都收；upType 1 同时上报城管局(GIS)。
 */
public class User {
    private long id;
    private String fullName;
    private String tel;
    private String regionDesc;
    private int upType;
    private int version;

    public long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTel() {
        return tel;
    }

    public String getRegionDesc() {
        return regionDesc;
    }

    public int getUpType() {
        return upType;
    }

    public int getVersion() {
        return version;
    }
}
