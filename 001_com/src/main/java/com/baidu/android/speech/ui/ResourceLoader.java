/*
 * Loads drawables from the app's assets rather than its resources, and inflates layouts from asset
 * XML. getDrawable checks a cache keyed by name. On a miss it calls loadDrawable, which appends
 * ".png", gets a stream from openAsset and builds the drawable with one of two loaders chosen by
 * SDK level. openAsset picks a density folder from the screen size, and names containing ".9." go
 * to the plain drawable folder.
 */
package com.baidu.android.speech.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ResourceLoader {

	/**
	 * Shared across all callers and touched only inside the synchronized getDrawable, since
	 * loadDrawable is private to it.
	 */
	private static HashMap drawableCache = new HashMap();
	private static int sdkThreshold = 3;
	private static int sdkVersion = 0;

	private static InputStream openAsset(Context context, String imgName) {
		String path;
		if (imgName.contains(".9.")) {
			path = "drawable/" + imgName;
		} else {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			// Each screen dimension gets a scale and the smaller one wins. For example, 720×1280
			// gives 2.25 and 4, and 2.25 selects drawable-xhdpi.
			final short width = (short) displayMetrics.widthPixels;
			final short height = (short) displayMetrics.heightPixels;
			float xDensityScale = getDensityScale(width);
			float yDensityScale = getDensityScale(height);
			float consistentScale = (xDensityScale < yDensityScale) ? xDensityScale
					: yDensityScale;
			if (consistentScale < 1.5f) {
				path = "drawable-mdpi/" + imgName;
			} else if (consistentScale < 2) {
				path = "drawable-hdpi/" + imgName;
			} else {
				path = "drawable-xhdpi/" + imgName;
			}
		}

		// On IOException the trace is printed and a null stream is returned, which loadDrawable
		// hands to the loader unchanged.
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	private static float getDensityScale(int pixel) {

		float value;

		if (pixel <= 240) {
			value = 0.75f;
		} else if (pixel < 360) {
			value = 1f;
		} else if (pixel < 480) {
			value = 1.2f;
		} else if (pixel < 600) {
			value = 1.5f;
		} else if (pixel < 640) {
			value = 1.75f;
		} else if (pixel < 720) {
			value = 2f;
		} else if (pixel < 800) {
			value = 2.25f;
		} else if (pixel < 960) {
			value = 2.5f;
		} else if (pixel < 1080) {
			value = 3f;
		} else if (pixel < 1152) {
			value = 3.3f;
		} else if (pixel < 1280) {
			value = 3.6f;
		} else {
			value = 4f;
		}

		return value;
	}

	public static View inflateLayout(Context context, String name,
			ViewGroup root) {
		String path = "assets/layout/" + name + ".xml";
		XmlResourceParser parser = null;
		try {
			parser = context.getAssets().openXmlResourceParser(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view;
		try {
			view = inflater.inflate(parser, null);
		} finally {
			parser.close();
		}
		return view;
	}

	public synchronized static Drawable getDrawable(Context context,
			String imgName) {
		Drawable img = (Drawable) drawableCache.get(imgName);
		// A thrown load returns null without caching. A null result is cached, but it reads as a
		// miss, so both cases are retried on the next call.
		if (img == null) {
			try {
				img = loadDrawable(context, imgName);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			drawableCache.put(imgName, img);
		}
		return img;
	}

	private static Drawable loadDrawable(Context context, String imgName) {
		InputStream stream = openAsset(context, imgName + ".png");

		Drawable img = null;
		// Build.VERSION.SDK is parsed once and kept. Above sdkThreshold the
		// com.baidu.android.a.d.a loader is used; otherwise Drawable.createFromResourceStream is
		// used.
		if (sdkVersion == 0)
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion > sdkThreshold) {
			img = com.baidu.android.a.d.a.a(context.getResources(), null, stream,
					imgName, null);
		} else {
			img = Drawable.createFromResourceStream(context.getResources(),
					null, stream, imgName);
		}

		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return img;
	}
}
