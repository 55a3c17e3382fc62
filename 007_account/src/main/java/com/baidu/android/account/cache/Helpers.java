package com.baidu.android.account.cache;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.android.account.cache.exception.CacheError;
import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.util.Account;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some helper functions for downlader.
 */
public class Helpers {
    
    /**
     * Characters treated as blank when trimming a response, including ideographic and no-break
     * spaces.
     */
    private static final String WHITE_SPACES = " \r\n\t" + "\u3000" + "\u00A0" + "\u2007" + "\u202F";
    
    /**
     * A simple Exception to use when generating an unique filename failed.
     */
    public static class GenerateSaveFileError extends Exception {
        private static final long serialVersionUID = 536740899724816864L;
        int mStatus;
        String mMessage;
        public GenerateSaveFileError(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
    }
    
    /**
     * Lets the url translator decode the url, and returns the url with the
     * parameters of a get request appended.
     */
    static String decodeUrl(Context context, CacheManager mCacheManager, RequestInfo requestInfo) {
        IUrlTranslator urlTranslator = mCacheManager.getUrlTranslator();
        urlTranslator.decodeUrl(context, requestInfo);
        
        // encode the get params
        String url = requestInfo.mUri;
        // Parameters are appended only for GET requests with at least one of them. For POST they
        // stay in mRequestParams, where Downloader sends them as the body.
        if (requestInfo.mResMethod == ResMethod.get && requestInfo.mRequestParams != null
                && requestInfo.mRequestParams.size() > 0) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (NameValuePair param : requestInfo.mRequestParams) {
                // appendQueryParameter percent-encodes name and value, so "a b" becomes "a%20b".
                builder.appendQueryParameter(param.getName(), param.getValue());
            }
            url = builder.toString();
        }

        return url;
    }

    /**
     * Creates a filename (where the file should be saved) from info about a
     * download.
     * This file will be touched to reserve it.
     */
    @SuppressWarnings("unused")
    static synchronized File generateSaveFile(Context context, ResType resType, String uri, 
            int destination) throws GenerateSaveFileError, IOException {
        
        File base = locateDestinationDirectory(context, destination);

        // The name is the type plus the clock, such as "api-<millis>". chooseUniqueFilename then
        // adds a numeric suffix.
        String filename = resType.name() + "-" + System.currentTimeMillis();
        filename = base.getPath() + File.separator + filename;
        
        filename = chooseUniqueFilename(filename);
        
        // touch the file so we don't pick it again
        File file = new File(filename);
        createFile(file);
        
        return file;
    }
    
    /**
     * Locates the destination diretory for the given type of resource.
     * This will be either on the external or internal storage. 
     */
    private static File locateDestinationDirectory(Context context, int destination) 
            throws GenerateSaveFileError {
        // DESTINATION_CACHE selects the app cache directory. Any other value uses
        // CacheConstants.DEFAULT_DL_SUBDIR.
        if (destination == CacheConstants.DESTINATION_CACHE) {
            return getCacheDestination(context);
        } else {
            return getExternalDestination();
        }
    }
    
    /**
     * @return the base of external storage destination, created if missing.
     */
    private static File getExternalDestination() throws GenerateSaveFileError {
        File base = new File (CacheConstants.DEFAULT_DL_SUBDIR);
        if (!base.exists()) {
            if (!base.mkdirs()) {
                throw new GenerateSaveFileError(CacheConstants.STATUS_FILE_ERROR, 
                        "unable to create cache downloads directory " + base.getPath());
            }
        }
        
        return base;
        
    }
    
    /**
     * Gets internal storage destination for the application, where it can put
     * cache file.
     */
    private static File getCacheDestination(Context context) {
        File base = context.getCacheDir();
        
        return base;
    }
    
