/*
 * Provides static helpers for an offline speech-recognition SDK: a persistent per-device id,
 * usage-statistics upload, and small audio, asset and text utilities. getCuid resolves the id by
 * checking, in order, a shared system setting, a setting keyed by a hash, an encrypted file on
 * external storage, and finally a freshly generated value; each value found is copied back into
 * the stores it was missing from. uploadStatsIfDue is the statistics entry point: once the saved
 * period has elapsed it sends stored recognition records page by page through postStatRecords,
 * then refreshes the period from a config endpoint. The "asr" SharedPreferences file links these
 * calls through the last-upload time and the saved period in milliseconds.
 */
package com.baidu.android.utils.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.android.utils.log.ErrorLog;
import com.baidu.android.utils.http.StatHttpClient;
import com.baidu.android.utils.http.StatSwitch;
import com.baidu.android.utils.codec.ByteCodec;
import com.baidu.android.speech.asr.stat.RecognitionResultDb;
import com.baidu.android.speech.asr.util.AsrLog;
import com.baidu.speech.easr.easrNativeJni;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计收集模块工具类
 */



public class AsrUtils {

	/**
	 * Every call checks three permissions and may throw SecurityException before any id is read.
	 * When DeviceInfo reports no stable device id, the result is an uppercase MD5 of a fixed
	 * prefix plus ANDROID_ID and nothing is stored. Otherwise the lookup order matters, because a
	 * value found in a later source is written back to the earlier ones, so later calls on the
	 * same device return the same id.
	 */
	public static String getCuid(Context context) {
		String myCuid;

		// Fail fast if a required permission is missing
		checkPermission(context, "android.permission.WRITE_SETTINGS");
		checkPermission(context, "android.permission.READ_PHONE_STATE");
		checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");

		// DeviceInfo may return an empty deviceId even when valid is true, so the hash key and the
		// file key below can depend on ANDROID_ID alone.
		final DeviceInfo _info = DeviceInfo.loadDeviceInfo(context);
		final String deviceIdentifier = _info.deviceId;
		final boolean failed = !_info.valid;

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes empty so the string joins below never produce the text "null".
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		if (failed) { // 获取设备号失败
			final String intermediate = "com.baidu" + androidId;
			myCuid = md5Hex(intermediate.getBytes(), true);

		} else { // 设备号都能获取的情况
			String saltExtraHash = null;
			// Retrieve the id we've saved in System settings
			myCuid = Settings.System.getString(
					context.getContentResolver(),
					"com.baidu.deviceid");

			if (TextUtils.isEmpty(myCuid)) {
				// Fall back to the id saved under the salted hash key
				final String saltExtra = "com.baidu" + deviceIdentifier + androidId;
				// The setting name here is the uppercase MD5 of prefix, device id and ANDROID_ID,
				// so it is only found again on a device whose two ids match.
				saltExtraHash = md5Hex(saltExtra.getBytes(), true);
				myCuid = Settings.System.getString(context.getContentResolver(), saltExtraHash);

				if (!TextUtils.isEmpty(myCuid)) {
					// Save the id to the deviceid setting
					Settings.System.putString(context.getContentResolver(),
							"com.baidu.deviceid",
							myCuid);
					// The file copy is keyed by the device id; writeStoredCuid skips the write
					// when that id is empty.
					writeStoredCuid(deviceIdentifier, myCuid);
				}

			}
			if (TextUtils.isEmpty(myCuid)) {
				// Fall back to the copy kept on external storage
				myCuid = readStoredCuid(deviceIdentifier);
				if (!TextUtils.isEmpty(myCuid)) {
					Settings.System.putString(context.getContentResolver(), saltExtraHash, myCuid);
					Settings.System.putString(context.getContentResolver(), "com.baidu.deviceid", myCuid);

				}
			}

			// Generate a brand new id
			if (TextUtils.isEmpty(myCuid)) {
				// A random UUID makes the new id unique even when the device id and ANDROID_ID are
				// empty or shared across devices.
				final String saltExtra = UUID.randomUUID().toString();
				final String intermediate = deviceIdentifier + androidId + saltExtra;
				myCuid = md5Hex(intermediate.getBytes(), true);

				// Save the newly generated id in the system settings
				Settings.System.putString(context.getContentResolver(), saltExtraHash, myCuid);
				Settings.System.putString(context.getContentResolver(), "com.baidu.deviceid", myCuid);

				writeStoredCuid(deviceIdentifier, myCuid);
			}
		}

		return myCuid;
	}

