package com.teldeza.carcollect.bean;

/**
 * 扫码枪读到的 JSON 二维码内容，例如 {"cardno":"AB12"}。
 */
public class SpecialCardInfo {
    private String cardno;

    public String getCardno() {
        return cardno;
    }
}
