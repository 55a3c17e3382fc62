/*
 * Stores the app's settings in the default SharedPreferences of the given Context, using one typed
 * getter and setter per setting key. Every setter writes through the single shared editor and
 * calls commit() straight away, so each call is a separate synchronous write. Getters fall back to
 * a fixed default when a key has never been written. List-valued settings such as search history
 * and directory filters are stored as one string joined with a separator. The static helpers split
 * that string back into a list, intersect lists and build check-box states from them.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.baidu.utils.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreferencesHelper {

	public static final boolean USE_STREAM = false;

	/**
	 * Instance returned by getPreferences; created on the first call and reused afterwards,
	 * although the public constructor can still make separate instances.
	 */
	private static PreferencesHelper mPreferences;

	private SharedPreferences mSharedPreferences;

	/**
	 * One editor obtained in the constructor and reused by every setter; each setter puts its
	 * value(s) and then commits through it.
	 */
	private Editor mEditor;

	public static final String BAIDU_MP3_VERSION = "baidu_mp3_version";

	public static final String LATEST_VERSION = "latest_version";

	public static final String AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
	public static final String AUTO_DOWNLOAD_IMAGE = "auto_download_image";
	public static final String AUTO_DOWNLOAD_PLAY = "auto_download_play";
	public static final String MUSIC_SIZE_FILTER = "music_size_filter";
	public static final String MUSIC_DIRECTORY_FILTER = "music_directory_filter";

	public static final String MUSIC_AUTOCLOSE_FILTER = "music_autoclose_filter";

	public static final String TOTAL_CACHE_SIZE = "total_cache_size";

	public static final String RECENTLY_ADDED_DAYS = "recently_added_days";

	public static final String USER_LOGIN_STATUS = "user_login_status";
	public static final String USER_LOGIN_BDUSS = "user_login_bduss";
	public static final String USER_LOGIN_PTOKEN = "user_login_ptoken";
	public static final String USER_LOGIN_STOKEN = "user_login_stoken";
	public static final String USER_NAME = "user_name";
	public static final String USER_NICKNAME = "user_nickname";
	public static final String USER_PWD = "user_pwd";

	public static final String FIRST_LAUNCH = "first_launch";

	public static final String DOWNLOAD_DIRECTORY = "download_directory";
	/**
	 * Evaluated once when the class is initialised, so it reflects whatever ConfigurationHelper
	 * returns at that moment.
	 */
	public static final String DEFAULT_DOWNLOAD_DIR = ConfigurationHelper.getDefaultDownloadPath();

	public static final int RECENTLY_ADDED_DAYS_LIMIT = 14;

	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * The search-history separator includes a newline, while directory filters use SPLIT_CHAR
	 * alone; a stored item that contains its own separator comes back split into pieces.
	 */
	public static final String SEARCH_SPLIT_CHAR = ";\n";

	public static final int ONLINE_LISTEN_STRATEGY_ONE = 0;
	public static final int ONLINE_LISTEN_STRATEGY_TWO = 1;

	public static final long DEFAULT_FILTER_SIZE = 500;

	public static final String SPLIT_CHAR = ";";

	public static final String INIT_APP_VERSION = "1.6.0";

	/**
	 * Weak references, so this list does not keep a listener object alive; a collected entry stays
	 * in the list with get() returning null.
	 */
	private ArrayList<WeakReference<OnSharedPreferenceChangeListener>> mListeners = new ArrayList<WeakReference<OnSharedPreferenceChangeListener>>();

    /**
     * Compares by identity (==), not equals(), and returns the first match, or -1 if none.
     */
    private int indexOfListener(OnSharedPreferenceChangeListener listener) {
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i).get() == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true only if the listener was found in mListeners and removed.
     */
    public synchronized boolean removeListener(OnSharedPreferenceChangeListener listener) {
        boolean ret = false;
        if(listener != null) {
            int index = indexOfListener(listener);
            if (index >= 0) {
                mListeners.remove(index);
                ret = true;
            }
        }
        // Runs even when the listener was not tracked here, so listeners added through
        // setSharePreferencesListener can also be unregistered this way.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        return ret;
    }

    /**
     * Returns true only when the listener was newly added to mListeners; a listener that is
     * already tracked is not added twice.
     */
    public synchronized boolean addListener(OnSharedPreferenceChangeListener listener) {
        boolean ret = false;
        if(listener != null) {
        	WeakReference<OnSharedPreferenceChangeListener> ref = new WeakReference<OnSharedPreferenceChangeListener>(listener);
            if(indexOfListener(listener) < 0) {
                ret = mListeners.add(ref);
            }
            // Registration with SharedPreferences happens for every non-null listener, whether or
            // not it was already in mListeners.
            mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
        return ret;
    }

	public PreferencesHelper(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Synchronized, so two threads calling at once cannot both see null and create two instances;
	 * the Context from the first call is the one used.
	 */
	public static synchronized PreferencesHelper getPreferences(Context context) {
		if (null == mPreferences) {
			mPreferences = new PreferencesHelper(context);
		}
		return mPreferences;
	}

	public void setSharePreferencesListener(OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void delPreferencesListener(OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public void setString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	/**
	 * Unset keys read as the empty string, so "never set" and "set to empty" look the same.
	 */
	public String getString(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public void setInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	/**
	 * Unset keys read as -1.
	 */
	public int getInt(String key) {
		return mSharedPreferences.getInt(key, -1);
	}

	public void setBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public boolean getBoolean(String key) {
		return mSharedPreferences.getBoolean(key, false);
	}

	public long getTotalCacheSize() {
		return mSharedPreferences.getLong(TOTAL_CACHE_SIZE, 0);
	}

	public void setTotalCacheSize(long size) {
		mEditor.putLong(TOTAL_CACHE_SIZE, size);
		mEditor.commit();
	}

	public int getRecentlyAddedDays() {
		return mSharedPreferences.getInt(RECENTLY_ADDED_DAYS, RECENTLY_ADDED_DAYS_LIMIT);
	}

	public void setRecentlyAddedDays(int limitDays) {
		mEditor.putInt(RECENTLY_ADDED_DAYS, limitDays);
		mEditor.commit();
	}

	/**
	 * The flag is stored as an int: a missing key defaults to 1 and means first launch, until
	 * setFirstLaunch writes 0.
	 */
	public boolean isFirstLaunch() {
		if (mSharedPreferences.getInt(FIRST_LAUNCH, 1) == 1) {
			return true;
		}
		return false;
	}

	public void setFirstLaunch() {
		mEditor.putInt(FIRST_LAUNCH, 0);
		mEditor.commit();
	}

	/**
	 * Null or empty paths are ignored, so the stored directory is never cleared this way.
	 */
	public void setDownloadDirectory(String path) {
		if (TextUtil.isEmpty(path)) {
			return;
		}
		mEditor.putString(DOWNLOAD_DIRECTORY, path);
		mEditor.commit();
	}

	/**
	 * Falls back to DEFAULT_DOWNLOAD_DIR until a path has been set.
	 */
	public String getDownloadDirectory() {
		return mSharedPreferences.getString(DOWNLOAD_DIRECTORY, DEFAULT_DOWNLOAD_DIR);
	}


	/**
	 * Reads INIT_APP_VERSION until setAppVersion has stored a non-empty value.
	 */
	public String getAppVersion() {
		return mSharedPreferences.getString(PreferencesHelper.BAIDU_MP3_VERSION, PreferencesHelper.INIT_APP_VERSION);
	}

	public void setAppVersion(String appVersion) {
		if (null == appVersion || appVersion.length() == 0) {
			return;
		}
		mEditor.putString(BAIDU_MP3_VERSION, appVersion);
		mEditor.commit();
	}

	public int getLoginLevel() {
		return mSharedPreferences.getInt(USER_LOGIN_STATUS, 0);
	}

	public void setLoginLevel(int level) {
		mEditor.putInt(USER_LOGIN_STATUS, level);
		mEditor.commit();
	}

	public void setUserBduss(String bduss) {
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.commit();
	}

	/**
	 * All three values go into one commit, so they are written together.
	 */
	public void setUserBduss(String bduss, String ptoken, String stoken) {
		mEditor.putString(USER_LOGIN_BDUSS, bduss);
		mEditor.putString(USER_LOGIN_PTOKEN, ptoken);
		mEditor.putString(USER_LOGIN_STOKEN, stoken);
		mEditor.commit();
	}

	public void setUserName(String uname) {
		mEditor.putString(USER_NAME, uname);
		mEditor.commit();
	}

	public String getUserBduss() {
		return mSharedPreferences.getString(USER_LOGIN_BDUSS, "");
	}

	public String getUserPtoken() {
		return mSharedPreferences.getString(USER_LOGIN_PTOKEN, "");
	}

	public String getUserStoken() {
		return mSharedPreferences.getString(USER_LOGIN_STOKEN, "");
	}

	public String getUserName() {
		return mSharedPreferences.getString(USER_NAME, "");
	}

	public String getUserNickname() {
		return mSharedPreferences.getString(USER_NICKNAME, "");
	}

	public String getUserPwd() {
		return mSharedPreferences.getString(USER_PWD, "");
	}

	public String getLatestVersion() {
		return mSharedPreferences.getString(LATEST_VERSION, INIT_APP_VERSION);
	}

	public void setLatestVersion(String appVersion) {
		if (null == appVersion || appVersion.length() == 0) {
			return;
		}
		mEditor.putString(LATEST_VERSION, appVersion);
		mEditor.commit();
	}

	public boolean getDownLoadLyric() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_LYRIC, true);
	}

	public void setDownLoadLyric(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_LYRIC, value);
		mEditor.commit();
	}

	public boolean getDownLoadImage() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_IMAGE, true);
	}

	public void setDownLoadImage(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_IMAGE, value);
		mEditor.commit();
	}

	/**
	 * Backed by the AUTO_DOWNLOAD_PLAY key, not a separate strategy key; defaults to false.
	 */
	public boolean getOnlineListenStrategy() {
		return mSharedPreferences.getBoolean(AUTO_DOWNLOAD_PLAY, false);
	}

	public void setOnlineListenStrategy(boolean value) {
		mEditor.putBoolean(AUTO_DOWNLOAD_PLAY, value);
		mEditor.commit();
	}

	public long getFilterSize() {
		return mSharedPreferences.getLong(MUSIC_SIZE_FILTER, DEFAULT_FILTER_SIZE);
	}

	public void setFilterSize(long value) {
		mEditor.putLong(MUSIC_SIZE_FILTER, value);
		mEditor.commit();
	}

	public void clearSearchHistory(){
		mEditor.putString(SEARCH_HISTORY,"");
		mEditor.commit();
	}

	public void setSearchHistory(ArrayList<String> s) {
		String value = covertArraysToString(s, SEARCH_SPLIT_CHAR);
		mEditor.putString(SEARCH_HISTORY, value);
		mEditor.commit();
	}

	/**
	 * Returns null, not an empty list, when nothing is stored or after clearSearchHistory, so
	 * callers must check for null.
	 */
	public ArrayList<String> getSearchHistory() {
		String value = mSharedPreferences.getString(SEARCH_HISTORY, "");
		return covertStringToArrays(value, SEARCH_SPLIT_CHAR);
	}

	public ArrayList<String> getFilterPaths() {
		String value = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
		return covertStringToArrays(value, SPLIT_CHAR);
	}

	/**
	 * Keeps only the stored filter paths that still appear in currentPaths; null if either list is
	 * empty or nothing matches.
	 */
	public ArrayList<String> getFilterPaths(ArrayList<String> currentPaths) {
		String value = mSharedPreferences.getString(MUSIC_DIRECTORY_FILTER, "");
		return findOverLapString(currentPaths, covertStringToArrays(value, SPLIT_CHAR));
	}

	public void setFilterPaths(ArrayList<String> s) {
		String value = covertArraysToString(s, SPLIT_CHAR);
		mEditor.putString(MUSIC_DIRECTORY_FILTER, value);
		mEditor.commit();
	}

	/**
	 * Convert string array list to a string by split char.
	 *
	 * @param srcArrays
	 *            string array list
	 * @param split
	 *            split char
	 * @return dest string to split char from string array
	 */
	public static String covertArraysToString(ArrayList<String> srcArrays, String split) {
		if (null == srcArrays || srcArrays.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// Each item is followed by the separator, including the last one: ["a","b"] with ";"
		// becomes "a;b;".
		for (String src : srcArrays) {
			sb.append(src);
			sb.append(split);
		}

		return sb.toString();
	}

	/**
	 * Convert string to string array list by split char.
	 *
	 * @param srcString
	 *            string
	 * @param split
	 *            split char
	 * @return dest string array list
	 */
	public static ArrayList<String> covertStringToArrays(String srcString, String split) {
		// Empty input gives null rather than an empty list; getSearchHistory and getFilterPaths
		// pass this on.
		if (null == srcString || srcString.length() == 0) {
			return null;
		}

		if (null == split || split.length() == 0) {
			return null;
		}

		// String.split treats the separator as a regular expression and drops trailing empty
		// strings, so "a;b;" splits into ["a","b"].
		String[] srcList = srcString.split(split);
		if (null == srcString || srcList.length == 0) {
			return null;
		}

		ArrayList<String> destList = new ArrayList<String>();
		String temp = "";
		// Empty tokens from repeated separators are skipped: "a;;b" with ";" yields ["a","b"].
		for (int i = 0; i < srcList.length; i++) {
			temp = srcList[i];
			if (null != temp && temp.length() != 0) {
				destList.add(temp);
			}
		}

		return destList;
	}

	/**
	 * Find over lap string.
	 *
	 * @param dest
	 *            destination string array list
	 * @param src
	 *            source string array list
	 * @return over lap string array list
	 */
	public static ArrayList<String> findOverLapString(ArrayList<String> dest, ArrayList<String> src) {
		if (null == dest || dest.size() == 0) {
			return null;
		}

		if (null == src || src.size() == 0) {
			return null;
		}

		ArrayList<String> findList = new ArrayList<String>();
		// The result follows the order of src and keeps duplicates from src; dest is only used for
		// membership tests with equals().
		for (String temp : src) {
			if (null != temp && temp.length() != 0 && dest.contains(temp)) {
				findList.add(temp);
			}
		}

		// No overlap yields null, not an empty list, matching the empty-input cases above.
		if (findList.size() == 0) {
			return null;
		}

		return findList;
	}

	/**
	 * Builds one flag per dest entry, in dest order, marking entries that also appear in src; for
	 * example, dest [a,b,c] with src [b] gives [false,true,false].
	 */
	public static boolean[] getCheckItems(ArrayList<String> dest, ArrayList<String> src) {
		if (null == dest) {
			return null;
		}

		if (dest.size() == 0) {
			return null;
		}

		int length = dest.size();
		boolean[] checkItems = new boolean[length];

		String temp = "";
		for (int i = 0; i < length; i++) {
			temp = dest.get(i);
			// A null src is allowed and simply leaves every flag false, while a null or empty dest
			// returns null.
			if (null != src && src.contains(temp)) {
				checkItems[i] = true;
			} else {
				checkItems[i] = false;
			}
		}

		return checkItems;
	}
}
