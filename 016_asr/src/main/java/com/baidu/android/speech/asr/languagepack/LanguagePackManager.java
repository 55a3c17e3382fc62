/*
 * Keeps a single registry of speech language packs found on disk, keyed by the locale string taken
 * from each file name. The constructor scans three places in order: an optional directory named in
 * the app's manifest metadata, the lib directory for pack libraries, and a private install
 * directory. Packs from the first two are marked pre-installed and stored in both maps;
 * install-directory packs go only into the installed map. installPack copies a file: URI source
 * into the install directory and registers it as "<locale>_v<version>". uninstallPack deletes that
 * file and falls back to the pre-installed pack where there is one.
 */
package com.baidu.android.speech.asr.languagepack;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.speech.asr.NoProGuard;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguagePackManager implements NoProGuard {

	private static LanguagePackManager instance;

	private final static String TAG = "LanguagePackManager";

	/**
	 * Whole-name match such as "libBD_asr_model_<locale>_v<version>.so"; group 1 is the locale and
	 * group 2 the decimal version.
	 */
	private final static Pattern PRE_INSTALLED_PATTERN = Pattern
			.compile("libBD_asr_model_(.+?)_v(\\d+).so");
	/**
	 * The lazy group still has to let the whole name match, so "a_v1_v2" gives locale "a_v1" and
	 * version 2, and "en-US_v3" gives "en-US" and 3.
	 */
	private final static Pattern INSTALLED_PATTERN = Pattern
			.compile("(.+?)_v(\\d+)");

	/**
	 * The reverse of INSTALLED_PATTERN: ("en-US", 3) becomes "en-US_v3".
	 */
	private final static String PACK_NAME_FORMAT = "%1$s_v%2$d";

	/**
	 * Holds only pre-installed packs, which uninstallPack falls back to; mInstalledPacks holds the
	 * pack in effect for each locale.
	 */
	private HashMap<String, LanguagePack> mPreInstalledPacks;
	private HashMap<String, LanguagePack> mInstalledPacks;

	private File mInstallDir;

	private LanguagePackManager(Context context) {
		mPreInstalledPacks = new HashMap<String, LanguagePack>();
		mInstalledPacks = new HashMap<String, LanguagePack>();

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String OEM_dir = "";
			if (appInfo.metaData != null) {
				OEM_dir = appInfo.metaData.getString("com.baidu.easr.OEM_RES_DIR");
			}
			Collection<LanguagePack> packs = null;
			if (!TextUtils.isEmpty(OEM_dir)) {
				File OEM_dest = new File(OEM_dir);
				if (OEM_dest.exists() && OEM_dest.isDirectory()) {
					// Packs in the metadata directory use the install-directory naming but are
					// still marked pre-installed.
					packs = findPack(OEM_dest, INSTALLED_PATTERN);
					for (LanguagePack languagePack : packs) {
						languagePack.setPreInstalled(true);
						mPreInstalledPacks.put(
								languagePack.getBcp47Locale(), languagePack);
						mInstalledPacks.put(languagePack.getBcp47Locale(),
								languagePack);
					}
				}
			}
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG,
						String.format("OEM_dir is %1$s,packs is %2$s", OEM_dir,
								packs));
			}

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// The lib directory is taken as a sibling of the directory returned by getDir("asr").
		File preInstalledDir = new File(context.getDir("asr", 0).getParent(),
				"lib");
		mInstallDir = context.getDir("languagepacks", 0);

		Collection<LanguagePack> packs = findPack(preInstalledDir,
				PRE_INSTALLED_PATTERN);

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "pre_installed:" + packs);
		}

		// A lib-directory pack replaces a metadata-directory pack with the same locale in both
		// maps.
		for (LanguagePack languagePack : packs) {
			languagePack.setPreInstalled(true);
			mPreInstalledPacks.put(languagePack.getBcp47Locale(), languagePack);
			mInstalledPacks.put(languagePack.getBcp47Locale(), languagePack);
		}

		packs = findPack(mInstallDir, INSTALLED_PATTERN);

		if (Log.isLoggable(TAG, Log.DEBUG) && packs != null) {
			Log.d(TAG, "installed:" + packs);
		}

		// A registered entry is kept only if it is not pre-installed and its version is the same
		// or higher. So an install-directory pack replaces a pre-installed v5 even at v3, and of
		// two install-directory files, v2 and v4, v4 wins in either order.
		for (LanguagePack languagePack : packs) {
			LanguagePack existing = mInstalledPacks.get(languagePack.getBcp47Locale());
			if (existing != null && !existing.isPreInstalled()
					&& existing.getVersion() >= languagePack.getVersion()) {
				continue;
			}
			mInstalledPacks.put(languagePack.getBcp47Locale(), languagePack);
		}
	}

	/**
	 * Only the context passed on the first call is used; later calls return the same instance.
	 */
	public final static synchronized LanguagePackManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new LanguagePackManager(context);
		}
		return instance;
	}

	private Collection<LanguagePack> findPack(File parent, final Pattern pattern) {
		ArrayList<LanguagePack> packs = new ArrayList<LanguagePack>();
		if (parent == null || pattern == null) {
			return packs;
		}
		File[] files = parent.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile()
						&& pattern.matcher(pathname.getName()).matches()) {
					return true;
				}
				return false;
			}
		});
		if (files == null) {
			return packs;
		}

		Matcher matcher = null;
		for (File file : files) {
			matcher = pattern.matcher(file.getName());
			if (matcher.matches()) {
				LanguagePack pack = new LanguagePack();
				pack.setBcp47Locale(matcher.group(1));
				pack.setPath(file.getAbsolutePath());
				// The version digits must fit in an int, or valueOf throws NumberFormatException.
				pack.setVersion(Integer.valueOf(matcher.group(2)));
				packs.add(pack);
			}
		}

		return packs;
	}

	/**
	 * Returns a new list, so callers cannot change the registry through it.
	 */
	public Collection<LanguagePack> getInstalled() {
		ArrayList<LanguagePack> packs = new ArrayList<LanguagePack>();

		if (mInstalledPacks.size() > 0) {
			packs.addAll(mInstalledPacks.values());
		}

		return packs;
	}

	public boolean isInstalled(String language) {
		return mInstalledPacks.containsKey(language);
	}

	public LanguagePack getPack(String language) {
		return mInstalledPacks.get(language);
	}

	public void installPack(String language, int version, Uri source) {
		LanguagePack pack = getPack(language);
		// Any registered pack, pre-installed or not, with the same or a higher version makes this
		// a no-op.
		if (pack != null && pack.getVersion() >= version) {
			return;
		}
		File sourceFile = null;
		try {
			// new File(URI) accepts only file: URIs; any other source installs nothing.
			sourceFile = new File(new URI(source.toString()));
		} catch (URISyntaxException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
			return;
		}

		// A random UUID name has no "_v" and so cannot match INSTALLED_PATTERN, so a partial copy
		// is never picked up as a pack.
		File temp = new File(mInstallDir, UUID.randomUUID().toString());
		InputStream in = null;
		OutputStream out = null;

		boolean success = true;
		try {
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(temp);
			int size = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, which ends the loop.
			while ((size = in.read(buffer, 0, 1024)) > 0) {
				out.write(buffer, 0, size);
			}
			out.flush();
		} catch (IOException e) {
			success = false;
			Log.w(TAG, e);
		} finally {
			closeRes(in);
			closeRes(out);
		}

		if (success) {
			File dest = new File(mInstallDir, buildPackName(language, version));
			success = temp.renameTo(dest);
			if (success) {
				LanguagePack pack2 = new LanguagePack();
				pack2.setBcp47Locale(language);
				pack2.setVersion(version);
				pack2.setPath(dest.getAbsolutePath());
				// The new pack is not marked pre-installed and mPreInstalledPacks is left as it
				// is, so uninstallPack can still fall back to the original.
				mInstalledPacks.put(language, pack2);
			}
		}
		if (!success) {
			temp.delete();
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "handleComplete" + success);
		}
	}

	public boolean uninstallPack(String language, int version) {
		// If no pack is registered, nothing is restored. A pre-installed pack, or one whose
		// version differs, is put back. A matching installed pack is replaced by the pre-installed
		// one when there is one; otherwise the locale is left unregistered.
		LanguagePack pack = mInstalledPacks.remove(language);

		// pre-installed packs and packs of another version stay registered
		if (pack != null && (pack.isPreInstalled()
				|| pack.getVersion() != version)) {
			mInstalledPacks.put(language, pack);
		} else if (pack != null && mPreInstalledPacks.containsKey(language)) {
			mInstalledPacks.put(language, mPreInstalledPacks.get(language));
		}

		boolean success = true;
		// The file is deleted whatever the registry outcome, and the result is true when no such
		// file exists.
		File dest = new File(mInstallDir, buildPackName(language, version));
		if (dest.isFile()) {
			success = dest.delete();
		}

		return success;
	}

	private static void closeRes(Closeable res) {
		if (res != null) {
			try {
				res.close();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the default locale is, so the name still matches
	 * \d+ in INSTALLED_PATTERN.
	 */
	private String buildPackName(String language, int version) {
		return String.format(Locale.US, PACK_NAME_FORMAT, language,
				version);
	}
}
