package com.baidu.music.start;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.account.AccountListener;
import com.baidu.android.account.LoginProxy;
import com.baidu.android.account.SafePay;
import com.baidu.android.account.cache.CacheManager;
import com.baidu.android.account.cache.OnCacheListener;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.ResType;
import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.model.HistroyUser;
import com.baidu.android.account.util.CheckUtils;
import com.baidu.android.account.util.FileStore;
import com.baidu.android.account.util.ImageCache;
import com.baidu.android.account.util.Util;
import com.baidu.android.account.view.SafeEditText;
import com.baidu.android.account.view.SafeKeyboard;
import com.baidu.music.MainActivity;
import com.baidu.music.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The login part's jobs (007_account) on the start screen.
 */
public final class AccountJobs {

    private static MainActivity shown;

    private AccountJobs() {
    }

    public static void add(MainActivity activity) {
        shown = activity;
        final AccountListener account = new AccountListener() {
            @Override
            public void onComplete(Bundle result) {
                shown.show("login: uname " + result.getString("uname") + ", uid " + result.getString("uid")
                        + ", access_token " + result.getString("access_token")
                        + ", expires_in " + result.getString("expires_in"));
            }

            @Override
            public void onFail() {
                shown.show("login: cancelled");
            }
        };
        final OnCacheListener fetched = new OnCacheListener() {
            @Override
            public void onCacheSuccess(int token, RequestInfo requestInfo, Object result) {
                shown.show("fetched " + requestInfo.mUri + ": " + result);
            }

            @Override
            public void onCacheFailed(int token, RequestInfo requestInfo, CacheException e) {
                shown.show("fetch failed " + requestInfo.mUri + ": " + e.getErrorCode() + " " + e.getMessage());
            }
        };
        // input: [account [password]]; the login screen, with one-key SMS registration, SMS login
        // (a phone number goes there too) and forgot password
        activity.addJob("account login", (a, in) -> {
            String[] f = in.trim().split("\\s+");
            Bundle extras = new Bundle();
            if (!f[0].isEmpty()) {
                extras.putString("account", f[0]);
            }
            if (CheckUtils.isMobileAvailable(f[0])) {
                extras.putString("phone", f[0]);
            }
            if (f.length > 1) {
                extras.putString("password", f[1]);
            }
            LoginProxy.getInstance().login(a, extras, account);
        });
        // the signed-in account: the token file that a login writes, encrypted by SafePay
        activity.addJob("account info", (a, in) -> {
            String file = Util.getAccountInfo(a);
            if (Util.isEmpty(file)) {
                a.show("account: none");
                return;
            }
            JSONObject token = new JSONObject(SafePay.getInstance().localDecrypt(file));
            a.show("account: " + Util.USER_NAME + " " + token.optString(Util.USER_NAME) + ", "
                    + Util.ACCESS_TOKEN + " " + token.optString(Util.ACCESS_TOKEN));
        });
        activity.addJob("sign out", (a, in) -> {
            Util.cleanAccount(a);
            a.show("signed out");
        });
        activity.addJob("login history", (a, in) -> {
            List<HistroyUser> users = FileStore.getInstance().loadUser(a);
            a.show("login history: " + (users == null ? 0 : users.size()) + " names");
            if (users != null) {
                for (HistroyUser user : users) {
                    a.show(user.user);
                }
            }
        });
        // input: an api URL answering {"ret":0,...}; answered from the cache within its lifetime
        activity.addJob("cached fetch", (a, in) -> CacheManager.getInstance(a).register(1,
                new RequestInfo(ResType.api, in.trim()).setAuthLevel(RequestInfo.AUTHLEVEL_PUBLIC)
                        .setCompress(false).setUseCache(true), fetched));
        // input: an image URL
        activity.addJob("icon cache", (a, in) -> {
            Drawable icon = ImageCache.get(a, in.trim(), (url, success, d) ->
                    shown.show("icon " + (success ? "loaded " : "failed ") + url));
            if (icon != null) {
                a.show("icon cached " + in.trim());
            }
        });
            // input: "number" or text; adds a secure field with its keyboard below the buttons; what is
        // typed stays in SafePay, the field shows one '*' a character
        activity.addJob("secure keyboard", (a, in) -> {
            View jobs = a.findViewById(R.id.launcher_jobs);
            ViewGroup screen = (ViewGroup) jobs.getParent();
            KeyboardView keys = new KeyboardView(a, null);
            keys.setId(View.generateViewId());
            keys.setVisibility(View.GONE);
            SafeEditText field = new SafeEditText(a, null);
            field.setInputType("number".equals(in.trim()) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            screen.addView(field, screen.indexOfChild(jobs) + 1);
            screen.addView(keys, screen.indexOfChild(jobs) + 2);
            final Handler handler = new Handler(Looper.getMainLooper());
            field.setKeyboard(new SafeKeyboard(new SafeKeyboard.OnSafeKeyBoardListenter() {
                @Override
                public Activity getUiActivity() {
                    return a;
                }

                @Override
                public Handler getUiHandler() {
                    return handler;
                }
            }, keys.getId()));
            field.setmType(1, 20);
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    shown.show("secure field: " + s);
                }
            });
            field.requestFocus();
        });
    }
}
