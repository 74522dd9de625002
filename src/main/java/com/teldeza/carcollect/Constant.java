package com.teldeza.carcollect;

/**
 * Build.MODEL values of the RK3288 terminals, landscape and portrait.
 */
public class Constant {
    public static final String RK3288 = "RK3288";
    public static final String RK3288_VERTICAL = "RK3288_VERTICAL";
}
