/*
 * Wraps a Bitmap with a reference count that decides when the bitmap may be cleared. renderTo tags
 * an ImageView with the Image it shows, counts each view once and releases whichever Image that
 * view showed before. recycle marks the Image for clearing and clears at once only when no view
 * counts it; otherwise the release that brings the count to zero does the clearing. revise derives
 * a new, separate Image. The Parcelable members carry the digest, count, recycled flag and bitmap
 * through a Bundle.
 */
package com.baidu.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.music.R;
import com.baidu.utils.ImageUtil;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

/**
 * 封装位图类，提供一系列常用的Image操作方法；该类处理逻辑内部封装了位图缓存、更新、回收等操作
 *
 */
public class Image implements Parcelable{

    //日志TAG
    private static final String TAG = "ImageClass";

    //待封装的位图
    private Bitmap mBitmap;

    //是否标记回收，内部使用，不一定会马上回收
    private boolean mNeedRecycle;

    //引用计数
    private int mReferenceCount;

    //是否已回收
    private boolean mRecycled;

    //摘要，即为md5加密后的数据
    private String mDigest;

    /**
     * 构造函数
     */
    private Image(Bitmap bitmap, String digest) {
        mBitmap = bitmap;
        mDigest = digest;
    }

    /**
     * 构造函数
     */
    private Image(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * 创建Image对象
     *
     * @param bitmap
     *            待封装的位图
     * @param digest
     *            当前位图的摘要，即为md5加密后的数据
     *
     * @return Image对象
     */
    public static Image create(final Bitmap bitmap, final String digest) {
        // Returns null instead of wrapping an absent or already recycled bitmap, so every Image
        // built here starts with a usable bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new Image(bitmap, digest);
    }

    /**
     * 创建Image对象
     *
     * @param bitmap
     *            待封装的位图
     */
    public static Image create(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new Image(bitmap);
    }

    public String getDigest() {
        return mDigest;
    }

    /**
     * 将Image对象对应的位图渲染到ImageView中
     *
     * @param iv
     *            图像视图
     */
    public synchronized void renderTo(final ImageView iv) {
        renderTo(iv, R.id.img_tag);
    }

    /**
     * 将Image对象对应的位图渲染到ImageView中
     *
     * @param iv
     *            图像视图
     * @param imageTagId
     *            标记当前iv已渲染的id，避免重复渲染
     */
    public synchronized void renderTo(final ImageView iv, final int imageTagId) {
        LogUtil.d(TAG, " iv == null : " + (iv == null));
        LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
        LogUtil.d(TAG, " mRecycled : " + mRecycled);
        // A negative count is set by finalize, and a parcelled copy carries it along; either way
        // this Image stops drawing and counting.
        if (iv == null || mReferenceCount < 0 || mRecycled) {
            return;
        }
        Image image = getTagImage(iv, imageTagId);
        LogUtil.d(TAG, mBitmap + " renderTo : " + iv);
        // The same Image is already on this view, so the bitmap is redrawn but the count is left
        // alone; one view is counted at most once.
        if (image == this) {
            LogUtil.d(TAG, "already rendered : " + image);
            iv.setImageBitmap(mBitmap);
            return;
        }
        // The view drops its old Image, so that Image loses one count and, if recycle has already
        // marked it, may now clear its bitmap.
        if (image != null) {
            image.release();
        }
        iv.setImageBitmap(mBitmap);
        iv.setTag(imageTagId, this);
        // Example: an Image shown in two views has count 2, so a recycle then only marks it; the
        // first release leaves 1, and the second brings the count to 0 and clears the bitmap.
        ++mReferenceCount;
        LogUtil.d(TAG, "render mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    public synchronized void renderToListView(final ListView lv,
            final Object tag, final int imageTagId) {
        if (lv == null || tag == null) {
            return;
        }
        // The view is looked up by tag at render time; if no child of the list carries the tag
        // now, renderTo receives null and does nothing.
        final ImageView iv = getImageViewByTag(lv, tag);
        renderTo(iv, imageTagId);
    }

    /**
     * 根据给定的参数，生成一个新的Image对象，不影响原对象的值；例如缩放原图到320*240的大小
     *
     * @param width
     *            目标宽
     *
     * @param height
     *            目标高
     *
     * @param corner
     *            圆角
     *
     * @param crop
     *            是否需要裁切；
     *
     * @param sizeChange
     *            尺寸是否改变
     */
    public Image revise(final int width, final int height, final int corner, final boolean crop,
            final boolean sizeChange, final boolean clear) {
        LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
        if (mBitmap != null) {
            LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        LogUtil.d(TAG, "revise to width : " + width + " height : " + height);
        Bitmap bitmap = ImageUtil.revise(mBitmap, width, height, corner, crop, sizeChange, clear);
        // When ImageUtil.revise hands back the same bitmap, it is copied, so the returned Image
        // never shares a bitmap that recycling this one would clear; the new Image has no digest.
        if (bitmap == mBitmap) {
            bitmap = ImageUtil.copy(mBitmap);
        }
        return create(bitmap);
    }

    public int getWidth() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return this.mBitmap.getWidth();
    }

    public int getHeight() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return 0;
        }
        return this.mBitmap.getHeight();
    }