	/**
	 * Throws a SecurityException if the specified permission is not granted.
	 *
	 * @param permName  the permission to check
	 * @throws SecurityException
	 */
	private static void checkPermission(Context context, String permName) {
		// checkCallingOrSelfPermission also accepts the app's own grant when no IPC call is in
		// progress.
		boolean checkResult = context.checkCallingOrSelfPermission(permName) == PackageManager.PERMISSION_GRANTED;
		if (!checkResult) {
			throw new SecurityException("Permission Denial: requires permission " + permName);
		}
	}

	/**
	 * Returns "" when imei is empty, when the file is missing, or when decoding or decryption
	 * throws. The decrypted text must have the form key=value with exactly one "=" and a key equal
	 * to imei, or the result stays "".
	 */
	private static String readStoredCuid(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return "";
		}
		String cuid = "";
		// check sdcard
		File file = new File(Environment.getExternalStorageDirectory(), "baidu/.cuid");
		FileReader fileReader1 = null;
		try {
			fileReader1 = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(fileReader1);
			StringBuilder builder1 = new StringBuilder();
			String line = null;
			// Lines are joined with CRLF because readLine strips the terminators; ByteCodec.decode
			// then receives the file text plus a trailing line break.
			while ((line = bufReader.readLine()) != null) {
				builder1.append(line);
				builder1.append("\r\n");
			}
			bufReader.close();
			byte[] bb = builder1.toString().getBytes();
			bb = ByteCodec.decode(bb);

			final String key = "30212102dicudiab";
			final String ivx = "30212102dicudiab";

			byte[] kb = key.getBytes();
			byte[] ivb = ivx.getBytes();
			SecretKeySpec sp = new SecretKeySpec(kb, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sp, new IvParameterSpec(
					ivb));
			// doFinal checks PKCS5 padding, so a file written with different key material usually
			// throws here and lands in the silent catch.
			bb = cipher.doFinal(bb);
			String x = new String(bb);

			// An id that itself contains "=" splits into more than two parts and is rejected.
			String[] keyval = x.split("=");
			if (keyval != null && keyval.length == 2) {
				if (imei.equals(keyval[0])) {
					cuid = keyval[1];
				}
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return cuid;
	}


	/**
	 * Writes the single entry key=cuid, encrypted with the same AES/CBC settings readStoredCuid
	 * uses and then passed through ByteCodec.encode. The file is overwritten, so only the most
	 * recent key survives. All errors are swallowed.
	 */
	private static void writeStoredCuid(String key, String cuid) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(key).append("=").append(cuid);
		File file = new File(Environment.getExternalStorageDirectory(), "baidu/.cuid");
		FileWriter fw = null;
		try {
			File dir = new File(file.getParent());
			// The parent directory may not exist yet; mkdirs has no effect when it does.
			dir.mkdirs();
			fw = new FileWriter(file, false);
			byte[] bb = builder.toString().getBytes();

			final String key2 = "30212102dicudiab";
			final String ivx = "30212102dicudiab";
			byte[] kb = key2.getBytes();
			byte[] ivb = ivx.getBytes();
			SecretKeySpec sp = new SecretKeySpec(kb, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sp, new IvParameterSpec(
					ivb));
			bb = cipher.doFinal(bb);

			fw.write(ByteCodec.encode(bb, "utf-8"));
			fw.flush();
			fw.close();
		} catch (IOException e) {
		} catch (Exception e1) {
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns 32 hex digits, two per digest byte, with no separator. Example: byte 0x0A gives "a"
	 * from toHexString, then "A" when uppercase, then "0A" after padding.
	 */
	private static String md5Hex(byte[] bytes, boolean uppercase) {
		final byte[] hash;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
			hash = md5.digest();
			String sep = "";


			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") rather than
				// the sign-extended "ffffffff".
				String hexStr = Integer.toHexString(0xFF & b);
				if (uppercase) {
					hexStr = hexStr.toUpperCase();
				}
				if (hexStr.length() == 1) {
					hexString.append("0");
				}
				hexString.append(hexStr).append(sep);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required JCA algorithm, so this wrap into an unchecked exception only
			// covers a broken runtime.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null or empty input is returned unchanged; only non-empty text goes to the native
	 * post-processor.
	 */
	public static String postProcessText(String str) {
		String result = str;
		// 对识别的结果后处理
		if (!TextUtils.isEmpty(str)) {
			result = easrNativeJni.CalPostProcessTransf(str);
		}
		return result;
	}


	/**
	 * Builds a JSON object of device and app facts and returns it as Base64 text of its UTF-8
	 * bytes. A JSONException stops adding fields, but the fields already added are still encoded.
	 */
	public static String getStatHeader(Context context, String appid) {
		JSONObject body = new JSONObject();
		try {
			String wiseCuid = getCuid(context);
			body.put("wise_cuid", wiseCuid);
			body.put("sdk_version", "1.1.15-14733+");
			body.put("app_name", context.getPackageName());
			body.put("platform", getPlatformInfo(context));
			body.put("os", "Android");
			body.put("net_type", getNetType(context));
			if (!TextUtils.isEmpty(null)) {
				body.put("appid", null);
			}
			body.put("screen", getScreenSize(context));
			body.put("app_signature", getAppSignature(context));
		} catch (JSONException e) {
			AsrLog.error(TAG, "getStatHeader:" + e);
		}
		AsrLog.debug(TAG, "getStatHeader: " + body.toString());
		// toBase64Text uses Base64 flag 0 (DEFAULT), which inserts line breaks into long output.
		String heaer = toBase64Text(body.toString());
		return heaer;
	}

	private static final String TAG = "StatHelper";

	/*
	 * 到达上传周期后上传本地统计记录，上传成功后再拉取上传周期配置
	 */
	public static synchronized void uploadStatsIfDue(Context context, String appid) {
		if (StatSwitch.isEnabled(context)) {
			SharedPreferences pref = context.getSharedPreferences(
					"asr", Context.MODE_PRIVATE);
			long lastTime = pref.getLong(
					"last_upload_stat_time", 0);
			int lastPeriod = getSavedUploadPeriod(context);

			// The default interval is 86,400,000 ms, one day; any positive saved period in
			// milliseconds replaces it.
			long delta = 86400000L;
			if (lastPeriod > 0) {
				delta = lastPeriod;
			}
			AsrLog.debug(TAG, "lastTime " + lastTime + ", curTime "
					+ System.currentTimeMillis() + ", lastPeriod "
					+ lastPeriod);

			// Example: last upload at t=1,000,000 with a saved period of 3,600,000 skips every
			// call before t=4,600,000. A lastTime of 0 means no upload has happened yet, so the
			// first call goes through.
			if (System.currentTimeMillis() - lastTime < delta) {
				AsrLog.debug(TAG, "lastTime " + lastTime + ", curTime "
						+ System.currentTimeMillis());
				return;
			}

			boolean uploadSuc = uploadLocalRecords(context, appid);
			if (uploadSuc) {
				// The period is refreshed only after at least one page uploads successfully.
				fetchUploadPeriod(context, appid);
			}
		}
	}

	/**
	 * Sends stored records in pages of 500 and deletes each page's rows only after the server
	 * accepts that page. Returns true when at least one page succeeded. The last-upload time is
	 * written after each successful page, so a partial run still counts for scheduling.
	 */
	private static boolean uploadLocalRecords(Context context, String appid) {
		boolean uploadSuc = false;
		RecognitionResultDb statistics = new RecognitionResultDb(context);
		statistics.open();
		Cursor cursor = null;
		try {
		cursor = statistics.queryRecogResult();
		if (cursor != null && cursor.getCount() > 0) {
			AsrLog.debug(TAG, "cursor.getCount: " + cursor.getCount());
			int total = cursor.getCount();
			// Rounds up to whole pages. Example: 1001 rows gives 1001 % 500 = 1, so 1001 / 500 + 1
			// = 3 pages at offsets 0, 500 and 1000.
			int page = total % 500 == 0 ? total
					/ 500 : total
					/ 500 + 1;
			String postContent = null;
			for (int i = 0; i < page; i++) {
				JSONObject jsonObj = new JSONObject();
				int offset = i * 500;
				List<Integer> uploadedIds = buildRecordsJson(jsonObj, cursor, offset,
						500);
				AsrLog.debug(TAG, "jsonObj all: " + jsonObj.toString());
				// The JSON is gzip-compressed, and then its first two bytes are overwritten with
				// fixed values before Base64 encoding; the receiving side has to read the body in
				// this form.
				byte[] gzipByte = gzipCompress(jsonObj.toString());
				if (gzipByte.length >= 2) {
					gzipByte[0] = 117;
					gzipByte[1] = 123;
				}
				postContent = toBase64(gzipByte);
				AsrLog.debug(TAG, " postContent:" + postContent);
				boolean isSuc = postStatRecords(context, appid, postContent);
				if (isSuc) {
					uploadSuc = true;
					statistics.deleteRecogResult(uploadedIds);
					// 记录本次上传的时间
					SharedPreferences pref = context.getSharedPreferences(
							"asr", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putLong("last_upload_stat_time",
							System.currentTimeMillis());
					edit.commit();
				}
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The database opened above is closed on every path, including exceptions from the
			// upload.
			statistics.close();
		}
		return uploadSuc;
	}

	/**
	 * Queries the config endpoint for this appid and, on HTTP 200, stores data.secs converted to
	 * milliseconds when that value is positive and differs from the saved one. Returns true for
	 * any 200 response, even when the body is empty or cannot be parsed.
	 */
	private static boolean fetchUploadPeriod(Context context, String appid) {
		boolean getSuc = false;
		StatHttpClient httpClient = new StatHttpClient(context);

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", appid));
		String param = URLEncodedUtils.format(params, "utf-8");
		String url = "http://stat-config.example/voiceLog/getconfig?" + param;

		AsrLog.debug(TAG, "url:" + url);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			AsrLog.debug(TAG,
					"response.getStatusLine().getStatusCode():"
							+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				String entity = EntityUtils.toString(response.getEntity(), "utf-8");
				AsrLog.debug(TAG, "entity:" + entity);
				if (!TextUtils.isEmpty(entity)) {
					try {
						JSONObject json = new JSONObject(entity);
						JSONObject jsonData = json.optJSONObject("data");
						if (jsonData != null) {
							int period = jsonData.optInt("secs");
							AsrLog.debug(TAG, "period:" + period);
							// Example: secs = 3600 becomes 3,600,000, the millisecond value
							// uploadStatsIfDue compares against. A missing secs gives 0, which is
							// not saved.
							period *= 1000;
							if (period > 0) {
								int oldPeriod = getSavedUploadPeriod(context);
								AsrLog.debug(TAG, "oldPeriod:" + oldPeriod);
								if (period != oldPeriod) {
									// 保存period到本地
									SharedPreferences pref = context
											.getSharedPreferences(
													"asr",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor edit = pref
											.edit();
									edit.putInt(
											"last_download_stat_period",
											period);
									edit.commit();
								}
							}
						}
					} catch (JSONException e) {
						AsrLog.error(TAG, "parse:" + e.toString());
					} catch (Exception e) {
						AsrLog.error(TAG, "parse:" + e.toString());
					}
				}
				getSuc = true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is closed on every path, since each call creates its own.
			httpClient.close();
		}
		return getSuc;
	}

	/**
	 * Reads at most length rows starting at row offset and puts them into jsonObj under
	 * "recog_results". Returns the _id of every row read; the id is added before its JSON entry is
	 * built, so it is returned even when building that entry fails. Returns null only for a null
	 * cursor.
	 */
	private static List<Integer> buildRecordsJson(JSONObject jsonObj, Cursor cursor, int offset,
			int length) {
		if (cursor == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>();
		JSONArray jsonArray = new JSONArray();
		int num = 0;
		// moveToPosition returns false when offset is past the last row, so the loop body never
		// runs and an empty array is sent.
		for (boolean hasData = cursor.moveToPosition(offset); hasData; hasData = cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			int code = cursor.getInt(cursor.getColumnIndex("code"));
			int cmdType = cursor.getInt(cursor.getColumnIndex("cmd_type"));
			int cmdId = cursor.getInt(cursor.getColumnIndex("cmd_id"));
			String result = cursor.getString(cursor.getColumnIndex("result"));
			JSONObject innerJson = null;
			list.add(_id);
			innerJson = new JSONObject();
			try {
				// The stored time string must parse as a long; otherwise NumberFormatException
				// leaves this row out of the array.
				innerJson.put("time", Long.parseLong(time));
				innerJson.put("error_code", code);
				// Only successful recognitions (code 0) carry command and text fields; failed ones
				// send just time and error code.
				if (code == 0) {
					innerJson.put("cmd_type", cmdType);
					innerJson.put("cmd_id", cmdId);
					innerJson.put("voice_to_text_result", result);
				}
				jsonArray.put(innerJson);
			} catch (JSONException je) {
				AsrLog.error(TAG, "je:" + je);
			} catch (NumberFormatException e) {
				AsrLog.error(TAG, "e " + e);
			}
			num++;
			if (num >= length) {
				break;
			}
		}
		try {
			jsonObj.put("recog_results", jsonArray);
		} catch (JSONException e) {
			AsrLog.error(TAG, "je:" + e);
		}
		return list;
	}

	/**
	 * Sends one page of encoded records as the form field "records", with device and app details
	 * in the query string. It is successful only when the status is 200 and the JSON body has
	 * errno equal to "0"; optString also turns a numeric 0 into "0".
	 */
	private static boolean postStatRecords(Context context, String appid,
			String content) {
		boolean postSuc = false;
		StatHttpClient httpClient = new StatHttpClient(context);

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// getCuid runs its permission checks again here and may throw SecurityException during the
		// upload.
		params.add(new BasicNameValuePair("wise_cuid",
				getCuid(context)));
		params.add(new BasicNameValuePair("sdk_version",
				"1.1.15-14733+"));
		params.add(new BasicNameValuePair("app_name", getAppName(context)));
		params.add(new BasicNameValuePair("platform", getPlatformInfo(context)));
		params.add(new BasicNameValuePair("os", "Android"));
		params.add(new BasicNameValuePair("net_type", "" + getNetType(context)));
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("screen", getScreenSize(context)));
		params.add(new BasicNameValuePair("sdk_name", "\u79bb\u7ebf\u8bc6\u522bSDK"));
		params.add(new BasicNameValuePair("app_signature", getAppSignature(context)));
		String param = URLEncodedUtils.format(params, "utf-8");
		String url = "https://voice-stats.example/voice?osname=voiceopen&action=usereventflow&" + param;
		AsrLog.debug(TAG, "url:" + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader("Content-Type",
				"application/x-www-form-urlencoded");
		httpPost.setEntity(buildPostEntity(content));
		try {
			HttpResponse response = httpClient.execute(httpPost);
			AsrLog.debug(TAG,
					"response.getStatusLine().getStatusCode():"
							+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				String entity = EntityUtils.toString(response.getEntity(), "utf-8");
				AsrLog.debug(TAG, "entity:" + entity);
				if (!TextUtils.isEmpty(entity)) {
					try {
						JSONObject json = new JSONObject(entity);
						String rtn = json.optString("errno");
						if ("0".equals(rtn)) {
							postSuc = true;
						}
					} catch (JSONException e) {
						AsrLog.error(TAG, "parse:" + e.toString());
					} catch (Exception e) {
						AsrLog.error(TAG, "parse:" + e.toString());
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.close();
		}
		return postSuc;
	}

	/**
	 * Wraps the encoded records as a UTF-8 form body; it returns null only if UTF-8 is reported
	 * unsupported.
	 */
	private static UrlEncodedFormEntity buildPostEntity(String record) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("records", record));
		UrlEncodedFormEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(params, "utf-8");
			formEntity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return formEntity;
	}

	/**
	 * Returns the period in milliseconds saved by fetchUploadPeriod, or 0 when none has been
	 * saved.
	 */
	public static int getSavedUploadPeriod(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"asr", Context.MODE_PRIVATE);
		return pref.getInt("last_download_stat_period", 0);
	}

	/**
	 * Returns null, not "", for null or empty input.
	 */
	public static String toBase64Text(String text) {
		String r = null;
		if (text != null && text.length() != 0) {
			try {
				byte[] b = text.getBytes("utf-8");
				r = new String(Base64.encode(b, 0, b.length, 0), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Null or empty input yields null; uploadLocalRecords passes this straight on as the posted
	 * content.
	 */
	public static String toBase64(byte[] bytes) {
		String r = null;
		if (bytes != null && bytes.length != 0) {
			try {
				r = new String(Base64.encode(bytes, 0, bytes.length, 0), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Returns null for null or empty text or on an I/O error.
	 */
	public static byte[] gzipCompress(String text) {
		byte[] r = null;
		if (text != null && text.length() != 0) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gout = new GZIPOutputStream(out);
	            gout.write(text.getBytes("utf-8"));
	            // close() must come before toByteArray so that the deflater finishes and the gzip
	            // trailer is written; without it the bytes would be truncated.
	            gout.close();
	            r = out.toByteArray();
	            out.flush();
	            out.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Turns the first read bytes of 16-bit PCM into samples, putting the pair's bytes together in
	 * the platform's native byte order. An odd count drops the last byte, and read below 2 or a
	 * null array returns null. Example: little-endian, bytes 0x34, 0x12 give 0x1234.
	 */
	public static short[] bytesToShorts(byte[] bytes, int read) {
		short[] shorts = null;
		if (bytes != null && read >= 2) {
			// read >> 1 halves the count, so read = 5 gives 2 samples.
			int size = read >> 1;
			shorts = new short[size];
			boolean isBigEndian = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);
			for (int i = 0; i < size; ++i) {
				if (isBigEndian) {
					shorts[i] = (short) ((bytes[i << 1] & 0xFF) << 8 | bytes[(i << 1) + 1] & 0xFF);
				} else {
					shorts[i] = (short) ((bytes[(i << 1) + 1] & 0xFF) << 8
							| bytes[i << 1] & 0xFF);
				}
			}
		}

		return shorts;
	}


	/**
	 * getDir("asr") resolves to a directory inside the app's data directory, so its parent is that
	 * data directory and the result ends in lib/ with a trailing separator.
	 */
	public static String getAsrLibDir(Context context) {
		return context.getDir("asr", Context.MODE_PRIVATE).
				getParent() + File.separator +
				"lib" + File.separator;

	}

	/**
	 * Spaces are removed from result only, not from the keywords, and the first keyword in list
	 * order that appears anywhere in result wins. An empty keyword always matches. Returns null
	 * when either argument is null or nothing matches.
	 */
	public static String findFirstContained(String result, List<String> keywords) {
		if (result != null && keywords != null) {
			result = result.replace(" ", "");
			for (int i = 0; i < keywords.size(); i++) {
				String keyword = keywords.get(i);
				int index = result.indexOf(keyword);
				if (index != -1) {
					return keyword;
				}
			}
		}
		return null;
	}


	/**
	 * Reads wakeup.cfg from assets as one word per line, trimmed, with blank lines skipped. A
	 * missing asset returns an empty list. The reader uses the platform default charset.
	 */
	public static ArrayList<String> readWakeupWords(Context context) {

		ArrayList<String> buffer = new ArrayList<String>();

		// 唤醒词文件位于assets内
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().getAssets().open("wakeup.cfg");
		} catch (IOException e) {
			e.printStackTrace();
			return buffer;
		}
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);

		String tempString = null;
		try {
			while ((tempString = reader.readLine()) != null) {
				tempString = tempString.trim();
				if (!tempString.equals("")) {
					buffer.add(tempString);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer;
	}


	/**
	 * assets licence文件名
	 */
	private static final String FILE_LICENSE_BAIDU = "baidu_asr_licence.dat";


	/**
	 * data目录下授权证书文件的路径
	 */
	public static String getLicencePath(Context context) {
		// This is the file saveLicence writes, because openFileOutput stores into getFilesDir.
		return context.getFilesDir() + "/baidu_asr_licence.dat";
	}

	/**
	 * 将序列化的授权证书文件存入data目录
	 */
	public static void saveLicence(Context context) {
		// readLicenceAsset returns an empty array when the asset is missing, so no file is created
		// in that case.
		byte[] binary = readLicenceAsset(context);
		if (binary.length > 0) {
			FileOutputStream outputStream = null;
			try {
				outputStream = context.openFileOutput(FILE_LICENSE_BAIDU, Context.MODE_PRIVATE);
				outputStream.write(binary, 0, binary.length);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 从assets licence文件读入
	 */
	public static byte[] readLicenceAsset(Context context) {
		// Returns whatever was read before a failure, so a missing asset yields an empty array and
		// an error partway through yields a partial one. Closing a ByteArrayOutputStream has no
		// effect, so toByteArray still works after the finally block.
		InputStream inputStream = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			inputStream = context.getResources().getAssets().open(FILE_LICENSE_BAIDU);
			int read = 0;
			byte[] buf = new byte[1024];
			while ((read = inputStream.read(buf)) != -1) {
				output.write(buf, 0, read);
			}
		} catch (Exception e) {
			if (Log.isLoggable("Utility", Log.DEBUG)) {
				Log.w("Utility", e);
			} else {
				Log.i("Utility", "getLicenseDataFromAsset not exist");
			}
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return output.toByteArray();
	}

	/**
	 * Fills buf from the start of the named file and returns the number of bytes read. The result
	 * is at most buf.length, and the rest of a longer file is ignored. Returns -1 when nothing was
	 * read, which covers a missing file, an empty file, and a zero-length buffer.
	 */
	public static int readFileInto(String name, byte[] buf) {
		FileInputStream ins = null;
		int read = 0;
		int offset = 0;
		try {
			ins = new FileInputStream(name);
			// stop once the buffer is full, a zero-length read never reaches end of file
			while (offset < buf.length && (read = ins.read(buf, offset, buf.length - offset)) >= 0) {
				offset += read;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (offset == 0) {
			return -1;
		}
		return offset;
	}

	public static String getWiseCuid(Context context) {
		return getCuid(context);
	}

	/**
	 * 获取与统计相关的平台信息
	 * @param context
	 * @return
	 */
	public static String getPlatformInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("Android").append("&").append(android.os.Build.MODEL)
				.append("&").append(android.os.Build.VERSION.RELEASE).append("&")
				.append(android.os.Build.VERSION.SDK_INT).append("&")
				.append(getNetType(context));
		return sb.toString();
	}

	/**
	 *
	 * 获取网络类型的状态码：wifi为1，其余为3
	 *
	 * */
	public static int getNetType(Context context) {
		// Any state other than an active Wi-Fi connection, including no connection at all, reports
		// 3.
		int netType = 3;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && "wifi".equals(activeNetInfo.getTypeName().toLowerCase())) {
			netType = 1;
		}
		return netType;
	}

	/**
	 *
	 * 获取屏幕分辨率的大小，格式为width*height， 如720*1024
	 * */
	public static String getScreenSize(Context context) {
		// The pixel sizes come from the current display metrics, so the width and height swap when
		// the screen is rotated.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return width + "*" + height;

	}

	/**
	 *
	 * 获取签名信息
	 * */
	public static String getAppSignature(Context context) {
		// Returns lowercase hex of the MD5 of the first signing certificate, or null when any step
		// throws, including an empty signature array.
		String sign = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			Signature signature = signatures[0];
			sign = getCertificateMd5(signature.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	private static String getCertificateMd5(byte[] chars) {
		String str = null;
		try {
			// Decoding the signature bytes into an X.509 certificate and hashing getEncoded()
			// gives the digest of the certificate's DER form.
			CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
			X509Certificate x509cert = (X509Certificate) certificatefactory
					.generateCertificate(new ByteArrayInputStream(chars));
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(x509cert.getEncoded());
			str = bytesToHex(messagedigest.digest());
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Unlike md5Hex this output is lowercase; each byte still gives two digits, so 16 MD5 bytes
	 * become 32 characters.
	 */
	private static String bytesToHex(byte[] md5Bytes) {
		final StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			String tem = Integer.toHexString(val);
			if (tem.length() == 1) {
				hexValue.append("0");
			}
			hexValue.append(tem);
		}
		return hexValue.toString();
	}

	/**
	 * The returned label is the app's display name, not its package name; getStatHeader sends the
	 * package name in its app_name field instead.
	 */
	private static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) pm.getApplicationLabel(applicationInfo);
		return applicationName;
	}





	/**
	 * Holds the device identifier used to key the stored CUID, together with whether it could be
	 * read and saved reliably through system settings.
	 */
	static final class DeviceInfo {


		/**
		 * Returns _default when the telephony service is missing, when getDeviceId returns null or
		 * empty, or when the call throws.
		 */
		private static String readImei(final Context context, final String _default) {

			String imei = null;
			try {

				final TelephonyManager telephonyManager = (TelephonyManager)
						context.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != telephonyManager) {
					imei = telephonyManager.getDeviceId();
				}



			} catch (Exception e) {
				ErrorLog.log("DeviceId", "Read IMEI failed", e);
			}
			if (TextUtils.isEmpty(imei)) { // 0 or null
				imei = _default;
			}

			return imei;
		}

			/**
			 * Prefers the value cached in the "bd_setting_i" system setting and falls back to the
			 * IMEI, then writes the result back so later loads skip telephony. Any exception from
			 * reading or writing settings marks the info invalid, and getCuid then derives its id
			 * from ANDROID_ID only.
			 */
			static DeviceInfo loadDeviceInfo(final Context context) {

			boolean failed = false;
			final String _default = "";
			String myDeviceId = _default;
			try {

				myDeviceId = Settings.System.getString(context.getContentResolver(), "bd_setting_i");
				if (TextUtils.isEmpty(myDeviceId)) {
					myDeviceId = readImei(context, _default);
				}
				Settings.System.putString(context.getContentResolver(),
						"bd_setting_i",
						myDeviceId);
			} catch (Exception e) {
				ErrorLog.log("DeviceId", "Settings.System.getString or putString failed", e);
				failed = true;
				// Reading the IMEI again only when no value was obtained keeps a value that was
				// read before the write-back failed.
				if (TextUtils.isEmpty(myDeviceId)) {
					myDeviceId = readImei(context, _default);
				}
			}

			return new DeviceInfo(myDeviceId, !failed);

		}

		/**
		 * May be the empty string when neither the setting nor telephony supplied a value.
		 */
		public final String deviceId;


		/**
		 * false represents we do not have a stable deviceId which is
		 * necessary to get a stable CUID.
		 */
		public final boolean valid;

		private DeviceInfo(final String deviceId, final boolean valid) {
			this.deviceId = deviceId;
			this.valid = valid;
		}
	}

}
