/*
 * Streams recorded audio to a recognition server over HTTP in numbered packets. onReceiveData
 * passes bytes through a fixed-size ByteBuffer that merges small chunks into packets. Each packet
 * gets a per-sentence sequence number and global key and is posted on its own thread, with at most
 * three in flight and the rest queued in arrival order. Upload threads report back through the
 * synchronized onHandleMessage, which frees a slot, starts the next queued packet and turns
 * failures into status codes for the Handler set on DataUploader. The JSON content of successful
 * replies is kept for getJsonResult, and stop() clears the queue so that running threads no longer
 * report.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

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

/**
 * Package-private and driven only through the DataUploader methods onReceiveData, stop, getResult
 * and getJsonResult.
 */
final class DataPosterVersioned16 extends DataUploader {
    /**
     * The tag comes from DataPoster, so log lines from this class appear under that name.
     */
    private final static String TAG = DataPoster.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final static int MOBILE_NET_PACKAGE_SIZE = 2 * 1024;
    /**
     * initBuffer sizes the buffer from WIFI_PACKAGE_SIZE, and that capacity also feeds the request
     * buffer size and the HTTP timeouts.
     */
    private final static int WIFI_PACKAGE_SIZE = 4 * 1024;
    
    /**
     * Upper bound on concurrent upload threads; packets beyond it wait in mCachedDataList.
     */
    private final static int MAX_THREAD_NUMBER = 3;
    /**
     * Message codes for onHandleMessage; messages are passed in direct method calls, not through a
     * Handler queue.
     */
    private final static int MESSAGE_APPEND_DATA = 1;
    private final static int MESSAGE_POSTED_DATA = 2;
    private final static int MESSAGE_APPEND_SENTENCE_END_DATA = 3;
    private final static int MESSAGE_APPEND_LAST_DATA = 4;
    private final static int MESSAGE_STOPED = 5;
    /**
     * Compared in onHandleMessage against postData's result, which is the reply's err_no, an HTTP
     * status other than 200, or one of the two local codes below -1000.
     */
    private final static int ERROR_CODE_SUCCESS = 0;
    private final static int ERROR_CODE_SERVER_PARAM_ERROR = 1;
    private final static int ERROR_CODE_SERVER_RECOGNITION_ERROR = 2;
    private final static int ERROR_CODE_SERVER_INTERNAL_ERROR = 3;
    private final static int ERROR_CODE_INVALID_APP_NAME = 4;
    private final static int ERROR_CODE_SERVER_TIMEOUT = -1;
    private final static int ERROR_CODE_SPEECH_TOO_SHORT = -2;
    private final static int ERROR_CODE_SPEECH_TOO_LONG = -3;
    private final static int ERROR_CODE_SERVER_NO_RESULT = -4;
    private final static int ERROR_CODE_SPEECH_SILENCE = -5;
    private final static int ERROR_CODE_DECODE_ERROR1 = -6;
    private final static int ERROR_CODE_DECODE_ERROR2 = -7;
    private final static int ERROR_CODE_DECODE_ERROR3 = -8;
    private final static int ERROR_CODE_DECODE_ERROR4 = -9;
    private final static int ERROR_CODE_DECODE_ERROR5 = -10;
    private final static int ERROR_CODE_SPEECH_FROMAT_UNKNOWN = -11;
    private final static int ERROR_CODE_CONNECT_ERROR = -1001;
    private final static int ERROR_CODE_PARSE_ERROR = -1002;
    /**
     * BOUNDARY_LINE is a format with two %s slots, field name then value, and each field starts
     * with CRLF and the boundary.
     */
    private final static String BOUNDARY = "--BD**VR++LIB";
    private final static String BOUNDARY_LINE = "\r\n--" + BOUNDARY +
    "\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s";
    /**
     * Upload threads started and not yet counted back; read and changed only under
     * onHandleMessage's lock.
     */
    private int mCurrentThreadNum = 0;
    /**
     * FIFO of packets waiting for a free thread slot.
     */
    private LinkedList<AudioData> mCachedDataList =
        new LinkedList<AudioData>();
    /**
     * Sequence of the last packet formed in the current sentence; reset to 0 at each sentence end,
     * so the next packet is 1.
     */
    private int mSequence = 0;
    private String mUid;
    private int mProductId;
    private String mServerUrl;
    private String mPlatformString;
    private String mStatisticString;
    /**
     * Global keys in sentence order, read by getResult; the constructor seeds it with the first
     * key.
     */
    private ArrayList<String> mGlobalKeyQueue;
    /**
     * Key of the sentence now being sent; replaced at each sentence end.
     */
    private String mGlobalKey;
    private ConnectManager mConnectManager;
    private Context mContext;
    /**
     * Set once by stopPostingData; checked before buffering, before each HTTP call and before a
     * thread reports its result.
     */
    private boolean isStopped = false;
    private ArrayList<String> mResult = null;
    private HashMap<String, String> mSentenceMap;
    /**
     * corpus_no from the latest parsed reply, returned as the server unique ID.
     */
    private long mServerUnique = 0;
    /**
     * Merges incoming audio into packets; its capacity comes from initBuffer.
     */
    private ByteBuffer mBuffer;
    private boolean isLastDataBuffered = false;
    private File mLogDirectory;
    /**
     * Sampled once in the constructor and used only to scale HTTP timeouts.
     */
    private boolean isUsingWifi = false;
    /**
     * Last non-null content object from a successful reply; later replies without content do not
     * reset it.
     */
    private JSONObject jsonResult = null;
    private int mProp;

