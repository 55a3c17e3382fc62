/*
 * Provides slot values by querying a content provider for one column and collecting that column's
 * string from every row. Between start and stop, a ContentObserver stays registered on the URI;
 * each change it reports calls notifyChanged, which queries again and notifies observers if the
 * data's hash differs. The constructor can check a permission up front, and getData also catches a
 * SecurityException raised by the query, returning whatever it has collected so far.
 */
package com.baidu.android.speech.asr.slotdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 槽位数据，通过ContentProvider提供
 * 
 */
class URISlotSource extends ObservableSlotSource {
    private static final String TAG = "URISlotSource";
    private Uri mUri;
    private String[] mProjection;
    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;
    /**
     * The volatile flag, together with synchronized start and stop, keeps the observer registered
     * at most once, so repeated start calls from checkStates are harmless.
     */
    private volatile boolean mStarted = false;
    /**
     * With a null Handler, onChange runs directly on the thread that delivers the notification, so
     * the query inside notifyChanged happens there rather than on the main thread.
     */
    private ContentObserver mObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            notifyChanged();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, String.format("Uri:%1$s onchange selfChange is %2$s", mUri.toString(), selfChange));
            }
        }
    };

    public URISlotSource(Context context, String dataType, Uri uri,
            String projection, String selection, String[] selectionArgs,
            String sortOrder, boolean auto) {
        this(context, dataType, uri, projection, selection, selectionArgs, sortOrder, auto, null);
    }

    public URISlotSource(Context context, String dataType, Uri uri,
            String projection, String selection, String[] selectionArgs,
            String sortOrder, boolean auto, String permission) throws SecurityException {
        super(context, dataType, auto);

        mUri = uri;
        // Wraps the single column name so it can serve as the projection and later be looked up by
        // name in the cursor.
        mProjection = new String[] {
            projection
        };
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;

        // A null or empty permission skips the check; a denied permission makes construction fail
        // instead of the first query.
        if (!TextUtils.isEmpty(permission)) {
            int permissionCheck = mContext.getPackageManager().checkPermission(
                    permission, mContext.getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                throw new SecurityException("requires " + permission);
            }
        }
    }

    /**
     * 读取contentProvider中的数据
     */
    @Override
    public List<String> getData() {
        List<String> data = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = mContext.getContentResolver().query(mUri, mProjection,
                    mSelection, mSelectionArgs, mSortOrder);
            if (cursor != null) {
                try {
                    // A negative index means the provider did not return the requested column; in
                    // that case the list stays empty.
                    int colomnId = cursor.getColumnIndex(mProjection[0]);
                    if (colomnId >= 0) {
                        while (cursor.moveToNext()) {
                            data.add(cursor.getString(colomnId));
                        }
                    }
                } finally {
                    // Closing the cursor in finally releases it even if reading a row throws.
                    cursor.close();
                }
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "getData cursor is null");
                }
            }
        } catch (SecurityException e) {
            // A denied query yields an empty or partial list rather than an exception, so callers
            // cannot tell it apart from a provider that has no data.
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "getData from " + mUri + " was denied");
            }
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "getData size is " + data.size());
        }
        return data;
    }

    @Override
    public synchronized void start() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "start Listening type is " + getDataType());
        }
        // The observer watches only the exact URI, because descendants is false.
        if (!mStarted) {
            mContext.getContentResolver().registerContentObserver(mUri, false,
                    mObserver);
            mStarted = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "stop Listening type is " + getDataType());
        }
        if (mStarted) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mStarted = false;
        }
    }
}
