package com.baidu.android.account.cache;

import java.util.concurrent.FutureTask;

/**
 * Keeps the wrapped DownloadTask reachable, which FutureTask alone does not expose.
 */
public class CacheFutureTask extends FutureTask<Object> {
	private final DownloadTask mTask;

	/**
	 * Creates a {@code CacheFutureTask} that will upon running, execute the
	 * given {@code DownloadTask}, and arrange that {@code get} will return the
	 * given result on successful completion.
	 * 
	 * @param task
	 *            the download task
	 * @param result
	 *            the result to return on successful completion
	 * @throws NullPointerException
	 *             if task is null
	 */
	CacheFutureTask(DownloadTask task, Object result) {
		super(task, result);
		mTask = task;
	}

	/**
	 * Never null, since the constructor rejects a null task.
	 */
	DownloadTask getTask() {
		return mTask;
	}
}
