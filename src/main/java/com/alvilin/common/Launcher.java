/*
 * Fills process-wide static fields when each process starts: process name, package and version
 * details, screen density and sides, and the video resolution. It also sets the manifest key check
 * and, in a debuggable build with the debug folder present, debug mode and a plugin config read
 * from external storage. Most of these steps sit in one try block, so a failure there leaves the
 * remaining fields at their defaults. Only the livevideo process opens the disk cache and starts
 * BackendService, and only that process closes and stops them in onTerminate.
 */
package com.alvilin.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.alvilin.backend.BackendService;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.pluginservice.config.LocalConfig;

import java.io.File;
import java.util.Iterator;

public class Launcher extends Application {
    
    // 应用程序进程名称
    public static String processName;
    // 包名
    public static String packageName;
    // 版本号
    public static String versionCode;
    // 版本号
    public static int versionCodeNumber;
    // 版本名称
    public static String versionName;
    
    // 视频分辨率 默认为 720
    // 根据屏幕长边取 720 或者 1080
    public static String videoResolution = "720";
    
    /**
     * Set true only by onCreate, in a debuggable build when /sdcard/Debug exists; nothing resets
     * it.
     */
    public static boolean debugMode = false;
    /**
     * manifest 中的 UMENG_APPKEY 与指定 Key 相同时为 true. <br>
     */
    public static boolean umengKeyValid = false;
    
    // 应用程序Context
    public static Context appContext;
    /** Whether home-screen tiles drop their bitmaps when their page leaves the screen. */
    public static boolean recycleOption = true;
    
    // 密度
    // 默认为 -1， 如果 density 小于 0, 则从系统获取信息
    public static float density = -1.0f;
    // 屏幕短边长度,  默认为 -1，当 density 大于 0 时， 该变量也大于 0
    public static float screenHeight = -1;
    // 屏幕长边长度,  默认为 -1，当 density 大于 0 时， 该变量也大于 0
    public static float screenWidth = -1;
    /** Zoom of pictures drawn over their scaled design size; 1 draws them at that size. */
    public static float scaleFactor = 1f;
    
    /**
     * 672 到 720 之间的边长按 720 处理。
     * */
    private final static int normalizeScreenSide(int sideSize) {
        // For example, 700 becomes 720, while 671 and 768 pass through unchanged.
        if (sideSize >= 672 && sideSize <= 720) {
            sideSize = 720;
        }
        return sideSize;
    }
    
    // 调试模式下从 SD 卡读取的插件配置
    public static LocalConfig localPluginConfig = null;
    
    /**
     * Get the current process name.
     * 
     * @param context
     */
    private final static String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running processes and returns null when no entry
        // matches. Any Throwable along the way, such as a null process list, also gives null.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                Iterator<RunningAppProcessInfo> it = manager.getRunningAppProcesses().iterator();
                while (it != null && it.hasNext()) {
                    RunningAppProcessInfo info = it.next();
                    if (info != null && info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * False until onCreate has set processName, and false in every other process.
     */
    public final static boolean isLivevideoProcess() {
        return "com.alvilin.livevideo".equals(Launcher.processName);
    }
    
    /**
     * Get umeng channel from manifest.xml
     */
    public static final String getUmengChannel() {
        // Needs appContext, which onCreate sets; a missing meta-data bundle or any other exception
        // gives an empty string.
        String channel = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            Log.v("MetroLauncher", "umeng channel: "
                    + info.metaData.getString("UMENG_CHANNEL"));
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            channel = "";
        }
        return channel;
    }

    /**
     * Get umeng app key from manifest.xml
     */
    public static final String getUmengAppKey() {
        // Same lookup as getUmengChannel but for the app key, and without the log line.
        String key = "";
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            key = info.metaData.getString("UMENG_APPKEY");
        } catch (Exception e) {
            key = "";
        }
        return key;
    }
    
