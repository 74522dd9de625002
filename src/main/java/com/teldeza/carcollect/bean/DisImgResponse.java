/*
 * Holds one response about an image: two integer type codes, the image id, a message and a voice
 * URL. All are read and written through plain accessors.
 */
package com.teldeza.carcollect.bean;

public class DisImgResponse {
    /**
     * Both type codes are primitive ints that read as 0 until set, so an unset code cannot be told
     * apart from a code of 0.
     */
    private int disRubType;
    private int disType;
    /**
     * Primitive long, so it reads as 0 until it is set.
     */
    private long imgId;

    private String msg;

    private String voiceUrl;


    public long getImgId() {
        return imgId;
    }

    public void setImgId(long imgId) {
        this.imgId = imgId;
    }

    public int getDisRubType() {
        return disRubType;
    }

    public void setDisRubType(int disRubType) {
        this.disRubType = disRubType;
    }

    public int getDisType() {
        return disType;
    }

    public void setDisType(int disType) {
        this.disType = disType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

}
