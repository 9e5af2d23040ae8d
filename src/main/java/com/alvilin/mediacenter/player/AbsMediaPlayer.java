package com.alvilin.mediacenter.player;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alvilin.common.Launcher;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.JsonUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.util.LauncherSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base for the player implementations, plus static probes of the device CPU, memory and configured
 * model lists that pick a player and feature flags.
 */
public abstract class AbsMediaPlayer {

    private static final String TAG = "AbsMediaPlayer";

    public static final int SOFTWARE_DECODE_MEDIA_PLAYER = 0;
    public static final int DEFAULT_MEDIA_PLAYER = 1;
    public static final int FAST_SOFTWARE_DECODE_MEDIA_PLAYER = 2;

    public static final int SHOW_BUFFERING_THRESHOLD = 3;

    /**
     * Compared against /proc/meminfo MemTotal, which is in kB, so 0x80000 kB is 512 MB.
     */
    public static final int P2P_THRESHOLD = 0x80000;
    public static final int ERROR_UNKNOWN = -2001;
    public static final int ERROR_URL_NOT_AVAILABLE = -2002;
    public static final int ERROR_TIME_OUT = -2003;
    public static final int ERROR_NO_DISPLAY = -2004;
    public static final int ERROR_QQLIVE_FAILED = -2005;
    public static final int ERROR_TIMEOUT_STATE_0 = -3000;
    public static final int ERROR_TIMEOUT_STATE_1 = -3001;
    public static final int ERROR_TIMEOUT_STATE_2 = -3002;
    public static final int ERROR_ALVILIN_URL = -3003;
    public static final int MEDIA_ERROR_BASE = -2000;

    public static int mMediaPlayerType = DEFAULT_MEDIA_PLAYER;

    private static Boolean useSystemVolume;
    private static Boolean supportCurrentPosition;
    private static Boolean delayVideoOutput;
    private static Boolean weboxDevice;
    private static Boolean shieldP2P;
    private static Boolean memorySpaceSupportP2P;

    public static final int API_LEVEL_4_0 = 14;
    public static final int API_LEVEL_4_3 = 18;

    public static final int WIDTH_720P = 1280;
    public static final int HEIGHT_720P = 720;

    public static final int WIDTH_1080P = 1920;
    public static final int HEIGHT_1080P = 1080;

    public static final int LETV_HEIGHT = 672;
    public static final int STAND_HEIGHT = 720;
    private static Boolean hasNeon = null;
    private static Boolean armPlatform = null;
    private static Boolean x86Platform = null;
    private static Boolean isHisi = null;
    private static Boolean isMstar = null;

