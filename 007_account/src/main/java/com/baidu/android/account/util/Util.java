/*
 * Stores and reads small text files of account data, either in a hidden folder on external storage
 * or in the app's private files directory. The external-storage helpers check that storage is
 * mounted first. The account-level methods (writeAccountInfo, getAccountInfo, cleanAccount) use
 * hasSDcard to pick one location, so data written while the card is mounted is read back from the
 * card, not from private storage. Reads return null on failure, and write failures are ignored.
 */
package com.baidu.android.account.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 工具类 用于读写用户信息
 */
public class Util {
	/**
	 * The leading dot hides the folder from most file listings; it sits directly under the
	 * external storage root.
	 */
	public static final String PLATFORMID_FOLDER = ".bfb_openapi";
	public final static String TOKEN_FILE = "token";
	public final static String ACCESS_TOKEN = "access_token";
	public final static String USER_NAME = "uname";
	public final static String DISPLAY_NAME = "udisplayname";
	/**
	 * 判断空字符串的方法
	 * 
	 * @param query 待判断的字符串
	 * @return query为空或null，返回true
	 */
	public static boolean isEmpty(String query) {
		boolean ret = false;
		// Whitespace-only strings also count as empty, unlike TextUtils.isEmpty.
		if (query == null || query.trim().equals("")) {
			ret = true;
		}
		return ret;
	}

	public static void writeFileFromSDCard(String content, String fileName) {
		String sDStateString = android.os.Environment.getExternalStorageState();
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			try {

				File SDFile = Environment.getExternalStorageDirectory();

				File myDir = new File(SDFile.getAbsolutePath() + File.separator
						+ PLATFORMID_FOLDER);
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ PLATFORMID_FOLDER + File.separator + fileName);
				// mkdir creates one level, which is enough because the parent is the storage root;
				// the FileOutputStream below also creates the file if needed and truncates any
				// existing content.
				if (!myDir.exists()) {
					myDir.mkdir();
					myFile.createNewFile();
				} else {
					if (!myFile.exists()) {
						myFile.createNewFile();
					}
				}
				FileOutputStream outputStream = new FileOutputStream(myFile);
				try {
					// Encodes with the platform default charset (UTF-8 on Android), the same one
					// the readers below decode with.
					outputStream.write(content.getBytes());
				} finally {
					outputStream.close();
				}
			} catch (Exception e) {
			}
		}

	}

	public static void writeFileFromCache(String content, String fileName,
			Context context) {
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any existing file of this name in the app's private files
			// directory.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fos.write(content.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 清除缓存中的文件
	 * 
	 * @param fileName
	 *            要清除的文件名
	 * @param context
	 *            上下文
	 */
	public static void cleanFileFromCache(String fileName, Context context) {
		// getFileStreamPath resolves the same location that openFileOutput writes to, so this
		// removes files written by writeFileFromCache.
		File file = context.getFileStreamPath(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean hasSDcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String readFileFromCache(Context context, String fileName) {
		FileInputStream inputStream;
		try {
			inputStream = context.openFileInput(fileName);

			// Reads the whole file into memory in 1 KB chunks; a missing file makes openFileInput
			// throw, which yields null.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			try {
				while ((length = inputStream.read(buffer)) != -1) {
					stream.write(buffer, 0, length);
				}
			} finally {
				inputStream.close();
			}
			stream.close();
			return stream.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String readAccountFromCache(Context context) {
		return readFileFromCache(context, TOKEN_FILE);
	}

	public static String readFileFromSDCard(String fileName) {
		String sDStateString = android.os.Environment.getExternalStorageState();
		String line = "";
		String Result = "";
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File myFile;
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ PLATFORMID_FOLDER + File.separator + fileName);
				if (myFile.exists()) {
					FileInputStream inputStream = new FileInputStream(myFile);
					InputStreamReader inputReader = new InputStreamReader(
							inputStream);
					BufferedReader bufReader = new BufferedReader(inputReader);

					try {
						// Lines are joined without their line breaks and whitespace-only lines are
						// dropped, so "a", "", " b" reads back as "a b".
						while ((line = bufReader.readLine()) != null) {
							if (line.trim().length() > 0)
								Result += line;
						}
					} finally {
						inputStream.close();
					}
					return Result;
				}
				// A missing file gives null while an empty file gives "", so callers can tell the
				// two apart.
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static String readAccountFromSDCard() {
		return readFileFromSDCard(TOKEN_FILE);
	}

	/**
	 * 保存用户信息到本地
	 * 
	 * @param user内容
	 * @param fileName文件名
	 * @param context上下文
	 */
	public static void writeAccountInfo(String user, String fileName,
			Context context) {
		// getAccountInfo reads only TOKEN_FILE, so it returns what this wrote only when fileName
		// is TOKEN_FILE.
		if (hasSDcard()) {
			Util.writeFileFromSDCard(user, fileName);
		} else {
			Util.writeFileFromCache(user, fileName, context);
		}
	}

	/**
	 * 取得sdcard或者cache中的userinfo信息
	 * 
	 * @param context上下文
	 */
	public static String getAccountInfo(Context context) {
		String fileString = "";
		if (hasSDcard()) {
			fileString = Util.readFileFromSDCard(TOKEN_FILE);
		} else {
			fileString = readAccountFromCache(context);
		}
		return fileString;
	}

	public static void cleanAccount(Context context) {
		if (hasSDcard()) {
			cleanAccountFromSDCard();
		} else {
			cleanAccountFromCache(context);
		}
	}public static void cleanAccountFromSDCard() {
		// Deletes only TOKEN_FILE inside the hidden folder; the folder itself stays.
		String sDStateString = android.os.Environment.getExternalStorageState();
		File myFile;
		if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {

			File SDFile = Environment.getExternalStorageDirectory();
			myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ PLATFORMID_FOLDER + File.separator + TOKEN_FILE);
			if (myFile.exists()) {
				boolean isDelete = myFile.delete();
				System.out.println("isDelete = " + isDelete);
			}
		}
	}

	/**
	 * 清除缓存中的账户文件
	 * 
	 * @param context
	 *            上下文
	 */
	public static void cleanAccountFromCache(Context context) {
		// getDir returns, creating it if needed, a private directory named after TOKEN_FILE, not
		// the token file itself; the token file written by writeFileFromCache is removed by
		// deleteFile below.
		File file = context.getDir(TOKEN_FILE, Context.MODE_PRIVATE);
		if (file != null && file.exists()) {
			file.delete();
			try {
				context.getApplicationContext().deleteFile(TOKEN_FILE);
			} catch (Exception e) {
			}
		}
	}
}
