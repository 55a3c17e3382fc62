/*
 * Wires a push-notification module into the app. At application start it registers the script
 * functions from PushFunImplCluster and clears the launcher badge whenever an activity starts. In
 * the service process it starts push binding unless PushHelper's core already reports it bound,
 * then registers a post-login receiver that hands back the channel id. The volatile initFinish
 * flag links the two: only initInService sets it, from the binding callback or at once, and the
 * receiver's callback spins until it is true.
 */
package com.vellelia.yeslibrary.baidupush;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.vellelia.yeslibrary.app.AppInterface;
import com.vellelia.yeslibrary.app.IPlugin;
import com.vellelia.yeslibrary.badgelibrary.ShortcutBadger;
import com.vellelia.yeslibrary.ui.form.function.parser.ViewFunctionImplMap;

import java.util.Map;

public class BaiduPushPlugin implements IPlugin {
	/**
	 * Called on the receiver's worker thread after binding is finished and before the channel id
	 * is returned, with the same bundleMap the receiver got.
	 */
	public static interface OnPushAfterLoginReceiverListener {
		@WorkerThread
		public void beforeInvokeService(Application application, Map<String, Object> bundleMap);
	}

	/**
	 * When null or empty, initInService falls back to the META_SERVICE_NAME meta-data value.
	 */
	public static @Nullable String pushAfterLoginSerViceName;
	public static @Nullable OnPushAfterLoginReceiverListener onPushAfterLoginReceiverListener;

	private static final String PUSH_TYPE = "BDPush";
	/**
	 * Meta-data key read with a default of "", so a missing entry gives an empty service name.
	 */
	private static final String META_SERVICE_NAME = "com_vellelia_yeslibrary_baidupush_SERVICE_NAME";
	/*准备好的标志*/
	private volatile boolean initFinish = false;

	@Override
	public void initInApplicationOnCreate(final Application application) {
		/*注册功能执行器*/
		ViewFunctionImplMap.getViewInstance().regFunctionImplCluster(new PushFunImplCluster());

		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			// Runs for every activity start, so the badge count is reset each time any screen
			// comes to the front.
			@Override
			public void onActivityStarted(Activity activity) {
				//界面启动时直接消除角标
				ShortcutBadger.removeCount(application);
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	@Override
	public boolean initInService(Application application) {
		final PushCore pd = PushHelper.getInstance(application);
		// When the core is already bound, startPush is skipped and the flag is set at once, so the
		// receiver does not wait.
		if (!pd.isbind) {
			// The flag is set whatever the outcome, even when e is non-null, so a failed bind
			// still releases the waiting receiver.
			PushHelper.startPush(application, new PushCallback<String>() {
				@Override
				public void callback(String obj, Exception e) {
					/*置准备好标志*/
					initFinish = true;
				}
			});
		} else {
			initFinish = true;
		}

		// The static override wins; e.g. if pushAfterLoginSerViceName is null and the manifest has
		// no entry, serviceName ends up "".
		String serviceName = pushAfterLoginSerViceName;
		if (TextUtils.isEmpty(serviceName)) {
			serviceName = AppInterface.getMetaStringValue(application, META_SERVICE_NAME, "");
		}
		AppInterface.registerPushAfterLoginReceiver(application, serviceName, PUSH_TYPE, new AppInterface.OnPushAfterLoginReceiverListener() {
			// Spins on initFinish until binding ends; volatile makes the write from the startPush
			// callback visible on this thread.
			@Override
			@WorkerThread
			@Nullable
			public String beforeInvokeService(Application application, Map<String, Object> bundleMap) {
				//等待初始化完毕
				while (!initFinish) {
				}

				String channelId = PushHelper.getInstance(application).channelId;

				if (onPushAfterLoginReceiverListener != null) {
					onPushAfterLoginReceiverListener.beforeInvokeService(application, bundleMap);
				}
				return channelId;
			}
		});
		// Always returns false, on both the bound and unbound paths.
		return false;
	}
}
