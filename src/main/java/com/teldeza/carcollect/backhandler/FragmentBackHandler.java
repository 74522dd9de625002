/*
 * Single-method callback an implementer uses to handle a back-button press, returning a boolean.
 */
package com.teldeza.carcollect.backhandler;

public interface FragmentBackHandler {
    /**
     * 自定义实现该方法以处理Fragment返回按钮按下事件
     *
     */
    boolean onBackPressed();

}