    @Override
    public void onCreate() {
        Logger.verbose("MetroLauncher", "********************* onCreate: " + this);
        super.onCreate();
        
        // In a debuggable build, the existence of this folder turns on debug mode. A failure to
        // read or parse the plugin config leaves localPluginConfig null, and startup continues.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && new File("/sdcard/Debug").exists() == true) { // only in debug mode
            debugMode = true;
            
            // Load local plugin configuration file in the SDCard if necessary.
            String pluginConfigFile = null;
            try {
                // pluginConfigFile holds the path first and then the file's text.
                final String PLUGIN_CONFIG_FILE = "plugin_config.json";
                pluginConfigFile = Environment.getExternalStorageDirectory() + "/Debug/" + PLUGIN_CONFIG_FILE;
                pluginConfigFile = StringUtil.readTextFile(pluginConfigFile);
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.error("MetroLauncher", "Some wrong occured while reading the local plugin_config.json in sdcard, ignore it.");
                pluginConfigFile = null;
            }
            // Only non-empty text is parsed, so an empty file also leaves localPluginConfig unset.
            if (StringUtil.isEmpty(pluginConfigFile) == false) {
                Gson gson = new Gson();
                try {
                    localPluginConfig = gson.fromJson(pluginConfigFile, LocalConfig.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                    localPluginConfig = null;
                    Logger.error("MetroLauncher", "Some wrong occured while parsing the local plugin_config.json in sdcard, ignore it.");
                }
            }
            
            Logger.verbose("MetroLauncher", "LocalConfig = " + localPluginConfig);
        }
        
        try {
            // Set first in the try so the static manifest getters work even if a later step
            // throws.
            appContext = this;
            
            ApplicationInfo applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // The variable named channel actually holds UMENG_APPKEY; a missing meta-data bundle
            // throws here and skips every later step in this try.
            String channel = applicationInfo.metaData
                    .getString("UMENG_APPKEY");
            umengKeyValid = (StringUtil.isEqual(channel,
                    "UMENG_APPKEY_PLACEHOLDER")) ? true : false;
            
            // 其他信息
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            if (packageInfo != null) {
                // processName is set only when package info is found; otherwise isLivevideoProcess
                // stays false.
                processName = getCurrentProcessName(this);
                // 包名，点替换为下划线
                String name = packageInfo.packageName;
                if (!StringUtil.isEmpty(name)) {
                    // Dots become underscores, e.g. "com.alvilin.livevideo" becomes
                    // "com_alvilin_livevideo".
                    name = name.replace(".", "_");
                }
                packageName = name;
                versionCode = String.valueOf(packageInfo.versionCode);
                versionCodeNumber = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
            
            /** 存储显示器密度，用于后续程序使用 */
            if (density < 0) {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);
                density = dm.density;
                
                // The longer side goes to screenWidth and the normalized shorter side to
                // screenHeight, whatever the orientation; for example, a 720x1280 portrait display
                // gives screenWidth 1280 and screenHeight 720.
                if (dm.widthPixels > dm.heightPixels) {
                    screenWidth = dm.widthPixels;
                    screenHeight = normalizeScreenSide(dm.heightPixels);
                } else {
                    screenWidth = dm.heightPixels;
                    screenHeight = normalizeScreenSide(dm.widthPixels);
                }
                
                Logger.info("MetroLauncher",
                        "width pixels -- " + screenWidth
                                + " height pixels --- " + screenHeight
                                + " density -- " + density);

                // The threshold is 1600 on the long side: 1920 gives "1080", while 1280 or 1366
                // gives "720".
                if (screenWidth >= 1600) {
                    videoResolution = "1080";
                } else {
                    videoResolution = "720";
                }
            }
            
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        // Opens the disk cache in the app's cache directory before starting BackendService.
        if (isLivevideoProcess()) {
            DiskCache.open(getCacheDir());
            startService(new Intent(this, BackendService.class));
        }
    }
    
    @Override
    public void onTerminate() {
        Logger.verbose("MetroLauncher", "********************* onTerminate: " + this);
        super.onTerminate();
        
        // Closes the disk cache and then stops BackendService, only in the livevideo process.
        if (isLivevideoProcess()) {
            DiskCache.close();
            stopService(new Intent(this, BackendService.class));
        }
    }
    
}
