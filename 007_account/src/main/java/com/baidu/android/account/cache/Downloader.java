/*
 * Performs one HTTP GET or POST described by a RequestInfo and streams the response body into a
 * file. simpleDownload builds the request and adds a cookie for user-level requests. It stores any
 * "token" value from the response headers or Set-Cookie into Account, rejects non-2xx statuses,
 * unzips gzip bodies for api requests when asked, and copies the body through transferData and
 * readFromResponse. A per-call State holds the output stream and file, so the finally block can
 * close the stream and delete the file after any failure. Errors are only logged, and the caller
 * sees them as a null return.
 */
package com.baidu.android.account.cache;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.account.util.Account;
import com.baidu.android.account.util.EbpayHttpClient;
import com.baidu.android.account.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Downloader {

    /**
     * Used for every Account lookup, for creating the HTTP client and for placing generated files
     * in the app cache directory.
     */
    private final Context mContext;
    
    /**
     * Per-download holder shared by simpleDownload, transferData and the cleanup methods, so the
     * finally block can reach the open stream and partial file.
     */
    private static class State {
        public String mUri;
        public FileOutputStream mStream;
        public File mFile;
        public ResType mResType;
        public State(String uri, ResType resType) {
            mUri = uri;
            mResType = resType;
        }
    }
    
    /**
     * Raised to indicate that the request should be stopped immediately.
     */
    private class StopRequest extends Throwable {
        /**
         * Becomes simpleDownload's final status, either the non-2xx HTTP code or
         * CacheConstants.STATUS_UNKNOWN_ERROR for I/O failures; cleanup only checks whether it
         * equals STATUS_SUCCESS.
         */
        public int mFinalStatus;

        public StopRequest(int finalStatus, String message) {
            super(message);
            mFinalStatus = finalStatus;
        }

        public StopRequest(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            mFinalStatus = finalStatus;
        }
    }
    
    public Downloader(Context context) {
        mContext = context;
    }
     
    /**
     * Downloads the given uri, not requestInfo.mUri, into a newly reserved file in the app cache
     * directory; returns null on any failure.
     */
    protected File downloadFile(RequestInfo requestInfo, String uri) {
        return simpleDownload(requestInfo, uri, requestInfo.mRequestParams, null);
    }
    
    /**
     * Writes requestInfo.mUri's body into destFile; on failure destFile itself is deleted and null
     * is returned.
     */
    public File downloadFile(RequestInfo requestInfo, File destFile) {
        return simpleDownload(requestInfo, requestInfo.mUri, requestInfo.mRequestParams, destFile);
    }
    
    @SuppressWarnings("unchecked")
    private File simpleDownload(RequestInfo requestInfo, String uri, Object postValues, File destFile) {
        // Stays in scope after the try so the finally block and the return can read the file and
        // stream.
        State state = new State(uri, requestInfo.mType);
        int finalStatus = CacheConstants.STATUS_UNKNOWN_ERROR;
        
        EbpayHttpClient client = null;
        try {
            client = EbpayHttpClient.newInstance("Apache-HttpClient/Android", mContext);
            // set up the new request
            HttpResponse response = null;


            // create a new request in the specific method (get or post)
            if (requestInfo.mResMethod == ResMethod.get) {
                // create a new request in the specific method (get)
                HttpGet request = new HttpGet(uri);

                request.addHeader("X_BAIDU_IE", "utf-8");

                // Only AUTHLEVEL_USER requests send a Cookie; the default AUTHLEVEL_CLIENT sends
                // none.
                if (requestInfo.mAuthLevel == RequestInfo.AUTHLEVEL_USER) {
                    StringBuffer cookie = new StringBuffer();
                    setToken(cookie);
                    
                    // Example: BDUSS type with value "x" and stored token "t" gives
                    // "BDUSS=x;token=t"; for uris containing the android_direct path only ";" is
                    // appended.
                    if (!TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {                             
                        if (!uri.contains("/api/0/pay/0/android_direct/0")) {
                            cookie.append(";token=" + Account.getInstance(mContext).getBfbToken());
                        } else {
                            cookie.append(";");
                        }
                    }
                    
                    // If no token type matches and no stored token exists, an empty Cookie header
                    // is still sent.
                    request.addHeader("Cookie", cookie.toString());
                }

                // then execute the request
                response = client.execute(request);
                
            } else {
                HttpPost request = new HttpPost(uri);
                
                // set the request values
                if (postValues != null) {
                    // Both callers pass mRequestParams, sent as a UTF-8 form body; a String goes
                    // out as a raw body, and any other type leaves the POST without a body.
                    if (postValues instanceof List<?>) {
                        request.setEntity(new UrlEncodedFormEntity(
                                (List<NameValuePair>) postValues, "UTF-8"));
                    } else if (postValues instanceof String) {
                        request.setEntity(new StringEntity((String) postValues,
                                "UTF-8"));
                    }
                }
                
                request.addHeader("X_BAIDU_IE", "utf-8");

                if (requestInfo.mAuthLevel == RequestInfo.AUTHLEVEL_USER) {
                    StringBuffer cookie = new StringBuffer();
                    setToken(cookie);
                    
                    if (!TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {
                        if (!uri.contains("/api/0/pay/0/android_direct/0")) {
                            cookie.append(";token=" + Account.getInstance(mContext).getBfbToken());
                        } else {
                            cookie.append(";");
                        }
                    }
                    
                    request.addHeader("Cookie", cookie.toString());
                }

                response = client.execute(request);
            }

            // save the token
            Header[] header = response.getAllHeaders();

            // The first header named exactly "token" with a non-empty value wins. Tokens are
            // captured before the status check, so even error responses can update the stored
            // token.
            for (int i = 0; i < header.length; i++) {
                if ("token".equals(header[i].getName())) {
                    if (!TextUtils.isEmpty(header[i].getValue())) {
                        Account.getInstance(mContext).setBfbToken(header[i].getValue());
                        break;
                    }
                }
            }

            // if token no exist then read it from cookie
            if (TextUtils.isEmpty(Account.getInstance(mContext).getBfbToken())) {
                // Set-Cookie is read only when no token is stored at all, so an existing token is
                // kept unless a "token" header replaced it above.
                header = response.getHeaders("Set-Cookie");

                for (int i = 0; i < header.length; i++) {
                    String cookie = header[i].getValue();

                    // Parse errors are swallowed per cookie. A cookie without "=" throws here and
                    // is skipped. For example, "token=abc; path=/" stores
                    // "abc".
                    try {
                        if (cookie.indexOf(";") >= 0) {
                            cookie = cookie.substring(0, cookie.indexOf(";"));
                        }

                        // The limit of 2 keeps later "=" in the value, so "token=a=b" stores
                        // "a=b".
                        String[] str = cookie.split("=", 2);

                        if ("token".equals(str[0])) {
                            if (!TextUtils.isEmpty(str[1])) {
                                Account.getInstance(mContext).setBfbToken(str[1]);
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status outside 200–299, such as 304 or 404, aborts with that code as the final
            // status.
            if (statusCode < 200 || statusCode >= 300) {
                throw new StopRequest(statusCode, "unexpected http status " + statusCode);
            }

            // get the response data stream
            InputStream entityStream = openResponseEntity(requestInfo, response);

            // transfer the data to the destination file
            byte data[] = new byte[CacheConstants.BUFFER_SIZE];
            // Download by mobile or in sdcard.
            int destination = CacheConstants.DESTINATION_CACHE;

            // Without a destination, Helpers reserves an empty file in the cache directory named
            // from the type, the current millis and a sequence number, for example
            // "api-<millis>1".
            if (destFile == null) {
                state.mFile = Helpers.generateSaveFile(mContext,
                        requestInfo.mType, uri, destination);
            } else {
                state.mFile = destFile;
            }

            // Only reached after the file exists; any exception from here on still leads to the
            // file's deletion in the finally block.
            transferData(state, data, entityStream);
            finalStatus = CacheConstants.STATUS_SUCCESS;
        } catch (StopRequest error) {
            LogUtil.w("PayCache",
                    "Aborting request for download " + uri + ": " + error.getMessage());
            finalStatus = error.mFinalStatus;
        } catch (Throwable ex) { 
            LogUtil.w("PayCache", "Exception for uri " + uri + ": " 
                    + ex);
            finalStatus = CacheConstants.STATUS_UNKNOWN_ERROR;
        } finally {
            // The client is closed on every path, whether or not the download succeeded.
            if (client != null) {
                client.close();
                client = null;
            }

            // Runs after the client is closed. It closes the file stream and, unless the status is
            // STATUS_SUCCESS, deletes the file and clears state.mFile.
            cleanupDestination(state, finalStatus);
        }

        return state.mFile;
    }
    
    /**
     * Appends "BDUSS=<value>" or "access_token=<value>" according to Account's token type, or
     * nothing for any other type.
     */
    private void setToken(StringBuffer cookie) {
        Account account = Account.getInstance(mContext);

        if (account.getTokenType() == Account.TOKEN_BDUSS) {
            cookie.append("BDUSS=" + account.getTokenValue());
        } else if (account.getTokenType() == Account.TOKEN_ACCESS_TOKEN) {
            cookie.append("access_token=" + account.getTokenValue());
        }
        
        LogUtil.d("PaySdk", "setToken(): type=" + account.getTokenType());
    }
    
    /**
     * Open a stream for the HTTP response
     * 
     * @param response
     *            : the current HTTP response
     * @return an InputStream to read the response entity
     * @throws StopRequest if an error occurred
     */
    private InputStream openResponseEntity(RequestInfo requestInfo, HttpResponse response)
            throws StopRequest {
        try {
            // Gunzips only for api requests with mCompress set, which RequestInfo enables by
            // default; images and raw files are read as sent.
            if (requestInfo.mType == ResType.api && requestInfo.mCompress) {

                return getUngzippedContent(response.getEntity());

            }
            return response.getEntity().getContent();
            
        } catch (IOException ex) {
            logNetworkState();
            
            // IOExceptions while opening the body, including a GZIP header that fails to parse,
            // become a StopRequest with STATUS_UNKNOWN_ERROR.
            throw new StopRequest(CacheConstants.STATUS_UNKNOWN_ERROR,
                    "while getting entity: " + ex.toString(), ex);
        }
    }
    
    /**
     * A null content stream is returned unchanged; otherwise the GZIPInputStream constructor reads
     * the gzip header at once and may throw IOException.
     */
    public InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();

        if (responseStream == null) {
            return responseStream;
        }

        responseStream = new GZIPInputStream(responseStream);

        return responseStream;
    }
    
    private void logNetworkState() {
        
    }
    
    /**
     * Transfer as much data as possible from the HTTP response to the
     * destination file
     * 
     * @param data
     *            : the buffer to store the data in
     * @param entityStream
     *            : the stream for the HTTP response
     * @throws StopRequest
     *             if an error happened
     * @throws Helpers.GenerateSaveFileError
     * @throws IOException
     */
    private void transferData(State state, byte[] data, InputStream entityStream)
            throws StopRequest, IOException, Helpers.GenerateSaveFileError {
        // The stream is kept in State rather than closed here, so closeDestination releases it on
        // both success and failure.
        state.mStream = new FileOutputStream(state.mFile);

        for (;;) {
            // Each read fills up to BUFFER_SIZE bytes; only the count actually read is written, so
            // a short final chunk is copied exactly.
            int bytesRead = readFromResponse(data, entityStream);

            if (bytesRead == -1) { // success, end of stream already reached
                break;
            }
            
            state.mStream.write(data, 0, bytesRead);
            
        }
        
    }
    
    private int readFromResponse(byte[] data, InputStream entityStream) throws StopRequest {
        try {
            return entityStream.read(data);
        } catch (IOException ex) {
            logNetworkState();
            
            throw new StopRequest(CacheConstants.STATUS_UNKNOWN_ERROR,
                    "while reading response: " + ex.toString(), ex);
        }
       
    }
    
    /**
     * Called just before the download finishes, regardless of status, to take any
     * necessary action on the downloaded file.
     */
    private void cleanupDestination(State state, int finalStatus) {
        closeDestination(state);
        // This also deletes a caller-supplied destFile; a failure before any file was chosen
        // leaves mFile null and nothing to delete.
        if (state.mFile != null && finalStatus != CacheConstants.STATUS_SUCCESS) {
            state.mFile.delete();
            state.mFile = null;
        }
       
    }
    
    /**
     * Close the destination output stream.
     */
    private void closeDestination(State state) {
        try {
            // close the file
            if (state.mStream != null) {
                // Close failures are ignored so cleanup can still delete the file.
                state.mStream.close();
                state.mStream = null;
            }

        } catch (IOException ex) {
            // ignore
        }
    }
}
