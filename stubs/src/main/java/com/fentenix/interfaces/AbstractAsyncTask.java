// Stand-in for the fentenix pay SDK core (outside product): runs a request off the main thread and
// hands its result to the Callback on the main thread.
package com.fentenix.interfaces;

import android.os.Handler;
import android.os.Looper;

public abstract class AbstractAsyncTask {

    public interface Callback {
        void onCallback(Object obj);
    }

    protected abstract Object doInBackground() throws Exception;

    /** What the callback gets when doInBackground fails. */
    protected abstract Object onError(Exception e);

    public final void execute(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result;
            try {
                result = doInBackground();
            } catch (Exception e) {
                result = onError(e);
            }
            final Object r = result;
            main.post(() -> callback.onCallback(r));
        }, "fentenix-task").start();
    }
}
