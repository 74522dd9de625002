package com.teldeza.carcollect.bean;

/**
 * EventBus message: an int code (one of the constants below) and an optional body.
 */
public class MessageEvent<T> {
    public static final int JUMP_TO_UPLOAD = 1;//跳转到采集页面
    public static final int JUMP_TO_MAIN = 2;//返回主页面
    public static final int USER_NORMAL_INFO = 3;//易腐、其他垃圾用户信息
    public static final int USER_SPECIAL_INFO = 4;//可回收、有毒有害用户信息
    public static final int UPLOAD_SUCCESS = 5;//上传成功
    public static final int SEARCH_USER_INFO = 6;//搜索选中的用户
    public static final int PLAY_SOUND = 7;//播放提示音
    public static final int ADD_SIGN_CARDID = 8;//签到卡号

    private int message;
    private T body;

    public MessageEvent(int message, T body) {
        this.message = message;
        this.body = body;
    }

    public int getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}