    /**
     * 根据给定文件路径，将当前图片保存到文件中
     *
     * @param filepath
     *            指定的文件路径
     */
    public void save(final String filepath) {
        if (mBitmap == null || mBitmap.isRecycled() || TextUtil.isEmpty(filepath)) {
            return;
        }
        ImageUtil.writeToFile(mBitmap, filepath, 80, false);//quality
    }

    /**
     * 释放当前位图对象，将当前位图对象的的状态置为非渲染状态，一旦没有被使用，则即时释放掉当前引用的对象
     */
    public synchronized void release() {
        // The count is never taken below zero here, so extra release calls leave it at 0.
        if (mReferenceCount > 0) {
            --mReferenceCount;
        }
        // Only an Image that recycle has already marked goes on to recycle here, and recycle
        // clears the bitmap only once the count is 0.
        if (this.mNeedRecycle) {
            recycle();
        }
        LogUtil.d(TAG, "release mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * 回收当前对象，如果当前没有被其他对象引用的话
     */
    public synchronized void recycle() {
        // The mark stays set, so an Image still counted by views is cleared later by the release
        // that frees its last view.
        mNeedRecycle = true;
        if (mReferenceCount <= 0 && mBitmap != null) {
            ImageUtil.clear(mBitmap);
            mRecycled = true;
        }
        LogUtil.d(TAG, " recycle mReferenceCount = " + mReferenceCount + " " + mBitmap);
    }

    /**
     * 获取ImageView对应的标记位置，避免重复渲染
     *
     * @param iv
     *            图像视图对象
     * @return 已渲染的Image对象，可能为空
     */
    private Image getTagImage(final ImageView iv, final int imageTagId) {
        if (iv == null) {
            return null;
        }
        // renderTo stores the Image under imageTagId; an object of another type found there fails
        // the cast and counts as no Image.
        final Object obj = iv.getTag(imageTagId);
        if (obj == null) {
            return null;
        }
        Image image = null;
        try {
            image = (Image) obj;
        } catch (ClassCastException e) {
            e.printStackTrace();
            image = null;
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * 根据tag找到ImageView对象
     *
     * @param lv
     *            list view
     * @param tag
     *            特定的tag标记
     *
     * @return ImageView对象
     */
    private ImageView getImageViewByTag(final ListView lv, final Object tag) {
        if (lv == null || tag == null) {
            return null;
        }
        ImageView iv = null;
        try {
            // findViewWithTag searches the list and its children; a match that is not an ImageView
            // fails the cast and yields null.
            iv = (ImageView) lv.findViewWithTag(tag);
        } catch (ClassCastException e) {
            e.printStackTrace();
            iv = null;
        } catch (Exception e) {
            e.printStackTrace();
            iv = null;
        }
        return iv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order digest, count, recycled flag, bitmap, and
        // createFromParcel must read them back in exactly that order.
        dest.writeString(mDigest);
        dest.writeInt(mReferenceCount);
        dest.writeInt(mRecycled ? 1 : 0);
        dest.writeParcelable(mBitmap, flags);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            String digest = source.readString();
            int referenceCount = source.readInt();
            boolean recycled = source.readInt() == 1 ? true : false;
            Bitmap bitmap = source.readParcelable(Image.class.getClassLoader());
            // create returns null for a missing or recycled bitmap, so the result may be null; the
            // count and flag are copied only onto a real Image.
            Image image  = Image.create(bitmap, digest);
            if (image != null) {
                image.mReferenceCount = referenceCount;
                image.mRecycled = recycled;
            }
            return image;
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    //对象回收时，销毁Bitmap对象
    @Override
    protected void finalize() throws Throwable {
        // Clears the bitmap when the wrapper itself is collected, whatever its count.
        ImageUtil.clear(mBitmap);
        mReferenceCount = -1;//必须这么做，否则如果对象从Cache中被清除了，而这是mReferenceCount为0，则没有机会release了
        mRecycled = true;
        super.finalize();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * True only after recycle has cleared the bitmap, after finalize has run, or when a parcel
     * carried the flag; an Image that is merely marked is not reported as recycled.
     */
    public boolean isRecycled() {
        return this.mRecycled;
    }

}