    /**
     * Returns true when Build.MODEL contains any comma-separated entry as a substring; a null or
     * empty list gives false, and an empty entry such as one left by ",," matches every model.
     */
    public static Boolean findFeature(String devicesStr) {
        if (devicesStr != null && devicesStr.length() > 0) {
            String[] weboxDevices = devicesStr.split(",");
            if (weboxDevices != null && weboxDevices.length > 0) {
                for (int i = 0; i < weboxDevices.length; i++) {
                    if (Build.MODEL.contains(weboxDevices[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected static AbsMediaPlayer getDefMediaPlayer() {
        Log.v(TAG, "using DefMediaPlayer");
        return DefMediaPlayer.getInstance();
    }

    /**
     * Software types go to the VLC player only when soft decoding is supported; every other case
     * uses the default player.
     */
    public static AbsMediaPlayer getMediaPlayer(int type) {
        if (isSupportSoftDecode()) {
            if (type == SOFTWARE_DECODE_MEDIA_PLAYER || type == FAST_SOFTWARE_DECODE_MEDIA_PLAYER) {
                mMediaPlayerType = type;
                return getVlcMediaPlayer();
            } else {
                return getDefMediaPlayer();
            }
        }
        return getDefMediaPlayer();
    }

    /**
     * The configured JSON value wins over defaultTimeout only while Launcher.appContext exists and
     * the key is present.
     */
    public static int getPlayerTimeoutFromUmeng(String statusID, int defaultTimeout) {
        if (Launcher.appContext != null) {
            Integer timeout = JsonUtils.getJsonInt(AppSettings.playerTimeoutConfig, statusID);
            if (timeout != null) {
                return timeout;
            }
        }
        return defaultTimeout;
    }

    /**
     * With an empty key the whole file is joined without line separators; with a key only the
     * first matching line is returned, or "" if none matches. The reader is not closed if readLine
     * throws.
     */
    private static String getStringFromFile(File file, String key) throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (StringUtil.isEmpty(key)) {
                builder.append(line);
            } else {
                if (line.contains(key)) {
                    builder.append(line);
                    break;
                }
            }
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Any Throwable, including a linkage error from a missing native library, falls back to the
     * default player.
     */
    protected static AbsMediaPlayer getVlcMediaPlayer() {
        AbsMediaPlayer mModePlayer = null;
        try {
            Log.v(TAG, "using VlcMediaPlayer");
            mModePlayer = VlcMediaPlayer.getInstance();
        } catch (Throwable t) {
            Log.v(TAG, "using DefMediaPlayer");
            mModePlayer = DefMediaPlayer.getInstance();
        }
        return mModePlayer;
    }

    /**
     * Result is cached after the first call; x86 is treated as never having NEON.
     */
    public static boolean hasNEON() {
        return (hasNeon != null) ? hasNeon : ((hasNeon = (isX86Platform() ? false :
                isPlatformContainFeature("neon"))) ? true : false);
    }

    /**
     * True only on x86 when the library file named by the system setting exists in the app's
     * private "so" directory. Needs Launcher.appContext to be non-null.
     */
    public static boolean hasX86PlatformCachingLib() {
        boolean isHasX86PlatformCachingLib = false;
        if (isX86Platform()) {
            String cachingSoLibName = Settings.System.getString(Launcher.appContext.getContentResolver(), "plugin_media_caching_so");
            if (StringUtil.isEmpty(cachingSoLibName)) {
                return isHasX86PlatformCachingLib;
            } else {
                File x86CachingSoFile = new File(Launcher.appContext.getDir("so", Context.MODE_PRIVATE), cachingSoLibName);
                booleanLabel:
                {
                    if (x86CachingSoFile.exists()) {
                        isHasX86PlatformCachingLib = true;
                    }
                }
            }
            return isHasX86PlatformCachingLib;
        } else {
            return isHasX86PlatformCachingLib;
        }
    }

    public static boolean isArmPlatform() {
        return (armPlatform != null) ? armPlatform : ((armPlatform = (isX86Platform() ? false :
                isPlatformContainFeature("vfpv3"))) ? true : false);
    }

    public static boolean isDefaultUseHardwareDecode() {
        return findFeature(AppSettings.hardwareDecodeDevices);
    }

    /**
     * Not cached: each call re-reads the settings list and overwrites the field.
     */
    public static boolean isDelayVideoOutput() {
        return delayVideoOutput = findFeature(AppSettings.delayVideoOutputDevices);
    }

    /**
     * On Android 7 both dimensions must reach 720p; otherwise either one is enough, so 1280x544
     * counts as HD only off Android 7.
     */
    public static boolean isHDMode(int width, int height, boolean isAndroid7) {
        if (isAndroid7) {
            if (width >= WIDTH_720P && height >= HEIGHT_720P) {
                return true;
            } else {
                return false;
            }
        } else {
            if (width >= WIDTH_720P || height >= HEIGHT_720P) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isHisiPlatform() {
        return (isHisi != null) ? isHisi : ((isHisi = isPlatformContainFeature("godbox")) ? true : false);
    }

    /**
     * Cached even on failure: a missing file or unparsable line leaves the cached value false for
     * the process lifetime.
     */
    public static boolean isMemorySpaceSupportP2P() {
        if (memorySpaceSupportP2P != null) {
            return memorySpaceSupportP2P;
        } else {
            memorySpaceSupportP2P = false;
            // get total memory size
            try {
                File file = new File("/proc/meminfo");
                String memTotalStr = getStringFromFile(file, "MemTotal");
                // convert total memory string to integer
                int totalMemSize = Integer.parseInt(memTotalStr.replaceAll("[^0-9]", ""));
                Log.v(TAG, "total memory space: " + totalMemSize + " kB");
                if (totalMemSize > P2P_THRESHOLD) {
                    memorySpaceSupportP2P = true;
                }
            } catch (Exception e) {
            }
            return memorySpaceSupportP2P;
        }
    }

    public static boolean isMstarPlatform() {
        return (isMstar != null) ? isMstar : ((isMstar = isPlatformContainFeature("amber")) ? true : false);
    }

    public static boolean isOpenTvCaching(Context context) {
        return LauncherSettings.getSupportTvCaching(context) == 0;
    }

    public static boolean isOpenVideoCaching(Context context) {
        return LauncherSettings.getSupportVideoCaching(context) == 0;
    }

    /**
     * Plain substring match on the whole cpuinfo text, so a feature name inside a longer word also
     * matches. Read errors give false.
     */
    private static boolean isPlatformContainFeature(String feature) {
        boolean containCpuinfo = false;
        try {
            File file = new File("/proc/cpuinfo");
            String cpuInfo = getStringFromFile(file, null);
            if (cpuInfo == null) return false;
            containCpuinfo = cpuInfo.contains(feature);
        } catch (Exception e) {
            return false;
        }
        return containCpuinfo ? true : false;
    }

    public static boolean isShieldP2P() {
        return shieldP2P = findFeature(AppSettings.p2pShieldDevices);
    }

    public static boolean isSupportCurrentPosition() {
        return supportCurrentPosition = findFeature(AppSettings.currentPositionDevices);
    }

    /**
     * NEON alone is enough; otherwise ARM and x86 each need their own plugin library present in
     * the private "so" directory.
     */
    public static boolean isSupportSoftDecode() {
        if (hasNEON()) return true;
        boolean isSupportSoftDecode = false;
        if (isArmPlatform()) {
            String neonSoLibName = Settings.System.getString(Launcher.appContext.getContentResolver(), "plugin_support_no_neon_soft_decode_so");
            if (StringUtil.isEmpty(neonSoLibName)) {
                return isSupportSoftDecode;
            } else {
                File neonSoFile = new File(Launcher.appContext.getDir("so", Context.MODE_PRIVATE), neonSoLibName);
                booleanLabel:
                {
                    if (neonSoFile.exists()) {
                        isSupportSoftDecode = true;
                    } else {
                        Logger.verboseIfLauncherDebug(TAG, "soft decode so not exists " + neonSoFile.exists());
                    }
                }
                return isSupportSoftDecode;
            }
        } else if (isX86Platform()) {
            String x86DecodeSoLibName = Settings.System.getString(Launcher.appContext.getContentResolver(), "plugin_default_soft_decode_so");
            if (StringUtil.isEmpty(x86DecodeSoLibName)) {
                return isSupportSoftDecode;
            } else {
                File x86DecodeSoFile = new File(Launcher.appContext.getDir("so", Context.MODE_PRIVATE), x86DecodeSoLibName);
                booleanLabel:
                {
                    if (x86DecodeSoFile.exists()) {
                        isSupportSoftDecode = true;
                    }
                }
                return isSupportSoftDecode;
            }
        } else {
            return isSupportSoftDecode;
        }
    }
    

    /**
     * The list may be the literal "all" to allow every model, but only on ARM or on x86 with the
     * caching library.
     */
    public static boolean isSupportTvCaching(Context context) {
        return (isArmPlatform() || hasX86PlatformCachingLib()) && ("all".equals(AppSettings.tvCachingDevices) ||
                findFeature(AppSettings.tvCachingDevices));
    }

    public static boolean isSupportVideoCaching(Context context) {
        return (isArmPlatform() || hasX86PlatformCachingLib()) && ("all".equals(AppSettings.videoCachingDevices) ||
                findFeature(AppSettings.videoCachingDevices));
    }

    /**
     * Recomputed every call; Mstar platforms always use system volume.
     */
    public static boolean isUseSystemVolume() {
        return useSystemVolume = ((isMstarPlatform() ||
                findFeature(AppSettings.volumeShieldDevices)) ? true : false);
    }

    public static boolean isWeboxDevice() {
        return weboxDevice = findFeature(AppSettings.weboxDeviceName);
    }

    /**
     * A device whose getprop fails or prints nothing counts as not x86.
     */
    public static boolean isX86Platform() {
        if (x86Platform != null) {
            return x86Platform;
        } else {
            try {
                Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                if (line.contains("x86")) {
                    x86Platform = true;
                } else {
                    x86Platform = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                x86Platform = false;
            }
            return x86Platform;
        }

    }

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract float getFrameRate();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract int invoke(Parcel arg0, Parcel arg1);

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void prepare();

    public abstract void prepareAsync();

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int msec);

    public abstract void setDataSource(String path);
    
    public abstract void setDataSource(String path, int connectTimeout);
    
    public abstract void setDataSource(String path, int id, int decoder);

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setDisplay(SurfaceHolder sh, int type);

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    public abstract void setOnCompletionListener(OnCompletionListener l);

    public abstract void setOnErrorListener(OnErrorListener l);

    public abstract void setOnInfoListener(OnInfoListener l);

    public abstract void setOnPreparedListener(OnPreparedListener l);

    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener l);

    public abstract void setOnSeekCompleteListener(OnSeekCompleteListener l);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void start();

    public abstract void stop();

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(AbsMediaPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(AbsMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp    the MediaPlayer the info pertains to.
         * @param what  the type of info or warning.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }


    /**
     * Interface definition of a callback to be invoked to report the
     * loading progress of the media.
     */
    public interface OnProgressUpdateListener {
        public void onProgressUpdate(AbsMediaPlayer sender, int loadPercentage,
                                     int downloadSpeed);
    }

    /**
     * Interface definition of a callback to be invoked when an error
     * has occurred.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer the error pertains to
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }


    /**
     * Interface definition of a callback to be invoked to report the
     * buffering status of the media.
     */
    public interface OnBufferingUpdateListener {
        /**
         * @param percent percentage of buffered data.
         */
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MediaPlayer that issued the seek operation
         */
        void onSeekComplete(AbsMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate the
     * size of the video.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param width  the width of the video
         * @param height the height of the video
         * @param mp     the MediaPlayer associated with this callback
         */
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

}
