/*
 * Base screen for the account UI that applies a saved screen orientation, tracks the process id of
 * the caller that launched it and closes itself when an exit broadcast names that caller. onCreate
 * reads the orientation preference and the "key_calling_pid" extra, adds that pid to a list shared
 * by every instance, builds a BaseAgent and registers the exit receiver. onDestroy releases the
 * agent and the receiver in reverse order. Subclasses get progress dialogs for any dialog id, plus
 * helpers that store an encrypted login token and start screens with extras.
 */
package com.baidu.android.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.account.Constants;
import com.baidu.android.account.SafePay;
import com.baidu.android.account.agent.BaseAgent;
import com.baidu.android.account.util.LogUtil;
import com.baidu.android.account.util.PreferencesManager;
import com.baidu.android.account.util.Util;
import com.baidu.android.account.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements Constants {

    /**
     * Orientation code read from preferences: 1 means portrait and 2 means landscape.
     * setOrientation turns any other stored value into 1.
     */
    protected int mOrition = -1;//1:竖屏 2:横屏
    /**
     * Static, so it is shared by every screen in the process. It is deduplicated on add and
     * written into the saved state under "pids".
     */
    private static ArrayList<Integer> mCallingPIds = new ArrayList<Integer>();
    protected static final double DELTA_BIG_FEN2YUAN = 0.01;

    private int mCallingPid;
    private BaseAgent mAgent;
    /** Tip content to display in custom dialog. */
    public String mDialogMsg;
    /** 用户名. */
    protected String mUserName;

    /**
     * Finishes this screen only when the action is the exit action and the broadcast's pid equals
     * this screen's calling pid. A missing extra reads as -1, so it also matches a screen that was
     * started without a pid.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pid = intent.getIntExtra("key_calling_pid", -1);
            String action = intent.getAction();
            LogUtil.d("onReceive. action = " + action
                    + ", calling pid = " + getCallingPid()
                    + ", pid = " + pid);
            if ("com.baidu.android.pay.EXIT".equals(action) && getCallingPid() == pid) {
                BaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();//根据上次记录设置横竖屏
        // -1 when the launching intent carries no calling pid.
        mCallingPid = getIntent().getIntExtra("key_calling_pid", -1);
        mAgent = new BaseAgent(this, getCallingPid(), new BaseHandler());
        if (!mCallingPIds.contains(mCallingPid)) {
            mCallingPIds.add(mCallingPid);
        }
        IntentFilter filter = new IntentFilter("com.baidu.android.pay.EXIT");
        // Registered as not exported, so other apps cannot deliver this broadcast. It stays
        // registered until onDestroy.
        registerReceiver(mExitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public int getCallingPid() {
        return mCallingPid;
    }


    public void setOrientation(){
        mOrition = PreferencesManager.getPreferencesManager(this).getInt("orientation");
        LogUtil.logd("mOrition="+mOrition);
        // For example, a stored 0 or 3 falls back to 1, which is portrait.
        if(mOrition!=2&&mOrition!=1){
            mOrition = 1;
        }
        if(mOrition==2){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }else if(mOrition==1){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // The agent is destroyed before the receiver is unregistered and before the platform's own
        // teardown runs.
        mAgent.destroy();
        if (mExitReceiver != null ) {
            unregisterReceiver(mExitReceiver);
        }
        super.onDestroy();
    }


    protected void setupViews() {
    }

    protected void setupData() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Every id, including 221, which subclasses use for login progress, yields a new
        // ProgressDialog. The text is filled in by onPrepareDialog in the subclass.
        switch (id) {
            case 1:
            case 221:
                return new ProgressDialog(this);
            default:
                return new ProgressDialog(this);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    public static List<Integer> getCallingPIds() {
        return mCallingPIds;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putIntegerArrayList("pids", mCallingPIds);
        if (!TextUtils.isEmpty(mDialogMsg)) {
            outState.putString("dialogMsg", mDialogMsg);
        }
        if (mCallingPid != -1) {
            outState.putInt("pid", mCallingPid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the dialog text is read back here. The pid list and pid saved above are not read in
        // this method.
        mDialogMsg = savedInstanceState.getString("dialogMsg");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a JSON object from the "uname", "access_token" and "udisplayname" values in the
     * bundle. It encrypts the object's text with SafePay.localEncrypt and writes the result as
     * account info under the key "token".
     */
    protected void saveToken(Bundle bundle) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uname", bundle.getString("uname"));
            obj.put("access_token", bundle.getString("access_token"));
            obj.put("udisplayname", bundle.getString("udisplayname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SafePay safe = SafePay.getInstance();
        String encrypted = safe.localEncrypt(obj.toString());
        Util.writeAccountInfo(encrypted, "token", this);
    }

    public void startActivityWithExtras(final Bundle b, final Class<?> cls) {
        final Intent intent = new Intent(this, cls);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void startActivityForResultWithExtras(final Bundle b,
            final Class<?> cls, final int reg) {
        final Intent intent = new Intent(this, cls);
        intent.putExtras(b);
        startActivityForResult(intent, reg);
    }

    /** Handler处理消息. */
    protected class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
