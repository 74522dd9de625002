/*
 * Estate entry: name has a setter, while value, a boxed Long, has only a getter and may be null.
 */
package com.teldeza.carcollect.bean;

/**
 * 小区：name 为显示名，value 为小区 id（对应 SqlUserInfo.estateId）。
 */
public class Village {
    private String name;
    private Long value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getValue() {
        return value;
    }
}
