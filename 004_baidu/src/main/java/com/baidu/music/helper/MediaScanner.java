package com.baidu.music.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds a saved file to the media store through MediaScannerConnection and tells the listener
 * when it is scanned.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface MediaScannerListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final MediaScannerConnection mConnection;
    private MediaScannerListener mListener;
    private String mPath;
    private String mMimeType;

    public MediaScanner(Context context) {
        mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void setMediaScannerListener(MediaScannerListener listener) {
        mListener = listener;
    }

    /** Connects, scans the file with the MIME type ("media/*" and the like) and disconnects. */
    public void scanFile(String path, String mimeType) {
        mPath = path;
        mMimeType = mimeType;
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
        if (mListener != null) {
            mListener.onScanCompleted(path, uri);
        }
    }
}
