package com.baidu.music.start;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.baidu.android.pushservice.PushStateStore;
import com.elvivik.socialcloud.sdk.push.AmityBaidu;
import com.elvivik.socialcloud.sdk.push.EkoPushContractWrapper;
import com.baidu.music.MainActivity;
import com.vellelia.yeslibrary.app.AppInterface;
import com.vellelia.yeslibrary.app.IAppData;
import com.vellelia.yeslibrary.app.IAppProxy;
import com.vellelia.yeslibrary.baidupush.AfterLoginReceiver;
import com.vellelia.yeslibrary.baidupush.BaiduPushPlugin;
import com.vellelia.yeslibrary.ui.form.expr.ViewEvalContext;
import com.vellelia.yeslibrary.ui.form.function.parser.ViewFunctionImplMap;
import com.vellelia.yigo.parser.IExecutor;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The push part's jobs (002_com, 015_pushservice, 020/021_baidupush) on the start screen.
 */
public final class PushJobs {

    private static final String CLIENT_ID = UUID.randomUUID().toString();
    private static MainActivity shown;
    private static Application loginReceiverApp;
    private static volatile String userId = "";
    private static volatile String guestUserId = "";

    /** The app data that the plug-in's framework is handed: this client and the signed-in user. */
    private static final IAppProxy APP = () -> new IAppData() {
        @Override
        public String getClientID() {
            return CLIENT_ID;
        }

        @Override
        public String getUserID() {
            return userId;
        }

        @Override
        public String getGuestUserID() {
            return guestUserId;
        }
    };

    private PushJobs() {
    }

    public static void add(MainActivity activity) {
        shown = activity;
        // input: the push API key
        activity.addJob("push setup", (a, in) -> AmityBaidu.create(a.getApplicationContext()).setup(in)
                .subscribe(() -> a.show("push setup: key stored"), e -> a.show("push setup failed: " + e)));
        // input: on or off, the SDK's push config registration
        activity.addJob("push registered", (a, in) -> {
            EkoPushContractWrapper.getInstance().setRegisteredConfig("on".equals(in));
            a.show("push registered: " + "on".equals(in));
        });
        activity.addJob("push state", (a, in) -> a.show("push state: " + PushStateStore.getPushState(a)
                + ", enabled " + PushStateStore.isPushEnabled(a)
                + ", token " + EkoPushContractWrapper.getInstance().getBaiduToken()));
        activity.addJob("push plugin", (a, in) -> {
            Application app = a.getApplication();
            BaiduPushPlugin plugin = new BaiduPushPlugin();
            BaiduPushPlugin.onPushAfterLoginReceiverListener = (application, map) ->
                    shown.show("push after login (plug-in): " + new TreeMap<>(map));
            plugin.initInApplicationOnCreate(app);
            plugin.initInService(app);
            if (loginReceiverApp != app) {
                loginReceiverApp = app;
                app.registerReceiver(new LoginReceiver(APP), new IntentFilter(AppInterface.ACTION_AFTER_LOGIN),
                        Context.RECEIVER_NOT_EXPORTED);
            }
            a.show("push plugin: started");
        });
        // input: a script function and its argument, e.g. SetPushTags ["news","sport"]
        activity.addJob("push function", (a, in) -> {
            String[] f = in.trim().split("\\s+", 2);
            ViewFunctionImplMap.getViewInstance().eval(f[0], new ViewEvalContext(a),
                    f.length > 1 ? new Object[] {f[1]} : new Object[0], new IExecutor() {
                        @Override
                        public void resume(Object result) {
                            a.show(f[0] + ": " + result);
                        }

                        @Override
                        public void terminate(boolean cancel, Throwable error) {
                            a.show(f[0] + " failed: " + error);
                        }
                    });
        });
        // input: the signed-in user id[,guest user id]
        activity.addJob("push login", (a, in) -> {
            String[] f = (in + ",").split(",", -1);
            userId = f[0];
            guestUserId = f[1];
            AppInterface.afterLogin(a.getApplicationContext(), APP);
        });
    }

    /** The program's after-login push registration: calls the service that the plug-in names. */
    static class LoginReceiver extends AfterLoginReceiver {
        LoginReceiver(IAppProxy appProxy) {
            super(appProxy);
        }

        @Override
        protected String loadPara(IAppProxy appProxy, Map<String, Object> data) {
            String service = AppInterface.getMetaStringValue(shown,
                    "com_vellelia_yeslibrary_baidupush_SERVICE_NAME", "");
            shown.show("push after login: " + service + " " + new TreeMap<>(data));
            return service;
        }
    }
}
