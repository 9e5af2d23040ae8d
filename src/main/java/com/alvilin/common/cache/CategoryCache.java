/*
 * A process-wide cache of Category objects keyed by id. It is filled from an internal file, from a
 * bundled asset of the same name, or from the API. loadFromFile prefers the internal file but
 * falls back to the asset when the file is empty or fails isCategoryJsonValid. fetchFromNet merges
 * the server list into the map and writes that list back to the file. Every fill ends in
 * rebuildIdLists, which derives the visible and hidden id lists from the map. The getters load
 * lazily: when the map or a list is empty and a Context is given, they read the file first.
 */
package com.alvilin.common.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.parser.CategoryListParser;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.livevideo.ads.PlayerUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryCache {
	private static CategoryCache _instance = null;
	/**
	 * Keyed by Category.id. A later put with the same id replaces the earlier one, and nothing is
	 * ever removed, so loads and fetches merge rather than replace.
	 */
	private final Map<Integer, Category> categoryMap;
	private static final String CACHE_FILE_NAME = "categorys.json";

	/**
	 * Derived from categoryMap by rebuildIdLists; null until the first rebuild.
	 */
	private List<Integer> visibleIds;
	private List<Integer> hiddenIds;

	private CategoryCache() {
		categoryMap = new HashMap<Integer, Category>();
	}

	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static CategoryCache getInstance() {
		synchronized (CategoryCache.class) {
			if (_instance == null) {
				_instance = new CategoryCache();
			}
			return _instance;
		}
	}

	/**
	 * Null beans are dropped; a bean whose id is already present replaces the old entry.
	 */
	private void putCategory(Category bean) {
		if (bean != null) {
			int key = bean.id;
			Logger.info("CategoryCache", "put : " + key + "; programListSidebar = " + bean.programListSidebar);
			categoryMap.put(key, bean);
		}
	}

	/**
	 * Parses each element with one CategoryListParser and stores the result. An exception partway
	 * leaves the earlier elements in the map and skips the id rebuild. A null array does nothing.
	 */
	private void parseCategories(JSONArray categorys) throws ApiException,
			ApiDataException, JSONException {
		if (null != categorys) {
			CategoryListParser parser = new CategoryListParser();
			int length = categorys.length();
			Object object;
			for (int i = 0; i < length; i++) {
				object = categorys.get(i);
				putCategory(parser.parse(object));
			}
			rebuildIdLists();
		}
	}

	// the cached content is rejected when category 101 is present but not usable
	private static boolean isCategoryJsonValid(String content) {
		// Returns true only when an entry with id 101 exists with a nonzero programListSidebar and
		// a nonzero status. For example, {id:101, programListSidebar:1, status:1} passes. The same
		// entry fails with status 0 or with sidebar 0, and a list with no 101 also fails. Any
		// parse error or exception, including a null parsed entry, yields false.
		boolean result = false;
		if (StringUtil.isEmpty(content)) {
			return false;
		}
		try{
			JSONArray categorys = new JSONArray(content);
			CategoryListParser parser = new CategoryListParser();
			int length = categorys.length();
			Object object;
			Category category;
			for (int i = 0; i < length; i++) {
				object = categorys.get(i);
				category = parser.parse(object);
				if (category.id == 101) {
					result = true;
				}
				if (category.programListSidebar == 0 && category.id == 101) {
					return false;
				}
				if (category.status != 0) {
					continue;
				}
				// Reached only with status 0, so a 101 entry with status 0 makes the content
				// invalid even if an earlier entry had set result to true.
				if (category.id == 101) {
					result = false;
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * 根据分类对象列表重新获得显示的列表ID和需要更新的列表ID
	 */
	private void rebuildIdLists() {
		// New lists are built each time, so a list returned earlier by getVisibleIds or
		// getHiddenIds keeps its old contents. The order follows HashMap iteration, not id order.
		visibleIds = new ArrayList<Integer>();
		hiddenIds = new ArrayList<Integer>();

		final Collection<Category> values = categoryMap.values();
		for (Category category : values) {
			if (category != null) {
				// The two flags are checked independently, so a category can land in both lists or
				// in neither.
				boolean visible = PlayerUtils.isValueOne(category.showFlag);
				if (visible) {
					visibleIds.add(category.id);
				}
				boolean hidden = category.hideFlag == 1;
				if (hidden) {
					hiddenIds.add(category.id);
				}
			}
		}
	}

	public final Category getCategory(Context context, int categoryId) {
		Category category = categoryMap.get(categoryId);
		// A miss reloads the whole file and retries once. An id that is absent from the file
		// triggers a reload on every call and still returns null.
		if (category == null && context != null) {
			loadFromFile(context);
			category = categoryMap.get(categoryId);
		}
		return category;
	}

	public final List<Category> getCategories(Context context) {
		if (categoryMap.isEmpty() && context != null) {
			Log.v("CategoryCache", "mCache map is empty");
			loadFromFile(context);
		}
		// Returns a copy, so callers can change it without touching the cache.
		return new ArrayList<Category>(categoryMap.values());
	}

	public final List<Integer> getVisibleIds(Context context) {
		// First rebuilds from the map already in memory, and reads the file only when that still
		// yields no visible id.
		if (CollectionUtil.isEmpty(visibleIds)) {
			if (!categoryMap.isEmpty()) {
				rebuildIdLists();
			}
			if (CollectionUtil.isEmpty(visibleIds) && context != null) {
				loadFromFile(context);
				rebuildIdLists();
			}
		}
		return visibleIds;
	}

	public final List<Integer> getHiddenIds(Context context) {
		// Uses the same fallback order as getVisibleIds, keyed on the hidden list.
		if (CollectionUtil.isEmpty(hiddenIds)) {
			if (!categoryMap.isEmpty()) {
				rebuildIdLists();
			}
			if (CollectionUtil.isEmpty(hiddenIds) && context != null) {
				loadFromFile(context);
				rebuildIdLists();
			}
		}
		return hiddenIds;
	}


	/**
	 * The asset is read as it is, without validation, as the last resort. Parsed entries are
	 * merged into the map. All errors, including a missing asset, are printed and swallowed, which
	 * leaves the map unchanged or only partly filled.
	 */
	public final void loadFromFile(Context context) {
		// read file
		try {
			String content = StringUtil.readInternalFile(context,
					CACHE_FILE_NAME);
			// The internal copy is used only if it passes isCategoryJsonValid; otherwise the asset
			// is read in its place.
			if (StringUtil.isEmpty(content) || !isCategoryJsonValid(content)) {
				InputStream is = context.getAssets().open(CACHE_FILE_NAME,
						AssetManager.ACCESS_BUFFER);
				content = StringUtil.readStream(is);
			}
			JSONArray categorys = new JSONArray(content);
			parseCategories(categorys);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception, from the API call or from the file write, is printed and swallowed.
	 */
	public final void fetchFromNet(Context context) {
		// get data from api server
		Logger.info("CategoryCache", "getCategorysFromNet ------");

		try {
			VideoHttpApi api = VideoHttpApi.getInstance();
			List<Category> categorys = api.getCategories();
			// A null or empty server list changes nothing, neither the map nor the file.
			if (null != categorys && categorys.size() > 0) {
				// update values
				if (categorys != null && !categorys.isEmpty()) {

					// Merges by id. Categories the server no longer returns stay in the map,
					// although the file written below holds only the server's list.
					for (Category category : categorys) {
						putCategory(category);
					}
					// update ids
					rebuildIdLists();
				}

				String content = "";
				if (categorys != null && categorys.size() > 0) {
					int length = categorys.size();
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < length; i++) {
						// Each Category serializes itself; this array is what loadFromFile later
						// reads and checks with isCategoryJsonValid.
						jArray.put(categorys.get(i).toJson());
					}
					content = jArray.toString();
				}
				// save to file
				FileUtils.writeInternalFile(context, CACHE_FILE_NAME,
						content, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
