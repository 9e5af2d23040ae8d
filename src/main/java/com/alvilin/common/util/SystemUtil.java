/*
 * Android helpers for reading and writing system settings, checking the active network, starting
 * activities with a preference for this app's own components, building detail-screen intents from
 * a category ID, broadcasting status-bar visibility, ending the process, and keeping a clock
 * corrected against a server time. The clock part shares static state (serverTime, timeOffset,
 * lastCallTime, retryCount) among getCurrentTime, requestServerTime, cancelServerTimeSync and a
 * Handler on its own background thread created when the class loads; the server fetch runs only on
 * that thread, as message 0. startDetailActivity passes through buildDetailIntent and then
 * startActivitySafely.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.CartoonInfoActivity;
import com.alvilin.livevideo.MovieInfoActivity;
import com.alvilin.livevideo.SoapDramaInfoActivity;
import com.alvilin.livevideo.VarietyInfoActivity;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.parsers.PluginParser;
import com.umeng.analytics.MobclickAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public final class SystemUtil {

    public static Message obtainMessage(int action, Object data, int stay) {
        // A fresh Message is built instead of one from the pool; arg1 carries stay and arg2 is
        // always 0.
        final Message message = new Message();
        message.what = action;
        message.obj = data;
        message.arg1 = stay;
        message.arg2 = 0;
        return message;
    }

    public static String getSystemSetting(final Context context,
    		final String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }

    public static void putSystemSetting(final Context context,
    		final String key, final String value) {
        // Writing to Settings.System requires the app to hold the write-settings permission.
        Settings.System.putString(context.getContentResolver(), key, value);
    }

    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // A connection still being set up counts as connected here, unlike getNetworkType, which
        // requires isConnected.
        return networkinfo != null ? networkinfo.isConnectedOrConnecting() : false;
    }
    
    /**
     * 判断手机和平板wifi或者以太网
     * @return true WiFi or Ethernet 
     */
    public static boolean isWifiOrEthernet(final Context context) {
        final int networkType = getNetworkType(context);
        // getNetworkType returns -1 when no network is fully connected, so this gives false while
        // offline.
        return (networkType == ConnectivityManager.TYPE_ETHERNET
                || networkType == ConnectivityManager.TYPE_WIFI);
    }
    
    /**
     * 是否为手机设备
     */
    public static boolean isPhoneDevice(final Context context) {
        TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone radio type other than none, such as GSM or CDMA, counts as a phone.
        return (telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * intent形式启动activity, 有多个匹配时优先使用本应用的activity
     */
    public static final void startActivitySafely(final Context context, final Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            
            boolean bok = false;
            List<ResolveInfo> resolveInfos= pm.queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() != 0) {
                // With more than one match, the intent is pointed at this app's activity;
                // searching from the end picks the last own-package entry in the resolved order,
                // and with no own-package entry the intent is left as it is.
                if (resolveInfos.size() > 1) {
                    final String packName = context.getPackageName();
                    for (int i = resolveInfos.size() - 1; i >= 0; i--) {
                        if (packName.equals(resolveInfos.get(i).activityInfo.packageName)) {
                            // Clearing the action and setting the class name makes the intent
                            // explicit, so no chooser appears; the caller's Intent object is
                            // modified.
                            intent.setAction(null);
                            intent.setClassName(resolveInfos.get(i).activityInfo.packageName, resolveInfos.get(i).activityInfo.name);
                            break;
                        }
                    }
                }
                bok = true;
            } else {
                // When nothing matches, nothing is started, so startActivity never throws
                // ActivityNotFoundException on this path.
                Logger.info("SystemUtil", "can't find activities for intent: " + intent);
            }
            
            if (bok) {
                context.startActivity(intent);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * timeThread and timeHandler run message 0 away from the caller's thread, where the network
     * call to getServerTime is made.
     */
    private static HandlerThread timeThread = null;
    private static Handler timeHandler = null;
    /**
     * Server time minus local time at the last fetch; getCurrentTime adds it when the local clock
     * is far behind.
     */
    private static long timeOffset = 0;
    /**
     * Local time of the previous getCurrentTime call, used to clear an offset after a gap of a day
     * or more.
     */
    private static long lastCallTime = 0;
    /**
     * A value of 0 or less means no server time has been fetched yet, which makes getCurrentTime
     * queue a fetch.
     */
    private static long serverTime = 0;

    /**
     * Counts retries for nextRetryDelay; requestServerTime and cancelServerTimeSync reset it to 0.
     */
    private static int retryCount = 0;

    static {
        timeThread = new HandlerThread("TimeThread");
        timeThread.start();
        timeHandler = new Handler(timeThread.getLooper()) {
            @Override
            public final void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 0:
                        // A fetch happens only when the stored serverTime is a day or more from
                        // the local clock, which always holds for the initial 0.
                        long diff = serverTime - System.currentTimeMillis();
                        if (Math.abs(diff) >= 24L * 60 * 60 * 1000) {// >= 1 * 24 小时
                            serverTime = VideoHttpApi.getInstance().getServerTime();
                            timeOffset = (long) (serverTime - System
                                    .currentTimeMillis());
                            Logger.verbose("SystemUtil",
                                    "handle ACTION_GET_SERVER_TIME, server time: "
                                            + serverTime + ", time offset: "
                                            + timeOffset);

                            // If the fresh offset is still a day or more, another fetch is queued
                            // after nextRetryDelay; an offset under a day ends the cycle with
                            // nothing queued.
                            if (Math.abs(timeOffset) >= 24L * 60 * 60 * 1000) {
                                Logger.verbose("SystemUtil",
                                        "send ACTION_GET_SERVER_TIME delay"
                                                + " "
                                                + AppSettings.syncServerTimeInterval);
                                // Removing pending messages first keeps at most one fetch waiting
                                // in the queue.
                                timeHandler.removeMessages(0);
                                timeHandler.sendEmptyMessageDelayed(0,
                                        nextRetryDelay());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static final void requestServerTime() {
        // try to get server time
        retryCount = 0;
        // Resets the backoff and queues an immediate fetch, replacing any pending one.
        timeHandler.removeMessages(0);
        timeHandler.sendEmptyMessage(0);
    }

    public static final void cancelServerTimeSync() {
        retryCount = 0;
        // Drops every pending message and callback on the time handler, so no fetch runs until
        // requestServerTime or getCurrentTime queues one; the thread itself keeps running.
        timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取当前时间, 系统时间比服务器时间早一天以上时用服务器时间偏移修正
     */
    public static final long getCurrentTime() {
        long time = System.currentTimeMillis();
        long diff = Math.abs(serverTime - time);

        // Until a fetch stores a positive serverTime, every call queues an immediate fetch.
        if (serverTime <= 0) {// init
            Logger.verbose("SystemUtil", "start get server time, sync interval: "
                    + AppSettings.syncServerTimeInterval);
            timeHandler.removeMessages(0);
            timeHandler.sendEmptyMessageDelayed(0, 0);
        }

        // A gap of a day or more since the previous call clears the offset, so this call returns
        // plain local time.
        if (time - lastCallTime >= 24L * 60 * 60 * 1000) {// >= 1 * 24
                                                          // 小时系统时间重置
            timeOffset = 0;
        }
        lastCallTime = time;
        // The offset applies only when the local clock is behind serverTime by more than a day:
        // with serverTime 10 days past local time and timeOffset 10 days, the result is local time
        // plus 10 days; a local clock ahead of the server is returned unchanged.
        if (time < serverTime && diff > 24L * 60 * 60 * 1000) {
            time += timeOffset;
        }
        return time;
    }

    /**
     * 判断当前网络是否移动网络
     */
    public static boolean isMobileNetwork(final Context context) {
        int type = getNetworkType(context);
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }
    
    private static int getNetworkType(final Context context) {
        // Returns -1 for no context, no manager, no active network, a network not fully connected,
        // or a type other than Wi-Fi, mobile or ethernet.
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null) {
            return -1;
        }
        if (networkinfo.isConnected()) {
            final int type = networkinfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            }
            // The literal type 9 is checked only on API 14 and above and reported as
            // TYPE_ETHERNET.
            if (Build.VERSION.SDK_INT >= 14
                    && type == 9) {
                return ConnectivityManager.TYPE_ETHERNET;
            }
        }
        return -1;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = nif
                        .getInetAddresses(); enumIpAddress.hasMoreElements();) {
                    InetAddress mInetAddress = enumIpAddress.nextElement();
                    // Gives the first non-loopback address, in enumeration order, whose text has
                    // no "::", so addresses written in that shortened form are skipped; null if
                    // none is found or on a socket error.
                    if (!mInetAddress.isLoopbackAddress()) {
                        if (!mInetAddress.getHostAddress().contains("::")) {
                            return mInetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }
    
    // 前3次重试间隔按3的幂递增, 之后使用同步间隔
    private static long nextRetryDelay() {
        // retryCount is compared before and used after the increment, so the first three retries
        // wait 30 s, 90 s and 270 s (10 s times 3, 9 and 27); later ones wait
        // AppSettings.syncServerTimeInterval.
        if (retryCount++ < 3) {
            Logger.verbose("SystemUtil", "retry get server time " + retryCount + " times");
            return (long)(10 * 1000D * Math.pow(3.0D, retryCount));
        }
        return AppSettings.syncServerTimeInterval;
    }

    /**
     * 关闭本地进程
     * 1、插件so文件有更新或killSuppressed为true时，重置更新标记后关闭进程
     * 2、否则非webox设备直接关闭进程
     * 3、webox设备在内存占用达到最大内存的80%时关闭进程
     */
    public static boolean killSuppressed = false;
    public static void killProcessIfNeeded(final Context context) {
        if (LauncherSettings.isPluginSoFileUpdated(context) || killSuppressed) {
            Logger.info("SystemUtil", "Has So FileUpdate kill process : " + Launcher.processName);
            Settings.System.putInt(context.getContentResolver(), "plugin_so_file_update", 0);
            // Every exit path calls onKillProcess and PluginParser.prepareForExit before
            // System.exit(0), which does not return.
            MobclickAgent.onKillProcess(context);
            PluginParser.prepareForExit();
            System.exit(0);
        } else {
            if (!AbsMediaPlayer.isWeboxDevice()) {
                Logger.info("SystemUtil", "always kill process: " + Launcher.processName);
                MobclickAgent.onKillProcess(context);
                PluginParser.prepareForExit();
                System.exit(0);
            } else {
                System.gc();
                // totalMemory is the heap currently claimed; e.g. with a 256 MB limit the
                // threshold is 204.8 MB, so 205 MB exits and 200 MB keeps the process alive.
                if (Runtime.getRuntime().totalMemory() >= (Runtime.getRuntime().maxMemory() * 0.80f)) {
                    Logger.info("SystemUtil", "kill process: " + Launcher.processName);
                    MobclickAgent.onKillProcess(context);
                    PluginParser.prepareForExit();
                    System.exit(0);
                }
            }
        }
    } 

    public static void startDetailActivity(Context context,
    		int categoryID,  String proid,  String programPoster,  String programTitle) {
    	// Same as startDetailActivityWithExtras with no extra Bundle.
    	startDetailActivityWithExtras(context, categoryID, proid, programPoster,
        		programTitle, null);
    }
    
    public static void startDetailActivityWithExtras(Context context,
    		int categoryID,  String proid,  String programPoster,
    		 String programTitle, Bundle extras) {
    	final Intent intent = buildDetailIntent(context, categoryID, proid, programPoster,
        		programTitle, extras);
    	startActivitySafely(context, intent);
    }
    
    public static Intent buildDetailIntent(Context context, int categoryID,
    		String proid, String programPoster, String programTitle, Bundle extras) {
    	// Only the last two decimal digits pick the screen: 1 and 6 open SoapDramaInfoActivity, 2
    	// MovieInfoActivity, 4 and 7 CartoonInfoActivity, and 3 or any other value
    	// VarietyInfoActivity; e.g. 1102 % 100 = 2 opens MovieInfoActivity, while a negative ID
    	// gives a negative remainder and falls to the default.
    	final int subcid = categoryID % 100;
    	Intent mIntent = null;
    	if (subcid == 1
                || subcid == 6) {
    		mIntent = new Intent(context, SoapDramaInfoActivity.class);
        } else if (subcid == 2) {
        	mIntent = new Intent(context, MovieInfoActivity.class);
        } else if (subcid == 3) {
        	mIntent = new Intent(context, VarietyInfoActivity.class);
        } else if (subcid == 4
                || subcid == 7) {
        	mIntent = new Intent(context, CartoonInfoActivity.class);
        } else {
        	mIntent = new Intent(context, VarietyInfoActivity.class);
        }
    	
    	// The full categoryID, not subcid, is passed on with the program fields.
    	mIntent.putExtra("intent.extra.CATEGORY_ID", categoryID);
    	mIntent.putExtra("intent.extra.PROGRAM_ID", proid);
    	mIntent.putExtra("intent.extra.PROGRAM_POSTER", programPoster);
    	mIntent.putExtra("intent.extra.PROGRAM_TITLE", programTitle);
    	
    	if (extras != null) {
    		// extras are added last, so any of its keys that match the four above replace those
    		// values.
    		mIntent.putExtras(extras);
    	}
    	
    	return mIntent;
    }
    
    public static void setStatusBarVisible(Context context, boolean visible) {
        // 通过粘性广播通知系统显示或隐藏状态栏
        Intent intentBar = new Intent("HideBarReceiver");
        Bundle bar = new Bundle();
        bar.putInt("methodToShowBar", 1);
        bar.putBoolean("run", true);
        intentBar.putExtras(bar);
        // Two sticky broadcasts go out: the first always carries run=true and methodToShowBar=1
        // whatever visible is, and only the second carries the flag as show_hide. Sticky
        // broadcasts need the sticky-broadcast permission and stay available to receivers
        // registered later.
        context.sendStickyBroadcast(intentBar);

        Intent bar2 = new Intent("HideStatusBar");
        Bundle bar3 = new Bundle();
        bar3.putBoolean("show_hide", visible);
        bar2.putExtras(bar3);
        context.sendStickyBroadcast(bar2);
    }
}
