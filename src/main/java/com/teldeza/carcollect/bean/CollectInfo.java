/*
 * Mutable holder for one collection record: an id, user name, address, two type labels, time,
 * image path, weight and point value. Each field is read and written through a plain getter and
 * setter pair that does no validation, parsing or conversion.
 */
package com.teldeza.carcollect.bean;

public class CollectInfo {
    /**
     * Point, weight and puttime are kept as raw strings, so any caller doing arithmetic or date
     * handling must parse them first and handle null.
     */
    private String point;
    /**
     * Primitive long, so a record whose id was never set reads as 0 and cannot be told apart from
     * an id of 0.
     */
    private long collectId;
    private String username;
    private String allAddress;
    private String collectTypeStr;
    private String rubbishTypeStr;
    private String puttime;
    private String imgpath;
    private String weight;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public void setAllAddress(String allAddress) {
        this.allAddress = allAddress;
    }

    public String getCollectTypeStr() {
        return collectTypeStr;
    }

    public void setCollectTypeStr(String collectTypeStr) {
        this.collectTypeStr = collectTypeStr;
    }

    public String getRubbishTypeStr() {
        return rubbishTypeStr;
    }

    public void setRubbishTypeStr(String rubbishTypeStr) {
        this.rubbishTypeStr = rubbishTypeStr;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
