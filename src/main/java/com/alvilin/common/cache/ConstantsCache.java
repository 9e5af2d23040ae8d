/*
 * A process-wide map of Constant entries keyed by site. It is filled from an internal file, from
 * the bundled asset of the same name when that file is empty, or from the API. Both parseConstants
 * and fetchFromNet empty the map before refilling it, so each load replaces the whole set.
 * getConstant reads the file on a miss. fetchFromNet writes a successful download back to the file
 * for later loads.
 */
package com.alvilin.common.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.parser.ConstantsParser;
import com.alvilin.common.api.impl.types.Constant;
import com.alvilin.common.api.impl.types.ConstantList;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstantsCache {
	private static ConstantsCache _instance = null;
	/**
	 * Keyed by Constant.site; when two items share a site, only the later one is kept.
	 */
	private final Map<String, Constant> constantMap;
	private static final String CACHE_FILE_NAME = "constants.json";
	private boolean fetched;

	private ConstantsCache() {
		constantMap = new HashMap<String, Constant>();
		fetched = false;
	}

	public static ConstantsCache getInstance() {
		synchronized (ConstantsCache.class) {
			if (_instance == null) {
				_instance = new ConstantsCache();
			}
			return _instance;
		}
	}

	/**
	 * The bean must be non-null, because its site is read without a check.
	 */
	private void putConstant(Constant bean) {
		String key = bean.site;
		Logger.verboseIfLauncherDebug("ConstantsCache", "put site = " + key + "; title = " + bean.name);
		constantMap.put(key, bean);
	}

	private void parseConstants(JSONObject jsonObject) throws ApiException,
			ApiDataException, JSONException {
		if (null != jsonObject) {
			ConstantsParser parser = new ConstantsParser();
			// The map is emptied before parsing, so entries from an earlier load never survive,
			// even when the parse below throws.
			constantMap.clear();// 清掉原有的
			ConstantList constants = parser.parse(jsonObject);
			// A parsed list whose items are null leaves the map empty.
			if (constants.items != null) {
				for (Constant constant : constants.items) {
					putConstant(constant);
				}
			}
		}
	}

	public final Constant getConstant(Context context, String site) {
		Constant constant = constantMap.get(site);
		// A miss reloads and replaces the whole map, then retries once. A site that is missing
		// from the file causes a reload on every call and returns null.
		if (constant == null && context != null) {
			loadFromFile(context);
			constant = constantMap.get(site);
		}
		return constant;
	}

	/**
	 * Any failure, whether in reading, in the JSON or in parsing, is logged with the same asset
	 * message and swallowed.
	 */
	public final void loadFromFile(Context context) {
		JSONObject object;
		try {
			String content = StringUtil.readInternalFile(context,
					CACHE_FILE_NAME);
			if (StringUtil.isEmpty(content)) {
				InputStream is = context.getAssets().open(CACHE_FILE_NAME,
						AssetManager.ACCESS_BUFFER);
				content = StringUtil.readStream(is);
				object = new JSONObject(content);
			} else {
				object = new JSONObject(content);
			}
			Logger.info("ConstantsCache", "object == " + object.toString());
			parseConstants(object);
		} catch (Exception e) {
			Logger.info("ConstantsCache", "can't read asset file: " + CACHE_FILE_NAME);
			e.printStackTrace();
		}
	}

	public final void fetchFromNet(Context context) {
		boolean shouldUpdate = false;
		Log.i("ConstantsCache", "getConstantsFromNet ---");
		if (fetched) {
			fetched = true;
		}
		VideoHttpApi api = VideoHttpApi.getInstance();
		ConstantList constants;
		try {
			constants = api.getConstants();
			if (null != constants) {
				// Only a non-empty item list replaces the map; a null or empty response keeps the
				// current constants and the current file.
				if (constants != null && constants.items != null
						&& constants.items.size() > 0) {
					constantMap.clear();// 清掉原有的
					for (Constant constant : constants.items) {
						putConstant(constant);
					}
					shouldUpdate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the file write, so a failed request leaves the stored copy as
			// it was.
			return;
		}
		try {
			// The write has its own try, so a write failure is swallowed without undoing the
			// update in memory.
			if (shouldUpdate) {
				FileUtils.writeInternalFile(context, CACHE_FILE_NAME,
						ConstantList.toJsonString(constants), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
