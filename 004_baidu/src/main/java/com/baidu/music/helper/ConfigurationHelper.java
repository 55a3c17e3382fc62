/*
 * Stores string settings as "name:value" lines in a private file in the app's files directory and
 * reads them back as a map. writeConfig appends one line, while both writeBatchConfig overloads
 * rewrite the file from scratch. readConfig reparses the whole file on every call, and a later
 * line replaces an earlier one with the same name. Static helpers also build the music, lyric and
 * download directory paths on external storage.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.os.Environment;

import com.baidu.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationHelper {

	private static final String TAG = "Configuration";
	private static final char SEPERATOR = ':';
	private static final String DIR_MUSIC = "/baidu/music";
	private static final String DIR_LYRIC = "/lyric";
	private static final String DIR_DOWNLOAD = "/download";
	/**
	 * The one shared instance keeps the context from the first getInstance call.
	 */
	private static ConfigurationHelper mInstance;

	private String mConfigFilename;
	private Context mContext;
	private Map<String, String> mConfig;

	private ConfigurationHelper(Context context) {
		mContext = context;
		mConfigFilename = mContext.getFilesDir().getAbsolutePath()
				+ File.separator + "baidumusic_config";
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static ConfigurationHelper getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ConfigurationHelper(context);
		}
		return mInstance;
	}

	private boolean isFileExsit(String filename) {
		File f = new File(filename);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	private boolean createFile(String filename) throws IOException {
		File f = new File(mConfigFilename);
		return f.createNewFile();
	}

	public void writeConfig(String name, String value) throws IOException {
		if (!isFileExsit(mConfigFilename)) {
			createFile(mConfigFilename);
		}
		// The entry is appended, so the others stay; loadConfig takes the last line of a name.
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(mConfigFilename, true));

		try {
			bw.write(name + SEPERATOR + value + "\n");
		} finally {
			bw.close();
		}
	}

	/**
	 * The FileWriter opens without append, so the map's entries replace everything stored before;
	 * a null map leaves the file untouched.
	 */
	public void writeBatchConfig(Map<String, String> config) throws IOException {
		if (null == config) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}
		if (!isFileExsit(mConfigFilename)) {
			createFile(mConfigFilename);
		}
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(mConfigFilename));

		Set<String> keySet = config.keySet();
		try {
			for (String name : keySet) {
				bw.write(name + SEPERATOR + config.get(name) + "\n");
			}
		} finally {
			bw.close();
		}
	}

	public void writeBatchConfig(String[] names, String[] values)
			throws IOException {
		// Null arrays or arrays of different lengths write nothing and leave the file as it was.
		if (null == names || null == values || names.length != values.length) {
			LogUtil.d(TAG, "illegal params.");
			return;
		}
		if (!isFileExsit(mConfigFilename)) {
			createFile(mConfigFilename);
		}
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(mConfigFilename));

		try {
			for (int index = 0; index < names.length; index++) {
				// Writing stops at the first null name, so names {a, null, c} store only a; a null
				// value is written as the text "null".
				if (null != names[index]) {
					bw.write(names[index] + SEPERATOR + values[index] + "\n");
				} else {
					break;
				}
			}
		} finally {
			bw.close();
		}
	}

	public String readConfig(String name) {
		// Reads the file again on each call, so a missing file gives null, and so does a name the
		// file lacks.
		mConfig = loadConfig();
		if (null == mConfig) {
			return null;
		}
		return mConfig.get(name);
	}

	private Map<String, String> loadConfig() {
		if (!isFileExsit(mConfigFilename)) {
			return null;
		}
		Map<String, String> config = new HashMap<String, String>();
		BufferedReader br = null;
		String name = null;
		String value = null;
		String line = null;
		try {
			br = new BufferedReader(new FileReader(mConfigFilename));
			while ((line = br.readLine()) != null) {
				// The line is split at the first colon, so a value may itself contain colons; for
				// example, "k:a:b" gives name "k" and value "a:b".
				int indexofsep = line.indexOf(SEPERATOR);
				name = line.substring(0, indexofsep);
				value = line.substring(indexofsep + 1);

				config.put(name, value);
			}

			return config;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Each path is built from the external storage root R, giving R/baidu/music, and the other two
	 * helpers add /lyric or /download to it.
	 */
	public static String getMusicBasePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ ConfigurationHelper.DIR_MUSIC;
	}

	public static String getDefaultLyricPath() {
		return getMusicBasePath() + ConfigurationHelper.DIR_LYRIC;
	}

	public static String getDefaultDownloadPath() {
		return getMusicBasePath() + ConfigurationHelper.DIR_DOWNLOAD;
	}

}
