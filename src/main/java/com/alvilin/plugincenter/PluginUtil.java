/*
 * Resolves a named plugin to classes loaded from a jar, or to a native library file, using a
 * plugin list read from assets when the class initializes and per-plugin install records stored as
 * JSON in the "plugin_info" SharedPreferences. The installed path parses the record with
 * getPluginInfo, then checkPluginFiles runs ensurePluginFile on every listed file, which checks
 * its MD5 and, on a miss, restores it from a ".back" copy, external storage, app data dirs, the
 * lib dir or a raw resource, in that order. A DexClassLoader is built only when every file checks
 * out and the jar version is not below the listed version; otherwise the record is removed. The
 * default path instead extracts a raw resource into an app dir and loads from that copy.
 */
package com.alvilin.plugincenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.common.Launcher;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.plugincenter.service.updater.model.PluginConfig;
import com.alvilin.plugincenter.service.updater.model.PluginFile;
import com.alvilin.pluginservice.config.DefaultPlugin;
import com.alvilin.pluginservice.config.PluginListItem;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 插件加载管理工具
 */
public final class PluginUtil {
	/**
	 * Keyed by plugin name and filled once by the static initializer; a later entry with the same
	 * name overwrites an earlier one. A name absent here gives a server version of 0, so any local
	 * version passes the version check.
	 */
	protected static Map<String, PluginListItem> pluginList = new HashMap<String, PluginListItem>();
	static {
		// Runs on first use of the class and reads Launcher.appContext, so that must already be
		// set; any failure leaves the map empty rather than failing class initialization.
		loadPluginList();
	}

