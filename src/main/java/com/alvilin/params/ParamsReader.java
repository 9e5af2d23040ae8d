/*
 * Loads name/value parameters from a JSON array kept in a cache-directory file, falling back to a
 * bundled asset of the same name, and refreshes that file by download. loadParams and
 * refreshParams parse the text into a shared static cache. loadParams then reloads AppSettings and
 * HttpSetting, while refreshParams reports success or failure to the single static listener.
 * refreshParams downloads to a temporary file and moves it over the stored file only when it
 * parses into a non-empty map. readIntParam and readStringParam parse the file or asset on every
 * call; the FromCache and Checked variants use the cache instead, and values can be gated by a
 * verifier.
 */
package com.alvilin.params;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.verify.BaseVerifier;
import com.alvilin.verify.ConfigIntStore;
import com.alvilin.update.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class ParamsReader {
    /**
     * Only one listener is held; each setListener call replaces the previous one, and
     * refreshParams reports to whichever is set when it finishes.
     */
    private static ParamsListener listener = null;

    /**
     * Holds the last non-empty map parsed by loadParams or refreshParams. It is never assigned an
     * empty map, so a size of zero only occurs while it is null.
     */
    private static Hashtable<String, String> cache = null;

    public interface ParamsListener {

        void onParamsLoaded();

        void onParamsFailed();
    }

    public static void setListener(ParamsListener listener) {
        ParamsReader.listener = listener;
    }

    public static void loadParams(Context context) {
        // The stored copy in the cache directory takes priority; a missing or empty one falls back
        // to the bundled asset of the same name.
        String paramsFilePath = context.getCacheDir() + "/paramters.xml";
        String text = null;
        try {
            File paramsFile = new File(paramsFilePath);
            if (!paramsFile.exists()) {
                text = StringUtil.readStream(context.getAssets().open("paramters.xml",
                        AssetManager.ACCESS_STREAMING));
            } else {
                text = readFile(paramsFile);
                if (StringUtil.isEmpty(text)) {
                    text = StringUtil.readStream(context.getAssets().open(
                            "paramters.xml", AssetManager.ACCESS_STREAMING));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(text)) {
            return;
        }

        Hashtable<String, String> map = parseParams(text);

        // A parse failure or an empty array returns here, leaving the previous cache and settings
        // untouched.
        if (map == null || map.size() <= 0) {
            return;
        }
        cache = map;
        try {
            AppSettings.loadAlvilinParams(context);
            HttpSetting.reloadSettings(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; refreshParams runs on a new thread and reports through the listener.
     */
    public static void loadParamsAsync(Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                refreshParams(context);
            }
        }).start();
    }

    public static void refreshParams(Context context) {

        String paramsFilePath = context.getCacheDir() + "/paramters.xml";
        String tempParamesFilePath = context.getCacheDir() + "/paramters.tmp";

        // A one-element array lets fetchParamsFile and the downloader replace the tag; whatever it
        // holds after a successful parse is saved back under alvilin_params.
        String[] eTag = new String[1];
        String eTag1 = SystemUtil.getSystemSetting(context, "alvilin_params");
        if (!StringUtil.isEmpty(eTag1)) {
            eTag[0] = eTag1;
        } 
        File tempParamersFile = fetchParamsFile(context, paramsFilePath,
                tempParamesFilePath, HttpSetting.onlineParametersUrl, eTag);
        
        File paramsFile = new File(paramsFilePath);

        // 未下载到新文件且已有缓存参数时保持现状
        if (tempParamersFile == null && cache != null && cache.size() > 0) {
            return;
        }
        Hashtable<String, String> map = null;
        String text = null;
        // Only a download that parses into a non-empty map replaces the stored file, by deleting
        // it and renaming the temporary file onto its path.
        if (tempParamersFile != null) {
            text = readFile(tempParamersFile);
            if (!StringUtil.isEmpty(text)) {
                map = parseParams(text);
                if (map != null && map.size() > 0) {
                    FileUtils.deleteFile(paramsFile);
                    tempParamersFile.renameTo(paramsFile);
                }
            }
        }
        if (StringUtil.isEmpty(text) || map == null || map.size() == 0) {
            Log.e("AlvilinParams", "   curr   ParamsFile  error~~~~~~~~~~~~~~~~");
            // Clearing the tag stops it from being saved when the values come from the older
            // stored file rather than the download.
            eTag[0] = null;
            if (paramsFile.exists()) {
                text = readFile(paramsFile);
                if (!StringUtil.isEmpty(text)) {
                    map = parseParams(text);
                }
            }
        }
        if (map == null || map.size() <= 0) {
            // Failure is reported only when no cache exists either. The type is set to 0 first, so
            // the listener's retry runs the Umeng path. With a cache present the method returns
            // silently and the old values stay.
            if ((cache == null || cache.size() <= 0) && listener != null) {
                AppSettings.onlineParamsType = 0;
                Log.d("AlvilinParams", "readParams   Change Umeng~~~~~~~~~~~~~~~~");
                listener.onParamsFailed();
            }
            return;
        }
        // The new map replaces the cache before the tag is saved and the listener is told, so the
        // listener's reload sees the new values.
        cache = map;
        if (StringUtil.isArrayNotEmpty(eTag) && !StringUtil.isEmpty(eTag[0])) {
            SystemUtil.putSystemSetting(context, "alvilin_params", eTag[0]);
        }
        if (listener != null) {
            Log.d("AlvilinParams", "readParamsFile success~~~~~~~~~~~~~~~~");
            listener.onParamsLoaded();
        }
    }
    
    /**
     * Parses the file or asset on every call instead of using cache. The value must pass
     * ConfigIntStore.verify and then parse as an int. A value that passes the check and reads 30
     * returns 30; 3x or a missing key yields defaultValue, because parseInt throws and the
     * exception is caught.
     */
    public static int readIntParam(Context context, String key, int defaultValue) {
        if (context == null || StringUtil.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String paramsFilePath = context.getCacheDir() + "/paramters.xml";
            String text = null;

            File paramsFile = new File(paramsFilePath);
            if (!paramsFile.exists()) {
                text = StringUtil.readStream(context.getAssets().open("paramters.xml",
                        AssetManager.ACCESS_STREAMING));
            } else {
                text = readFile(paramsFile);
                if (StringUtil.isEmpty(text)) {
                    text = StringUtil.readStream(context.getAssets().open("paramters.xml",
                            AssetManager.ACCESS_STREAMING));
                }

            }

            if (StringUtil.isEmpty(text)) {
                return defaultValue;
            }

            Hashtable<String, String> map = parseParams(text);

            if (map == null) {
                return defaultValue;
            }

            String str = (String) map.get(key);

            ConfigIntStore store = new ConfigIntStore();
            if (store.verify(str)) {
                try {
                    defaultValue = Integer.valueOf(Integer.parseInt(str));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Reads only the cache and does no file access; a null cache returns defaultValue. With a null
     * intStore any non-null value is parsed, so a cached 7 returns 7, while a value that is not a
     * number leaves defaultValue.
     */
    public static int readIntParamFromCache(String key, int defaultValue, ConfigIntStore intStore) {
        if (cache == null) {
            return defaultValue;
        }

        String value = cache.get(key);
        if (intStore == null) {
            if (value == null) {
                return defaultValue;
            }
            try {
                defaultValue = Integer.valueOf(Integer.parseInt(value));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (intStore.verify(value)) {
                try {
                    defaultValue = Integer.valueOf(Integer.parseInt(value));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    private static File fetchParamsFile(Context context, String paramsFilePath,
            String tempParamesFilePath, String onlineParametersUrl, String[] params) {
        File tempParamersFile = null;
        // With a null context or path nothing is downloaded and null is returned. params must have
        // at least one slot, since index 0 is written below.
        if (context != null && paramsFilePath != null && tempParamesFilePath != null) {
            try {
                File paramsFile = new File(paramsFilePath);
                tempParamersFile = new File(tempParamesFilePath);
                // With no usable local copy the tag is blanked, so the value handed to the
                // downloader does not come from an earlier download.
                if (!paramsFile.exists()) {
                    params[0] = "";
                } else if (paramsFile.length() == 0) {
                    params[0] = "";
                    Log.e("AlvilinParams", "ParamsFile  is empty~~~~~~~~~~~~~~~~");
                }
                if (!tempParamersFile.exists()) {
                    tempParamersFile.createNewFile();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Log.e("AlvilinParams", "ParamsFile  is url = " + onlineParametersUrl);
            // The downloader's result is returned unchanged; refreshParams treats null as "no new
            // file".
            tempParamersFile = FileDownloader.downloadFile(onlineParametersUrl,
                    tempParamersFile,params);
        }
        return tempParamersFile;
    }

    /**
     * The cache is checked first: without a verifier any non-null value wins, and with one only a
     * value that passes verify. Otherwise a non-empty default is returned as is. Only a null or
     * empty default leads to a lookup in the bundled asset, which skips the stored file. For
     * example, a key missing from the cache with default abc returns abc.
     */
    public static String readStringParamChecked(Context context, String key,
            String defaultValue, BaseVerifier verifier) {
        String value = null;
        if (cache != null) {
            value = cache.get(key);
            if (verifier == null) {
                if (value != null) {
                    return value;
                }
            } else {
                if (verifier.verify(value)) {
                    return value;
                }
            }
        }

        if (StringUtil.isEmpty(defaultValue)) {
            return readAssetParam(context, key, defaultValue, verifier);
        } else {
            return defaultValue;
        }
    }

    /**
     * Reads and parses the stored file or asset on every call, and accepts the value only if
     * BaseVerifier.verify passes it; otherwise defaultValue is returned.
     */
    public static String readStringParam(Context context, String key, String defaultValue) {
        if (context == null || StringUtil.isEmpty(key)) {
            return defaultValue;
        }

        try {
            BaseVerifier verifier = new BaseVerifier();

            String paramsFilePath = context.getCacheDir() + "/paramters.xml";
            String text = null;

            File paramsFile = new File(paramsFilePath);
            if (!paramsFile.exists()) {
                text = StringUtil.readStream(context.getAssets().open("paramters.xml",
                        AssetManager.ACCESS_STREAMING));
            } else {
                text = readFile(paramsFile);
                if (StringUtil.isEmpty(text)) {
                    text = StringUtil.readStream(context.getAssets().open("paramters.xml",
                            AssetManager.ACCESS_STREAMING));
                }

            }

            if (StringUtil.isEmpty(text)) {
                return defaultValue;
            }

            Hashtable<String, String> map = parseParams(text);

            if (map == null) {
                return defaultValue;
            }

            String value = (String) map.get(key);

            if (verifier.verify(value)) {
                defaultValue = value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Reads only the bundled asset. With no verifier, a missing key returns defaultValue; with
     * one, the value must pass verify.
     */
    private static String readAssetParam(Context context, String key, String defaultValue,
            BaseVerifier verifier) {
        String result = defaultValue;

        try {
            String text = StringUtil.readStream(context.getAssets().open("paramters.xml", AssetManager.ACCESS_STREAMING));
            Hashtable<String, String> map = parseParams(text);

            if (map == null) {
                return result;
            }

            String value = (String) map.get(key);

            if (verifier == null) {
                return value != null ? value : defaultValue;
            }

            if (verifier.verify(value)) {
                result = value;
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a JSON array of objects with name and value members, so [{"name":"a","value":"1"}]
     * gives a -> 1. A repeated name keeps its last value. An empty array gives an empty map, while
     * empty text, malformed JSON, or an element lacking either member gives null.
     */
    private static Hashtable<String, String> parseParams(String text) {
        Hashtable<String, String> map = null;
        if (StringUtil.isEmpty(text)) {
            return map;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonArray paramsArray = parser.parse(text).getAsJsonArray();
            map = new Hashtable<String, String>();
            for (int i = 0; i < paramsArray.size(); i++) {
                JsonObject param = paramsArray.get(i).getAsJsonObject();
                map.put(param.get("name").getAsString(), param.get("value").getAsString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return map;

    }

    /**
     * Joins the lines without their line breaks, reading in the platform default charset. It
     * returns null if the file cannot be opened or read, and an empty string for an empty file.
     */
    private static String readFile(File file) {
        String result = null;
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            StringBuffer buffer = new StringBuffer();
            String line;

            BufferedReader in = new BufferedReader(new InputStreamReader(input));

            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(input);
        }
        return result;
    }
}
