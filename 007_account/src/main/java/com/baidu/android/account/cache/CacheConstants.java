/*
 * Shared settings for the cache layer: logging switches, default lifetimes, the entry cap, the
 * buffer size and status codes.
 */
package com.baidu.android.account.cache;

import com.baidu.android.account.util.IOUtils;

public interface CacheConstants {
	static final String PACKAGE_NAME = "com.baidu.android.pay";

	static final String API_SECRET = "";

	/** Logging tag */
	static final String TAG = "PayCache";

	static final boolean LOGV = false;

	static final boolean LOGD = false;

	static final boolean LOGI = false;

	static final boolean LOGW = false;

	/**
	 * Lifetimes in milliseconds: 72 * 60 * 60 * 1000 = 259,200,000 for 72 hours and 10,800,000 for
	 * 3 hours; both products fit in int.
	 */
	static final long DEF_FOR_IMG = 72 * 60 * 60 * 1000;
	static final long DEF_FOR_RAW = 3 * 60 * 60 * 1000;
	static final long DEF_FOR_API = 72 * 60 * 60 * 1000;

	static final boolean DATA_COMPRESS = true;

	/**
	 * Entry cap used by CacheFiles.removeExpiredEntries, which trims the entries down to this
	 * count in access order.
	 */
	static final int MAX_CACHES = 2000;

	/** Size of a transfer buffer in bytes */
	static final int BUFFER_SIZE = 2048;

	/** Default HTTP user agent */
	static final String DEFAULT_USER_AGENT = "Apache-HttpClient/Android";

	static final int STATUS_SUCCESS = 200;

	static final int STATUS_UNKNOWN_ERROR = 491;
	static final int STATUS_FILE_ERROR = 492;

	/** Separator between filename parts */
	static final String FILENAME_SEQUENCE_SEPARATOR = "-";

	/**
	 * This is not a compile-time constant, so it is computed once, from IOUtils.getExternalDir,
	 * when the interface is initialized.
	 */
	static final String DEFAULT_DL_SUBDIR = IOUtils.getExternalDir()
			.getAbsolutePath() + "/cache";

	static final int DESTINATION_EXTERNAL = 0;
	static final int DESTINATION_CACHE = 1;
}