    /**
     * Multipart field names sent with every packet, except prop and statistic, which go only with
     * the first packet.
     */
    private final static String REQUEST_KEY_IDENTITY = "identity";
    private final static String REQUEST_KEY_IDX = "idx";
    private final static String REQUEST_KEY_PRODUCT = "product";
    private final static String REQUEST_KEY_GLOBAL_KEY = "global_key";
    private final static String REQUEST_KEY_RETURN_TYPE = "return_type";
    private final static String REQUEST_KEY_PROTOCOL = "protocol";
    private final static String REQUEST_KEY_VERSION = "version";
    private final static String REQUEST_KEY_APP_NAME = "app_name";
    private final static String REQUEST_KEY_PROP = "prop";
    private final static String REQUEST_KEY_PLATFORM = "platform";
    private final static String REQUEST_KEY_ENCODE = "encode";
    private final static String REQUEST_KEY_STATISTIC = "statistic";
    /**
     * Keys read from the JSON reply in parseResponse.
     */
    private final static String RESPONSE_KEY_RESULT = "result";
    private final static String RESPONSE_KEY_CONTENT = "content";
    private final static String RESPONSE_KEY_ERR_NO = "err_no";
    private final static String RESPONSE_KEY_CORPUS_NO = "corpus_no";
    private final static String RESPONSE_KEY_ERR_STRING = "error";
    private final static String RESPONSE_KEY_RESULT_IDX = "idx";
    private final static String RESPONSE_KEY_RESULT_SN = "sn";

    /**
     * Return type of protocol requested from the server.
     */
    private final static String REQUEST_VALUE_JSON = "json";

    /**
     * Creates the first global key and records it in the key queue, then reads product, URL,
     * statistic and prop from config. The network type is sampled only here, so a network change
     * mid-session does not change timeouts.
     */
    DataPosterVersioned16(Context context, VoiceRecognitionConfig config) {
        mConnectManager = new ConnectManager(context);
        mContext = context;
        mGlobalKey = generateGlobalKey();
        mGlobalKeyQueue = new ArrayList<String>();
        mGlobalKeyQueue.add(mGlobalKey);
        mUid = Device.getDeviceID(context);
        mResult = new ArrayList<String>();
        mProductId = config.productId;
        mServerUrl = config.serverUrl;
        mPlatformString = Utility.generatePlatformString();
        mStatisticString = config.statisticInfo;
        mProp = config.prop;
        isUsingWifi = isUsingWifi(context);
        initBuffer();
    }

