package com.baidu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap helpers of the image cache: decode, resize, crop, round corners, save. */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** Decodes the file and revises it (see the Bitmap form); null when the file is missing or unreadable. */
    public static Bitmap revise(String path, int width, int height, int corner, boolean crop, boolean sizeChange) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap == null ? null : revise(bitmap, width, height, corner, crop, sizeChange, true);
        } catch (OutOfMemoryError e) {
            OutOfMemoryHandler.handle();
            return null;
        }
    }

    /**
     * With sizeChange and a size, scales the bitmap to fit in width x height, or, with crop, to
     * fill it and cut off the rest; corner > 0 rounds the corners. clear recycles the source when
     * a new bitmap was made.
     */
    public static Bitmap revise(Bitmap src, int width, int height, int corner, boolean crop, boolean sizeChange,
            boolean clear) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Rect from = new Rect(0, 0, w, h);
        int toW = w;
        int toH = h;
        if (sizeChange && width > 0 && height > 0) {
            if (crop) {
                float scale = Math.max((float) width / w, (float) height / h);
                int cw = Math.round(width / scale);
                int ch = Math.round(height / scale);
                from = new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
                toW = width;
                toH = height;
            } else {
                float scale = Math.min((float) width / w, (float) height / h);
                toW = Math.max(1, Math.round(w * scale));
                toH = Math.max(1, Math.round(h * scale));
            }
        }
        if (toW == w && toH == h && corner <= 0) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(toW, toH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect to = new Rect(0, 0, toW, toH);
        if (corner > 0) {
            canvas.drawRoundRect(new RectF(to), corner, corner, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(src, from, to, paint);
        if (clear) {
            clear(src);
        }
        return out;
    }

    public static Bitmap copy(Bitmap src) {
        return src == null ? null : src.copy(src.getConfig() == null ? Bitmap.Config.ARGB_8888 : src.getConfig(), true);
    }

    /** Saves as JPEG, or PNG for a ".png" path; clear recycles the bitmap afterwards. */
    public static void writeToFile(Bitmap bitmap, String path, int quality, boolean clear) {
        if (bitmap == null || TextUtil.isEmpty(path)) {
            return;
        }
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "writeToFile " + path + ": " + e);
        }
        if (clear) {
            clear(bitmap);
        }
    }

    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A file name for the image at the url: the url's MD5, without the postfix (the caller adds it). */
    public static String getImageNameFromUrl(String url, String postfix) {
        return MD5Util.encode(url);
    }
}
