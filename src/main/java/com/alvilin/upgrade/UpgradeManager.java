/*
 * Checks for a newer app package, downloads it with resumable HTTP range requests and passes the
 * verified file to the system installer. The public methods only post messages to a background
 * Handler that is started on first use; its handleMessage picks the update source (the app's own
 * upgrade server or the Umeng update agent), starts, resumes or retries the download, and verifies
 * the result. DownloadState, savePath, totalSize and the md5 and URL fields are shared by these
 * steps, so a check runs only while idle or finished, and a resume needs the savePath and
 * totalSize left by an earlier download. Registered UpgradeCallback listeners gate the work: the
 * first one to register triggers a check, the last one receives the notice, and downloads retry
 * and install only while at least one listener is registered.
 */
package com.alvilin.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.CallbackList;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.R;
import com.alvilin.params.OnlineParamsManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class UpgradeManager extends BackendManagerBase {
    private static final String TAG = "UpgradeManager";

    /**
     * File name of the internal-storage copy that findExistingApk makes from APK_FILE and then
     * prefers for installing.
     */
    private static final String TEMP_APK_FILE = "alvilin_temp.apk";

    /**
     * File name of the download target, both on the SD card and in the app's files directory;
     * installApk changes permissions only on /data paths that contain this name.
     */
    private static final String APK_FILE = "alvilin_livevideo.apk";

    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which still fits in an int before
     * it is widened to long.
     */
    private static final long UPGRADE_NOTIFY_TIME_INTERVAL = 1000 * 60 * 60 * 24 * 7;

    /**
     * Settings.System key holding the time of the last notice; notifyUpgrade reads it and
     * MSG_NOTIFY_A_WEEK_LATE writes it.
     */
    private static final String UPGRADE_LAST_NOTIFY_TIME = "last_upgrade_notify_time";

    /**
     * Online parameter key that selects the update source: the value 2 selects the app's own
     * server, and any other value selects the Umeng agent.
     */
    private static final String UPGRADE_MODEL = "app_upgrade_type";

    // handler messages
    private static final int MSG_CHECK_UPDATE = 1;

    private static final int MSG_START_UPDATE = 2;

    private static final int MSG_CONTINUE_DOWNLOAD = 3;

    private static final int MSG_NOTIFY_A_WEEK_LATE = 4;

    private static final int MSG_DOWNLOAD_SUCCESS = 5;

    /**
     * Created on first use by getHandler; all message handling runs on its background thread.
     */
    private Handler handler;

    private UpgradeService service;

    /**
     * normal means idle or reset; downloading means the read loop is running; pause means stopped
     * with a partial file that MSG_CONTINUE_DOWNLOAD can resume; finish means the bytes arrived
     * and verification has started or ended.
     */
    private enum DownloadState {
        normal,
        finish,
        pause,
        downloading
    };

    private DownloadState state = DownloadState.normal;

    /**
     * Static counter raised each time the listener list goes from empty to one entry; it is sent
     * as the check's key and handed back to the callback in notifyUpdate.
     */
    private static int updateKey = 1;

    /**
     * Holder for one parsed server reply inside queryUpgrade; its values are copied into the
     * version, updateLog, downloadUrl and md5 fields.
     */
    class UpgradeInfo {
        String version;
        String readme;
        String md5;
        String url;
    }

    /**
     * Set by pauseDownload on the caller's thread and read by the download loop between reads;
     * MSG_CONTINUE_DOWNLOAD clears it before resuming.
     */
    private boolean stopRequested = false;

    /**
     * The connection and both streams are kept in fields so the finally block of downloadApk can
     * close them on every exit path.
     */
    private HttpURLConnection connection = null;

    private InputStream inputStream = null;

    private RandomAccessFile randomFile = null;

    /**
     * Full package length, taken from Content-Length only when a download starts at byte 0.
     * Resumes keep it, and the progress value, resume offsets and the size check in
     * verifyDownloadedApk all depend on it.
     */
    private long totalSize;

    /**
     * Number of failed attempts in the current retry round; it returns to 0 after the fourth
     * failure.
     */
    private int retryCount = 0;

    /**
     * Target path chosen once per download by resolveSavePath; null makes the next download pick a
     * new location.
     */
    private String savePath;

    private int spareCounter = 1;

    /**
     * Details of the latest available package. They are filled by queryUpgrade or onHasUpdate and
     * read by the download and install steps.
     */
    String downloadUrl, updateLog, version, md5;

    boolean hasUpgrade = false;

    private final CallbackList listeners = new CallbackList();

    /**
     * One intent instance serves every progress broadcast; its progress extra is overwritten each
     * time.
     */
    private Intent progressIntent = new Intent("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");

    /**
     * The service is the Context used for storage, settings, broadcasts, toasts and starting the
     * installer.
     */
    public UpgradeManager(UpgradeService service) {
        super();
        this.service = service;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    /**
     * Returns the SD card path when the card has size bytes free. Otherwise it returns APK_FILE
     * inside the app's files directory when internal storage has room, and null when neither has
     * room; an exception while checking also yields null.
     */
    private String resolveSavePath(final long size) {
        String result = null;
        try {
            // 1.if sd card has enough space use it
            boolean sdcardCanUse = FileUtils.hasSpaceOnSdcard(size);
            if (sdcardCanUse) {
                result = getSdcardApkPath();
            } else {
                // 2.if sd card don't have enough space ,check flash card
                boolean toggleCanUse = FileUtils.hasSpaceInternal(service, size);
                if (toggleCanUse) {
                    result = service.getFilesDir().getAbsolutePath() + "/" + APK_FILE;
                } else {
                    // 3.system don't have enough space
                    return result;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads url from byte startPos into savePath with an HTTP Range request and broadcasts
     * progress after each buffer. A full read schedules MSG_DOWNLOAD_SUCCESS. A stop request ends
     * quietly, keeping the state that pauseDownload set. Any failure moves to pause and schedules
     * a retry while listeners remain, or returns to normal when none do.
     */
    private void downloadApk(final String url, final long startPos) {
        synchronized (this) {
            try {
                String urlStr = url;
                if (StringUtil.isEmpty(urlStr)) {
                    state = DownloadState.normal;
                    return;
                }
                state = DownloadState.downloading;
                URL requestUrl = new URL(urlStr);

                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                // Ten-second connect and read timeouts make a stalled transfer throw into the
                // retry path instead of holding the handler thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setAllowUserInteraction(true);

                // Requests the bytes from startPos to the end, e.g. bytes=400- after 400 bytes are
                // on disk. Content-Length then gives the remaining length, not the whole file.
                String key = "bytes=" + startPos + "-";
                connection.setRequestProperty("Range", key);
                connection.connect();

                int filesize = connection.getContentLength();
                // Only a download from byte 0 learns the full size; a resume keeps the totalSize
                // recorded earlier.
                totalSize = startPos == 0 ? filesize : totalSize;
                Logger.info(TAG, "upgrade package size :" + filesize);
                if (filesize <= 0) {
                    state = DownloadState.normal;
                    return;
                }

                // A resumed download keeps its earlier path, so it appends to the same partial
                // file.
                if (StringUtil.isEmpty(savePath)) {
                    savePath = resolveSavePath(totalSize);
                    if (StringUtil.isEmpty(savePath)) {
                        state = DownloadState.normal;
                        showToast(R.string.upgrade_no_space);
                        return;
                    }
                }
                Logger.info(TAG, "apk save path :" + savePath);
                inputStream = connection.getInputStream();

                // download files
                File fileSave = new File(savePath);
                FileUtils.createFile(savePath);

                // Opened in rwd mode and moved to startPos, so a resume writes after the bytes
                // already on disk instead of over them.
                randomFile = new RandomAccessFile(fileSave, "rwd");
                randomFile.seek(startPos);

                int count = 0;

                int size = 0;
                byte[] buffer = new byte[8 * 1024];
                long downloadPos = 0;
                // The loop ends when pauseDownload sets stopRequested or the stream reaches its
                // end.
                while (!stopRequested && (size = inputStream.read(buffer)) > 0) {
                    randomFile.write(buffer, 0, size);
                    downloadPos = downloadPos + size;
                    // totalSize - filesize is the number of bytes already on disk from earlier
                    // attempts. Example: totalSize 1000, resumed at 400 so filesize is 600; after
                    // 300 new bytes, count is (300 + 400) * 100 / 1000 = 70, sent as 70%.
                    if (totalSize >= filesize) {
                        count = (int) ((downloadPos + (totalSize - filesize)) * 100 / totalSize);

                        progressIntent.putExtra("progress", count + "%");
                        service.sendBroadcast(progressIntent);
                    }
                }
                // Completion is judged by the bytes of this request alone. verifyDownloadedApk
                // then runs on the handler thread after a 4-second delay.
                if (downloadPos == filesize) {
                    scheduleMessage(MSG_DOWNLOAD_SUCCESS, 4 * 1000);
                } else if (!stopRequested) {
                    throw new IOException("download ended before content length: " + downloadPos
                            + "/" + filesize);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    boolean hasL = hasListeners();
                    if (hasL) {
                        state = DownloadState.pause;

                        // retry with growing delays, then wait longer and start counting again
                        retryCount++;
                        // The delay is 3000 * 2^(retryCount-1) ms: 3, 6 and 12 seconds after the
                        // first three failures. The fourth failure waits 360000 ms (6 minutes) and
                        // restarts the count at 0.
                        int l = 0;
                        if (retryCount <= 3) {
                            l = (int) (3000.0 * Math.pow(2, retryCount - 1));
                        } else {
                            l = 360000;
                            retryCount = 0;
                        }
                        scheduleMessage(MSG_CONTINUE_DOWNLOAD, l);
                    } else {
                        // With no listener left the download is abandoned. The normal state makes
                        // the next MSG_START_UPDATE delete any files and start again from byte 0.
                        state = DownloadState.normal;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                // Runs on every exit, including the early returns, so the stream, file handle and
                // connection are released before the next attempt.
                FileUtils.closeQuietly(inputStream);
                try {
                    randomFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    /**
     * Acts only while the read loop runs. It sets pause so the loop's early exit is not treated as
     * a failure, and it cancels any pending retry.
     */
    public final void pauseDownload() {
        try {
            if (state == DownloadState.downloading) {
                state = DownloadState.pause;
                stopRequested = true;
                getHandler().removeMessages(MSG_CONTINUE_DOWNLOAD);
                Logger.info(TAG, "stop download....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a resume without checking the state; the handler ignores it unless the state is pause.
     */
    public final void continueDownload() {
        scheduleMessage(MSG_CONTINUE_DOWNLOAD, 0);
    }

    /**
     * Same as continueDownload, but posts nothing unless the download is paused.
     */
    public final void resumeDownload() {
        if (state == DownloadState.pause) {
            scheduleMessage(MSG_CONTINUE_DOWNLOAD, 0);
        }
    }

    /**
     * Posts MSG_START_UPDATE, which installs a matching package already on disk if one is found
     * and otherwise downloads downloadUrl from the start.
     */
    public final void startUpdate() {
        scheduleMessage(MSG_START_UPDATE, 0);
    }

    /**
     * Records the current time as the last notice time through MSG_NOTIFY_A_WEEK_LATE, so
     * notifyUpgrade passes canNotify false until seven days have passed.
     */
    public final void scheduleWeekNotify() {
        scheduleMessage(MSG_NOTIFY_A_WEEK_LATE, 0);
    }

    /**
     * A paused download counts as in progress because its partial file and totalSize are kept for
     * a resume.
     */
    public final boolean isDownloading() {
        return state == DownloadState.downloading || state == DownloadState.pause;
    }

    /**
     * Does nothing once every listener has unregistered. Files under /data whose path contains
     * APK_FILE get mode 666 (readable and writable by all) before the install screen is started
     * with the APK MIME type.
     */
    private void installApk(File apkFile) {
        try {
            boolean hasL = hasListeners();
            if (!hasL) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        try {
            String absolutePath = apkFile.getAbsolutePath();
            if (!StringUtil.isEmpty(absolutePath) && absolutePath.startsWith("/data")
                    && absolutePath.contains(APK_FILE)) {
                Logger.info(TAG, "chmod file:" + apkFile);
                Runtime.getRuntime().exec("chmod 666 " + apkFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Logger.info(TAG, "start install apk :" + apkFile.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            SystemUtil.startActivitySafely(service, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 below API level 14 without registering. Otherwise it registers callback and
     * returns the current updateKey. Only the first registration into an empty list raises the key
     * and, when idle or finished, posts an immediate MSG_CHECK_UPDATE carrying it; later listeners
     * share that check and its key.
     */
    public final int addListener(final UpgradeCallback callback) {
        int result;
        if (Build.VERSION.SDK_INT < 14) {
            result = -1;
        } else {
            if (listeners.isEmpty()) {
                if (listeners.register(callback)) {
                    updateKey++;
                    // check for updates only when not downloading
                    if (state == DownloadState.finish || state == DownloadState.normal) {
                        Message msg = getHandler().obtainMessage(MSG_CHECK_UPDATE);
                        msg.arg1 = updateKey;
                        sendMessageDelayed(msg, 0);
                    }
                }
            } else {
                listeners.register(callback);
            }
            result = updateKey;
        }
        return result;
    }

    final public void removeListener(final UpgradeCallback callback) {
        listeners.unregister(callback);
    }

    private boolean hasListeners() {
        return listeners.size() > 0;
    }

    /**
     * Stores the package details from a Umeng UpdateResponse as the current package and notifies
     * under the key of the check that found it.
     */
    void onHasUpdate(UpdateResponse response, int key) {
        Logger.info(TAG, "It has upgrade package on umeng ~~~~~~~~~~~");
        hasUpgrade = true;
        this.version = response.version;
        this.updateLog = response.updateLog;
        this.downloadUrl = response.path;
        this.md5 = response.new_md5;
        notifyUpgrade(key);
        Logger.info(TAG, "onHasUpdate key ======= " + key);
    }

    /**
     * Sends the stored details only when idle or finished, and only to the callback at the end of
     * the listener array. canNotify is true when more than seven days have passed since the stored
     * time; the default of 0 means a device that never stored a time always gets true.
     */
    final void notifyUpgrade(final int key) {
        if (state == DownloadState.finish || state == DownloadState.normal) {
            Logger.info(TAG, "notify has upgrade ~~~~~~~~~~~~");
            String version = this.version;
            String upgradeInfo = this.updateLog;
            String md5 = this.md5;
            try {
                IInterface[] copy = listeners.getCallbacks();
                if (copy.length > 0) {
                    // notify at most once a week
                    long previousNotifyTime = Settings.System.getLong(service.getContentResolver(),
                            UPGRADE_LAST_NOTIFY_TIME, 0);
                    long currentTime = SystemUtil.getCurrentTime();
                    // Example: a stored time of 1,000,000,000 and a current time of 1,700,000,000
                    // give 700,000,000 > 604,800,000, so canNotify is true.
                    boolean canNotify = (currentTime - previousNotifyTime) > UPGRADE_NOTIFY_TIME_INTERVAL;

                    int lastIndex = copy.length - 1;
                    UpgradeCallback callback = (UpgradeCallback) copy[lastIndex];
                    callback.notifyUpdate(key, version, upgradeInfo, canNotify, md5);
                    Logger.info(TAG, "current time:" + currentTime + " last notify time:"
                            + previousNotifyTime + " notify:" + canNotify);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        Logger.verboseIfLauncherDebug(TAG, "update get update package url :" + downloadUrl
                + " verson :" + version + " update_info:" + updateLog);
    }

    /**
     * Shows text in R.layout.layout_toast near the bottom edge, offset 50 pixels up; any failure
     * is only logged.
     */
    private void showToast(int stringId) {
        try {
            View toastView = LayoutInflater.from(service).inflate(R.layout.layout_toast, null);
            TextView message = (TextView) toastView.findViewById(R.id.message);
            message.setText(stringId);
            Toast toast = new Toast(service);
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the app's own upgrade server up to three times, stopping at the first non-empty body.
     * An upgrade is accepted only when the JSON has upgrade true and gives both url and md5. An
     * accepted reply replaces the stored package details and calls notifyUpgrade with key; an
     * empty or invalid reply leaves the earlier details in place.
     */
    private void queryUpgrade(final int key) {
        String content = null;
        for (int i = 0; i < 3; i++) {
            String url = HttpSetting.upgradeDomain;
            // Joins the domain and the path with exactly one slash, whether or not the configured
            // domain ends in one.
            if (url.endsWith("/")) {
                url = url + "upgrade/query";
            } else {
                url = url + "/upgrade/query";
            }
            List<NameValuePair> params = buildQueryParams();
            String queryParam = URLEncodedUtils.format(params, "UTF-8");
            // Uses & when the domain already carries a query string, so the parameters extend it
            // instead of starting a second one.
            url += (url.contains("?") ? "&" : "?") + queryParam;

            content = HttpBaseApi.readStringFromUrl(url);
            Logger.info(TAG, "get update string try time:" + i);
            if (!StringUtil.isEmpty(content)) {
                break;
            }
        }
        Logger.info(TAG, "update string:" + content);
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                boolean hasU = object.optBoolean("upgrade");
                if (hasU) {
                    UpgradeInfo info = new UpgradeInfo();
                    info.version = object.optString("version");
                    info.readme = object.optString("readme");
                    info.md5 = object.optString("md5");
                    info.url = object.optString("url");
                    // Both fields are required: the download needs the URL, and MSG_START_UPDATE
                    // and verifyDownloadedApk match files by md5.
                    if (StringUtil.isEmpty(info.url) || StringUtil.isEmpty(info.md5)) {
                        Logger.info(TAG, "invalid upgrade string given from alvilin server!!!!");
                    } else {
                        Logger.info(TAG, "It has upgrade package on alvilin ~~~~~~~~~~~");
                        hasUpgrade = true;
                        this.version = info.version;
                        this.updateLog = info.readme;
                        this.downloadUrl = info.url;
                        this.md5 = info.md5;

                        notifyUpgrade(key);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    // check exist upgrade apk
    private File findExistingApk() {
        // Looks only inside the app's files directory. If APK_FILE exists and TEMP_APK_FILE has
        // the same hash, APK_FILE is deleted and the temp copy returned; a temp copy with a
        // different hash is deleted. When there is room, APK_FILE is copied to TEMP_APK_FILE, and
        // on a hash match the original is deleted and the copy returned. Otherwise it returns
        // APK_FILE, or TEMP_APK_FILE when only that exists, so callers must still check exists().
        File apkFile = null;
        File tempApk = null;
        try {
            apkFile = service.getFileStreamPath(APK_FILE);
            tempApk = service.getFileStreamPath(TEMP_APK_FILE);
            if (apkFile != null && apkFile.exists()) {
                String md5Apk = HashUtils.hashFile(apkFile);
                if (tempApk != null && tempApk.exists()) {
                    if (!StringUtil.isEmpty(md5Apk)) {
                        String md5Temp = HashUtils.hashFile(tempApk);
                        if (md5Apk.equalsIgnoreCase(md5Temp)) {
                            Logger.info(TAG, "apkFile and tempApk equals,delete apkFile.....");
                            FileUtils.deleteFile(apkFile);
                            return tempApk;
                        }
                        FileUtils.deleteFile(tempApk);
                    } else {
                        // An empty hash for APK_FILE cannot be compared, so APK_FILE is returned
                        // as it is while a temp copy exists.
                        return apkFile;
                    }
                }
                // copy apk file into the internal file system if there is enough space
                boolean enoughSpace = FileUtils.hasEnoughSpace(service, (int) apkFile.length());
                if (enoughSpace) {
                    FileUtils.copyStream(new FileInputStream(apkFile),
                            service.openFileOutput(TEMP_APK_FILE, Context.MODE_WORLD_READABLE));
                    tempApk = service.getFileStreamPath(TEMP_APK_FILE);
                    if (tempApk != null && tempApk.exists()) {
                        String md5Temp = HashUtils.hashFile(tempApk);
                        if (md5Apk.equalsIgnoreCase(md5Temp)) {
                            Logger.info(TAG, "copy file success....");
                            FileUtils.deleteFile(apkFile);
                            return tempApk;
                        } else {
                            Logger.info(TAG, "copy file failed....");
                            FileUtils.deleteFile(tempApk);
                        }
                    }
                }
                return apkFile;
            } else if (tempApk != null && tempApk.exists()) {
                Logger.info(TAG, "apk file not exists but temp file exists!!!!");
                return tempApk;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkFile;
    }

    /**
     * Removes the download from the SD card location and from both internal names, so the next
     * download starts with no old copy.
     */
    private void deleteApkFiles() {
        try {
            String sdcardPath = getSdcardApkPath();
            if (!StringUtil.isEmpty(sdcardPath)) {
                FileUtils.deleteFile(new File(sdcardPath));
            }
            FileUtils.deleteFile(service.getFileStreamPath(APK_FILE));
            FileUtils.deleteFile(service.getFileStreamPath(TEMP_APK_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds <external storage>/<package name>/cache/APK_FILE. Returns null when the card is not
     * mounted or the lookup throws.
     */
    private String getSdcardApkPath() {
        try {
            if (FileUtils.isSdcardMounted()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + service.getPackageName() + "/cache/" + APK_FILE;
            } else {
                Logger.info(TAG, "sdcard not mounted~~~~~~~~~~");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs after a complete read, or when a resume finds the file already full. Clears the
     * progress display by broadcast, sets finish and picks the file: the savePath file on a
     * mounted SD card, or findExistingApk's result for /data paths. Installs when the hash matches
     * md5, or when md5 is empty and the length equals totalSize. Otherwise it shows an error,
     * deletes every copy and returns to normal with no save path.
     */
    private void verifyDownloadedApk() {
        try {
            if (service != null) {
                Intent intent = new Intent("alvilin.intent.action.REMOVE_PROGRESS_CHANGE");
                service.sendBroadcast(intent);
            }

            state = DownloadState.finish;
            File apkFile = null;
            if (!StringUtil.isEmpty(savePath)) {
                if (!savePath.startsWith("/data")) {
                    if (FileUtils.isSdcardMounted()) {
                        apkFile = new File(savePath);
                    }
                } else {
                    apkFile = findExistingApk();
                }
            }
            if (apkFile != null && apkFile.exists()) {
                if (!StringUtil.isEmpty(md5)) {
                    String fileMd5 = HashUtils.hashFile(apkFile);
                    Logger.info(TAG, "file md5 :" + fileMd5 + " serverMd5 :" + md5);
                    if (md5.equalsIgnoreCase(fileMd5)) {
                        installApk(apkFile);
                        return;
                    }
                } else {
                    if (totalSize == apkFile.length()) {
                        installApk(apkFile);
                        return;
                    }
                }
            }
            showToast(R.string.upgrade_md5_error);

            deleteApkFiles();

            savePath = null;
            state = DownloadState.normal;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies the device and build to the upgrade server: the fixed app name and test=false,
     * the version code and name, the Umeng channel and app key, the uuid, the MAC addresses and
     * the local IP.
     */
    private List<NameValuePair> buildQueryParams() {
        // build parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", "AlvilinVideo"));
        params.add(new BasicNameValuePair("versioncode", Launcher.versionCode));
        params.add(new BasicNameValuePair("version", Launcher.versionName));
        params.add(new BasicNameValuePair("channel", Launcher.getUmengChannel()));
        params.add(new BasicNameValuePair("key", Launcher.getUmengAppKey()));
        params.add(new BasicNameValuePair("uuid", AccountApi.getUuid(service)));
        params.add(new BasicNameValuePair("test", "false"));

        HashMap<String, String> macs = AccountApi.getMacAddresses();
        Set<String> names = macs.keySet();
        // Interfaces are matched by name prefix: eth* adds eth_mac, wlan* adds wifi_mac, and any
        // other interface is skipped. Two interfaces of one kind add the same key twice.
        for (String name : names) {
            if (name.startsWith("eth")) {
                params.add(new BasicNameValuePair("eth_mac", macs.get(name)));
            } else if (name.startsWith("wlan")) {
                params.add(new BasicNameValuePair("wifi_mac", macs.get(name)));
            }
        }

        String ip = SystemUtil.getLocalIpAddress();
        // The ip parameter is left out entirely when no local address is found.
        if (!StringUtil.isEmpty(ip)) {
            params.add(new BasicNameValuePair("ip", ip));
        }

        return params;
    }

    @Override
    protected final Handler getHandler() {
        // Starts the background thread on first use, so every method that posts a message can call
        // this without a setup step.
        if (null == handler) {
            startHandlerThread();
        }
        return handler;
    }

    @Override
    public final void release() {
        super.release();
        // Detaches the Umeng listener, so a late Umeng reply no longer reaches this manager.
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    protected final void startHandlerThread() {
        // Every message runs on this single thread, so checks, downloads and verification never
        // overlap. A long download holds back later messages until it returns.
        HandlerThread thread = new HandlerThread("Cloud_Store_Thread");
        thread.start();
        this.handler = new Handler(thread.getLooper()) {

            @Override
            public final void handleMessage(final Message msg) {
                switch (msg.what) {

                    case MSG_CHECK_UPDATE:
                        int key = msg.arg1;
                        // A check during a download or pause is dropped, which keeps the stored
                        // details matched to the file being downloaded.
                        if (state == DownloadState.finish || state == DownloadState.normal) {
                            try {
                                int updateModel = OnlineParamsManager.getIntParam(service,
                                        UPGRADE_MODEL, AppSettings.appUpgradeType);
                                Logger.info(TAG, "update model :" + updateModel);
                                if (updateModel == 2) { // upgrade
                                                        // configuration
                                                        // from alvilin
                                                        // server
                                    HttpSetting.upgradeDomain = OnlineParamsManager
                                            .getStringParam(service, "alvilin_upgrade_domain",
                                                    HttpSetting.upgradeDomain);
                                    // The domain was just refreshed from online params, falling
                                    // back to the current value, so queryUpgrade uses the
                                    // refreshed value.
                                    queryUpgrade(key);
                                } else { // upgrade from umeng
                                    Logger.info(TAG,
                                            "check has upgrade package or not by umeng ======");
                                    try {
                                        // Results come back through UpdateListener, which receives
                                        // this manager and the check's key. The automatic popup is
                                        // off, and the check runs on any network, not only Wi-Fi.
                                        UmengUpdateAgent.setUpdateOnlyWifi(false);
                                        UmengUpdateAgent.setUpdateAutoPopup(false);
                                        UmengUpdateAgent
                                                .setUpdateListener(new UpdateListener(
                                                        UpgradeManager.this, key));
                                        UmengUpdateAgent.update(service);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.info(TAG, "is downloading upgrade apk , do nothing !!!");
                        }
                        break;
                    case MSG_START_UPDATE:
                        try {
                            String downState = "unknow";
                            switch (state) {
                                case normal:
                                    downState = "normal";
                                    break;
                                case finish:
                                    downState = "finish";
                                    break;
                                case downloading:
                                    downState = "downloading";
                                    break;
                                case pause:
                                    downState = "pause";
                                    break;
                            }
                            Logger.info(TAG, "downstate :" + downState);
                            // In the normal state, a file from an earlier run may already match
                            // md5. The SD card path is checked first, then the internal copies
                            // through findExistingApk, and a match is installed without
                            // downloading. With no md5 or no match, every copy is deleted and the
                            // download starts at byte 0.
                            if (state == DownloadState.normal) {
                                if (!StringUtil.isEmpty(md5)) {
                                    File file = null;
                                    String path = getSdcardApkPath();
                                    if (!StringUtil.isEmpty(path)) {
                                        file = new File(path);
                                    }

                                    if (file != null && file.exists()) {
                                        Logger.info(TAG, "get md5 of file:" + file);
                                        String fileMd5 = HashUtils.hashFile(file);
                                        if (md5.equalsIgnoreCase(fileMd5)) {
                                            Logger.info(TAG,
                                                    "the apk is already downloaded *********");
                                            installApk(file);
                                            return;
                                        }
                                    } else {
                                        Logger.info(TAG, "file not exist ~~~~");
                                    }

                                    File apkFile = findExistingApk();
                                    if (apkFile != null && apkFile.exists()) {
                                        String fileMd5 = HashUtils.hashFile(apkFile);
                                        if (md5.equalsIgnoreCase(fileMd5)) {
                                            installApk(apkFile);
                                            return;
                                        }
                                    }
                                }
                                savePath = null;
                                deleteApkFiles();
                                downloadApk(downloadUrl, 0);
                            } else if (state == DownloadState.finish) {
                                File apkFile = null;
                                if (!StringUtil.isEmpty(savePath)) {
                                    if (!savePath.startsWith("/data")) {
                                        if (FileUtils.isSdcardMounted()) {
                                            apkFile = new File(savePath);
                                        }
                                    } else {
                                        apkFile = findExistingApk();
                                    }
                                }
                                if (apkFile != null && apkFile.exists()) {
                                    if (!StringUtil.isEmpty(md5)) {
                                        String fileMd5 = HashUtils.hashFile(apkFile);
                                        if (md5.equalsIgnoreCase(fileMd5)) {
                                            installApk(apkFile);
                                            return;
                                        }
                                    } else {
                                        if (totalSize == apkFile.length()) {
                                            installApk(apkFile);
                                            return;
                                        }
                                    }
                                }
                                savePath = null;
                                deleteApkFiles();
                                downloadApk(downloadUrl, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MSG_CONTINUE_DOWNLOAD:
                        try {
                            // Cleared first, so a resume after pauseDownload is not stopped at
                            // once by the old flag.
                            stopRequested = false;
                            if (state == DownloadState.pause) {
                                File cacheFile = null;
                                // A resume needs both the path and the full size from an earlier
                                // start. Without them, a new download begins when a URL is known.
                                if (!StringUtil.isEmpty(savePath) && totalSize > 0) {
                                    if (!savePath.startsWith("/data")) {
                                        if (FileUtils.isSdcardMounted()) {
                                            cacheFile = new File(savePath);
                                        }
                                    } else {
                                        cacheFile = new File(savePath);
                                    }
                                    // A missing partial file, or an unmounted SD card, restarts
                                    // the download from byte 0 with a new path.
                                    if (cacheFile == null || !cacheFile.exists()) {
                                        savePath = null;
                                        downloadApk(downloadUrl, 0);
                                        return;
                                    }
                                    long length = cacheFile.length();
                                    Logger.info(TAG,
                                            "continue download apk file begin from :" + length);
                                    // Example: totalSize 1000 with 400 bytes on disk resumes with
                                    // Range bytes=400-. A file of exactly 1000 bytes goes straight
                                    // to verification. A longer file matches neither branch and
                                    // stays paused.
                                    if (length < totalSize) {
                                        downloadApk(downloadUrl, length);
                                    } else if (length == totalSize) {
                                        verifyDownloadedApk();
                                    }
                                } else if (!StringUtil.isEmpty(downloadUrl)) {
                                    savePath = null;
                                    deleteApkFiles();
                                    downloadApk(downloadUrl, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_DOWNLOAD_SUCCESS:
                        verifyDownloadedApk();
                        break;
                    case MSG_NOTIFY_A_WEEK_LATE:
                        try {
                            long currentTime = SystemUtil.getCurrentTime();
                            // Stores the current time, which notifyUpgrade compares against the
                            // seven-day interval.
                            Settings.System.putLong(service.getContentResolver(),
                                    UPGRADE_LAST_NOTIFY_TIME, currentTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;

                }
            }

        };
    }

    @Override
    protected final String getMessageName(final int msgWhat) {
        // Maps message codes to their constant names; codes with no case give MSG_UNKNOWN.
        String msgName = "MSG_UNKNOWN";

        switch (msgWhat) {

            case MSG_CHECK_UPDATE:
                msgName = "MSG_CHECK_UPDATE";
                break;
            case MSG_START_UPDATE:
                msgName = "MSG_START_UPDATE";
                break;
            case MSG_CONTINUE_DOWNLOAD:
                msgName = "MSG_CONTINUE_DOWNLOAD";
                break;
            case MSG_DOWNLOAD_SUCCESS:
                msgName = "MSG_DOWNLOAD_SUCCESS";
                break;
            case MSG_NOTIFY_A_WEEK_LATE:
                msgName = "MSG_NOTIFY_A_WEEK_LATE";
                break;

        }
        return msgName;
    }

    public final boolean isUpdateAvailable() {
        // Reports whether any check in this instance has found a package; the flag is never set
        // back to false.
        return hasUpgrade;
    }

    /*
     * get upgrade information, or null when there is no upgrade
     */
    public final Map<String, String> getUpgradeInfo() {
        if (!hasUpgrade) {
            return null;
        }
        // Builds a new map with the keys version, upgradeInfo (holding the update log), md5 and
        // url.
        Map<String, String> updateInfo = new HashMap<String, String>();
        updateInfo.put("version", version);
        updateInfo.put("upgradeInfo", updateLog);
        updateInfo.put("md5", md5);
        updateInfo.put("url", downloadUrl);

        return updateInfo;
    }

    @Override
    protected final void stopHandlerThread() {
        if (handler != null) {
            // Drops every pending message, including scheduled retries and delayed success checks,
            // before the looper is quit.
            handler.removeCallbacksAndMessages(null);

            Looper looper = this.handler.getLooper();
            // do not quit the main loop
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }
}
