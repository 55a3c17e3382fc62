/*
 * Streams captured audio to a speech server as a series of HTTP multipart POSTs and collects the
 * JSON replies. Callers hand in chunks through onReceiveData, which only posts messages to one
 * handler thread. That thread packs chunks into packets up to the buffer's capacity, numbers them
 * within each sentence, and starts one worker thread per packet, with at most three running and
 * the rest queued. Each worker builds and sends its request, parses the reply and posts an error
 * code back; the handler thread then frees the slot, starts the next queued packet and reports a
 * status through notifyNetworkStatus. After construction the buffer, counters and cache change
 * only on the handler thread, and stop sets a flag that makes later posts and uploads return
 * early.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.utils.LogUtil;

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

final class DataPoster extends DataUploader {

    private static final String TAG = DataPoster.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Default packet capacity in bytes, used whenever DebugControl.sNetworkPackSize is -1,
     * whatever the network type.
     */
    private final static int WIFI_PACKAGE_SIZE = 4 * 1024;
    /**
     * Limit on uploads in flight at once; a packet cut while three are running waits in
     * mCachedDataList.
     */
    private final static int MAX_THREAD_NUMBER = 3;
    private final static int MESSAGE_APPEND_DATA = 1;
    private final static int MESSAGE_POSTED_DATA = 2;
    private final static int MESSAGE_APPEND_SENTENCE_END_DATA = 3;
    private final static int MESSAGE_APPEND_LAST_DATA = 4;
    private final static int MESSAGE_STOPED = 5;
    /**
     * Codes 0 to 4 and -1 to -11 are compared against the err_no a reply carries. The two codes
     * below are produced locally by postData(AudioData), and a non-200 HTTP status is returned as
     * the code itself.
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
    private final static int ERROR_CODE_SPEECH_SILENCE = -5 ;
    private final static int ERROR_CODE_DECODE_ERROR1 = -6;
    private final static int ERROR_CODE_DECODE_ERROR2 = -7;
    private final static int ERROR_CODE_DECODE_ERROR3 = -8;
    private final static int ERROR_CODE_DECODE_ERROR4 = -9;
    private final static int ERROR_CODE_DECODE_ERROR5 = -10;
    private final static int ERROR_CODE_SPEECH_FROMAT_UNKNOWN = -11;

    private final static int ERROR_CODE_CONNECT_ERROR = -1001;
    private final static int ERROR_CODE_PARSE_ERROR = -1002;

    /**
     * BOUNDARY_LINE opens each form field with CRLF, then "--" plus BOUNDARY, a
     * Content-Disposition header, a blank line and the value; the two %s slots take the field name
     * and its value.
     */
    private final static String BOUNDARY = "--BD**VR++LIB";
    private final static String BOUNDARY_LINE =
            "\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s";

    private final static String REQUEST_KEY_IDENTITY = "identity";
    private final static String REQUEST_KEY_IDX = "idx";
    private final static String REQUEST_KEY_PRODUCT = "product";

    private static final String REQUEST_KEY_GLOBAL_KEY = "global_key";
    private static final String REQUEST_KEY_RETURN_TYPE = "return_type";
    private static final String REQUEST_KEY_PROTOCOL = "protocol";
    private static final String REQUEST_KEY_VERSION = "version";
    private static final String REQUEST_KEY_APP_NAME = "app_name";
    private static final String REQUEST_KEY_PROP = "prop";
    private static final String REQUEST_KEY_PLATFORM = "platform";
    private static final String REQUEST_KEY_ENCODE = "encode";
    private static final String REQUEST_KEY_STATISTIC = "statistic";

    private final static String RESPONSE_KEY_RESULT = "result";
    private final static String RESPONSE_KEY_CONTENT = "content";
    private final static String RESPONSE_KEY_ERR_NO = "err_no";
    private final static String RESPONSE_KEY_CORPUS_NO = "corpus_no";
    private final static String RESPONSE_KEY_ERR_STRING = "error";
    private final static String RESPONSE_KEY_RESULT_IDX = "idx";
    private final static String RESPONSE_KEY_RESULT_SN = "sn";

    private final static String REQUEST_VALUE_JSON = "json";

    /**
     * Callback type for status reports; the notifications in this class go through the
     * superclass's notifyNetworkStatus.
     */
    interface DataPostListener {
        public void onNetworkStatusChanged(int networkStatus, DataPoster poster);
    }

    private Context mContext;
    private ConnectManager mConnectManager;
    private Handler mSheduleHandler;

    private HandlerThread mSheduleThread;
    /**
     * Uploads started but not yet answered; raised before each uploadData and lowered on each
     * MESSAGE_POSTED_DATA.
     */
    private int mCurrentThreadNum = 0;
    /**
     * Packets waiting for a free upload slot, taken out from the front so they go out in the order
     * they were cut.
     */
    private LinkedList<AudioData> mCachedDataList = new LinkedList<AudioData>();
    private boolean isStopped = false;
    private String mUid;
    private String mGlobalKey;
    /**
     * Per-sentence packet number: raised before each packet is built, so the first packet of a
     * sentence is 1, and reset to 0 when a sentence ends.
     */
    private int mSequence = 0;
    /**
     * Content object of the latest successful reply that had one; a later reply without content
     * leaves the older value in place.
     */
    private JSONObject jsonResult = null;
    private ArrayList<String> mResult = null;
    private HashMap<String, String> mSentenceMap;
    /**
     * Global keys in the order their sentences began; getResult walks it to join sentences in
     * order.
     */
    private ArrayList<String> mGlobalKeyQueue;
    /**
     * corpus_no of the latest parsed reply; it is overwritten on every reply, errors included, and
     * becomes 0 when the field is absent.
     */
    private long mServerUnique = 0l;

    private ByteBuffer mBuffer;
    private boolean isLastDataBuffered = false;
    private int mProductId;
    private String mServerUrl;
    private File mLogDirectory;
    private String mPlatformString;
    private String mStatisticString;
    private boolean isUsingWifi = false;
    private int mProp;

    /**
     * Starts the handler thread before anything can post to it, creates the first global key and
     * queues it, and reads the Wi-Fi state once. That state is not re-read later, so a network
     * switch mid-session does not change the timeouts.
     */
    DataPoster(Context context, VoiceRecognitionConfig config) {
        mConnectManager = new ConnectManager(context);
        mSheduleThread = new HandlerThread("PostDataSheduleThread");
        mSheduleThread.start();
        // Every message is handled on the looper of mSheduleThread, so the state changes in
        // onHandleMessage need no locks.
        mSheduleHandler = new Handler(mSheduleThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
        };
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
     * Runs on the schedule thread. Ordinary chunks may produce no packet, and the sequence grows
     * only when one is produced. A sentence-end or last chunk always yields a numbered upload,
     * even when nothing is buffered; in that case the AudioData carries null data and postData
     * sends a request with no audio bytes.
     */
    private void onHandleMessage(Message msg) {
        int what = msg.what;

        byte[] data = (byte[]) msg.obj;
        int len = 0;
        byte[] dataToUpload = null;
        if (data != null) {
            len = data.length;
        }

        switch (what) {
        case MESSAGE_APPEND_DATA: {
            dataToUpload = feedBuffer(data, false);
            if (dataToUpload != null) {
                mSequence++;
                int sequence = mSequence;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                    mCurrentThreadNum++;
                    uploadData(new AudioData(dataToUpload, sequence, mGlobalKey));
                } else {
                    mCachedDataList.add(new AudioData(dataToUpload, sequence, mGlobalKey));
                }
            }
            break;
        }
        case MESSAGE_APPEND_SENTENCE_END_DATA:
        case MESSAGE_APPEND_LAST_DATA:
            dataToUpload = feedBuffer(data, true);
            mSequence++;
            int sequence = mSequence;
            if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                mCurrentThreadNum++;
                uploadData(new AudioData(dataToUpload, sequence, mGlobalKey));
            } else {
                mCachedDataList.add(new AudioData(dataToUpload, sequence, mGlobalKey));
            }

            // Sentence end closes the current key into the queue and starts a fresh key with the
            // sequence back at 0, so the next packet goes out as number 1 under the new key.
            if (what == MESSAGE_APPEND_SENTENCE_END_DATA) {
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                mGlobalKeyQueue.add(mGlobalKey);
                mGlobalKey = generateGlobalKey();
                mSequence = 0;
            } else if (what == MESSAGE_APPEND_LAST_DATA) {
               isLastDataBuffered = true;
            }
            break;
        // arg1 holds the error code from postData(AudioData) and arg2 the packet's sequence. On
        // every reply one slot is freed and the oldest cached packet takes it, so queued packets go
        // out in the order they were cut.
        case MESSAGE_POSTED_DATA: {
            int status = msg.arg1;
            if (status == ERROR_CODE_SUCCESS) {
                // jsonResult stays set once any reply has filled it, so from then on every later
                // success sends this report again.
                if (jsonResult != null) {
                    notifyNetworkStatusChanged(65538);
                }
                mCurrentThreadNum--;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER && mCachedDataList.size() > 0) {
                    AudioData ad = mCachedDataList.removeFirst();
                    mCurrentThreadNum++;
                    uploadData(ad);
                }
            } else {
                // The slot is freed and refilled before the error is reported, so a failing packet
                // does not stall the packets queued behind it.
                mCurrentThreadNum--;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER && mCachedDataList.size() > 0) {
                    AudioData ad = mCachedDataList.removeFirst();
                    mCurrentThreadNum++;
                    uploadData(ad);
                }
                // Maps server and connection error codes to listener network status codes
                int errStatus;
                switch (status) {
                    case ERROR_CODE_SERVER_PARAM_ERROR:
                        errStatus = 331777;
                        break;
                    case ERROR_CODE_SERVER_RECOGNITION_ERROR:
                        // not reported to the listener
                        return;
                    case ERROR_CODE_SERVER_INTERNAL_ERROR:
                        errStatus = 331779;
                        break;
                    case ERROR_CODE_INVALID_APP_NAME:
                        errStatus = 331781;
                        break;
                    case ERROR_CODE_SERVER_TIMEOUT:
                        errStatus = 327681;
                        break;
                    case ERROR_CODE_SPEECH_TOO_SHORT:
                        errStatus = 327682;
                        break;
                    case ERROR_CODE_SPEECH_TOO_LONG:
                        errStatus = 327683;
                        break;
                    case ERROR_CODE_SERVER_NO_RESULT:
                        errStatus = 327684;
                        break;
                    case ERROR_CODE_SPEECH_SILENCE:
                        errStatus = 327685;
                        break;
                    case ERROR_CODE_DECODE_ERROR1:
                        errStatus = 327686;
                        break;
                    case ERROR_CODE_DECODE_ERROR2:
                        errStatus = 327687;
                        break;
                    case ERROR_CODE_DECODE_ERROR3:
                        errStatus = 327688;
                        break;
                    case ERROR_CODE_DECODE_ERROR4:
                        errStatus = 327689;
                        break;
                    case ERROR_CODE_DECODE_ERROR5:
                        errStatus = 327696;
                        break;
                    case ERROR_CODE_SPEECH_FROMAT_UNKNOWN:
                        errStatus = 327697;
                        break;
                    case ERROR_CODE_CONNECT_ERROR:
                        errStatus = 262146;
                        break;
                    case ERROR_CODE_PARSE_ERROR:
                        errStatus = 262148;
                        break;
                    default:
                        // HTTP statuses other than 200 also land here, because postData returns
                        // them unchanged as the error code.
                        errStatus = 262146;
                        break;
                }

                notifyNetworkStatusChanged(errStatus);
            }
            break;
        }
        case MESSAGE_STOPED:
            mCachedDataList.clear();
            // Quitting ends the looper, so any message posted after this one is never handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                mSheduleThread.quit();
            }
            break;
        }
    }

    /**
     * A DebugControl.sNetworkPackSize of -1 selects the 4096-byte default; any other value becomes
     * the capacity.
     */
    private void initBuffer() {
        if (DebugControl.sNetworkPackSize == -1) {
            mBuffer = ByteBuffer.allocate(WIFI_PACKAGE_SIZE);
        } else {
            mBuffer = ByteBuffer.allocate(DebugControl.sNetworkPackSize);
        }
    }

    /**
     * Returns the next packet to send, or null. For ordinary data there are three cases. If the
     * chunk fits, it stays buffered and null is returned. If it does not fit but is no larger than
     * the capacity, the buffered bytes are returned and the chunk starts the next packet; with
     * capacity 4096, 3000 bytes buffered and a 2000-byte chunk, a 3000-byte packet is returned and
     * 2000 bytes stay buffered. A chunk larger than the capacity is returned after the buffered
     * bytes in one packet and the buffer is emptied.
     */
    private byte[] feedBuffer(byte[] data, boolean isEndData) {
        if (!isEndData) {
            if (data != null) {
                byte[] dataToUpload = null;
                int bufferRemained = mBuffer.remaining();
                int dataLength = data.length;
                if (dataLength <= bufferRemained) {
                    mBuffer.put(data);
                } else if (dataLength <= mBuffer.capacity()) {
                    int validDataLength = mBuffer.position();
                    if (validDataLength > 0) {
                        dataToUpload = new byte[validDataLength];
                        mBuffer.flip();
                        mBuffer.get(dataToUpload);
                        mBuffer.clear();
                    }
                    mBuffer.put(data);
                } else {
                    int validDataLength = mBuffer.position();
                    dataToUpload = new byte[validDataLength + dataLength];
                    mBuffer.flip();
                    mBuffer.get(dataToUpload, 0, validDataLength);
                    mBuffer.clear();
                    System.arraycopy(data, 0, dataToUpload, validDataLength, dataLength);
                }
                return dataToUpload;
            } else {
                return null;
            }
        } else {
            // For end data the buffered bytes and the chunk are joined into one packet whatever
            // their size; for example, 1000 buffered and 500 new give a 1500-byte packet. When
            // both are empty, null is returned.
            int uploadDataSize = 0;
            byte[] dataToUpload;
            uploadDataSize += mBuffer.position();
            if (data != null) {
                uploadDataSize += data.length;
            }
            if (uploadDataSize > 0) {
                dataToUpload = new byte[uploadDataSize];
                int arrayFilled = 0;
                if (mBuffer.position() > 0) {
                    arrayFilled = mBuffer.position();
                    mBuffer.flip();
                    mBuffer.get(dataToUpload, 0, arrayFilled);
                    mBuffer.clear();
                }
                if (data != null) {
                    System.arraycopy(data, 0, dataToUpload, arrayFilled, data.length);
                }
                return dataToUpload;
            } else {
                return null;
            }
        }
    }

    /**
     * Builds 16 decimal digits drawn one at a time from a new Random, so leading zeros can occur
     * and every key is exactly 16 characters.
     */
    public String generateGlobalKey() {
        String globalKey = null;
        int imeiLength = 16;
        int ten = 10;
        Random random = new Random();
        StringBuffer sb = new StringBuffer(imeiLength);
        for (int i = 0; i < imeiLength; i++) {
            int r = random.nextInt(ten);
            sb.append(r);
        }

        globalKey = sb.toString();
        return globalKey;
    }

    /**
     * Runs on the caller's thread and only picks the message type. The last-data flag wins over
     * sentence end when both are set, and nothing is queued after stop.
     */
    private void postData(byte[] data,
            boolean isSentenceEnd,
            boolean isLastData) {
        if (isStopped) {
            return;
        }

        if (isLastData || isSentenceEnd) {
            if (isLastData) {
                mSheduleHandler.obtainMessage(MESSAGE_APPEND_LAST_DATA, data).sendToTarget();
            } else if (isSentenceEnd) {
                mSheduleHandler.obtainMessage(MESSAGE_APPEND_SENTENCE_END_DATA, data)
                .sendToTarget();
            }
        } else {
            mSheduleHandler.obtainMessage(MESSAGE_APPEND_DATA, data).sendToTarget();
        }
    }

    /**
     * The flag takes effect at once on every thread, while the cache clearing and thread quit
     * happen when the handler reaches MESSAGE_STOPED.
     */
    private void stopPostingData() {
        if (!isStopped) {
            isStopped = true;
            mSheduleHandler.obtainMessage(MESSAGE_STOPED).sendToTarget();
        }
    }

    /**
     * One packet to send: audio bytes, which may be null, its sequence, and the global key of the
     * sentence it belongs to.
     */
    private static class AudioData {

        public AudioData(byte[] audio, int seq, String key) {
            data = audio;
            sequence = seq;
            globalKey = key;
        }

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
     * Called only from the handler thread, which has already counted the slot. The network work
     * runs on a new thread, and its result comes back as a MESSAGE_POSTED_DATA message.
     */
    private void uploadData(AudioData audioData) {
        if (isStopped) {
            return;
        }
        final AudioData ad = audioData;
        // Sequence 1 marks the first packet of a sentence, so this report goes out before each
        // sentence's first request.
        if (audioData.sequence == 1 || audioData.sequence == -1) {
            notifyNetworkStatusChanged(65537);
        }

        // A packet with sequence -1 and no audio skips the network and is reported as a success
        // straight away, which frees its slot.
        if (audioData.sequence == -1 && audioData.data == null) {
            mSheduleHandler.obtainMessage(MESSAGE_POSTED_DATA, ERROR_CODE_SUCCESS, ad.sequence)
            .sendToTarget();
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                int errorCode = postData(ad);
                // After stop no result is posted back, so the slot count is not lowered for
                // replies that arrive late.
                if (!isStopped) {
                    mSheduleHandler.obtainMessage(MESSAGE_POSTED_DATA,
                            errorCode, ad.sequence).sendToTarget();
                }
            }
        };

        Thread thread = new Thread(r);
        thread.setName("PostDataThread");
        thread.start();
    }

    /**
     * Runs on a worker thread and returns an error code instead of throwing. The body is the text
     * fields, then the audio part header, the raw audio and the closing boundary, all in one byte
     * array.
     */
    private int postData(AudioData ad) {
        final String BOUND = "\r\n";
        final String BOUND_LINE = BOUNDARY_LINE;
        final String END = BOUND + "--" + BOUNDARY + "--" + BOUND;
        HttpResponse response = null;
        String url = mServerUrl;
        int protocol = 1000;
        int sequence = ad.sequence;
        // Twice the packet capacity is only a starting size; ByteArrayBuffer grows when the fields
        // plus a large packet need more room.
        int bufferSize = mBuffer.capacity() * 2;
        ByteArrayBuffer body = new ByteArrayBuffer(bufferSize);
        body.clear();
        StringBuilder prefix = new StringBuilder();
        Formatter formatter = new Formatter(prefix, Locale.US);
        formatter.format(BOUND_LINE, REQUEST_KEY_IDENTITY, mUid);
        formatter.format(BOUND_LINE, REQUEST_KEY_IDX, sequence);
        formatter.format(BOUND_LINE, REQUEST_KEY_PRODUCT, mProductId);
        formatter.format(BOUND_LINE, REQUEST_KEY_GLOBAL_KEY, ad.globalKey);
        formatter.format(BOUND_LINE, REQUEST_KEY_RETURN_TYPE, REQUEST_VALUE_JSON);
        formatter.format(BOUND_LINE, REQUEST_KEY_PROTOCOL, protocol);
        formatter.format(BOUND_LINE, REQUEST_KEY_VERSION, "1.0.1.21");
        formatter.format(BOUND_LINE, REQUEST_KEY_APP_NAME, mContext.getPackageName());
        // prop and statistic are sent only with the first packet of a sentence, and prop only when
        // it is positive.
        if (sequence == 1 || sequence == -1) {

            if (mProp > 0) {
                formatter.format(BOUND_LINE, REQUEST_KEY_PROP, mProp);
            }
            if (!TextUtils.isEmpty(mStatisticString)) {
                formatter.format(BOUND_LINE, REQUEST_KEY_STATISTIC, mStatisticString);
            }
        }
        formatter.format(BOUND_LINE, REQUEST_KEY_PLATFORM, mPlatformString);
        formatter.format(BOUND_LINE, REQUEST_KEY_ENCODE, "utf-8");
        // The audio part's header ends with two CRLFs, so the raw audio bytes follow directly as
        // that part's value.
        prefix.append(BOUND + "--" + BOUNDARY + BOUND
                + "Content-Disposition: form-data; name=\"content\"; Content-Type: audio/x-wav"
                + BOUND + BOUND);

        byte[] startpart = prefix.toString().getBytes();
        body.append(startpart, 0, startpart.length);

        if (ad.data != null) {
            body.append(ad.data, 0, ad.data.length);
        }

        String end = END;
        byte[] endpart = end.getBytes();
        body.append(endpart, 0, endpart.length);
        ByteArrayEntity bae = new ByteArrayEntity(body.toByteArray());
        bae.setContentType("multipart/form-data; boundary=" + BOUNDARY);
        ProxyHttpClient httpclient = createHttpClient(ad, (int)bae.getContentLength());
        HttpPost httppost = null;
        LogUtil.d("liming", "url = " + url);
        httppost = new HttpPost(url);
        httppost.setEntity(bae);
        // Stop is checked again just before sending; the client is closed and a connect error
        // returned, which uploadData then does not post because the flag is set.
        if (isStopped) {
            httpclient.close();
            return ERROR_CODE_CONNECT_ERROR;
        }
        Bundle timeInfo = null;
        try {
            response = httpclient.execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200 is returned as the error code and the reply body is not
            // read.
            if (status != HttpStatus.SC_OK) {
                return status;
            }

            HttpEntity resEntity = response.getEntity();
            String result = EntityUtils.toString(resEntity, "utf-8");
            int errorCode = parseResponse(result, sequence);
            return errorCode;
        } catch (JSONException e) {
            Log.d(TAG, "parse error", e);
            return ERROR_CODE_PARSE_ERROR;
        } catch (ClientProtocolException e) {
            Log.d(TAG, "ClientProtocolException", e);
            return ERROR_CODE_CONNECT_ERROR;
        } catch (IOException e) {
            Log.d(TAG, "IOException", e);
            return ERROR_CODE_CONNECT_ERROR;
        } finally {
            httpclient.close();
        }
    }

    /**
     * Connect timeout in ms is a 6000 base plus a size term, and the socket timeout is twice that.
     * Example: on Wi-Fi with a 5000-byte body, 6000 + 5000 × 1 = 11000 connect and 22000 socket;
     * off Wi-Fi the factor is 3, giving 21000 and 42000.
     */
    private ProxyHttpClient createHttpClient(AudioData audioData, int totalDataLength) {
        ProxyHttpClient httpclient = new ProxyHttpClient(mContext, mConnectManager);
        int networkSpeed = isUsingWifi ? 1 : 3;
        int LATENCY = 3000;
        int HTTP_CONNECTION_SETUP_TIME_OUT = 3000;
        int httpTimeout = HTTP_CONNECTION_SETUP_TIME_OUT + LATENCY;
        // A DebugControl.sConnectTimeout other than -1 replaces the whole computation, size term
        // included.
        if (DebugControl.sConnectTimeout != -1) {
            httpTimeout = DebugControl.sConnectTimeout;
        } else {
            if (audioData.sequence > 0) {
                httpTimeout += totalDataLength * networkSpeed;
            } else {
                // For sequences of 0 or less, the size term uses the buffer capacity plus the
                // audio length instead of the request length.
                httpTimeout += mBuffer.capacity() * networkSpeed + audioData.getDataLength();
            }
        }

        int socketTimeout = httpTimeout * 2;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), httpTimeout);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), socketTimeout);
        return httpclient;
    }

    /**
     * A missing or malformed "result" object throws JSONException, which postData turns into
     * ERROR_CODE_PARSE_ERROR. A missing err_no reads as 0, that is success. Content is kept only
     * on success, and a missing content object is logged rather than thrown.
     */
    private int parseResponse(String response, int sequence) throws org.json.JSONException {
        com.baidu.voicerecognition.util.LogUtil.d(TAG, "response=" + response + ", sequence="
                + sequence);
        JSONObject json = new JSONObject(response);
        JSONObject result = json.getJSONObject("result");
        int errCode = result.optInt(RESPONSE_KEY_ERR_NO);
        mServerUnique = result.optLong(RESPONSE_KEY_CORPUS_NO);
        String errString = result.optString(RESPONSE_KEY_ERR_STRING);
        JSONObject content = null;
        if (errCode == ERROR_CODE_SUCCESS) {
            try {
                content = json.getJSONObject(RESPONSE_KEY_CONTENT);
            } catch (JSONException e) {
                com.baidu.voicerecognition.util.LogUtil.e(TAG, "e=" + e);
            }

            com.baidu.voicerecognition.util.LogUtil.d(TAG, "errCode=ERROR_CODE_SUCCESS, content="
                    + content);
            if (content != null) {
                jsonResult = content;
            }
        }
        return errCode;
    }

    /**
     * Joins the stored sentences in key-queue order and skips keys that have no sentence. When the
     * queue or the map is null, mResult is returned as it stands.
     */
    @Override
    public VoiceResult getResult() {
        if (mGlobalKeyQueue != null && mSentenceMap != null) {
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
        // The list is handed over by reference, so the next getResult clears and refills the list
        // that an earlier VoiceResult holds.
        vr.candidateWordsList = mResult;
        vr.uniqueServerID = mServerUnique + "";
        return vr;
    }

    @Override
    public JSONObject getJsonResult() {
        return jsonResult;
    }

    /**
     * Compares the active network's type name in lower case with "wifi"; with no active network it
     * reports false.
     */
    private static boolean isUsingWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            String typename = activeNetInfo.getTypeName().toLowerCase(Locale.US);
            if ("wifi".equals(typename)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void notifyNetworkStatusChanged(int networkStatus) {
        super.notifyNetworkStatus(networkStatus);
    }

    /**
     * Writes one packet's bytes to a file named after its sequence inside mLogDirectory, logging
     * errors instead of throwing and closing the stream in every case.
     */
    private void exportDebugFile(AudioData audioData) {
        File file = new File(mLogDirectory, String.valueOf(audioData.sequence));
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(audioData.data);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.e(TAG, e);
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

    /**
     * Entry point for captured audio; it returns at once, since the chunk is only handed to the
     * schedule thread.
     */
    @Override
    public void onReceiveData(byte[] data, boolean isSentenceEnd, boolean isLastData) {
        postData(data, isSentenceEnd, isLastData);
    }

    /**
     * Calling stop more than once has no further effect, because stopPostingData checks the flag
     * first.
     */
    @Override
    public void stop() {
        stopPostingData();
    }
}
