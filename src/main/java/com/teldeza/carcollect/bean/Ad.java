/*
 * Advertisement record with getters only; it has no setters or constructor, so its fields are
 * filled reflectively, as Gson does, and otherwise keep their defaults.
 */
package com.teldeza.carcollect.bean;

import java.util.List;

/**
 * 广告：urlType 1 为图片轮播，2 为视频（取 imgList 第一个地址）。
 */
public class Ad {
    private String title;
    private int urlType;
    private List<String> imgList;

    public String getTitle() {
        return title;
    }

    public int getUrlType() {
        return urlType;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
