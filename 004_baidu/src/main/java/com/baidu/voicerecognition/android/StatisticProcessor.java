/*
 * Collects per-day key/value statistics in a JSON document stored in a local Base64 file, and
 * uploads them in batches. addUserStastistic merges each value into the write file.
 * checkShouldUpload moves that file to the post file once it grows too large or a day has passed
 * since its timestamp. A background thread then compresses, Base64-encodes and posts the post file
 * as multipart form data, and deletes it after an HTTP 200. The two files and the timestamp
 * preference make up the shared state, and uploads are serialized on the class lock.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.android.common.security.Base64;
import com.baidu.android.common.util.DeviceId;
import com.baidu.android.common.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class StatisticProcessor {

    private static final String FILE_FOR_WRITE = "fileForWrite";

    private static final String FILE_FOR_POST = "fileForPost";

    private static final String TAG = "StatisticProcessor";

    private static final boolean DEBUG = false;

    /**
     * Both stored file names come from hashing fixed labels with Util.toMd5, computed once when
     * the class loads.
     */
    private static final String FILE_NAME_FOR_POST_MD5 = Util.toMd5(
            FILE_FOR_POST.getBytes(), false);

    private static final String FILE_NAME_FOR_WRITE_MD5 = Util.toMd5(
            FILE_FOR_WRITE.getBytes(), false);

    private static StatisticProcessor sInstance = null;

    private static final String DAYS = "days";

    /**
     * Limit in bytes on the write file's size: 4 * 1024 = 4096.
     */
    private static final int MAX_FILE_SIZE = 4 * 1024;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final int UPLOAD_TIME_OUT_IN_MILLI_SEC = 24 * 60 * 60 * 1000;

    /**
     * These two values overwrite the first two bytes of the compressed payload before it is
     * encoded.
     */
    private static final byte GZIP_HEAD_1 = -123;

    private static final byte GZIP_HEAD_2 = -117;

    private static final String BOUNDARY = "--BD**VR++LIB";

    /**
     * Each format call appends one form field: a leading "--" before BOUNDARY, its name header, a
     * blank line, then the value.
     */
    private static final String BOUNDARY_LINE = "\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s";

    private static final int PROTOCOL = 200;

    private int mProductID = 1;

    public void setProductID(int productID) {
        mProductID = productID;
    }

    /**
     * Defaults to the value in Constants, and setServerUrl changes it for later uploads.
     */
    private String mServerUrl = Constants.sUserDataServerUrl;

    private static final String REQUEST_KEY_IDENTITY = "identity";

    private static final String REQUEST_KEY_PRODUCT = "product";

    private static final String REQUEST_KEY_PROTOCOL = "protocol";

    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    private StatisticProcessor() {

    }

    /**
     * Lazily created shared instance; after release, the next call builds a new one with the
     * default product ID and URL.
     */
    public static StatisticProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticProcessor();
        }
        return sInstance;
    }

    public static void release() {
        sInstance = null;
    }

    /**
     * Stores value under statisticID in today's entry, so the document looks like {"days": {day:
     * {id: value}}}. An empty id or value is ignored, and the same id on the same day overwrites
     * the earlier value.
     */
    public void addUserStastistic(Context context, String statisticID, String value) {
        if (TextUtils.isEmpty(statisticID) || TextUtils.isEmpty(value)) {
            return;
        }
        // Add the statistic data
        String fileContent = Base64FileOperator.decodeFromFile(context,
                FILE_NAME_FOR_WRITE_MD5);
        // The day key uses a fixed GMT+8 zone and has no leading zeros in month and day, so the
        // key does not depend on the device's zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date nowTime = new Date();
        String nowTimeString = simpleDateFormat.format(nowTime);
        // A missing or empty file starts a fresh document and records now in preferences;
        // checkShouldUpload measures its one-day window from that moment.
        if (TextUtils.isEmpty(fileContent)) {
            try {
                fileContent = new JSONObject().put(DAYS, new JSONObject()).toString();
            } catch (JSONException e1) {
            }
            PreferenceSetting.setString(context, Constants.TIME_STAME_MD5, nowTime.getTime() + "");
        }
        try {
            JSONObject allTimeObject = new JSONObject(fileContent);
            if (allTimeObject.has(DAYS)) {
                JSONObject allTimeObjectDays = allTimeObject.getJSONObject(DAYS);
                if (allTimeObjectDays.has(nowTimeString)) {
                    JSONObject nowTimeDaysObject = allTimeObjectDays
                            .getJSONObject(nowTimeString);
                    nowTimeDaysObject.put(statisticID, value);
                } else {
                    JSONObject nowTimeDaysObject = new JSONObject();
                    nowTimeDaysObject.put(statisticID, value);
                    allTimeObjectDays.put(nowTimeString, nowTimeDaysObject);
                }
            } else {
                JSONObject nowTimeDaysObject = new JSONObject();
                nowTimeDaysObject.put(statisticID, value);
                JSONObject allTimeDaysObject = new JSONObject();
                allTimeDaysObject.put(nowTimeString, nowTimeDaysObject);
                allTimeObject.put(DAYS, allTimeDaysObject);
            }
            // The whole document is re-encoded and written back. A JSONException skips the write,
            // leaving the file as it was.
            Base64FileOperator.encodeToFile(context, FILE_NAME_FOR_WRITE_MD5, allTimeObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Uploads when the write file exceeds 4096 bytes, or when it is non-empty and at least a day
     * old. For example, 5000 bytes triggers at once, and 100 bytes triggers 25 hours after the
     * timestamp. Otherwise, a post file left by an earlier failed upload is retried.
     */
    public void checkShouldUpload(Context context) {
        // check should upload
        long nowTime = System.currentTimeMillis();
        // With no stored timestamp the default is now, so the elapsed time is 0 and only the size
        // rule can trigger.
        String timeStampMd5Str = PreferenceSetting.getString(context,
                Constants.TIME_STAME_MD5, nowTime + "");
        long timeStampMd5 = nowTime;
        timeStampMd5 = Long.parseLong(timeStampMd5Str);
        long writeFileSize = Base64FileOperator.getFileSize(context, FILE_NAME_FOR_WRITE_MD5);
        if (writeFileSize > getMaxFileSize()
                || (nowTime - timeStampMd5 >= getTimeOutInMs() && writeFileSize > 0)) {
            // Encode the string and send it;
            Base64FileOperator.deleteFile(context, FILE_NAME_FOR_POST_MD5);
            Base64FileOperator.renameFile(context, FILE_NAME_FOR_WRITE_MD5, FILE_NAME_FOR_POST_MD5);
            asyncUploadUserDate(context);
        } else if(Base64FileOperator.existFile(context, FILE_NAME_FOR_POST_MD5)) {
            asyncUploadUserDate(context);
        }
    }

    private void asyncUploadUserDate(final Context context) {
        Runnable uploadRunnable = new Runnable() {

            public void run() {

                // The class-wide lock keeps uploads from running at the same time across threads
                // and instances.
                synchronized (StatisticProcessor.class) {
                    // send FILE_FOR_POST to the server, and check status
                    try {
                        String content = Base64FileOperator.decodeFromFile(context,
                                FILE_NAME_FOR_POST_MD5);
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        byte[] bufferGziped = GZIP
                                .gZip(content.getBytes("utf-8"));
                        bufferGziped[0] = GZIP_HEAD_1;
                        bufferGziped[1] = GZIP_HEAD_2;
                        String afterBase = Base64.encode(bufferGziped, "utf-8");
                        // Strips any whitespace and line breaks the encoder put into its output,
                        // so the body is one unbroken string.
                        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                        Matcher matcher = pattern.matcher(afterBase);
                        afterBase = matcher.replaceAll("");
                        boolean postRet = postData(afterBase.getBytes("utf-8"), context);
                        // Deletes the file only if it still holds what was sent; if a new rotation
                        // replaced it during the post, the newer data stays for the next attempt.
                        if(postRet && content.equals(Base64FileOperator.decodeFromFile(context,
                                FILE_NAME_FOR_POST_MD5))) {
                            Base64FileOperator.deleteFile(context, FILE_NAME_FOR_POST_MD5);
                        }

                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        };

        Thread uploadThread = new Thread(uploadRunnable);
        uploadThread.setName("PostStatisticThread");
        uploadThread.start();
    }

    /**
     * Builds the multipart body by hand: identity, product and protocol fields, then a content
     * part carrying the payload, then the closing boundary. It returns true only for HTTP 200, and
     * any protocol or I/O error gives false.
     */
    private boolean postData(byte[] data, Context mContext) {
        HttpResponse resp = null;
        String url = getServerUrl();
        int protocol = PROTOCOL;
        String identity = DeviceId.getDeviceID(mContext);
        int bufferSize = 8192;
        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(bufferSize);
        byteArrayBuffer.clear();
        StringBuilder Buffer = new StringBuilder();
        final Formatter formatter = new Formatter(Buffer, Locale.US);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_IDENTITY, identity);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_PRODUCT, mProductID);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_PROTOCOL, protocol);
        Buffer.append("\r\n--"
                + BOUNDARY
                + "\r\n"
                + "Content-Disposition: form-data; name=\"content\"; Content-Type: audio/x-wav\r\n\r\n");
        // The form headers are encoded with the platform default charset, and the payload bytes
        // are appended unchanged after them.
        byte[] startPart = Buffer.toString().getBytes();
        byteArrayBuffer.append(startPart, 0, startPart.length);

        if (data != null) {
            byteArrayBuffer.append(data, 0, data.length);
        }

        String endLine = "\r\n--" + BOUNDARY + "--" + "\r\n";
        byte[] endPart = endLine.getBytes();
        byteArrayBuffer.append(endPart, 0, endPart.length);
        ByteArrayEntity entity = new ByteArrayEntity(byteArrayBuffer.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        ProxyHttpClient httpclient = createHttpClient(data, (int) entity.getContentLength(),
                mContext);
        HttpPost httppost = null;
        httppost = new HttpPost(url);
        httppost.setEntity(entity);
        try {
            resp = httpclient.execute(httppost);
            final int statusCode = resp.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                HttpEntity respEntity = resp.getEntity();
                // Reads the response body to the end, and the result is discarded; only the status
                // decides success.
                EntityUtils.toString(respEntity, "utf-8");
               return true;
            }  else {
                return false;
            }

        } catch (ClientProtocolException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // close httpclient io
            httpclient.close();
        }
    }
    /**
     * Creates a new client for each post, with a 30 s connection timeout and a 60 s socket read
     * timeout.
     */
    private ProxyHttpClient createHttpClient(byte[] data, int totalLen, Context mContext) {
        ConnectManager mConnectManager = new ConnectManager(mContext);
        ProxyHttpClient mHttpClient = new ProxyHttpClient(mContext, mConnectManager);
        int httpTimeout = 30 * 1000;
        int socketTimeout = 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
                httpTimeout);
        HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), socketTimeout);
        return mHttpClient;
    }

    /**
     * Removes both the pending and the in-progress statistics, so nothing collected so far will be
     * uploaded.
     */
    public void deletaeAllFile(Context mContext) {
        Base64FileOperator.deleteFile(mContext, FILE_NAME_FOR_POST_MD5);
        Base64FileOperator.deleteFile(mContext, FILE_NAME_FOR_WRITE_MD5);
    }

    private int getMaxFileSize() {
        return MAX_FILE_SIZE;
    }

    private String getServerUrl() {
        return mServerUrl;
    }

    private int getTimeOutInMs() {
        return UPLOAD_TIME_OUT_IN_MILLI_SEC;
    }

}
