/*
 * Wraps a single ImageFetcher that loads images into ImageView widgets, with a cache configured at
 * creation time. newInstance runs the private constructor, which attaches the cache parameters and
 * turns off fade-in before any load can start. The remaining methods forward pause, early exit,
 * cancel and cache commands to that fetcher.
 */
package com.baidu.music.image.component;

import android.content.Context;
import android.widget.ImageView;

public class ImageManager2 {
	private ImageFetcher mImageFetcher;
	private ImageCache.ImageCacheParams cacheParams;

	/**
	 * memCacheSize is passed to setMemCacheSizePercent, so it is a fraction of memory rather than
	 * a byte count.
	 */
	private ImageManager2(Context context, String imageCacheDir, float memCacheSize) {
		mImageFetcher = new ImageFetcher(context);
		cacheParams = new ImageCache.ImageCacheParams(context, imageCacheDir);
		cacheParams.setMemCacheSizePercent(memCacheSize);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	/** 
	 * @Title: newInstance 
	 * @Description: 创建图片下载器
	 * @param context
	 * @param imageCacheDir
	 * @param memCacheSize
	 * @return ImageManager2
	 */
	public static ImageManager2 newInstance(Context context, String imageCacheDir, float memCacheSize) {
		return new ImageManager2(context, imageCacheDir, memCacheSize);
	}

	public void loadImage(String mImageUrl, ImageView mImageView) {
		mImageFetcher.loadImage(mImageUrl, mImageView);
	}

	/**
	 * The placeholder is set on the fetcher shared by every call on this instance, before the load
	 * starts.
	 */
	public void loadImage(String mImageUrl, ImageView mImageView, int defaultResId) {
		mImageFetcher.setLoadingImage(defaultResId);
		mImageFetcher.loadImage(mImageUrl, mImageView);
	}

	/**
	 * Static, so a pending load can be cancelled through ImageWorker without holding the manager
	 * that started it.
	 */
	public static void cancelTask(ImageView imageView) {
		ImageWorker.cancelWork(imageView);
	}

	public void setPauseWork(boolean pauseWork) {
		mImageFetcher.setPauseWork(pauseWork);
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mImageFetcher.setExitTasksEarly(exitTasksEarly);
	}

	/** 
	 * @Title: clearCache 
	 * @Description: 清除缓存
	 * @return void
	 */
	public void clearCache() {
		mImageFetcher.clearCache();
	}

	/** 
	 * @Title: flushCache 
	 * @Description: Flushes the image cache.
	 * @return void
	 */
	public void flushCache() {
		mImageFetcher.flushCache();
	}

	public void closeCache() {
		mImageFetcher.closeCache();
	}
}
