/*
 * A process-wide map of Action entries keyed by Action.key. It is filled from an internal file,
 * from the bundled asset of the same name when that file is empty, or from the API. getTypes loads
 * from the file only while the map is empty. fetchFromNet replaces the map with a non-empty server
 * list and writes that list back to the file. Both fill paths clear the map first, so each load
 * replaces the whole set instead of merging.
 */
package com.alvilin.common.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.parser.ActionListParser;
import com.alvilin.common.api.impl.types.Action;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FavorTypeCache {
	private static FavorTypeCache _instance = null;
	/**
	 * When keys repeat, the last Action put is the one kept.
	 */
	private final Map<String, Action> typeMap;
	private static final String CACHE_FILE_NAME = "my_favor_type.json";

	private FavorTypeCache() {
		typeMap = new HashMap<String, Action>();
	}

	public static FavorTypeCache getInstance() {
		synchronized (FavorTypeCache.class) {
			if (_instance == null) {
				_instance = new FavorTypeCache();
			}
			return _instance;
		}
	}

	/**
	 * The bean must be non-null, because its key is read without a check.
	 */
	private void putType(Action bean) {
		String key = bean.key;
		Log.i("MyFavorTypeCache", "put = " + bean.title);
		typeMap.put(key, bean);
	}

	private void parseTypes(JSONArray list) throws ApiException,
			ApiDataException, JSONException {
		if (null != list) {
			ActionListParser parser = new ActionListParser();
			int length = list.length();
			// 清掉原有的
			typeMap.clear();
			Object object;
			for (int i = 0; i < length; i++) {
				object = list.get(i);
				putType(parser.parse(object));
			}
		}
	}

	public final List<Action> getTypes(Context context) {
		// Once filled, the map is served without rereading the file. A failed load leaves it
		// empty, so the next call tries again.
		if (typeMap.isEmpty() && context != null) {
			Log.v("MyFavorTypeCache", "cache map is empty");
			// read file
			try {
				String content = StringUtil.readInternalFile(context,
						CACHE_FILE_NAME);
				if (StringUtil.isEmpty(content)) {
					InputStream is = context.getAssets().open(CACHE_FILE_NAME,
							AssetManager.ACCESS_BUFFER);
					content = StringUtil.readStream(is);
				}
				JSONArray categorys = new JSONArray(content);
				parseTypes(categorys);
			} catch (IOException e) {
				Logger.info("MyFavorTypeCache", "can't read asset file: " + CACHE_FILE_NAME);
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.info("MyFavorTypeCache", "Categorys parse error");
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			} catch (ApiDataException e) {
				e.printStackTrace();
			}
		}

		// Returns a copy in HashMap order, not in the file's order.
		return new ArrayList<Action>(typeMap.values());
	}

	public final void fetchFromNet(Context context) {
		// get data from api server
		VideoHttpApi api = VideoHttpApi.getInstance();
		try {
			List<Action> categorys = api.getActions();
			// A null or empty server list leaves the map and the file untouched; any exception is
			// printed and swallowed.
			if (null != categorys && !categorys.isEmpty()) {
				Log.v("MyFavorTypeCache", "putAll");
				// 清掉原有的
				typeMap.clear();
				for (Action category : categorys) {
					putType(category);
				}
				String content = "";
				if (categorys != null && categorys.size() > 0) {
					int length = categorys.size();
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < length; i++) {
						// Each Action serializes itself; this array is the format that getTypes
						// parses.
						jArray.put(categorys.get(i).toJson());
					}
					content = jArray.toString();
				}
				FileUtils.writeInternalFile(context, CACHE_FILE_NAME,
						content, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
