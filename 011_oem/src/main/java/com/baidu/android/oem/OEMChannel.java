/*
 * Finds a per-app channel file in the system library directory and reads it through a native
 * decoder loaded when the class initializes. The singleton checks once, at construction, whether
 * the file exists; getChannelInfo rebuilds the path and decodes the file on each call.
 */
package com.baidu.android.oem;

import android.os.Environment;

import java.io.File;

public final class OEMChannel {
	
	private static OEMChannel instance = null;
	private String OEM_CHANNEL_FILENAME = "libBDoeminfo_baidusearch.so";
	private final String soFilePref = "libBDoeminfo_";
	private String app = "baidusearch";
	private final String soFileSuf = ".so";
	
	private boolean has_channel_file = false;
	
	
	/**
	 * Only the first call's appname is used; later calls return the same instance whatever name
	 * they pass.
	 */
	public static OEMChannel getInstance(String appname){
		if(instance == null){
			instance = new OEMChannel(appname);
		}
		return instance;
	}
	
	private OEMChannel(String appname){
		app = appname;
		// For example, appname "x" gives "libBDoeminfo_x.so".
		OEM_CHANNEL_FILENAME = soFilePref + app + soFileSuf;
		String path = buildInnerFilePath();
		File file = new File(path);
		if(file.exists()){
			has_channel_file = true;
		}
	}
	
	public String getChannelInfo() throws Exception {
		String path = buildInnerFilePath();
		byte[] str = decodeFile(path);
		// Bytes are turned into text with the platform default charset.
		return new String(str);
	}
	
	static {
        System.loadLibrary("BdOEMAlgo_V1_0");
    }
	
	private static native byte[] decodeFile(String path);
	
	// The channel file lives in the system library directory
	private String buildInnerFilePath() {
		String path = Environment.getRootDirectory().getAbsolutePath();
		path += "/lib";
		path += "/" + OEM_CHANNEL_FILENAME;
		return path;
	}
	
	/**
	 * Reflects whether the file existed when the instance was built, not now.
	 */
	public boolean hasChannelFile() {
		return has_channel_file;
	}
}
