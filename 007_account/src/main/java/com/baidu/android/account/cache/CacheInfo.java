/*
 * Holds one cache row while removeExpiredEntries sorts and prunes the rows.
 */
package com.baidu.android.account.cache;

public final class CacheInfo {
	int id;
	String filePath;
	long updateTime;
	long expires;
	long accessTime;
}
