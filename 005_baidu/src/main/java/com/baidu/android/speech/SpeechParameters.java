/*
 * Keeps the speech SDK's process-wide settings in one lazily created singleton and turns device
 * and app facts into request strings. The private constructor reads a packaged bdspeech.cfg. When
 * that file enables config debugging, it also layers a file from external storage over it, and the
 * inner ParameterLoader copies the keys onto the fields. getInstance(Context) must run once before
 * the device-derived values exist (cuid, userAgent, deviceInfo, encodedParams, userAgentString),
 * and initialize fills them in a fixed order. Once initialized, the setters for cFrom, from,
 * browser UA and extras rebuild the strings they feed. buildAdUrl appends device fields to a
 * caller's URL as query parameters.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.android.common.util.DeviceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** 语音识别系统配置参数   */
public final class SpeechParameters {
    /**
     * Shared singleton, created on the first call to either getInstance; both of those methods
     * guard it with the class lock.
     */
    private static SpeechParameters instance = null;
    /** 移动手机的设备标识cuid   */
    private String cuid;

    /** 数据协议 */
    private String dataProtocol;

    /** 是否打印调试信息   */
    private boolean debugable = false;

    /**
     * Starts at -1 and changes only if bdspeech_audio_pack_size is present in the loaded config.
     */
    private int audioPackSize = -1;

    /**
     * Set once in initialize to the versionCode of the package named there, or to "0" when that
     * package is not installed.
     */
    private String baiduMapVersion;

    /**
     * Kept so that a location given before initialize can still be handed to dataCollector once
     * that object exists.
     */
    private Location location;
    /** 是否已初始化    */
    private boolean initialized = false;
    //是否开启上传录音开关
    private boolean exportRecordVoice = false;

    /**
     * Config switch for bdspeech_export_upload_data; it stays false unless the config value is
     * exactly "true".
     */
    private boolean exportUploadData = false;

    private String appId;

    private String appKey;

    /**
     * Holds extras as "&"-joined key=value pairs, or null when extras is empty; it is rebuilt on
     * every putExtra and removeExtra.
     */
    private String extraParams;

    /**
     * The synchronized wrapper makes single puts and removes atomic, but iterating still needs the
     * map's own lock, which rebuildExtraParams takes.
     */
    private Map extras = Collections.synchronizedMap(new HashMap());

    private int inputProductId = 1028;

    private String inputServerUrl = "http://stt.voice.example/echo.fcgi";

    private int productId = 1028;

    /**
     * Defaults to 8000 unless bdspeech_sample_rate overrides it.
     */
    private int sampleRate = 8000;

    private int minimumLength = 0;

    /**
     * Zero until the config sets it; no code here assigns it anywhere else.
     */
    private int completeSilenceLength;

    /**
     * Resolved in initialize from beginningSoundName. It stays 0 when no name is configured, and
     * getIdentifier also returns 0 for a name it cannot find.
     */
    private int beginningSoundResId;

    private int endSoundResId;

    private int possiblyCompleteSilenceLength;

    //是否支持sd中调试配置系统
    private boolean supportConfigDebug = false;

    private boolean supportNetworkDebug = false;

    private boolean supportPerformance = false;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; bdspeech_user_data_timeout can
     * replace it.
     */
    private int userDataTimeout = 24 * 60 * 60 * 1000;

    //user data's max size(Byte)
    private int userDataMaxSize = 4096;

    private String userDataUrl = "http://203.0.113.15:8002/echo.fcgi";

    private String voiceSearchServerUrl = "http://bzs.voice.example/echo.fcgi";

    /**
     * Raw resource name read from bdspeech_sound_of_beginning; it is null when that key is absent,
     * and initialize then leaves the id at 0.
     */
    private String beginningSoundName;

    private String endSoundName;

    //请求协议中所用到浏览器的头
    private String browserUa;

    //人类可读的手机设备型号,包括型号,系统版本等信息
    private String deviceInfo;

    /**
     * When non-empty, getFrom returns this in preference to cFrom.
     */
    private String from;

    /**
     * Built by buildUserAgent as width_height_android_versionName_dpi; it is sent as cua in the
     * param string and as ua in buildAdUrl.
     */
    private String userAgent;

    /**
     * Composite string produced by buildBrowserUa; it stays null until a non-empty browser UA has
     * been set and initialize has run.
     */
    private String userAgentString;