    /**
     * 
     * @param filename
     * @return A unique filename that will represent the file to be downloaded.
     * @throws GenerateSaveFileError
     */
    private static String chooseUniqueFilename(String filename) throws GenerateSaveFileError {
        String fullFilename = null;
        int sequence = 1;
        
        final int MAX_SEQUENCE = 1000000000;
        // Tries 9 names per magnitude, advancing the suffix by a random 1..magnitude each time.
        // Magnitudes run 1, 10, … 100000000, which makes 81 tries before giving up.
        for (int magnitude = 1; magnitude < MAX_SEQUENCE; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; iteration++) {
                fullFilename = filename + sequence;
                if (!new File(fullFilename).exists()) {
                    return fullFilename;
                }
                sequence += randomInt(magnitude) + 1;
            }
        }
        
        throw new GenerateSaveFileError(CacheConstants.STATUS_FILE_ERROR, 
                "failed to generate an unused filename on internal download storage");
    }
    
    /**
     * Generates a random number from 0 (inclusive) to <I>limit</I> (exclusive).
     * 
     * @param limit : the upper bound 
     * @return an integer between zero inclusive and <I>limit</I> exclusive
     */
    public static int randomInt(int limit) {
        // Returns 0..limit-1. limit must be positive or nextInt throws.
        Random random = new Random(SystemClock.uptimeMillis());
        return random.nextInt(limit);
    }
    
    /**
     * Creates the cache file and all nessary directories
     * 
     * @return whether the file was newly created.
     * @throws IOException
     */
    static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        // The mkdirs result is ignored. A parent that is still missing then surfaces as an
        // IOException from createNewFile.
        if (parent != null && !parent.exists()) { 
            parent.mkdirs();
        }
        // Returns false when the file already exists.
        return file.createNewFile();
    }
    
    /**
     * Check the response.
     * @throws CacheException 
     * 
     */
    public static void checkResponse(Context context, String result) throws CacheException {
        // A null result passes without error.
        if (result != null){
            result = megastrip(
                  result,
                  true,//Strip leading spaces?
                  true,//Strip trailing spaces?
                  " "+WHITE_SPACES+"\u202f");//Strip all white-spaces

            // After trimming, anything not wrapped in braces is rejected with code -2 before JSON
            // parsing.
            if (!result.startsWith("{") || !result.endsWith("}")) {
                throw new CacheException(new CacheError(CacheError.ERROR_CODE_ILLEGAL_RESPONSE, "Ilegal http response.", result));
            }

            CacheError error = parseJson(context, result);

            if (error != null) {
                throw new CacheException(error);
            }
        }
    }
    
    /**
     * Trims characters found in whiteSpace from either end. For example, " {a} \n" gives "{a}",
     * and an all-blank string gives "".
     */
    private static String megastrip(String s,
            boolean stripLeading,
            boolean stripTrailing,
            String whiteSpace) {
        if (s==null){
            return null;
        }
        int front = 0, tail = s.length()-1;
        for (
                ; stripLeading && front <= tail; front++){
            if (!(whiteSpace.indexOf(s.charAt(front)) >= 0)) {
                break;
            }
        }
        for (
                ; stripTrailing && tail >= front; tail--){
            if (!(whiteSpace.indexOf(s.charAt(tail)) >= 0)){
                break;
            }
        }
        return s.substring(front, tail+1);
    }
    
    /**
     * Returns null when ret is "0" and an error carrying ret as its code otherwise. A missing msg
     * or ret yields -5. A non-numeric ret throws NumberFormatException, which is rethrown
     * unchecked.
     */
    private static CacheError parseJson(Context context, String result){
        JSONObject json;
        
        try {
            json = new JSONObject(result);
            String msg = json.getString("msg");
            String code = json.getString("ret");
            
            // A token in the body is stored even when the response reports an error.
            if (json.has("token")) {
                String token = json.getString("token");

                if (!TextUtils.isEmpty(token)) {
                    Account.getInstance(context).setBfbToken(token);
                }
            }
            
            if (TextUtils.isEmpty(code)){
                return new CacheError(-9, "system error", result);
            } else if (TextUtils.equals(code,"0")){
                return null;
            } else {
                return new CacheError(Integer.valueOf(code), msg, result);
            }
        } catch (JSONException e) {

            return new CacheError(CacheError.ERROR_CODE_UNABLE_PARSE_RESPONSE, "format error" ,null);
        } catch (Exception e) {

            throw new RuntimeException(e.getMessage(), e);
        } 
    }
}
