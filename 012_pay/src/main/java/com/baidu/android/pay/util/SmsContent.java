package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * Watches the SMS inbox while a screen waits for a code; a new message is read (SmsCodeReader)
 * and its digits go into the code field.
 */
public class SmsContent extends ContentObserver {

    final Context context;
    final EditText codeView;
    String smsCode;
    private final Handler handler;

    public SmsContent(Activity activity, Handler handler, EditText codeView) {
        super(handler);
        this.context = activity;
        this.handler = handler;
        this.codeView = codeView;
    }

    public void register() {
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.post(new SmsCodeReader(this));
    }
}
