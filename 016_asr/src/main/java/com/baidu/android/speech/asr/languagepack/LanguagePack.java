package com.baidu.android.speech.asr.languagepack;

import com.baidu.android.speech.asr.NoProGuard;

import java.util.Locale;

/**
 * Value holder. The setters are package-private, so only code in this package fills it.
 */
public class LanguagePack implements NoProGuard {

	/**
	 * Example output: "locale:zh-CN,mVersion:3,mPath:/data/x,mIsPreInstalled:true".
	 */
	private static final String FORMAT = "locale:%1$s,mVersion:%2$d,mPath:%3$s,mIsPreInstalled:%4$s";
	private String mBcp47Locale;
	private int mVersion;
	private String mPath;
	private boolean mIsPreInstalled;

	/**
	 * @return the locale
	 */
	public String getBcp47Locale() {
		return mBcp47Locale;
	}

	/**
	 * @param bcp47Locale
	 *            the locale to set
	 */
	void setBcp47Locale(String bcp47Locale) {
		mBcp47Locale = bcp47Locale;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return mVersion;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	void setVersion(int version) {
		mVersion = version;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	void setPath(String path) {
		mPath = path;
	}

	/**
	 * @return the isPreInstalled
	 */
	public boolean isPreInstalled() {
		return mIsPreInstalled;
	}

	/**
	 * @param isPreInstalled
	 *            the isPreInstalled to set
	 */
	void setPreInstalled(boolean isPreInstalled) {
		mIsPreInstalled = isPreInstalled;
	}

	@Override
	public String toString() {
		// The default locale governs how %d renders the version digits.
		return String.format(Locale.getDefault(), FORMAT, mBcp47Locale,
				mVersion, mPath, mIsPreInstalled);
	}
}