    /**
     * Param string from buildParamString, without cfrom. It is non-null only after initialize, and
     * setCFrom uses that as its readiness check.
     */
    private String baseParams;

    /**
     * Second choice in getFrom, and the value appended as cfrom both to encodedParams and in
     * buildAdUrl.
     */
    private String cFrom;

    /**
     * Sent as osname and used as the first segment after the browser UA; bdspeech_product_line
     * overrides it.
     */
    private String productLine = "examplevoice";

    /**
     * baseParams plus cfrom, not yet escaped; getEncodedParams URL-encodes the whole string on
     * each call.
     */
    private String encodedParams;

    /**
     * Created in initialize and null before that, which is why setLocation forwards to it only
     * when it exists.
     */
    private DeviceHelper dataCollector;

    /**
     * Creates the singleton if needed, then runs initialize. Only the first Context passed here
     * does any work; later calls leave the fields unchanged.
     */
    public static synchronized SpeechParameters getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechParameters();
        }
        return instance.initialize(context);
    }

    /**
     * Returns the singleton without initializing it, so the device-derived fields stay null until
     * some caller passes a Context.
     */
    public static synchronized SpeechParameters getInstance() {
        if (instance == null) {
            instance = new SpeechParameters();
        }
        return instance;
    }

    /**
     * Field initializers have already run when this body starts, so each config key falls back to
     * the value declared on its field.
     */
    private SpeechParameters() {
        // 先读取包内配置，开启调试配置时再叠加sd卡中的配置
        Properties sdProperties = new Properties();
        InputStream assertsInputStream = null;
        try {
            // Looked up at the classpath root. A missing resource gives null and leaves
            // sdProperties empty.
            assertsInputStream = getClass().getResourceAsStream("/bdspeech.cfg");
            if (assertsInputStream != null) {
                sdProperties.load(assertsInputStream);
            }
        } catch(FileNotFoundException e) {
            Log.w("SpeechParameters", e);
        } catch(IOException e) {
            Log.w("SpeechParameters", e);
        } finally {
            if (assertsInputStream != null) {

                try {
                    assertsInputStream.close();
                } catch(IOException e2) {
                    Log.w("SpeechParameters", "config close error", e2);
                }
            }
        }

        InputStream sdInputStream = null;
        // At this point the flag is read only from the packaged file. It must be exactly "true"
        // for the external file to be read; the default comes from supportConfigDebug, which is
        // false.
        boolean isConfig = "true".equals(sdProperties.getProperty("bdspeech_support_config_debug", String.valueOf(supportConfigDebug)));
        if (isConfig) {
            try {
                File configFile = new File(SpeechConstants.configFilePath);
                if (configFile.exists() && configFile.isFile()) {
                    sdInputStream = new FileInputStream(SpeechConstants.configFilePath);
                    // Chains the packaged properties as defaults. Keys in the external file
                    // override them, and keys absent from it fall through to the packaged values.
                    sdProperties = new Properties(sdProperties);
                    sdProperties.load(sdInputStream);
                }
            } catch (FileNotFoundException e) {
                Log.w("SpeechParameters", e);
            } catch (IOException e1) {
                Log.w("SpeechParameters", e1);
            } finally {
                if (sdInputStream != null) {
                    try {
                        sdInputStream.close();
                    } catch (IOException e) {
                        Log.w("SpeechParameters", "config close error", e);
                    }
                }
            }
        }

        // propertyNames also lists chained defaults, so the loader runs when either source
        // supplied a key and is skipped only when both were empty or missing.
        if (sdProperties.propertyNames().hasMoreElements()) {
            PropertiesParameters propertiesParameters = new PropertiesParameters(sdProperties);
            propertiesParameters.loadConfig();
        }
    }

    /**
     * URL-encodes the value and appends key@value, with "," between entries; a null buffer or an
     * empty key or value adds nothing. For example, buffer "sz@1320_480" plus cuid "a b" becomes
     * "sz@1320_480,cuid@a+b".
     */
    private static void appendParam(StringBuffer stringBuffer, String key, String value) {
        if (stringBuffer == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {

            return;
        } else {
            try {
                value = URLEncoder.encode(value, "utf-8");
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(key).append("@").append(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after cuid, userAgent and deviceInfo are set, because any of them still null or
     * empty is silently left out; sz and ctv are fixed literals.
     */
    private String buildParamString() {
        StringBuffer buffer = new StringBuffer();
        appendParam(buffer, "sz", "1320_480");
        appendParam(buffer, "cuid", cuid);
        appendParam(buffer, "cua", userAgent);
        appendParam(buffer, "cut", deviceInfo);
        appendParam(buffer, "osname", productLine);
        appendParam(buffer, "ctv", "1");
        if (debugable) {
            Log.d("SpeechParameters", "pu=" + buffer);
        }
        return buffer.toString();
    }

    /**
     * A 720x1280 screen at 320 dpi with versionName 2.1 gives "720_1280_android_2.1_320". The
     * version comes from the host app's own package, not from the system.
     */
    private String buildUserAgent(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int d = metrics.densityDpi;
        String osName = "android";
        String osVersion;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            osVersion = info.versionName;
        } catch (Exception e) {
            osVersion = "1.0.0.0";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(w) ;
        sb.append("_");
        sb.append(h);
        sb.append("_");
        sb.append(osName);
        sb.append("_");
        sb.append(osVersion);
        sb.append("_");
        sb.append(d);
        String ua = sb.toString();
        if (debugable) {
            Log.d("SpeechParameters", "ua = " + ua);
        }
        return ua;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final int getAudioPackSize() {
        return audioPackSize;
    }

    public final String getBaiduMapVersion() {
        return baiduMapVersion;
    }

    public final String getBrowserUA() {
        return browserUa;
    }

    public final String getUserAgentString() {
        return userAgentString;
    }

    public final String getCuid() {
        return cuid;
    }

    public final String getExtraParams() {
        return extraParams;
    }

    /**
     * Uses from if it is non-empty, otherwise cFrom if that is non-empty, otherwise the literal
     * "959b".
     */
    public final String getFrom() {
        if (!TextUtils.isEmpty(from)) {
            return from;
        } else {
            return TextUtils.isEmpty(cFrom)? "959b": cFrom;
        }
    }

    public final int getInputProductId() {
        return inputProductId;
    }

    public final String getInputServerUrl() {
        return inputServerUrl;
    }

    public final int getProductId() {
        return productId;
    }

    /**
     * Appends csrc to the stored encodedParams when csrc is non-empty, then URL-encodes the whole
     * string, so "," and "@" become %2C and %40. If encoding throws, the unescaped text is
     * returned. encodedParams itself is built in initialize.
     */
    public final String getEncodedParams(String csrc) {
        String params = encodedParams;
        if (!TextUtils.isEmpty(csrc)) {
            StringBuffer buffer = new StringBuffer(params);
            appendParam(buffer, "csrc", csrc);
            params = buffer.toString();
        }
        try {
            params = URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.w("SpeechParameters", e.toString());
        }
        return params;
    }

    public final String getDeviceType() {
        return null;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final int getBeginningSoundResId() {
        return beginningSoundResId;
    }

    public final int getEndSoundResId() {
        return endSoundResId;
    }

    public final int getCompleteSilenceLength() {
        return completeSilenceLength;
    }

    public final int getMinimumLength() {
        return minimumLength;
    }

    public final int getPossiblyCompleteSilenceLength() {
        return possiblyCompleteSilenceLength;
    }

    public final com.baidu.android.speech.common.SpeechMarker getSpeechSettings() {
        return null;
    }

    public final int getUserDataMaxSize() {
        return userDataMaxSize;
    }

    public final int getUserDataTimeout() {
        return userDataTimeout;
    }

    public final String getUserDataUrl() {
        return userDataUrl;
    }

    public final String getVoiceSearchServerUrl() {
        return voiceSearchServerUrl;
    }

    /**
     * Does its work only on the first call. The order matters: buildParamString and buildBrowserUa
     * read the cuid, userAgent and deviceInfo values assigned just above them.
     */
    private SpeechParameters initialize(Context ctx) {
        if(!initialized) {
            //地图应用版本号
            try {
                baiduMapVersion = String.valueOf(ctx.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 1).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                baiduMapVersion = "0";
            }
            dataCollector = DeviceHelper.getInstance(ctx);
            // Passes on a location that setLocation stored before dataCollector existed.
            if (location != null) {
                dataCollector.setLocation(location);
            }
            if (beginningSoundName != null) {
                beginningSoundResId = ctx.getResources().getIdentifier(beginningSoundName, "raw", ctx.getPackageName());
            }
            if (endSoundName != null) {
                endSoundResId = ctx.getResources().getIdentifier(endSoundName, "raw", ctx.getPackageName());
            }
            cuid = DeviceHelper.getCuid(ctx);
            userAgent = buildUserAgent(ctx);
            // Underscores inside model and manufacturer become hyphens so that "_" stays a field
            // separator. For example, model "X_1", release 4.1, SDK 16 and maker "m" give
            // "X-1_4.1_16_m".
            deviceInfo = (new StringBuffer()).append(Build.MODEL.replace("_", "-")).append("_").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).append("_").append(Build.MANUFACTURER.replace("_", "-")).toString();
            if (debugable) {
                Log.d("SpeechParameters", "device info : "+deviceInfo);
            }
            baseParams = buildParamString();
            // Produces nothing unless a non-empty browser UA was set earlier; from now on
            // setBrowserUA and setFrom rebuild it themselves.
            buildBrowserUa();
            StringBuffer baiduParams = new StringBuffer(baseParams);
            appendParam(baiduParams, "cfrom", cFrom);
            // Same cfrom step as setCFrom, so both paths leave encodedParams in the same shape.
            encodedParams = baiduParams.toString();
            // Set last, because setBrowserUA and setFrom check it before rebuilding.
            initialized = true;
        }
        return this;
    }

    public final boolean isDebugable() {
        return debugable;
    }

    public final boolean isExportRecordVoice() {
        return exportRecordVoice;
    }

    public final boolean isExportUploadData() {
        return exportUploadData;
    }

    public final boolean isSupportNetworkDebug() {
        return supportNetworkDebug;
    }

    public final boolean isSupportPerformance() {
        return supportPerformance;
    }

    /**
     * Rebuilds extraParams straight away, so getExtraParams reflects the change as soon as this
     * returns.
     */
    public final void putExtra(String name, int extra) {
        extras.put(name, extra);
        rebuildExtraParams();
    }

    public final void putExtra(String name, String extra) {
        extras.put(name, extra);
        rebuildExtraParams();
    }

    /**
     * Builds browserUa, a space, then productLine, reversed encoded userAgent, reversed encoded
     * deviceInfo, getFrom(), cuid and "1", joined with "/". For example, userAgent
     * "720_1280_android_2.1_320" appears as "023_1.2_diordna_0821_027". Nothing changes when
     * browserUa is empty.
     */
    private void buildBrowserUa() {
            if (!TextUtils.isEmpty(browserUa)) {
                userAgentString = browserUa + " ";
                userAgentString = userAgentString + URLEncoder.encode(productLine);
                userAgentString = userAgentString + "/";
                userAgentString = userAgentString + reverseString(URLEncoder.encode(userAgent));
                userAgentString = userAgentString + "/";
                userAgentString = userAgentString + reverseString(URLEncoder.encode(deviceInfo));
                userAgentString = userAgentString + "/";
                userAgentString = userAgentString + URLEncoder.encode(getFrom());
                userAgentString = userAgentString + "/";
                userAgentString = userAgentString + URLEncoder.encode(cuid);
                userAgentString = userAgentString + "/";
                userAgentString = userAgentString + URLEncoder.encode("1");
            }

    }

    public final void removeExtra(String name) {
        extras.remove(name);
        rebuildExtraParams();
    }

    /**
     * Returns null or "" as given; any other string comes back with its characters in reverse
     * order, so "ab_c" becomes "c_ba".
     */
    private static String reverseString(String src) {
            if (TextUtils.isEmpty(src)) {
                return src;
            } else {
                StringBuilder stringBuilder = new StringBuilder(src);
                stringBuilder.reverse();
                return stringBuilder.toString();
            }
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Before initialize this only stores the value, and initialize later builds userAgentString
     * from it.
     */
    public final void setBrowserUA(String ua) {
        browserUa = ua;
        if (initialized) {
            buildBrowserUa();
        }
    }

    /**
     * baseParams is non-null only after initialize, so an earlier call just stores cFrom for
     * initialize to append. Rebuilding from baseParams, rather than appending to encodedParams,
     * keeps repeated calls from stacking cfrom entries.
     */
    public final void setCFrom(String cFrom) {
        this.cFrom = cFrom;
        if (baseParams != null) {
            StringBuffer baiduParams = new StringBuffer(baseParams);
            appendParam(baiduParams, "cfrom", cFrom);
            encodedParams = baiduParams.toString();
        }
    }

    /**
     * After initialize this rebuilds userAgentString, because its getFrom segment may have
     * changed.
     */
    public final void setFrom(String from) {
        this.from = from;
        if (initialized) {
            buildBrowserUa();
        }
    }

    public final void setLocation(Location l) {
        location = l;
        if (dataCollector != null) {
            dataCollector.setLocation(location);
        }
    }

    /**
     * Copies the map under its own lock before iterating, then joins the pairs as key=value with
     * "&". The order follows HashMap iteration and is not defined, so {a=1, b=x} yields "a=1&b=x"
     * or "b=x&a=1"; an empty map sets null. The instance lock lets only one rebuild run at a time.
     */
    private synchronized void rebuildExtraParams() {
        if (extras.size() > 0) {
            HashMap map;
            synchronized (extras) {
                map = new HashMap(extras);
            }
            Set keys = map.keySet();
            StringBuffer stringBuffer = new StringBuffer();
            boolean first = true;
            Iterator keyIt = keys.iterator();

            String key;
            while(keyIt.hasNext()) {
                key = (String)keyIt.next();
                if (first) {
                    first = false;
                } else {
                    stringBuffer.append("&");
                }
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(map.get(key));
            }
            extraParams = stringBuffer.toString();
        } else {
            extraParams = null;
        }
    }

    /**
     * Appends key=value unless the key already appears after "?" as "?key=" or "&key=", so the
     * first value wins; an empty url is returned as is. For example, "/p" with action=sdk becomes
     * "/p?action=sdk", and rq_type=ad then gives "/p?action=sdk&rq_type=ad". The value is added
     * exactly as given.
     */
    private static String appendQueryParam(String url, String key, String value) {
                if (TextUtils.isEmpty(url)) {
                    return url;
                } else {
                    String keyValue = key + "=";
                    int index;
                    if ((index = url.indexOf("?")) < 0) {
                        StringBuilder sb = new StringBuilder(url);
                        sb.append("?").append(keyValue).append(value);
                        return sb.toString();
                    } else if (url.indexOf("&" + keyValue, index) < 0 && url.indexOf("?" + keyValue, index) < 0) {
                        StringBuilder sb = new StringBuilder(url);
                        // Avoids a doubled separator when the url already ends in "&" or "?".
                        if (!url.endsWith("&") && !url.endsWith("?")) {
                            sb.append("&");
                        }
                        sb.append(keyValue).append(value);
                        return sb.toString();
                    } else {
                        return url;
                    }
                }

    }
    /**
     * Only uid and ut are encoded here; userAgent, getFrom() and productLine go in as they are.
     * cfrom is added whenever cFrom is non-null, even if it is empty. Because appendQueryParam
     * keeps existing keys, parameters already in u are never replaced.
     */
    public final String buildAdUrl(String u) {
                String uid = cuid;

                try {
                    uid = URLEncoder.encode(uid, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String ut = deviceInfo;

                try {
                    ut = URLEncoder.encode(ut, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                u = appendQueryParam(u, "action", "sdk");
                u = appendQueryParam(u, "rq_type", "ad");
                u = appendQueryParam(u, "uid", uid);
                u = appendQueryParam(u, "ua", userAgent);
                u = appendQueryParam(u, "ut", ut);
                u = appendQueryParam(u, "from", getFrom());
                if (cFrom != null) {
                    u = appendQueryParam(u, "cfrom", cFrom);
                }
                u = appendQueryParam(u, "osname", productLine);
                return u;
    }

    //语音识别配置文件加载类
    final class PropertiesParameters extends ParameterLoader {
        private Properties properties;
        public PropertiesParameters(Properties p) {
            properties = p;
        }

         @Override
         final void loadConfig() {
            if (properties != null) {
                super.loadConfig();
            }
        }

         /**
          * A key that is present counts as true only for exactly "true", so text such as "TRUE" or
          * "1" gives false; an absent key keeps the default.
          */
         @Override
         final boolean getBoolean(String name, boolean defaultValue) {
            boolean result = defaultValue;
            if (properties != null && properties.getProperty(name) != null) {
                result = "true".equals(properties.getProperty(name));
            }
            return result;
        }

         /**
          * Non-numeric text logs a warning and keeps the default. For example, "16k" for
          * bdspeech_sample_rate leaves sampleRate at 8000.
          */
         @Override
         final int getInt(String name, int defaultValue) {
            int result = defaultValue;
            if (properties != null && properties.getProperty(name) != null) {
                try {
                    result = Integer.valueOf(properties.getProperty(name)).intValue();
                } catch (NumberFormatException e) {
                    Log.w("SpeechParameters",String.format("sdCard config warn,param %1$s value %2$s isn't number",name,properties.getProperty(name)));

                }
            }
            return result;
        }

         /**
          * getProperty also searches chained defaults, so for the same key the external file's
          * value wins over the packaged one.
          */
         @Override
         final String getString(String name, String s) {
            String result = s;
            if (properties != null && properties.getProperty(name) != null) {
                result = properties.getProperty(name);
            }
            return result;
        }
    }
    //语音识别配置文件加载类结束


    //语音识别包级别调试配置
    abstract class ParameterLoader {

        /**
         * Each field is read with its current value as the fallback, so missing keys keep the
         * declared defaults; only the two sound names fall back to null. This runs once, from the
         * constructor, before initialize resolves the sound names and builds strings from
         * productLine.
         */
        void loadConfig() {
            //语音搜索服务器地址
            voiceSearchServerUrl = getString("bdspeech_voice_search_server_url", voiceSearchServerUrl);
            //语音输入服务器地址
            inputServerUrl = getString("bdspeech_input_server_url", inputServerUrl);
            //是否开启调试
            debugable = getBoolean("bdspeech_debugable",debugable);
            //每次发送的音频包大小
            audioPackSize = getInt("bdspeech_audio_pack_size",audioPackSize);

            userDataUrl = getString("bdspeech_user_data_url",userDataUrl);
            //用户数据最大长度,单位字节
            userDataMaxSize = getInt("bdspeech_user_data_max_size",userDataMaxSize);
            //用户数据超时时间,单位毫秒
            userDataTimeout = getInt("bdspeech_user_data_timeout",userDataTimeout);
            //appid
            appId = getString("bdspeech_app_id",appId);
            //appKey
            appKey = getString("bdspeech_app_key",appKey);
            //数据连接方式
            dataProtocol = getString("bdspeech_data_protocol", dataProtocol);
            //获取采样率
            sampleRate = getInt("bdspeech_sample_rate", sampleRate);
            //导出上传数据开关
            exportUploadData = getBoolean("bdspeech_export_upload_data", exportUploadData);
            //导出录音开关
            exportRecordVoice = getBoolean("bdspeech_export_record_voice", exportRecordVoice);
            //性能测试开关
            supportPerformance = getBoolean("bdspeech_support_performance", supportPerformance);
            //网络调试开关
            supportNetworkDebug = getBoolean("bdspeech_support_network_debug", supportNetworkDebug);
            //sd卡配置调试模式
            supportConfigDebug = getBoolean("bdspeech_support_config_debug", supportConfigDebug);

            minimumLength = getInt("bdspeech_input_minimum_length", minimumLength);
            //配置最大静音时长
            completeSilenceLength = getInt("bdspeech_input_complete_silence_length",completeSilenceLength);

            possiblyCompleteSilenceLength = getInt("bdspeech_input_possibly_complete_silence_length",possiblyCompleteSilenceLength);
            //beginning prompt sound
            beginningSoundName = getString("bdspeech_sound_of_beginning", null);
            //end prompt sound
            endSoundName = getString("bdspeech_sound_of_end", null);
            //产品线id
            productId = getInt("bdspeech_product_id", productId);
            inputProductId = getInt("bdspeech_input_product_id", inputProductId);
            //产品类型
            getString("bdspeech_device_type",null);
            getString("bdspeech_app_category", null);
            productLine = getString("bdspeech_product_line", productLine);
        }

        /**
         * Each lookup returns the given default when the key is absent.
         */
        abstract boolean getBoolean(String key, boolean defaultValue);

        abstract int getInt(String key, int defaultValue);

        abstract String getString(String key, String defaultValue);
    }
    //语音识别包级别调试配置结束
}
