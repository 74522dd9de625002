/*
 * Holds an upload result: a float bucket weight, a voice URL, join and order counts, weight and
 * point strings, and a list of name/value describe items.
 */
package com.teldeza.carcollect.bean;

import java.util.List;

public class UploadSuccess {

    /**
     * A float, while weight is a String, so the two cannot be compared without parsing the string.
     */
    private float bucWeight;

    private String voiceUrl;

    /**
     * Both counts are primitive ints that read as 0 until set.
     */
    private int joinCount;
    private int orderCount;
    private String weight;
    private String point;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * Null until setDescribe is called; the getter returns the stored list itself, so callers must
     * check for null.
     */
    private List<Item> describe;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public List<Item> getDescribe() {
        return describe;
    }

    public float getBucWeight() {
        return bucWeight;
    }

    public void setBucWeight(float bucWeight) {
        this.bucWeight = bucWeight;
    }

    public void setDescribe(List<Item> describe) {
        this.describe = describe;
    }

    /**
     * Non-static inner class, so each Item needs an enclosing UploadSuccess to be created, as in
     * result.new Item().
     */
    public class Item {
        String name;
        String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