    /**
     * Single synchronized entry point that serializes the state changes made by the recording
     * caller and by upload threads. For the append codes msg.obj carries audio bytes;
     * MESSAGE_POSTED_DATA carries the error code in arg1 and the packet sequence in arg2.
     */
    private synchronized void onHandleMessage(Message msg) {
        int what = msg.what;
        byte[] data = (byte[])msg.obj;
        byte[] dataToUpload = null;
        switch (what) {
        case MESSAGE_APPEND_DATA:
            // A null return means the data was only buffered and no packet is ready yet.
            dataToUpload = feedBuffer(data, false);
            if (dataToUpload != null) {
                // The sequence is assigned when the packet is formed, so a queued packet keeps its
                // number however late it is sent.
                mSequence++;
                int sequence = mSequence;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                    mCurrentThreadNum++;
                    uploadData(new AudioData(
                            dataToUpload, sequence, mGlobalKey));
                } else {
                    mCachedDataList.add(new AudioData(
                            dataToUpload, sequence, mGlobalKey));
                }
            }
            break;
        case MESSAGE_POSTED_DATA:
            int errorCode = msg.arg1;
            int postedSequence = msg.arg2;
            int networkStatus;
            if (errorCode == ERROR_CODE_SUCCESS) {
                // Once any reply has carried content, every later success sends this message again
                // with this uploader as obj.
                if (jsonResult != null) {
                    mHandler.obtainMessage(65538, this).sendToTarget();
                }

                // Frees this thread's slot and hands it to the oldest waiting packet, if there is
                // one.
                mCurrentThreadNum--;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER &&
                        mCachedDataList.size() > 0) {
                    AudioData ad = mCachedDataList.removeFirst();
                    mCurrentThreadNum++;
                    uploadData(ad);
                }
            } else {
                // Maps the error to a listener status. postData may also return a raw HTTP status
                // such as 404, which falls to the default and is reported like a connection error.
                switch (errorCode) {
                case ERROR_CODE_INVALID_APP_NAME:
                    networkStatus = 331781;
                    break;
                case ERROR_CODE_CONNECT_ERROR:
                    networkStatus = 262146;
                    break;
                case ERROR_CODE_PARSE_ERROR:
                    networkStatus = 262148;
                    break;
                case ERROR_CODE_SERVER_PARAM_ERROR:
                    networkStatus = 331777;
                    break;
                case ERROR_CODE_SERVER_RECOGNITION_ERROR:
                    // Recognition errors are not reported to the listener.
                    mCurrentThreadNum--;
                    if (mCachedDataList.size() > 0) {
                        AudioData next = mCachedDataList.removeFirst();
                        mCurrentThreadNum++;
                        uploadData(next);
                    }
                    return;
                case ERROR_CODE_SERVER_INTERNAL_ERROR:
                    networkStatus = 331779;
                    break;
                case ERROR_CODE_SERVER_TIMEOUT:
                    networkStatus = 327681;
                    break;
                case ERROR_CODE_SERVER_NO_RESULT:
                    networkStatus = 327684;
                    break;
                case ERROR_CODE_SPEECH_TOO_SHORT:
                    networkStatus = 327682;
                    break;
                case ERROR_CODE_SPEECH_TOO_LONG:
                    networkStatus = 327683;
                    break;
                case ERROR_CODE_SPEECH_SILENCE:
                    networkStatus = 327685;
                    break;
                case ERROR_CODE_DECODE_ERROR1:
                    networkStatus = 327686;
                    break;
                case ERROR_CODE_DECODE_ERROR2:
                    networkStatus = 327687;
                    break;
                case ERROR_CODE_DECODE_ERROR3:
                    networkStatus = 327688;
                    break;
                case ERROR_CODE_DECODE_ERROR4:
                    networkStatus = 327689;
                    break;
                case ERROR_CODE_DECODE_ERROR5:
                    networkStatus = 327696;
                    break;
                case ERROR_CODE_SPEECH_FROMAT_UNKNOWN:
                    networkStatus = 327697;
                    break;
                default:
                    networkStatus = 262146;
                }
                notifyNetworkStatusChanged(networkStatus);
            }
            break;
        case MESSAGE_APPEND_SENTENCE_END_DATA:
        case MESSAGE_APPEND_LAST_DATA:
            // End packets flush everything buffered plus this data in one array. They are formed
            // and sent even when feedBuffer returns null, in which case the content part has no
            // audio bytes.
            dataToUpload = feedBuffer(data, true);
            mSequence++;
            int sequence = mSequence;
            if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                mCurrentThreadNum++;
                uploadData(new AudioData(dataToUpload, sequence, mGlobalKey));
            } else {
                mCachedDataList.add(new AudioData(
                        dataToUpload, sequence, mGlobalKey));
            }
            if (what == MESSAGE_APPEND_SENTENCE_END_DATA) {
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                // The finished sentence's key is appended and a new key is made, so the next
                // sentence's packets carry a different global_key and restart at idx 1.
                mGlobalKeyQueue.add(mGlobalKey);
                mGlobalKey = generateGlobalKey();
                mSequence = 0;
            } else if (what == MESSAGE_APPEND_LAST_DATA) {
                isLastDataBuffered = true;
            }
            break;
        case MESSAGE_STOPED:
            // Drops waiting packets. Threads already running finish their request but do not
            // report back, because isStopped is already set.
            mCachedDataList.clear();
            break;
        }
    }

    /**
     * Initialize ByteBuffer which buffer the data temporary.
     */
    private void initBuffer() {
        // -1 means no debug override, so the buffer holds WIFI_PACKAGE_SIZE (4096) bytes whatever
        // the network type.
        if (DebugControl.sNetworkPackSize == -1) {
            mBuffer = ByteBuffer.allocate(WIFI_PACKAGE_SIZE);
        } else {
            mBuffer = ByteBuffer.allocate(DebugControl.sNetworkPackSize);
        }
    }

    /**
     * Pre-process the data before uploading(buffer and merge).
     * @param data
     * @param isEndData
     * @return If null is returned, there is nothing could be uploaded, else
     *         the returned value can be uploaded to server.
     */
    private byte[] feedBuffer(byte[] data, boolean isEndData) {
        if (!isEndData) {
            if (data != null) {
                int bufferRemained = mBuffer.remaining();
                int dataLength = data.length;
                byte[] dataToUpload = null;
                // Example with capacity 4096: with 3000 bytes buffered, a 1500-byte chunk leaves
                // only 1096 free. The 3000 buffered bytes are returned and the buffer then holds
                // the 1500 new bytes.
                if (dataLength <= bufferRemained) {
                    mBuffer.put(data);
                } else {
                    // A chunk larger than the whole buffer is returned as its own packet, and any
                    // bytes already buffered stay for a later packet.
                    if (dataLength <= mBuffer.capacity()) {
                        // Upload data in Buffer.
                        if (mBuffer.position() > 0) {
                            dataToUpload = new byte[mBuffer.position()];
                            // flip sets the limit to the written length, so get copies exactly the
                            // buffered bytes; clear then makes the full capacity writable again.
                            mBuffer.flip();
                            mBuffer.get(dataToUpload);
                            mBuffer.clear();
                        }
                        mBuffer.put(data);
                    } else {
                        // Buffer can not solve this big data. upload directly.
                        dataToUpload = data;
                    }
                }
                return dataToUpload;
            } else {
                return null;
            }
        } else {
            // Buffered bytes come first, then the new data, in one array, and the result is null
            // only when both are empty. Example: 1000 buffered plus 200 new gives a 1200-byte
            // packet.
            int uploadDataSize = 0;
            uploadDataSize += mBuffer.position();
            if (data != null) {
                uploadDataSize += data.length;
            }
            if (uploadDataSize > 0) {
                byte[] dataToUpload = new byte[uploadDataSize];
                int arrayFilled = 0;
                if (mBuffer.position() > 0) {
                    // Fill the upload data buffer with the data in Buffer.
                    arrayFilled = mBuffer.position();
                    mBuffer.flip();
                    mBuffer.get(dataToUpload, 0, arrayFilled);
                    mBuffer.clear();
                }
                if (data != null) {
                    System.arraycopy(data, 0, dataToUpload,
                            arrayFilled, data.length);
                }
                return dataToUpload;
            }
            return null;
        }
    }

    /**
     * One upload unit. The global key is captured at creation, so packets queued before a sentence
     * end still go out under that sentence's key.
     */
    private static class AudioData {
        public AudioData(byte[] data, int sequence, String globalKey) {
            this.data = data;
            this.sequence = sequence;
            this.globalKey = globalKey;
        }

        /**
         * Null data counts as zero length in the timeout formula.
         */
        public int getDataLength() {
            if (data == null) {
                return 0;
            } else { 
                return data.length;
            }
        }

        byte[] data = null;
        int sequence;
        String globalKey;
    }

    /**
     * Generate the globalKey used to identify the recognition result.
     * @return a random 16-character string containing digits only.
     */
    public String generateGlobalKey() {
        String globalKey = null;
        int imeiLength = 16;
        int ten = 10;
        // A new Random is made on each call. Digits may repeat and a leading 0 is kept, so the key
        // is always exactly 16 characters.
        Random random = new Random();
        StringBuffer sb = new StringBuffer(16);
        for (int i = 0; i < imeiLength; i++) {
            int r = random.nextInt(ten);
            sb.append(r);
        }
        globalKey = sb.toString();
        return globalKey;
    }

    /**
     * Post data to server. Caller can get error message and recognition result
     * by setting handler.
     * @param data The data to be post-ed to server.
     */
    private void postData(byte[] data, boolean isSentenceEnd,
            boolean isLastData) {
        // After stop, incoming audio is dropped without buffering.
        if (isStopped) {
            return;
        }
        
        // When both flags are set, isLastData takes precedence.
        if (isLastData || isSentenceEnd) {
            if (isLastData) {
                Message msg = new Message();
                msg.what = MESSAGE_APPEND_LAST_DATA;
                msg.obj = data;
                onHandleMessage(msg);
            } else if (isSentenceEnd) {
                Message msg = new Message();
                msg.what = MESSAGE_APPEND_SENTENCE_END_DATA;
                msg.obj = data;
                onHandleMessage(msg);
            }
        } else {
            // This is a simple utterance data. Put it to buffer.
            Message msg = new Message();
            msg.what = MESSAGE_APPEND_DATA;
            msg.obj = data;
            onHandleMessage(msg);
        }
    }

    /**
     * Stop posting the data to server.
     */
    private void stopPostingData() {
        // Only the first call sets the flag and clears the queue; later calls do nothing.
        if (isStopped == false) {
            isStopped = true;
            Message msg = new Message();
            msg.what = MESSAGE_STOPED;
            onHandleMessage(msg);
        }
    }

    /**
     * Upload the data to server. It creates a new thread to upload the data
     * and handles its result.
     * @param audioData The data object be uploaded.
     */
    private void uploadData(final AudioData audioData) {
        if (isStopped) {
            return;
        }
        final AudioData ad = audioData;
        // Both 1 and -1 mark the first packet of a sentence, here and for postData's optional
        // fields.
        if (audioData.sequence == 1 || audioData.sequence == -1) {
            // Informs the UI app that the posting is started.
            notifyNetworkStatusChanged(65537);
        }

        // A -1 packet without audio completes at once as a success with no network request. The
        // call re-enters the synchronized onHandleMessage on the same thread, which Java's
        // reentrant monitor allows.
        if (audioData.sequence == -1 && audioData.data == null) {
            Message msg = new Message();
            msg.what = MESSAGE_POSTED_DATA;
            msg.arg1 = ERROR_CODE_SUCCESS;
            msg.arg2 = ad.sequence;
            onHandleMessage(msg);
            return;
        }

        // The HTTP request runs off the caller's thread. Its result comes back through
        // onHandleMessage under the lock and is dropped if stop ran in the meantime.
        Runnable r = new Runnable() {
            public void run() {
                int errorCode = postData(ad);
                if (isStopped == false) {
                    Message msg = new Message();
                    msg.what = MESSAGE_POSTED_DATA;
                    msg.arg1 = errorCode;
                    msg.arg2 = ad.sequence;
                    onHandleMessage(msg);
                }
            }
        };
        Thread t = new Thread(r);
        t.setName("PostDataThread");
        t.start();
    }

    interface DataPostListener {
        /**
         * Notify the UI app when network status is changed.
         * @param status Specials what action is occurred.
         */
        void onNetworkStatusChanged(int status, DataPoster poster);
    }

    /**
     * Post the data to server.
     * @param ad
     * @return
     */
    private int postData(AudioData ad) {
        int statusCode;
        HttpResponse response = null;
        HttpEntity resEntity;

        String url = mServerUrl;

        int protocol = 1000;
        int sequence = ad.sequence;

        // Twice the audio buffer leaves room for the headers plus a full packet; Apache's
        // ByteArrayBuffer grows if a larger direct packet is appended.
        int bufferSize = mBuffer.capacity() * 2;
        ByteArrayBuffer bab1 = new ByteArrayBuffer(bufferSize);
        bab1.clear();
        
        // Each field is written through BOUNDARY_LINE. For example, idx 3 becomes CRLF,
        // --BOUNDARY, CRLF, a Content-Disposition line naming idx, a blank line, then 3.
        StringBuilder pre = new StringBuilder();
        Formatter f = new Formatter(pre, Locale.US);

        // Data identity. It can be used to identify user who uses speech SDK.
        f.format(BOUNDARY_LINE, REQUEST_KEY_IDENTITY, mUid);

        // Data sequence.
        f.format(BOUNDARY_LINE, REQUEST_KEY_IDX, sequence);

        // This is only used by server side to define different product.
        f.format(BOUNDARY_LINE, REQUEST_KEY_PRODUCT, mProductId);

        // Global key is part of processing protocol.
        f.format(BOUNDARY_LINE, REQUEST_KEY_GLOBAL_KEY, ad.globalKey);

        // This is used to specify data format.
        f.format(BOUNDARY_LINE, REQUEST_KEY_RETURN_TYPE, REQUEST_VALUE_JSON);

        // This is used to specify what protocol version the client use.
        f.format(BOUNDARY_LINE, REQUEST_KEY_PROTOCOL, protocol);
        
        // This is the version of current SDK.
        f.format(BOUNDARY_LINE, REQUEST_KEY_VERSION, "1.0.1.21");
        
        // This is the package name of the app.
        f.format(BOUNDARY_LINE, REQUEST_KEY_APP_NAME,
                mContext.getPackageName());

        // The prop is used to specify the name of voice model.
        if (sequence == 1 || sequence == -1) {
            if (mProp > 0) {
                f.format(BOUNDARY_LINE, REQUEST_KEY_PROP, mProp);
            }
            if (!TextUtils.isEmpty(mStatisticString)) {
                f.format(BOUNDARY_LINE, REQUEST_KEY_STATISTIC,
                        mStatisticString);
            }
        }

        f.format(BOUNDARY_LINE, REQUEST_KEY_PLATFORM, mPlatformString);

        // Set the data encode as utf-8.
        f.format(BOUNDARY_LINE, REQUEST_KEY_ENCODE, "utf-8");

        // The content tag should be set in separate. Because it contains 
        // additional params which is used to specify how it will be processed.
        pre.append("\r\n--" + BOUNDARY + "\r\n" 
                + "Content-Disposition: form-data; name=\"content\"; Content-"
                + "Type: audio/x-wav\r\n\r\n");
        // getBytes uses the platform default charset for the header text, and the audio bytes are
        // appended raw after it.
        byte[] startpart = pre.toString().getBytes();
        bab1.append(startpart, 0, startpart.length);
        if (ad.data != null) {
            bab1.append(ad.data, 0, ad.data.length);
        }
        // The closing boundary carries a trailing -- to end the multipart body.
        String end = "\r\n--" + BOUNDARY + "--" + "\r\n";
        byte[] endpart = end.getBytes();
        bab1.append(endpart, 0, endpart.length);
        ByteArrayEntity bae = new ByteArrayEntity(bab1.toByteArray());
        bae.setContentType("multipart/form-data; boundary=" + BOUNDARY);

        // The timeout is based on the full request length, headers included.
        ProxyHttpClient httpclient = createHttpClient(
                ad, (int) bae.getContentLength());

        HttpPost httppost = null;
        httppost = new HttpPost(url);
        httppost.setEntity(bae);

        // Checked after the body is built, so a stop during that step skips the network call. The
        // connection-error code it returns is then dropped by the stopped thread.
        if (isStopped) {
            return ERROR_CODE_CONNECT_ERROR;
        }
        
        Bundle timeInfo = null;
        try {
            response = httpclient.execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
            // Any non-200 status is returned as the error code itself; see the default case in
            // onHandleMessage.
            if (statusCode != HttpStatus.SC_OK) {
                return statusCode; 
            } 

            resEntity = response.getEntity();
            String result = EntityUtils.toString(resEntity, "utf-8");
            // parseResponse also updates mServerUnique and jsonResult.
            int errorCode = parseResponse(result, sequence);
            return errorCode;
        } catch (JSONException e) {
            Log.e(TAG, "parse error", e);
            return ERROR_CODE_PARSE_ERROR;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "ClientProtocolException", e);
            return ERROR_CODE_CONNECT_ERROR;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            return ERROR_CODE_CONNECT_ERROR;
        } finally {
            // Closed on every path, including the early non-200 return.
            httpclient.close();
        }
    }

    private ProxyHttpClient createHttpClient(
            AudioData audioData, int totalDataLength) {
        ProxyHttpClient httpclient;
        httpclient = new ProxyHttpClient(
                mContext, mConnectManager);

        // Set timeout property.
        int httpTimeout;
        // Milliseconds per byte: 1 on Wi-Fi and 3 otherwise.
        int networkSpeed = isUsingWifi ? 1 : 3;
        if (DebugControl.sConnectTimeout != -1) {
            httpTimeout = DebugControl.sConnectTimeout;
        } else if(audioData.sequence > 0) {
            // Example: a 4700-byte request on mobile gives 4700*3+6000 = 20100 ms to connect and
            // 40200 ms for socket reads.
            httpTimeout = totalDataLength * networkSpeed + 3000 + 3000;
        } else {
            // For sequence 0 or below, the estimate uses the buffer capacity in place of the
            // request length, then adds the raw audio length.
            httpTimeout = mBuffer.capacity() * networkSpeed
                    + audioData.getDataLength() + 3000 + 3000;
        }

        int socketTimeout = httpTimeout * 2;
        HttpConnectionParams.setConnectionTimeout(
                httpclient.getParams(), httpTimeout);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                socketTimeout);
        return httpclient;
    }

    /**
     * Needs a top-level result object; otherwise getJSONObject throws and postData reports a parse
     * error. A missing err_no reads as 0 and so counts as success, and a missing corpus_no sets
     * mServerUnique to 0.
     */
    private int parseResponse(String response, int sequence)
            throws JSONException {
        int errCode;

        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject(RESPONSE_KEY_RESULT);
        errCode = result.optInt(RESPONSE_KEY_ERR_NO);
        mServerUnique = result.optLong(RESPONSE_KEY_CORPUS_NO);
        result.optString(RESPONSE_KEY_ERR_STRING);
        if (errCode == ERROR_CODE_SUCCESS) {
            JSONObject content = null;
            try {
                // A success without content is only logged, and jsonResult keeps its previous
                // value.
                content = json.getJSONObject(RESPONSE_KEY_CONTENT);
            } catch (JSONException e) {
                Log.e(TAG, "e=" + e);
            }
            Log.d(TAG, "errCode=ERROR_CODE_SUCCESS, " +
                    "content=" + content);

            if (content != null) {
                jsonResult = content;
            }
        }
        return errCode;
    }

    /**
     * Get the sentence data from parsed result.
     */
    @Override
    public VoiceResult getResult() {
        // When both the key queue and the sentence map exist, all sentences are joined in key
        // order into one candidate. Otherwise the current mResult list is returned unchanged.
        if (mGlobalKeyQueue != null && mSentenceMap != null) {
            // Sort the result based on globalKey.
            StringBuilder sb = new StringBuilder();
            for (String key : mGlobalKeyQueue) {
                String sentence = mSentenceMap.get(key);
                if (sentence != null) {
                    sb.append(sentence);
                }
            }
            mResult.clear();
            mResult.add(sb.toString());
        }
        VoiceResult vr = new VoiceResult();
        vr.candidateWordsList = mResult;
        // Converted to a decimal string; it stays 0 until a reply carries corpus_no.
        vr.uniqueServerID = mServerUnique + "";
        return vr;
    }
    
    /**
     * True only when the active network's type name is wifi in any letter case; no active network
     * counts as not Wi-Fi.
     */
    private static boolean isUsingWifi(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        boolean isUsingWifi = false;
        if (info != null) {
            if ("wifi".equals(info.getTypeName().toLowerCase(Locale.US))) {
                isUsingWifi = true;
            }
        }
        return isUsingWifi;
    }

    /**
     * Goes through DataUploader, which needs its Handler set before any status is sent.
     */
    private void notifyNetworkStatusChanged(int status) {
        super.notifyNetworkStatus(status);
    }

    @SuppressWarnings("unused")
    private void exportDebugFile(AudioData audioData) {
        // Writes one packet's raw bytes to <sequence>.pcm in mLogDirectory, so packets from
        // different sentences with the same idx overwrite each other.
        File file = new File(mLogDirectory, String.valueOf(audioData.sequence)
                + ".pcm");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(audioData.data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e);
            }
        }
    }

    @Override
    public void onReceiveData(byte[] data, boolean isSentenceEnd,
            boolean isLastData) {
        // Called by the audio producer for each chunk. All buffering and thread decisions happen
        // synchronously under onHandleMessage's lock.
        postData(data, isSentenceEnd, isLastData);
    }

    @Override
    public void stop() {
        stopPostingData();
    }

    @Override
    public JSONObject getJsonResult() {
        // Latest content object, or null until a successful reply has carried one.
        return jsonResult;
    }
}
