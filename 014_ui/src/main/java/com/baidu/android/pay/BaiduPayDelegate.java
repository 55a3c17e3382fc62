package com.baidu.android.pay;

/** Gets a payment server answer on the main thread; viewCtler is the screen that asked. */
public interface BaiduPayDelegate {

    void onHandleResult(Class<?> activityClass, Class<?> viewCtler, int statusCode, String statusMsg,
            Object response);
}
