/*
 * Static helpers that pick the song-info endpoint, digest a song's request URL, choose one
 * MusicFile from a list by bitrate, clamp page sizes and build file names from artist, album and
 * title.
 */
package com.baidu.music.helper;

import com.baidu.music.model.MusicFile;
import com.baidu.utils.FileUtil;
import com.baidu.utils.MD5Util;
import com.baidu.utils.TextUtil;

import java.util.List;

public class MusicHelper {

	/**
	 * Any nonzero lossless value selects the higherInfo endpoint; only lossless 0 looks at hd to
	 * choose between highInfo and info.
	 */
	public static String getMusicUrl(boolean hd, int lossless) {
		if (lossless == 1) {
			return "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";
		} else if (lossless != 0) {
			return "http://openapi.baidu.com/rest/2.0/music/song/higherInfo?";
		} else {
			if (hd) {
				return "http://openapi.baidu.com/rest/2.0/music/song/highInfo?";
			} else {
				return "http://openapi.baidu.com/rest/2.0/music/song/info?";
			}
		}
	}

	public static String getSongUrlDigest(long songid, boolean hd) {
		return getSongUrlDigest(songid, hd, 0);
	}

	/**
	 * The digest covers the endpoint, the song id and the hd flag as text; songid 5 with hd false
	 * hashes the info URL followed by "&songid=5false".
	 */
	public static String getSongUrlDigest(long songid, boolean hd,
			int lossless) {
		String urlBase = getMusicUrl(hd, lossless) + "&songid=" + Long.toString(songid);
		return MD5Util.encode(urlBase + hd);
	}

	/**
	 * The choice goes in order: the first entry if lossless, then the first entry at 128 or 64 for
	 * non-HD or at 192 or 320 for HD, then the first with audition flag "1", then the first entry,
	 * so a non-empty list never yields null.
	 */
	public static MusicFile selectURL(List<MusicFile> mfList, boolean isHD, boolean lossless) {
		if (null == mfList || mfList.isEmpty()) {
			return null;
		}

		MusicFile sudTemp = null;
		MusicFile sudSelect = null;

		for (int i = 0; i < mfList.size(); i++) {
			sudTemp = mfList.get(i);

			if(lossless) {
				sudSelect = sudTemp;
				break;
			}

			if (TextUtil.isEmpty(sudTemp.mFileBitrate)) {
				continue;
			}

			if (!isHD
					&& (sudTemp.mFileBitrate
							.equals("128") || sudTemp.mFileBitrate
							.equals("64"))) {
				sudSelect = sudTemp;
				break;
			}

			if (isHD
					&& (sudTemp.mFileBitrate
							.equals("192") || sudTemp.mFileBitrate
							.equals("320"))) {
				sudSelect = sudTemp;
				break;
			}
		}

		// fall back to the first audition url
		if (null == sudSelect) {
			for (MusicFile sud : mfList) {
				if (TextUtil.isEmpty(sud.mIsUditionUrl)) {
					continue;
				}
				if (sud.mIsUditionUrl.equals("1")) {
					sudSelect = sud;
					break;
				}
			}

		}

		if (null == sudSelect) {
			sudSelect = mfList.get(0);
		}

		return sudSelect;
	}

	/**
	 * Clamps the size to 1..100, with 10 as the default: 0 or -3 gives 10, 37 stays 37 and 250
	 * gives 100.
	 */
	public static int getPageSize(int pageSize) {
		int size = pageSize <= 0 ? 10 : pageSize;

		return size < 100 ? size : 100;
	}
	
	/**
	 * Present parts are joined with "-" and the postfix is appended with no separator, so ("A",
	 * "", "T", ".mp3") gives "A-T.mp3" before filtering.
	 */
	public static String generateFileName(String mArtistName, String mAlbumTitle, String mTitle, String mPostfix) {
		String filename = "";
		if(!TextUtil.isEmpty(mArtistName)) {
			filename += mArtistName;
		}
		if(!TextUtil.isEmpty(mAlbumTitle)) {
			if(!TextUtil.isEmpty(filename)) {
				filename += "-";
			}
			filename += mAlbumTitle;
		}
		if(!TextUtil.isEmpty(mTitle)) {
			if(!TextUtil.isEmpty(filename)) {
				filename += "-";
			}
			filename += mTitle;
		}
		if(!TextUtil.isEmpty(mPostfix)) {
			filename += mPostfix;
		 }
		
		return FileUtil.filterFileName(filename);
	}
	
	
}
