/*
 * A process-wide holder of the app's Configuration2, plus three numbers copied out of it: retry
 * count, timeout and mode. loadFromFile reads the internal file, or the bundled asset when that
 * file is empty, and sets all four. fetchFromNet downloads a fresh configuration, stores it and
 * writes it to the file. It leaves the three numbers unchanged until the next loadFromFile.
 * getConfiguration loads lazily on first use.
 */
package com.alvilin.common.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.parser.ConfigurationParser;
import com.alvilin.common.api.impl.types.Configuration2;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationCache {
	private static ConfigurationCache _instance = null;
	private static final String CACHE_FILE_NAME = "configurations.json";

	/**
	 * Serializes only the fetchFromNet calls; loadFromFile and the getters don't take this lock.
	 */
	private final static Object lock = new Object();
	private int retryCount;
	private int timeout;
	private int mode;
	private Configuration2 configuration;

	private ConfigurationCache() {
		// These defaults are returned by getRetryCount and getTimeout until a configuration is
		// loaded.
		retryCount = 3;
		timeout = 100;
		mode = 1;
	}

	public static ConfigurationCache getInstance() {
		synchronized (ConfigurationCache.class) {
			if (_instance == null) {
				_instance = new ConfigurationCache();
			}
			return _instance;
		}
	}

	/*
	 * load from local file, falling back to the asset
	 */
	public final void loadFromFile(Context context) {
		Logger.info("ConfigurationsCache", "getConfigurationsFromFile ============");
		// read file
		try {
			String content = StringUtil.readInternalFile(context,
					CACHE_FILE_NAME);
			if (StringUtil.isEmpty(content)) {
				InputStream is = context.getAssets().open(CACHE_FILE_NAME,
						AssetManager.ACCESS_BUFFER);
				content = StringUtil.readStream(is);
			}
			JSONObject jsonObject = new JSONObject(content);
			ConfigurationParser parser = new ConfigurationParser();
			Configuration2 config = parser.parse(jsonObject);
			// Fields are assigned only after a full parse, so a parse failure keeps the previous
			// values or the defaults.
			mode = config.mode;
			retryCount = config.retryCount;
			configuration = config;
			timeout = config.timeout;
		} catch (IOException e) {
			Logger.info("ConfigurationsCache", "can't read asset file: " + CACHE_FILE_NAME);
			e.printStackTrace();
		} catch (JSONException e) {
			Logger.info("ConfigurationsCache", "Categorys parse error");
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (ApiDataException e) {
			e.printStackTrace();
		}
	}

	/*
	 * retry count
	 */
	public final int getRetryCount() {
		return retryCount;
	}

	/*
	 * fetch from net
	 */
	public final void fetchFromNet(Context context) {
		synchronized (lock) {
			// get data from api server
			Log.i("ConfigurationsCache", "getConfigurationsFromNet ---");
			VideoHttpApi api = VideoHttpApi.getInstance();
			try {
				Configuration2 config = api.getConfigurations();
				// A null result keeps the current configuration and the current file.
				if (config != null) {
					// Only the object is replaced here; getRetryCount and getTimeout keep
					// returning the values from the last load.
					configuration = config;
					// save to file
					FileUtils.writeInternalFile(context, CACHE_FILE_NAME,
							Configuration2.toJsonString(config), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final int getTimeout() {
		return timeout;
	}
	
	public final Configuration2 getConfiguration(Context context){
    	// Loads only while no configuration is held. If that load fails, configuration stays null
    	// and null is returned.
    	if(configuration == null && context != null) {
    		loadFromFile(context);
    	}
    	return configuration;
    }
}
