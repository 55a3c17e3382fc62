/*
 * Builds query-string style usage logs, caches them encrypted in a local database, and sends them
 * as HTTP GET requests on a low-priority thread pool. Each field is rendered by a getKeyAndValue
 * overload as "key=value". getCommonUrl joins the shared device and product fields with "&" after
 * the base URL. writeUrltoDb stores an AES-encrypted URL with its action, up to MAX_CACHE_COUNT
 * rows, and sendStartLog later decrypts every stored row, queues each one through sendLog and
 * empties the table. createInstance builds the single instance, and the context it keeps serves
 * the database, file and connectivity lookups.
 */
package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.baidu.algorithm.aes.AES;
import com.baidu.music.Config;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.MinPriorityThreadPool;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.DeviceUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogHelper {

	private static final String TAG = "LogHelper";
	/**
	 * Singleton slot filled by createInstance. Once set, later calls return it and ignore their
	 * context argument.
	 */
	private static LogHelper mLogUtils;
	private static Context mContext;
	private static DefaultHttpClient mHttpClient;
	private DeviceUtil mDeviceInfo;
	/**
	 * Row count from the last successful query in writeUrltoDb. It starts at -1, so the cache
	 * limit cannot block anything until the database has been queried once.
	 */
	private int mPendingSize = -1;

	public static synchronized LogHelper createInstance(Context context) {
		if (mLogUtils == null) {
			mLogUtils = new LogHelper(context);
		}
		return mLogUtils;
	}

	private LogHelper(Context context) {
		mContext = context;
		mDeviceInfo = new DeviceUtil(context);
		mHttpClient = HttpHelper.createHttpClient();
	}

	/**
	 * do not call in UI Thread
	 */
	public void sendStartLog(Context context) {
		// Runs on the calling thread because it queries the database directly. Each stored row is
		// decrypted from column 1 and handed to sendLog as a start action, whatever action was
		// stored with it. The table is cleared once all jobs have been queued, not once they
		// finish, so a row whose send later fails is not kept.
		if (context == null) {
			return;
		}
		Cursor cursor = LogDatabaseHelper.queryAllLog(context);
		if (cursor == null) {
			return;
		}
		LogUtil.d(TAG, "+++send start log" + " , count is >>>"
				+ cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				// get url from db
				String url = AES.decrypt(KEY, cursor.getString(1));
				sendLog(url, ACTION_START);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Clearing runs even if decryption threw midway, so rows after the failing one are dropped
		// without being sent.
		LogDatabaseHelper.clearLog(context);
	}

	/**
	 * send the log to server
	 */
	public static boolean executeSend(DefaultHttpClient httpClient, String url) {
		// no need send log
		if (TextUtil.isEmpty(url)) {
			return true;
		}
		// Spaces are replaced by "%20" because HttpGet rejects a raw space in a URI. Any received
		// response counts as success whatever its status code; only an exception leads to abort()
		// and a false result. An empty URL returns true because there is nothing to send.
		HttpGet request = new HttpGet(url.replace(" ", "%20"));
		try {
			// get httpresponse
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			LogUtil.d(TAG, "+++sendUrl,statuscode:" + statusCode + ",url:"
					+ url);
			return true;
		} catch (IllegalArgumentException ex) {
			LogUtil.d(TAG, "+++Arg exception trying to execute request for "
					+ " : " + ex);
			request.abort();
		} catch (IOException ex) {
			LogUtil.d(TAG, "IOException trying to execute request for "
					+ ex);
			request.abort();
		} catch (Exception ioex) {
			LogUtil.d(TAG, "Exception trying to execute request for "
					+ ioex);
			request.abort();
		}
		return false;
	}

	/**
	 * Returns at once. The request runs later as a Job on MinPriorityThreadPool, so the caller
	 * never learns whether it succeeded. The action argument is not read inside the job.
	 */
	public void sendLog(final String url, final String action) {
		Job job = new Job() {

			@Override
			protected void run() {
				if (TextUtil.isEmpty(url)) {
					return;
				}

				DefaultHttpClient client = null;
				try {
					// Each job builds its own client and shuts it down once the request is done.
					client = HttpHelper.createHttpClient();
					executeSend(client, url);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (client != null) {
						// Shutting down the per-job connection manager releases its sockets;
						// without this, each queued log would leave a client open.
						client.getConnectionManager().shutdown();
					}
				}
			}
		};

		MinPriorityThreadPool.submit(job);
	}

	public boolean writeUrltoDb(int action_type, String url) {
		// An empty URL or an unknown action type counts as handled (true), and nothing is stored.
		if (TextUtil.isEmpty(url)) {
			return true;
		}

		String action = getAction(action_type);
		// getAction returns "action=" for an unknown type, so this comparison is what filters such
		// types out.
		if (TextUtil.isEmpty(action) || action.equals(getKeyAndValue(TAG_ACTION, ""))) {
			return true;
		}

		LogUtil.d(TAG, "+++writeUrltoDb..");

		// The row count is refreshed before each insert. If 20 rows are already pending, the
		// method returns false and the new log is dropped.
		Cursor pending = LogDatabaseHelper.queryAllLog(mContext);
		if (pending != null) {
			mPendingSize = pending.getCount();
			pending.close();
		}
		if (mPendingSize >= MAX_CACHE_COUNT) {
			return false;
		}
		ContentValues cv = new ContentValues();
		try {
			// If encryption throws, the row is still inserted with only the action column filled.
			cv.put(LogDbHelper.LOG_COLOMN_DATA, AES.encrypt(KEY, url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored action is the full "action=..." pair from getAction, e.g. "action=play" for
		// type 1, not the bare word.
		cv.put(TAG_ACTION, action);
		LogDatabaseHelper.insertLog(mContext, cv);

		return true;
	}

	/**
	 * Maps an ACTION_*_TYPE code to its short word and wraps it as a pair, e.g. 2 gives
	 * "action=dl". Any code outside 0 to 10 gives "action=".
	 */
	public String getAction(int actionType) {
		String action = "";
		if (actionType == ACTION_START_TYPE) {
			action = ACTION_START;
		} else if (actionType == ACTION_PLAY_TYPE) {
			action = ACTION_PLAY;
		} else if (actionType == ACTION_DOWNLOAD_TYPE) {
			action = ACTION_DOWNLOAD;
		} else if (actionType == ACTION_LYRIC_TYPE) {
			action = ACTION_LYRIC;
		} else if (actionType == ACTION_IMAGE_TYPE) {
			action = ACTION_IMAGE;
		} else if (actionType == ACTION_ADD_FAV_TYPE) {
			action = ACTION_ADD_FAV;
		} else if (actionType == ACTION_CANCEL_FAV_TYPE) {
			action = ACTION_CANCEL_FAV;
		} else if (ACTION_SETTINGS_TYPE == actionType) {
			action = ACTION_SETTINGS;
		} else if (ACTION_SEARCH_TYPE == actionType) {
			action = ACTION_SEARCH;
		} else if (ACTION_SHARE_TYPE == actionType) {
			action = ACTION_SHARE;
		} else if (ACTION_INSTALL_TYPE == actionType) {
			action = ACTION_INSTALL;
		}
		return getKeyAndValue(TAG_ACTION, action);
	}

	public String getCommonUrl() {
		// Produces BASE_URL followed by pid, type, mc, mcs, mod, uid, dm and ns pairs joined by
		// "&". getProduct contributes three of those pairs, so the result looks like
		// "...?pid=121&type=7&mc=..&mcs=..&mod=android&uid=..&dm=..&ns=2".
		StringBuilder sb = new StringBuilder();
		sb.append(BASE_URL);
		sb.append(getPid()).append(PARAM_SEP);
		sb.append(getProduct()).append(PARAM_SEP);
		sb.append(getDevice()).append(PARAM_SEP);
		sb.append(getDeviceUID()).append(PARAM_SEP);
		sb.append(getDeviceModel()).append(PARAM_SEP);
		sb.append(getNetworkState());
		return sb.toString();
	}

	public String getDeviceUID() {
		// Computed once and cached in mUid. GSM phones get an "[IMEI]" prefix before the device
		// id, CDMA phones "[MEID]", and other phone types get the bare id.
		if (TextUtil.isEmpty(mUid)) {
			StringBuilder sb = new StringBuilder();
			String nettype = mDeviceInfo.getPhoneType();
			String id = mDeviceInfo.getDeviceId();

			// write nettype
			if (nettype.equalsIgnoreCase("GSM")) {
				sb.append("[").append(PARAM_IMEI).append("]");
			} else if (nettype.equalsIgnoreCase("CDMA")) {
				sb.append("[").append(PARAM_MEID).append("]");
			}
			// write id
			sb.append(id);
			mUid = sb.toString();
		}
		return getKeyAndValue(TAG_UID, mUid);
	}

	public String getPid() {
		return getKeyAndValue(TAG_PID, mDefaultPid);
	}

	/**
	 * MC，渠道号 mcs 根据MC 加密
	 */
	private String getMCEncode() {
		// The app key is used twice: in plain form by getMarketChannel and AES-encrypted here. If
		// encryption throws, null is returned and getProduct appends the text "null".
		String mc = OAuthHelper.getAppKey(mContext);
		String result = null;
		try {
			result = getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE,
					AES.encrypt(KEY, mc));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getProduct() {
		// Emits three pairs at once, "type=7&mc=<key>&mcs=<encrypted key>", so callers must not
		// add their own separator between them.
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_PRODUCT).append(SEPARATE_DOT).append(PRODUCT_TING)
				.append(PARAM_SEP);

		String mc = getMarketChannel();
		sb.append(mc).append(PARAM_SEP);
		sb.append(getMCEncode());
		return sb.toString();
	}

	public String getDevice() {
		return getKeyAndValue(TAG_DEVICE, DEVICE_ANDROID);
	}

	public String getDeviceModel() {
		// Cached after the first non-empty lookup of the phone model.
		if (mDeviceModel == null || mDeviceModel.length() == 0) {
			mDeviceModel = DeviceUtil.getPhoneVersion();
		}
		return getKeyAndValue(TAG_DEVICE_MODEL, mDeviceModel);
	}

	public String getSystemVersion() {
		return getKeyAndValue(TAG_SYSTEM_VERSION, DeviceUtil.getSdkVersion());
	}

	/**
	 * carrier 传空
	 */
	public String getCarrior() {
		// The carrier value is always left empty, giving "carrier=".
		return getKeyAndValue(TAG_CARRIOR, "");
	}

	public String getMarketChannel() {
		return getKeyAndValue(TAG_MARKET_CHANNEL,
				OAuthHelper.getAppKey(mContext));
	}

	public String getFirstLauncher() {
		// Reports "fl=1" only while the marker file is absent, then creates it. Every later call,
		// including in a new process, reports "fl=0" unless the app files are wiped.
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_FIRST_LAUNCHER).append(SEPARATE_DOT);
		if (isFirstLauch()) {
			sb.append(1);
			try {
				String filename = mContext.getFilesDir() + FILE;
				File f = new File(filename);
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	public boolean isFirstLauch() {
		// First launch is defined only by the absence of the marker file under the app's files
		// directory.
		String filename = mContext.getFilesDir() + FILE;
		File f = new File(filename);
		if (f.exists()) {
			return false;
		} else {
			return true;
		}
	}

	public void setFirstLaunch() {
		// Creates the same marker as getFirstLauncher without producing a log field. Calling it
		// before getFirstLauncher makes that method report 0.
		String filename = mContext.getFilesDir() + FILE;
		File f = new File(filename);
		if (f.exists()) {
			return;
		} else {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getSongUid(String songUid) {
		// A null or empty song uid yields "suid=" with no value.
		return TextUtil.isEmpty(songUid) ? getKeyAndValue(TAG_SONG_UID, "")
				: getKeyAndValue(TAG_SONG_UID, songUid);
	}

	public String getSongVersion(String songVersion) {

		return TextUtil.isEmpty(songVersion) ? getKeyAndValue(TAG_SONG_VERSION,
				"") : getKeyAndValue(TAG_SONG_VERSION, songVersion);
	}

	public String getSinger(String singer) {
		String name = null;
		// The name is URL-encoded with Config.ENCODING so that "&" or "=" inside it cannot break
		// the query string. The method returns null if that encoding is unsupported.
		try {
			name = TextUtil.isEmpty(singer) ? getKeyAndValue(TAG_SINGER, "")
					: getKeyAndValue(TAG_SINGER,
							URLEncoder.encode(singer, Config.ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;
	}

	public String getTrackTitle(String trackTitle) {
		String title = null;
		try {
			// Encoded the same way as the singer, and also null on an unsupported encoding.
			title = TextUtil.isEmpty(trackTitle) ? getKeyAndValue(TAG_TRACK_TITLE, "")
					: getKeyAndValue(TAG_TRACK_TITLE,
							URLEncoder.encode(trackTitle, Config.ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return title;
	}

	public String getAlbum(String album) {
		String name = null;
		try {
			// Encoded the same way as the singer, and also null on an unsupported encoding.
			name = TextUtil.isEmpty(album) ? getKeyAndValue(TAG_ALBUM, "")
					: getKeyAndValue(TAG_ALBUM,
							URLEncoder.encode(album, Config.ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;

	}

	public String getDuration(long duration) {
		// Uses the long overload, so a negative duration gives "pt=" with no number.
		return getKeyAndValue(TAG_PLAYED_TIME, duration);
	}

	public String getFrom(String from) {
		// The argument is ignored; the value is always "SDK".
		return getKeyAndValue(TAG_SONG_FROM, FROM_SDK);
	}

	public String getFrom2(String from) {
		// The argument is ignored; the value is always "SDK".
		return getKeyAndValue(TAG_SONG_FROM2, FROM_SDK);
	}

	public String getSuccess(boolean bSuccess) {
		return getKeyAndValue(TAG_SUCCESS, bSuccess);
	}

	public String getBeginTime(long time) {
		return getKeyAndValue(TAG_BEGIN_TIME, time);
	}

	public String getConnectTime(long duration) {
		// Clamped to 0 through MAX_CONNECT_TIME: -5 gives "ct=0", and 45000 gives "ct=30000".
		if (duration < 0) {
			duration = 0;
		} else if (duration > MAX_CONNECT_TIME) {
			duration = MAX_CONNECT_TIME;
		}
		return getKeyAndValue(TAG_CONNECT_TIME, duration);
	}

	public String getPlayTime(long duration) {
		// Goes through the String overload, so a negative value is kept, e.g. -5 gives "pt=-5",
		// unlike getDuration.
		return getKeyAndValue(TAG_PLAYED_TIME, duration + "");
	}

	public String getTotalTime(long totaltime) {
		return getKeyAndValue(TAG_TOTAL_TIME, totaltime);
	}

	public String getSongInList() {
		return getKeyAndValue(TAG_SONG_IN_LIST, mSongInList);
	}

	public String getSongFrom(String from) {
		// Unlike getFrom, this uses the caller's source and falls back to "SDK" only when it is
		// empty. The value is appended without URL encoding.
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_SONG_FROM).append(SEPARATE_DOT);
		if (TextUtil.isEmpty(from)) {
			sb.append(FROM_SDK);
		} else {
			sb.append(from);
		}
		return sb.toString();
	}

	public String isLossless(boolean isLossless) {
		// Encoded as the number 1 or 0, e.g. "ndq=1" for lossless.
		return getKeyAndValue(TAG_SONG_IS_LOSSLESS, isLossless ? 1 : 0);
	}

	public String getFactory() {
		return getKeyAndValue(TAG_FACTORY, Build.MANUFACTURER);
	}

	public String getSdkVersion() {
		return getKeyAndValue(TAG_SDK_VERSION, "1.1.19");
	}

	public String getKeyAndValue(String key, boolean value) {
		// True renders as 1 and false as 0, e.g. "s=1".
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(SEPARATE_DOT);
		if (value) {
			sb.append(1);
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	public String getKeyAndValue(String key, long value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(SEPARATE_DOT);
		// Negative values are dropped, leaving just "key=". This makes -1 usable as "not known",
		// e.g. "st=".
		if (value >= 0) {
			sb.append(value);
		}
		return sb.toString();
	}

	public String getKeyAndValue(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append(SEPARATE_DOT);
		// A null or empty value leaves just "key=", so the field is always present.
		if (!TextUtil.isEmpty(value)) {
			sb.append(value);
		}
		return sb.toString();
	}

	public String getNetworkState() {
		// The state stays 0 (unknown) when there is no active network or its type name is neither
		// "wifi" nor "mobile". Wi-Fi gives 2, e.g. "ns=2".
		int state = NETWORK_STATE_UNKNOWN;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			if ("wifi".equalsIgnoreCase(activeNetInfo.getTypeName())) {
				state = NETWORK_STATE_WIFI;
			} else if ("mobile".equalsIgnoreCase(activeNetInfo.getTypeName())) {
				state = NETWORK_STATE_CELL;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(TAG_NETWORK_STATE).append(SEPARATE_DOT).append(state);
		return sb.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True as soon as any network reports CONNECTED. A missing manager or a null network list
		// yields false.
		if (connectivity == null) {
			LogUtil.d(TAG, "+++couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						LogUtil.d(TAG, "+++network is available");
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/* 测试用 write url to sdcard */
	private static void writeToSdcard(String filename, String url, String action) {
		// Runs only in debug mode. Each call appends a timestamp plus action line, then the URL
		// line, to the named file on external storage.
		if (!LogUtil.isDebugMode()) {
			return;
		}
		LogUtil.d(TAG, "writeToSdcard: action " + action + " url:>>" + url);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
		File file = new File(path);
		FileUtil.checkDir(file.getParent());
		FileOutputStream output = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			String endString = "\n";
			 // The append flag keeps earlier entries instead of overwriting the file.
			 output = new FileOutputStream(file, true);
			long time = System.currentTimeMillis();
			String timeStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
			output.write(timeStr.getBytes());
			output.write(("  " + action).getBytes());
			output.write(endString.getBytes());
			output.write(url.getBytes());
			output.write(endString.getBytes());

		} catch (IOException e) {
			LogUtil.d(TAG, "writeToSdcard,IOException");
		} catch (NumberFormatException e) {
			LogUtil.d(TAG, "writeToSdcard,NumberFormatException");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * define TAG
	 */
	public static final String TAG_ACTION = "action";
	/**
	 * The short action words sent in the "action" field, selected by getAction from the
	 * ACTION_*_TYPE codes below.
	 */
	private static final String ACTION_START = "start";
	private static final String ACTION_PLAY = "play";
	private static final String ACTION_DOWNLOAD = "dl";
	private static final String ACTION_LYRIC = "lrc";
	private static final String ACTION_IMAGE = "img";
	private static final String ACTION_INSTALL = "install";
	private static final String ACTION_ADD_FAV = "af";
	private static final String ACTION_CANCEL_FAV = "cf";
	private static final String ACTION_SETTINGS = "setting";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_SHARE = "share";
	public static final int ACTION_START_TYPE = 0;
	public static final int ACTION_PLAY_TYPE = 1;
	public static final int ACTION_DOWNLOAD_TYPE = 2;
	public static final int ACTION_LYRIC_TYPE = 3;
	public static final int ACTION_IMAGE_TYPE = 4;
	public static final int ACTION_ADD_FAV_TYPE = 5;
	public static final int ACTION_CANCEL_FAV_TYPE = 6;
	public static final int ACTION_SETTINGS_TYPE = 7;
	public static final int ACTION_SEARCH_TYPE = 8;
	public static final int ACTION_SHARE_TYPE = 9;
	public static final int ACTION_INSTALL_TYPE = 10;

	public static final String SEPARATE_DOT = "=";
	public static final String PARAM_SEP = "&";

	/**
	 * BD-TING ID号
	 */
	public static final String TAG_PID = "pid";
	/**
	 * Default value of the "pid" field; nothing shown here changes it.
	 */
	private int mDefaultPid = 121;

	public static final String TAG_UID = "uid";
	private static final String PARAM_IMEI = "IMEI";
	private static final String PARAM_MEID = "MEID";
	private String mUid = "";

	/**
	 * 产品类型 --type
	 */
	public static final String TAG_PRODUCT = "type";
	private static final String PRODUCT_TING = "7";

	/**
	 * MOD，设备平台
	 */
	public static final String TAG_DEVICE = "mod";
	private static final String DEVICE_ANDROID = "android";

	/**
	 * 设备型号
	 */
	public static final String TAG_DEVICE_MODEL = "dm";
	private String mDeviceModel = "";

	/**
	 * SV
	 */
	public static final String TAG_SYSTEM_VERSION = "sv";

	public static final String TAG_MODEL_TYPE = "mt";

	/**
	 * 运营商
	 */
	public static final String TAG_CARRIOR = "carrier";

	/**
	 * MC，渠道号；mcs 根据MC 加密
	 */
	public static final String TAG_MARKET_CHANNEL = "mc";
	public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";

	/**
	 * 是否成功
	 */
	public static final String TAG_SUCCESS = "s";

	/**
	 * 连接成功的时间，精确到毫秒，最大不超过 30 秒 ( 超过30秒的按30秒 处理 )
	 */
	public static final String TAG_CONNECT_TIME = "ct";
	/**
	 * Upper bound, in milliseconds, applied by getConnectTime.
	 */
	public static final long MAX_CONNECT_TIME = 30 * 1000;

	/* 启动时设置是否是第一次启动 */
	public static final String TAG_FIRST_LAUNCHER = "fl";
	// is first launch
	public int mFirstLauncher = -1;

	public static final String TAG_LAUNCHER_TIME = "lt";

	public static final String TAG_RUNNING_DURATION = "rd";

	/**
	 * 歌曲属性 歌曲uid--suid
	 */
	public static final String TAG_SONG_UID = "suid";

	/**
	 * 歌曲的版本号--svs
	 */
	public static final String TAG_SONG_VERSION = "svs";

	/**
	 * 歌手---singer
	 */
	public static final String TAG_SINGER = "singer";

	/**
	 * 单个歌曲title --title
	 */
	public static final String TAG_TRACK_TITLE = "title";

	/**
	 * 专辑 --album
	 */
	public static final String TAG_ALBUM = "album";

	/**
	 * 歌曲来源 --from
	 */
	public static final String TAG_SONG_FROM = "from";

	/**
	 * 歌曲来源2 --from2
	 */
	public static final String TAG_SONG_FROM2 = "from2";
	private static final String FROM_SDK = "SDK";

	/**
	 * 总时长 --tt
	 */
	public static final String TAG_TOTAL_TIME = "tt";

	/**
	 * 开始播放的时间 --st
	 */
	public static final String TAG_BEGIN_TIME = "st";

	/**
	 * 已播放的时长 --pt
	 */
	public static final String TAG_PLAYED_TIME = "pt";
	public static final long MAX_PLAY_TIME = 20 * 60 * 1000;

	/**
	 * 歌曲所在列表 --list
	 */
	public static final String TAG_SONG_IN_LIST = "list";
	private String mSongInList = "";

	/**
	 * 是否无损 --ndq
	 */
	public static final String TAG_SONG_IS_LOSSLESS = "ndq";

	/**
	 * 设备厂商标识
	 */
	public static final String TAG_FACTORY = "fac";

	/**
	 * sdk版本
	 */
	public static final String TAG_SDK_VERSION = "v";

	/**
	 * 网络状态
	 */
	public static final String TAG_NETWORK_STATE = "ns";
	private static final int NETWORK_STATE_UNKNOWN = 0;
	private static final int NETWORK_STATE_CELL = 1;
	private static final int NETWORK_STATE_WIFI = 2;

	private static final String FILE = File.separator + "first_launch";

	private static final String BASE_URL = "http://nsclick.baidu.com/v.gif?";

	/**
	 * The AES key used both for stored log URLs and for the "mcs" field. sendStartLog can only
	 * decrypt rows written with this same key.
	 */
	private static final String KEY = "baiduting";

	/**
	 * Cap on pending rows checked by writeUrltoDb before each insert.
	 */
	private static final int MAX_CACHE_COUNT = 20;
}
