/*
 * Holds one rubbish category. The fields that arrive with the category have only getters, while
 * num, weight, currentScore and imgPath have setters so the collection screen can fill them in.
 */
package com.teldeza.carcollect.bean;

/**
 * 垃圾类别（来自 getRubbishAndPoint）。score 为每公斤/每个的积分；num、weight、imgPath、currentScore
 * 是采集时在本机填写的值。
 */
public class RubbishItem {
    private long id;
    private String typeName;
    private String img;
    private String color;
    private String voice;
    private float score;
    private float num;
    private float weight;
    /**
     * currentScore is an int while score, num and weight are floats, so any value derived from
     * them needs an explicit conversion before setCurrentScore.
     */
    private int currentScore;
    private String imgPath;

    public long getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getImg() {
        return img;
    }

    public String getColor() {
        return color;
    }

    public String getVoice() {
        return voice;
    }

    public float getScore() {
        return score;
    }

    public float getNum() {
        return num;
    }

    public void setNum(float num) {
        this.num = num;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
