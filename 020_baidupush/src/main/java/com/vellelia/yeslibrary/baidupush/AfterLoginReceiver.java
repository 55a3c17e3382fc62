/*
 * Reports the device's push channel ID and the app's identity to a service, whose name a subclass
 * chooses, whenever this receiver gets a broadcast. If a push core exists but is not bound,
 * binding starts and hands the callback its result. Otherwise the callback runs at once with the
 * stored channel ID, or an empty one when there is no core. The callback starts a background task
 * that builds the request map, asks loadPara for the service name and calls the service through a
 * proxy. Any error is then logged on the main thread.
 */
package com.vellelia.yeslibrary.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vellelia.yeslibrary.app.IAppData;
import com.vellelia.yeslibrary.app.IAppProxy;
import com.vellelia.yeslibrary.common.util.LogUtils;
import com.vellelia.yeslibrary.proxy.ServiceProxyFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AfterLoginReceiver extends BroadcastReceiver {
    IAppProxy appProxy;

    public AfterLoginReceiver(IAppProxy appProxy) {
        this.appProxy = appProxy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushCore pushCore = PushHelper.getInstance(context);
        PushCallback callback = new PushCallback(context);
        if (pushCore != null && !pushCore.isbind) {
            PushHelper.startPush(context, callback);
        } else {
            String channelID = "";
            if (pushCore != null) {
                channelID = pushCore.channelId;
            }
            callback.callback(channelID, null);
        }
    }

    /**
     * 推送绑定回调，收到 channelID 后启动异步任务
     */
    class PushCallback implements com.vellelia.yeslibrary.baidupush.PushCallback<String> {
        Context context;
        String channelID;

        public PushCallback(Context context) {
            this.context = context;
        }

        @Override
        public void callback(String result, Exception e) {
            // The exception argument is never examined, so the task runs with whatever result
            // arrives, even null.
            channelID = result;
            new Task(context).execute(channelID);
        }
    }

    /******
     * 异步询问要对应模块推送的接口
     */
    class Task extends AsyncTask<String, Void, Object> {
        Context context;

        public Task(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();

            IAppData appData = appProxy.getAppData();
            map.put("clientID", appData.getClientID());
            map.put("userID", appData.getUserID());
            map.put("guestUserID",appData.getGuestUserID());
            map.put("channelID", params[0]);
            // The same map is later sent to the service, so loadPara may add or change entries
            // before the call.
            String serviceName = loadPara(appProxy, map);

            try {
                // A null or empty service name is turned into an exception so it follows the same
                // return-and-log path as a failed call.
                if (TextUtils.isEmpty(serviceName)) {
                    throw new NullPointerException();
                }
                return ServiceProxyFactory.newServiceProxy(null, appProxy).invokeService(serviceName, null,map);
            } catch (Throwable e) {
                // Errors are returned instead of thrown so onPostExecute can log them.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Throwable) {
                // A throwable that is not an Exception is wrapped in one before logging.
                LogUtils.printStackTrace(o instanceof Exception ? (Exception) o : new Exception((Throwable) o));
            }
        }
    }

    /******
     * 返回要调用的服务名
     *
     * @param appProxy
     * @param data
     * @return: java.lang.String
     */
    protected abstract String loadPara(IAppProxy appProxy, Map<String, Object> data);

}
