package com.teldeza.carcollect;

/**
 * Backend paths. Each path is appended to HOST and also serves as the flag that tells the
 * responses apart, so it is compared exactly, trailing "?" included.
 */
public class API {

    /**
     * Backend address. App replaces it with the saved "url" preference; this loopback default is
     * only asked for the address on a terminal that has none saved yet.
     */
    public static String HOST = "http://127.0.0.1:8080";

    // 根据设备号获取服务器地址
    public static final String GET_REQUEST_URL = "/common/getRequestUrl?";
    // 登录
    public static final String LOGIN = "/collectUser/login?";
    // 今日采集信息
    public static final String GET_TODAY_CAIJI_INFO = "/caiJiDetail/getTodayCaiJiInfo?";
}
