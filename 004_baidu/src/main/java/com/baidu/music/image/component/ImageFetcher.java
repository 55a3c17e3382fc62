package com.baidu.music.image.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.music.net.MIMEException;
import com.baidu.music.net.NetClient;
import com.baidu.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/** An ImageWorker that fetches the images from their HTTP URLs. */
public class ImageFetcher extends ImageWorker {

    public ImageFetcher(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        try (InputStream in = NetClient.getStreamFromUrl(mContext, String.valueOf(data), "image")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | MIMEException e) {
            LogUtil.d("ImageFetcher", "fetch " + data + ": " + e);
            return null;
        }
    }
}