	/**
	 * 加载跟插件名关联的插件入口类
	 */
	public static Class<?> loadPlugin(Context context, String pluginName) {
		Class<?> result = null;
		if (context == null || StringUtil.isEmpty(pluginName)) {
			return result;
		}
		try {
			// 拿到版本信息，与服务器保持一致。
			int serverVersion = 0;
			// Worked case: if the asset list says version 3 and the stored jar says 2, the jar is
			// not loaded, control falls through to the cleanup below and the record is removed.
			PluginListItem item = pluginList.get(pluginName);
			if (item != null) {
				serverVersion = item.getVersion();
			}
			PluginConfig config = getPluginInfo(context, pluginName);
			// checkPluginFiles can delete, rename or rewrite files on disk as a side effect, so
			// the jar path read next refers to a verified or restored file.
			if (config != null && checkPluginFiles(context, config)) {
				PluginFile jarFile = config.getJarFile();
				if (jarFile != null) {
					// 本地版本小于服务器版本时不加载
					if (jarFile.getVersion() >= serverVersion && !StringUtil.isEmpty(jarFile.getName())) {
						if (!StringUtil.isEmpty(jarFile.getPath())) {
							// Removes the optimized file for this jar from the odex dir before the
							// loader below writes its output there, e.g. "foo.jar" maps to
							// odex/foo.dex.
							deleteOdex(context, jarFile.getName());
							File file = new File(jarFile.getPath());
							// The entry class is named by the config's "class_name" property; an
							// empty value counts as a failed check.
							String clsName = config.getProperty("class_name");
							if (file.exists() && !StringUtil.isEmpty(clsName)) {
								// Native libraries are searched in the jar's own directory, and
								// the app's class loader is the parent.
								DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(), context.getDir("odex", 0).getAbsolutePath(), file.getParent(), context.getClassLoader());
								result = classLoader.loadClass(clsName);
								if (result != null) {
									Logger.debug("PluginUtil", "Load " + result);
									return result;
								}
							}
						}
					}
				}
			}
			// 校验出错
			SharedPreferences sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
			// Reached whenever any check above fails; removing the record makes getPluginInfo
			// return null next time, so the plugin counts as not installed until a new record is
			// written.
			sp.edit().remove(pluginName).commit();
		} catch (Throwable e) {
			e.printStackTrace();
			// 无效的SharedPreferences异常，需要清除
			try {
				// Done in its own try because getSharedPreferences or commit may itself throw
				// here.
				SharedPreferences sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
				sp.edit().remove(pluginName).commit();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取插件内置默认插件的资源文件名
	 */
	public static String getClassName(String pluginName) {
		// Returns the default plugin's file field, which extractFromRes uses as a raw resource
		// name; null when the plugin is unlisted, has no default or the field is empty.
		try {
			PluginListItem listItem = pluginList.get(pluginName);
			if (listItem == null) {
				return null;
			}
			DefaultPlugin p = listItem.getDefaultPlugin();
			if (p == null) {
				return null;
			}
			String clsName = p.getFile();
			if (!StringUtil.isEmpty(clsName)) {
				return clsName;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载跟插件名关联的某些功能类
	 * 
	 * @param classNames 功能类对应的属性名列表
	 */
	public static Map<String, Class<?>> loadPluginClasses(Context context, String pluginName, List<String> classNames) {
		// Same checks as loadPlugin, but returns a map from each requested property key to the
		// class that the property names in the config.
		Map<String, Class<?>> result = null;
		if (context == null || StringUtil.isEmpty(pluginName) || CollectionUtil.isEmpty(classNames)) {
			return result;
		}
		try {
			// 拿到版本信息，与服务器保持一致。
			int serverVersion = 0;
			PluginListItem item = pluginList.get(pluginName);
			if (item != null) {
				serverVersion = item.getVersion();
			}
			PluginConfig config = getPluginInfo(context, pluginName);
			if (config != null && checkPluginFiles(context, config)) {
				PluginFile jarFile = config.getJarFile();
				if (jarFile != null) {
					// 本地版本小于服务器版本时不加载
					if (jarFile.getVersion() >= serverVersion && !StringUtil.isEmpty(jarFile.getName())) {
						if (!StringUtil.isEmpty(jarFile.getPath())) {
							deleteOdex(context, jarFile.getName());
							File file = new File(jarFile.getPath());
							// A missing jar clears the record and returns null without reaching
							// the shared cleanup below.
							if (!file.exists()) {
								SharedPreferences sp = context.getSharedPreferences("plugin_info",
										Context.MODE_MULTI_PROCESS);
								sp.edit().remove(pluginName).commit();
								return null;
							}
							// Keys whose property is empty are skipped, so a non-null empty map is
							// possible when none resolve.
							result = new HashMap<String, Class<?>>();
							for (String cls : classNames) {
								String clsName = config.getProperty(cls);
								if (StringUtil.isEmpty(clsName)) {
									continue;
								}
								// A new loader is built for every class, so classes from different
								// keys do not share a loader.
								DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(), context.getDir(
										"odex", 0).getAbsolutePath(), file.getParent(), context.getClassLoader());
								// A class that cannot be found throws into the catch, which
								// discards the partial map, removes the record and returns null.
								Class<?> tmp = classLoader.loadClass(clsName);
								if (tmp != null) {
									Logger.debug("PluginUtil", "Load " + tmp);
									result.put(cls, tmp);
								}
							}
							return result;
						}
					}
				}
			}
			// 校验出错
			SharedPreferences sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
			sp.edit().remove(pluginName).commit();
		} catch (Throwable e) {
			e.printStackTrace();
			// 无效的SharedPreferences异常，需要清除
			try {
				SharedPreferences sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
				sp.edit().remove(pluginName).commit();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	private static void loadPluginList() {
		try {
			// The asset must hold a JSON array of PluginListItem objects.
			InputStream is = Launcher.appContext.getAssets().open("plugin_list.json", AssetManager.ACCESS_STREAMING);
			String strPluginList = StringUtil.readStream(is);
			// 获取插件列表
			List<PluginListItem> plugins = (new Gson()).fromJson(strPluginList,
					new TypeToken<List<PluginListItem>>() {
					}.getType());
			// Gson yields null for an empty document, which this guard covers.
			if (!CollectionUtil.isEmpty(plugins)) {
				for (PluginListItem plugin : plugins) {
					if (plugin != null) {
						// 保存插件名与插件信息对应关系。
						pluginList.put(plugin.getName(), plugin);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void cleanInvalidPlugins(Context context) {
		try {
			SharedPreferences sp_there = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
			if (sp_there == null)
				return;
			// Sweeps every install record and deletes those whose files are missing; files are
			// only checked for existence here, not by MD5.
			Map<String, ?> mapUnknown = sp_there.getAll();
			for (String key : mapUnknown.keySet()) {
				// Values are expected to be strings; any other stored type throws, and the outer
				// catch then ends the whole sweep.
				String value = (String) mapUnknown.get(key);
				boolean isValid = true;
				// The do/while(false) lets each break jump to the decision below. An empty value
				// or unparsable JSON keeps the record; a null config, no files, a file without a
				// path or a missing file removes it.
				do {
					if (StringUtil.isEmpty(value)) {
						break;
					}
					PluginConfig config = null;
					try {
						config = (new Gson()).fromJson(value, PluginConfig.class);
					} catch (Throwable e) {
						// 解析失败的记录保留
						e.printStackTrace();
						break;
					}
					if (config == null) {
						isValid = false;
						break;
					}
					List<PluginFile> files = config.getFiles();
					if (files != null && !files.isEmpty()) {
						for (PluginFile f : files) {
							if (f != null && f.getPath() != null && !f.getPath().isEmpty()) {
								if (!new File(f.getPath()).exists()) {
									isValid = false;
									break;
								}
							} else {
								isValid = false;
								break;
							}
						}
					} else {
						isValid = false;
						break;
					}
				} while (false);
				if (!isValid) {
					sp_there.edit().remove(key).commit();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确定文件存在。文件缺失或md5不符时依次从备份位置恢复
	 */
	public static boolean ensurePluginFile(Context context, PluginFile pf) {
		// Returns true only when the file at pf's path ends up with the expected MD5.
		boolean result = false;
		if (pf == null) {
			return result;
		}
		try {
			if (StringUtil.isEmpty(pf.getPath())) {
				return result;
			}
			File file = new File(pf.getPath());
			if (file.exists()) {
				// 检查md5
				String md5 = HashUtils.hashFile(file);
				if (md5.equalsIgnoreCase(pf.getMd5())) {
					return true;
				}
				file.delete();
			}
			// .back
			String backupFilePath = pf.getPath() + ".back";
			File backupFile = new File(backupFilePath);
			// rename
			if (backupFile.exists()) {
				if (checkFileMd5(backupFilePath, pf.getMd5())) {
					// Renaming moves the verified backup into place, so the backup is used up.
					backupFile.renameTo(file);
					Logger.debug("PluginUtil", pf.getName() + " back file exists");
					return true;
				}
			}
			// sdcard/包名/http/md5/name 及 sdcard/包名/bts/md5/
			if (findInSdcard(context, pf)) {
				return true;
			}
			// 应用数据目录 http/md5/name 及 bts/md5/
			if (findInDataDir(context, pf)) {
				return true;
			}
			// 应用lib目录下的so文件
			if (findInLib(context, pf)) {
				return true;
			}
			// res/raw 内置资源
			result = extractFromRes(context, pf);
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * True only when the config lists at least one file and each one verifies or is restored; it
	 * stops at the first failure, so later files are left untouched.
	 */
	public static boolean checkPluginFiles(Context context, PluginConfig config) {
		boolean result = false;
		do {
			if (config == null) {
				break;
			}
			List<PluginFile> files = config.getFiles();
			if (CollectionUtil.isEmpty(files)) {
				break;
			}
			for (PluginFile file : files) {
				if (!ensurePluginFile(context, file)) {
					return result;
				}
			}
			result = true;
		} while (false);
		return result;
	}

	/**
	 * Returns true only when FileUtils.copyStream reports success; a missing source or empty path
	 * gives false.
	 */
	private static boolean copyFile(String src, String dst) {
		if (StringUtil.isEmpty(src) || StringUtil.isEmpty(dst)) {
			return false;
		}
		boolean result = false;
		try {
			File fromFile = new File(src);
			if (!fromFile.exists()) {
				return false;
			}
			// Opening the output truncates any existing file at dst before the copy starts.
			FileOutputStream out = new FileOutputStream(dst);
			InputStream in = null;
			// A source ending in "gz" (e.g. "a.jar.gz") is decompressed while copying, so dst
			// holds the plain bytes that checkFileMd5 hashed.
			if (src != null && src.endsWith("gz")) {
				in = new GZIPInputStream(new FileInputStream(src));
			} else {
				in = new FileInputStream(src);
			}
			result = FileUtils.copyStream(in, out);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * An instance of the plugin's entry class (the installed plugin, else the built-in default)
	 * made with the given constructor; null when neither is there.
	 */
	public static Object createPlugin(Context context, String pluginName, Class<?>[] types, Object... args) {
		try {
			Class<?> cls = loadPlugin(context, pluginName);
			if (cls == null) {
				cls = loadDefaultPlugin(context, pluginName);
			}
			// getConstructor matches exactly these parameter types among public constructors; any
			// exception, including one thrown by the constructor, yields null.
			return cls == null ? null : cls.getConstructor(types).newInstance(args);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads the default plugin's entry class from a copy of its raw resource, without consulting
	 * or touching the install records.
	 */
	public static Class<?> loadDefaultPlugin(Context context, String pluginName) {
		Class<?> result = null;

		if (context == null || StringUtil.isEmpty(pluginName)) {
			return result;
		}
		try {
			PluginListItem listItem = pluginList.get(pluginName);
			if (listItem == null) {
				return result;
			}
			DefaultPlugin p = listItem.getDefaultPlugin();
			if (p == null) {
				return result;
			}
			String name = p.getName();
			String baseDir = p.getDir();
			String resName = p.getFile();
			final String clsName = p.getClassName();
			int id = 0;
			if (!StringUtil.isEmpty(resName)) {
				// getIdentifier returns 0 when no raw resource has this name, which the next check
				// treats as missing.
				id = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
			}
			// All of name, dir, resource name and class name must be set and the resource must
			// exist.
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(resName) || StringUtil.isEmpty(baseDir)
					|| StringUtil.isEmpty(clsName) || (id == 0)) {
				return result;
			}
			// The copy lives at <app dir for baseDir>/<name>.
			File file = new File(context.getDir(baseDir, 0), name);
			if (file.exists()) {
				try {
					// An existing copy whose hash differs from the resource is deleted so it is
					// re-extracted below; if the copy's hash comes back empty it is kept.
					String oriMD5 = HashUtils.hashFile(file);
					String tmpMD5 = HashUtils.hashStream(context.getResources().openRawResource(id));
					if (!StringUtil.isEmpty(oriMD5) && !oriMD5.equalsIgnoreCase(tmpMD5)) {
						file.delete();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// Extraction failures are only logged; the exists check below then decides whether
			// loading happens.
			if (!file.exists()) {
				InputStream is = context.getResources().openRawResource(id);
				try {
					FileOutputStream out = new FileOutputStream(file);
					FileUtils.copyStream(is, out);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (file.exists()) {
				// Unlike the installed path, native libraries are searched in the app's "lib" dir
				// beside its files dir.
				DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(),
						context.getDir("odex", 0).getAbsolutePath(), context.getFilesDir().getParent() + File.separator
								+ "lib", context.getClassLoader());
				result = classLoader.loadClass(clsName);
				if (result != null) {
					Logger.debug("PluginUtil", "Load default " + result);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 加载内置跟插件名关联的某些功能类
	 * 
	 * @param classNames 功能类对应的属性名列表
	 */
	public static Map<String, Class<?>> loadDefaultPluginClasses(Context context, String pluginName, List<String> classNames) {
		// Same extraction as loadDefaultPlugin, but class names come from the default plugin's
		// properties, keyed like loadPluginClasses.
		Map<String, Class<?>> result = null;
		if (context == null || StringUtil.isEmpty(pluginName) || CollectionUtil.isEmpty(classNames)) {
			return result;
		}

		try {
			PluginListItem listItem = pluginList.get(pluginName);
			if (listItem == null) {
				return result;
			}
			DefaultPlugin p = listItem.getDefaultPlugin();
			if (p == null) {
				return result;
			}
			String name = p.getName();
			String baseDir = p.getDir();
			String resName = p.getFile();

			int id = 0;
			if (!StringUtil.isEmpty(resName)) {
				id = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
			}
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(resName) || StringUtil.isEmpty(baseDir) || (id == 0)) {
				return result;
			}
			File file = new File(context.getDir(baseDir, 0), name);
			if (file.exists()) {
				// 检查md5
				try {
					String oriMD5 = HashUtils.hashFile(file);
					String tmpMD5 = HashUtils.hashStream(context.getResources().openRawResource(id));
					if (!StringUtil.isEmpty(oriMD5) && !oriMD5.equalsIgnoreCase(tmpMD5)) {
						file.delete();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (!file.exists()) {
				InputStream is = context.getResources().openRawResource(id);
				try {
					FileOutputStream out = new FileOutputStream(file);
					FileUtils.copyStream(is, out);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// If the copy could not be written, null is returned rather than an empty map.
			if (file.exists()) {
				result = new HashMap<String, Class<?>>();
				for (String cls : classNames) {
					String clsName = p.getProperty(cls);
					if (StringUtil.isEmpty(clsName)) {
						continue;
					}
					DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(), context.getDir("odex", 0)
							.getAbsolutePath(), context.getFilesDir().getParent() + File.separator + "lib",
							context.getClassLoader());
					Class<?> tmp = classLoader.loadClass(clsName);
					if (tmp != null) {
						Logger.debug("PluginUtil", "Load default " + tmp);
						result.put(cls, tmp);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any load failure discards classes already found and returns null.
			result = null;
		}

		return result;
	}

	/**
	 * Searches the app data dir: "http/<md5>/<name>", then the same path with ".gz", then any
	 * plain file in "bts/<md5>/".
	 */
	private static boolean findInDataDir(Context context, PluginFile pf) {
		if (context == null || pf == null) {
			return false;
		}
		try {
			File dir = context.getDir("http", 0);
			String filePathString = dir.getAbsolutePath() + File.separator + pf.getMd5() + File.separator + pf.getName();
			// The source must hash to the expected MD5 before it is copied to pf's path.
			if (checkFileMd5(filePathString, pf.getMd5()) && copyFile(filePathString, pf.getPath())) {
				Logger.debug("PluginUtil", pf.getName() + " found in data dir");
				return true;
			}
			// The compressed variant is hashed and copied after decompression, so the same MD5
			// applies.
			filePathString += ".gz";
			if (checkFileMd5(filePathString, pf.getMd5()) && copyFile(filePathString, pf.getPath())) {
				Logger.debug("PluginUtil", pf.getName() + " found in data dir");
				return true;
			}
			File dir_md5 = new File(context.getDir("bts", 0).getAbsolutePath() + File.separator + pf.getMd5());
			File[] tmpFiles = dir_md5.listFiles();
			// listFiles returns null when the dir does not exist, which skips this search.
			if ((tmpFiles != null) && (tmpFiles.length > 0)) {
				for (File tmp : tmpFiles) {
					if (tmp == null || !tmp.exists() || tmp.isDirectory()) {
						continue;
					}
					filePathString = tmp.getAbsolutePath();
					if (checkFileMd5(filePathString, pf.getMd5()) && copyFile(filePathString, pf.getPath())) {
						Logger.debug("PluginUtil", pf.getName() + " exists in sdcard, copy that.");
						return true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	private static boolean checkFileMd5(String path, String md5) {
		boolean result = false;
		if (StringUtil.isEmpty(path) || StringUtil.isEmpty(md5)) {
			return false;
		}
		try {
			File file = new File(path);
			if (!file.exists()) {
				return result;
			}
			String md5File = null;
			// Files ending in "gz" are hashed after decompression, so the expected MD5 is always
			// that of the plain content.
			if (!file.getAbsolutePath().endsWith("gz")) {
				md5File = HashUtils.hashFile(file);
			} else {
				md5File = HashUtils.hashStream(new GZIPInputStream(new FileInputStream(file)));
			}
			// The comparison ignores case, so "ABC" and "abc" hex digests match.
			if (!StringUtil.isEmpty(md5File) && md5File.equalsIgnoreCase(md5)) {
				result = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Like loadPlugin, but returns the verified native library file instead of loading classes;
	 * any failed check removes the record and returns null.
	 */
	public static File getSoFile(Context c, String pluginName) {
		if (c == null || StringUtil.isEmpty(pluginName)) {
			return null;
		}
		try {
			// 拿到版本信息，与服务器保持一致。
			int serverVersion = 0;
			PluginListItem item = pluginList.get(pluginName);
			if (item != null) {
				serverVersion = item.getVersion();
			}
			PluginConfig config = getPluginInfo(c, pluginName);
			// Every file in the config is verified or restored, not just the so file.
			if (config != null && checkPluginFiles(c, config)) {
				PluginFile soFile = config.getSoFile();
				if (soFile != null) {
					if (soFile.getVersion() >= serverVersion
							&& !StringUtil.isEmpty(soFile.getName())
							&& !StringUtil.isEmpty(soFile.getPath())) {
						File so = new File(soFile.getPath());
						if (so.exists()) {
							Logger.debug("PluginUtil", "load so " + so);
							return so;
						}
					}
				}
			}
			// 校验出错
			SharedPreferences sp = c.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
			sp.edit().remove(pluginName).commit();
		} catch (Throwable e) {
			e.printStackTrace();
			// 无效的SharedPreferences异常，需要清除
			try {
				SharedPreferences sp = c.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
				sp.edit().remove(pluginName).commit();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
	

	/**
	 * Same order of sources as findInDataDir, but under "<external storage>/<package name>/", with
	 * each copy checked again by copyExternalFile.
	 */
	private static boolean findInSdcard(Context context, PluginFile pf) {
		try {
			File dir = Environment.getExternalStorageDirectory();
			String filePathString = dir.getAbsolutePath() + File.separator + context.getPackageName() + File.separator
					+ "http" + File.separator + pf.getMd5() + File.separator + pf.getName();
			if (copyExternalFile(filePathString, pf)) {
				Logger.debug("PluginUtil", pf.getName() + " found in sdcard");
				return true;
			}
			filePathString += ".gz";
			if (copyExternalFile(filePathString, pf)) {
				Logger.debug("PluginUtil", pf.getName() + " found in sdcard");
				return true;
			}
			File dir_md5 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ context.getPackageName() + File.separator + "bts" + File.separator + pf.getMd5());
			File[] tmpFiles = dir_md5.listFiles();
			if ((tmpFiles != null) && (tmpFiles.length > 0)) {
				for (File tmp : tmpFiles) {
					if (tmp == null || !tmp.exists() || tmp.isDirectory()) {
						continue;
					}
					filePathString = tmp.getAbsolutePath();
					if (copyExternalFile(filePathString, pf)) {
						Logger.debug("PluginUtil", pf.getName() + " exists in sdcard, copy that.");
						return true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * 从外部存储复制文件，并校验复制后的目标文件md5
	 */
	private static boolean copyExternalFile(String src, PluginFile pf) {
		// The source is hashed before copying and the destination again after, so a bad copy is
		// caught as well as a bad source.
		if (!checkFileMd5(src, pf.getMd5()) || !copyFile(src, pf.getPath())) {
			return false;
		}
		File dst = new File(pf.getPath());
		try {
			String md5 = HashUtils.hashFile(dst);
			if (!StringUtil.isEmpty(md5) && md5.equalsIgnoreCase(pf.getMd5())) {
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A destination that fails the second check is deleted, so no mismatching file is left at
		// the plugin path.
		dst.delete();
		return false;
	}

	/**
	 * 获取已安装插件信息PluginConfig
	 */
	public static PluginConfig getPluginInfo(Context context, final String pluginName) {
		PluginConfig result = null;
		if (context == null || StringUtil.isEmpty(pluginName)) {
			return result;
		}
		SharedPreferences sp = null;
		try {
			sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
			// The record is the PluginConfig serialized as JSON under the plugin's name; an absent
			// or empty value means not installed.
			String strPluginInfo = sp.getString(pluginName, "");
			if (StringUtil.isEmpty(strPluginInfo)) {
				return result;
			}
			// Gson may return null for a JSON "null" value, which callers treat like a missing
			// record.
			result = (new Gson()).fromJson(strPluginInfo, PluginConfig.class);
		} catch (Throwable e) {
			e.printStackTrace();
			if (sp != null) {
				// A record that cannot be parsed is removed so later calls do not fail on it
				// again.
				sp.edit().remove(pluginName).commit();
			}
			Logger.error("PluginUtil", "Error occured while parsing gson in method isValid()");
		}
		return result;
	}

	private static boolean findInLib(Context context, PluginFile pf) {
		boolean result = false;
		if (context == null || pf == null) {
			return result;
		}
		try {
			// Only names ending in "so" are searched here.
			if (pf.getName() == null || !pf.getName().endsWith("so")) {
				return result;
			}
			// Looks in a "lib" dir beside the app's files dir, e.g. "<data dir>/lib/libx.so".
			String filePathString = context.getFilesDir().getParent() + File.separator + "lib" + File.separator
					+ pf.getName();
			if (checkFileMd5(filePathString, pf.getMd5()) && copyFile(filePathString, pf.getPath())) {
				Logger.debug("PluginUtil", pf.getName() + " found in lib");
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void deleteOdex(Context context, String name) {
		if (context == null || StringUtil.isEmpty(name)) {
			return;
		}
		try {
			if (name.endsWith("jar")) {
				// replace changes every "jar" in the name, e.g. "foo.jar" becomes "foo.dex".
				name = name.replace("jar", "dex");
			}
			File file = new File(context.getDir("odex", 0), name);
			if (file.exists()) {
				file.delete();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static boolean extractFromRes(Context context, PluginFile pf) {
		boolean result = false;
		if (context == null || pf == null) {
			return result;
		}
		try {
			if (pf.getName() == null || !pf.getName().endsWith("jar")) {
				return result;
			}
			// 根据插件名查找内置raw资源
			String clsName = getClassName(pf.getConfig().getName());
			int id = 0;
			if (!StringUtil.isEmpty(clsName)) {
				id = context.getResources().getIdentifier(clsName, "raw", context.getPackageName());
			}
			if (id != 0) {
				// The resource is used only if its hash equals the expected MD5, so a resource
				// holding other content is not copied.
				String resMd5 = HashUtils.hashStream(context.getResources().openRawResource(id));
				if (!StringUtil.isEmpty(resMd5) && resMd5.equalsIgnoreCase(pf.getMd5())) {
					File file = new File(pf.getPath());
					Logger.debug("PluginUtil", pf.getName() + " found in res");
					// Opens the resource a second time because the first stream was consumed by
					// hashing; the result reports whether the copy succeeded.
					return FileUtils.copyStream(context.getResources().openRawResource(id), new FileOutputStream(file));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

}
