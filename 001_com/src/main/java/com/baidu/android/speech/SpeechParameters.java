/*
 * Process-wide settings store for the speech code, filled in layers. Field initializers give the
 * defaults. The constructor overlays the classpath resource /bdspeech.cfg and, if that resource
 * enables config debugging, a file on external storage. initialize(Context) then adds
 * context-derived values once. ParameterSource.loadParameters maps fixed property keys onto the
 * fields, and PropertiesSource reads those keys from a Properties object. Runtime setters change
 * credentials, browser UA, location and extra pairs, and each change to the extras rebuilds
 * extraString.
 */
package com.baidu.android.speech;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class SpeechParameters {

    /**
     * Inner class bound to the enclosing instance. loadParameters passes each field's current
     * value as the default, so a key missing from the source leaves that field unchanged;
     * subclasses only decide how a key is read.
     */
    abstract class ParameterSource {

        private SpeechParameters owner;

        private ParameterSource() {
            owner = SpeechParameters.this;
        }

        void loadParameters() {
            owner.voiceSearchServerUrl = readString("bdspeech_voice_search_server_url", owner.voiceSearchServerUrl);
            owner.inputServerUrl = readString("bdspeech_input_server_url", owner.inputServerUrl);
            owner.debugable = readBoolean("bdspeech_debugable", owner.debugable);
            owner.audioPackSize = readInt("bdspeech_audio_pack_size", owner.audioPackSize);
            owner.userDataUrl = readString("bdspeech_user_data_url", owner.userDataUrl);
            owner.userDataMaxSize = readInt("bdspeech_user_data_max_size", owner.userDataMaxSize);
            owner.userDataTimeout = readInt("bdspeech_user_data_timeout", owner.userDataTimeout);
            owner.appId = readString("bdspeech_app_id", owner.appId);
            owner.appKey = readString("bdspeech_app_key", owner.appKey);
            owner.dataProtocol = readString("bdspeech_data_protocol", owner.dataProtocol);
            owner.sampleRate = readInt("bdspeech_sample_rate", owner.sampleRate);
            owner.exportUploadData = readBoolean("bdspeech_export_upload_data", owner.exportUploadData);
            owner.exportRecordVoice = readBoolean("bdspeech_export_record_voice", owner.exportRecordVoice);
            owner.supportPerformance = readBoolean("bdspeech_support_performance", owner.supportPerformance);
            owner.supportNetworkDebug = readBoolean("bdspeech_support_network_debug", owner.supportNetworkDebug);
            owner.supportConfigDebug = readBoolean("bdspeech_support_config_debug", owner.supportConfigDebug);
            owner.inputMinimumLength = readInt("bdspeech_input_minimum_length", owner.inputMinimumLength);
            owner.inputCompleteSilenceLength = readInt("bdspeech_input_complete_silence_length", owner.inputCompleteSilenceLength);
            owner.inputPossiblySilenceLength = readInt("bdspeech_input_possibly_complete_silence_length", owner.inputPossiblySilenceLength);
            // These two pass null rather than the current value as the default, so a load without
            // the key clears any earlier sound name.
            owner.soundOfBeginning = readString("bdspeech_sound_of_beginning", null);
            owner.soundOfEnd = readString("bdspeech_sound_of_end", null);
            owner.productId = readInt("bdspeech_product_id", owner.productId);
            // read but not stored
            readString("bdspeech_device_type", null);
            readString("bdspeech_app_category", null);
        }

        abstract boolean readBoolean(String key, boolean defValue);

        abstract int readInt(String key, int defValue);

        abstract String readString(String key, String defValue);
    }

    final class PropertiesSource extends ParameterSource {

        private Properties properties;

        public PropertiesSource(Properties prop) {
            super();
            properties = prop;
        }

        /**
         * With no Properties object the whole mapping is skipped and every field keeps its
         * default.
         */
        @Override
        final void loadParameters() {
            if (properties != null) {
                super.loadParameters();
            }
        }

        /**
         * Only the exact lower-case text "true" gives true; "True", "1" or "yes" read as false,
         * while a missing key keeps the default.
         */
        @Override
        final boolean readBoolean(String key, boolean defValue) {
            boolean ret = defValue;
            if (properties != null) {
                if (properties.getProperty(key) != null) {
                    String strVal = properties.getProperty(key);
                    ret = "true".equals(strVal);
                }
            }
            return ret;
        }

        /**
         * A value that doesn't parse, e.g. "8k", "16000 " with a trailing space or one beyond int
         * range, is logged and the default is kept.
         */
        @Override
        final int readInt(String key, int defValue) {
            int ret = defValue;
            if (properties != null) {
                if (properties.getProperty(key) != null) {
                    String strVal = properties.getProperty(key);
                    try {
                        ret = Integer.valueOf(strVal);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, String.format("sdCard config warn,param %1$s value %2$s isn't number", key, properties.getProperty(key)));
                    }
                }
            }
            return ret;
        }

        @Override
        final String readString(String key, String defValue) {
            String ret = defValue;
            if (properties != null) {
                if (properties.getProperty(key) != null) {
                    ret = properties.getProperty(key);
                }
            }
            return ret;
        }
    }

    private static final String TAG = "SpeechParameters";

    private static SpeechParameters instance = null;

    /**
     * Builds the singleton if needed and runs initialize, which does real work only on its first
     * call; later calls with other contexts just return the same instance.
     */
    public static synchronized SpeechParameters getInstance(Context context) {
        if (null == instance) {
            instance = new SpeechParameters();
        }
        return instance.initialize(context);
    }

    /**
     * Returns the singleton, building it and reading the config sources on first use, but skips
     * initialize. appVersion, the sound ids and location syncing therefore stay unset until
     * getInstance(Context) runs.
     */
    public static synchronized SpeechParameters loadParameters() {
        if (null == instance) {
            instance = new SpeechParameters();
        }
        return instance;
    }

    /**
     * Set at the end of initialize so the package lookup, cookie sync and resource lookups happen
     * only once per process.
     */
    private boolean configured = false;

    private LocationCookieManager locationSync;

    /**
     * Stays 0 until initialize resolves soundOfBeginning as a raw resource; getIdentifier also
     * returns 0 when no resource has that name.
     */
    private int beginningSoundRes;

    private int endSoundRes;

    private String soundOfBeginning;

    private String soundOfEnd;

    private String voiceSearchServerUrl = "http://bzs.vendor.example/echo.fcgi";

    private String inputServerUrl = "http://stt.vendor.example/echo.fcgi";

    private boolean debugable = false;

    private boolean exportRecordVoice = false;

    private boolean exportUploadData = false;

    /**
     * Stays -1 unless bdspeech_audio_pack_size is set in the config.
     */
    private int audioPackSize = -1;

    private String appVersion;

    private String userDataUrl = "http://203.0.113.15:8002/echo.fcgi";

    private int userDataMaxSize = 4096;

    /**
     * 24 * 60 * 60 * 1000 = 86400000.
     */
    private int userDataTimeout = 24 * 60 * 60 * 1000;

    private Location location;

    private String browserUA;

    private String appId;

    private String appKey;

    private int sampleRate = 8000;

    private String dataProtocol;

    private boolean supportConfigDebug = false;

    private boolean supportNetworkDebug = false;

    private boolean supportPerformance = false;

    private int inputMinimumLength = 0;

    /**
     * This field and the next have no initializer, so they are 0 unless the config sets them.
     */
    private int inputCompleteSilenceLength;

    private int inputPossiblySilenceLength;

    /**
     * Derived from extraParams by rebuildExtraString, and null whenever the map is empty.
     */
    private String extraString;

    /**
     * Synchronized wrapper so putExtra and removeExtra from different threads don't corrupt the
     * map; the raw types hold String keys with Integer or String values.
     */
    private Map extraParams = Collections.synchronizedMap(new HashMap());

    private int productId = 1024;

    /**
     * Runs once per process, when the singleton is first accessed. If /bdspeech.cfg is absent or
     * fails to load, the Properties stay empty and the field defaults apply.
     */
    private SpeechParameters() {
        InputStream cfgIs = null;
        Properties cfgProp = new Properties();
        try {
            cfgIs = getClass().getResourceAsStream("/bdspeech.cfg");
            if (cfgIs != null) {
                cfgProp.load(cfgIs);
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            if (cfgIs != null) {
                try {
                    cfgIs.close();
                } catch (IOException e) {
                    Log.w(TAG, "config close error", e);
                }
            }
        }
        // prop stays the bundled config unless the external file exists and is a regular file.
        Properties prop = cfgProp;
        String key = "bdspeech_support_config_debug";
        String defaultValue = String.valueOf(supportConfigDebug);
        // The debug switch is read only from the bundled config, so the external file cannot
        // enable itself.
        String value = cfgProp.getProperty(key, defaultValue);
        if ("true".equals(value)) {
            // 支持坏境变量配置，从SDcard 读取配置数据
            InputStream fis = null;
            try {
                File file = new File(SpeechConstants.configFilePath);
                if (file.exists() && file.isFile()) {
                    fis = new FileInputStream(SpeechConstants.configFilePath);
                    // The new Properties takes cfgProp as its defaults, so keys in the external
                    // file win and missing keys fall back; e.g. bundled sample rate 16000 with
                    // external 8000 gives 8000.
                    prop = new Properties(cfgProp);
                    prop.load(fis);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.w(TAG, "config close error", e);
                    }
                }
            }
        }
        // propertyNames also lists keys from the defaults chain, so mapping runs if either source
        // had a key; with none, the field defaults stay.
        Enumeration propNames = prop.propertyNames();
        if (propNames.hasMoreElements()) {
            PropertiesSource source = new PropertiesSource(prop);
            source.loadParameters();
        }
    }

    public final int getAudioPackSize() {
        return audioPackSize;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getBrowserUA() {
        return browserUA;
    }

    public final String getExtraString() {
        return extraString;
    }

    public final int getInputMinimumLength() {
        return inputMinimumLength;
    }

    public final int getInputCompleteSilenceLength() {
        return inputCompleteSilenceLength;
    }

    public final int getInputPossiblySilenceLength() {
        return inputPossiblySilenceLength;
    }

    public final String getInputServerUrl() {
        return inputServerUrl;
    }

    public final int getProductId() {
        return productId;
    }

    /**
     * Always null; loadParameters reads bdspeech_device_type but does not store it.
     */
    public final String getDeviceType() {
        return null;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final int getBeginningSoundRes() {
        return beginningSoundRes;
    }

    public final int getEndSoundRes() {
        return endSoundRes;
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
     * Called only from getInstance(Context), which holds the class lock. appVersion becomes the
     * versionCode, as text, of a fixed other package, or "0" when that package is not installed.
     */
    private SpeechParameters initialize(Context context) {
        if (!configured) {
            try {
                PackageManager pm = context.getPackageManager();
                String packageName = "com.baidu.BaiduMap";
                appVersion = String.valueOf(pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "0";
            }
            // Creating locationSync here is what lets later setLocation calls write cookies; a
            // Location set earlier is written now.
            locationSync = LocationCookieManager.getInstance(context);
            if (location != null) {
                locationSync.syncLocation(location);
            }
            if (soundOfBeginning != null) {
                // Looks the configured name up as a raw resource in the caller's package; e.g.
                // "beep" gives the id of res/raw/beep, or 0 if there is none.
                beginningSoundRes = context.getResources().getIdentifier(soundOfBeginning, "raw", context.getPackageName());
            }
            if (soundOfEnd != null) {
                endSoundRes = context.getResources().getIdentifier(soundOfEnd, "raw", context.getPackageName());
            }
            configured = true;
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
     * The int is boxed into the map, and the string is rebuilt before returning, so readers see
     * the change at once.
     */
    public final void putExtra(String key, int value) {
        extraParams.put(key, value);
        rebuildExtraString();
    }

    public final void putExtra(String key, String value) {
        extraParams.put(key, value);
        rebuildExtraString();
    }

    public final void removeExtra(String key) {
        extraParams.remove(key);
        rebuildExtraString();
    }

    /**
     * Copies the map while holding its lock, then joins the entries as key=value with & in HashMap
     * order, not insertion order; values are neither encoded nor escaped. E.g. {lang=zh, pid=3}
     * may give "pid=3&lang=zh".
     */
    private synchronized void rebuildExtraString() {
        if (extraParams.size() > 0) {
            Map tmp;
            synchronized (extraParams) {
                tmp = new HashMap(extraParams);
            }
            Set keys = tmp.keySet();
            StringBuffer sb = new StringBuffer();
            Iterator i = keys.iterator();
            boolean hasNext = i.hasNext();
            String key;
            // first starts true when there is at least one entry, so & goes only between entries;
            // hasNext is refreshed after each pass.
            for (boolean first = hasNext; hasNext; hasNext = i.hasNext()) {
                key = (String) i.next();
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(tmp.get(key));
            }
            extraString = sb.toString();
        } else {
            extraString = null;
        }
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public final void setBrowserUA(String browserUA) {
        this.browserUA = browserUA;
    }

    /**
     * Before initialize, locationSync is null and the location is only stored, to be written by
     * initialize; after that, each call writes a fresh cookie straight away.
     */
    public final void setLocation(Location location) {
        this.location = location;
        if (locationSync != null) {
            locationSync.syncLocation(this.location);
        }
    }

}
