/*
 * Records the device's logcat output into size-capped text files, uploads them on request and
 * reports progress to registered ICatchLogcatCallback listeners. Requests are posted as messages
 * to a LogcatHandler on its own HandlerThread, while the reading loop in run() executes on a
 * separate catch thread started by the begin message. Both threads share state, useSdcard, the
 * open streams and the process. The handler stops the catch thread from outside only by destroying
 * the process and closing its streams. loadConfig() sets the static command, size limit and clear
 * interval that startCatch() and run() then use, and every restart first deletes the logcache
 * directories on both storage roots.
 */
package com.alvilin.backend.cache;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.ICatchLogcatCallback;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Serves as the catch thread's Runnable. The integer state is pushed to listeners through
 * onLogLevel, and the handler reads it to decide whether a cancel may proceed.
 */
public final class LogcatManager extends BackendManagerBase implements Runnable {
    /**
     * Milliseconds between free-space checks while catching.
     */
    private static final int CHECK_SPACE_INTERVAL = 60000;
    private static String logCommand = null;
    /**
     * Delay in milliseconds before a started catch is cancelled and its files deleted. The default
     * 3600000 is one hour, and loadConfig may replace it with any positive value.
     */
    private static int clearIntervalMs = 3600000;
    /**
     * Byte threshold after which run() rolls over to the next numbered file. 2097152 is 2 MiB
     * unless loadConfig overrides it.
     */
    private static int fileSizeLimit = 2097152;
    private static final int MSG_BEGIN_CATCH_LOGCAT = 24577;
    private static final int MSG_CANCEL_CATCH_LOGCAT = 24579;
    private static final int MSG_CHECK_DISK_SHORTAGE = 24580;
    private static final int MSG_DISK_SHORTAGE = 24581;
    private static final int MSG_REFRESH_TICK_TIME = 24582;
    private static final int MSG_UPLOAD_LOGCAT_TO_SERVER = 24578;
    private static final String TAG = "LogcatManager";
    private static final String TH_NAME = "logcat_Task_Thread";
    private BufferedReader logReader = null;
    private BackendService service;
    private FileOutputStream logOut = null;
    private Thread catchThread;
    private Handler handler;
    private String startTimeText;
    private Process logcatProcess = null;
    /**
     * Set to 1 when idle, 2 once writing, 3 and 4 during an upload, 5 after it and 6 when no log
     * file could be opened.
     */
    private int state;
    /**
     * Seconds counted by the refresh tick since catching began, formatted for listeners.
     */
    private int tickCount;
    private long startTime;
    private final CallbackList listeners = new CallbackList();
    /**
     * Which root the current log files live on. createLogFile updates it, and the rollover, the
     * disk check and the upload all read it to find the same directory.
     */
    private boolean useSdcard;
    /**
     * One-based suffix of the current file name, raised on each rollover.
     */
    private int fileIndex;
    /**
     * Name of the file being uploaded, replayed to newly registered listeners.
     */
    private String currentFileName;
    /**
     * Last file whose upload succeeded in the current batch, so the final result is true if any
     * file went through.
     */
    private String uploadedFileName;

    public LogcatManager(BackendService service) {
        this.state = 1;
        this.useSdcard = true;
        this.fileIndex = 1;
        this.service = service;
    }

    /**
     * Makes the logcache directory if needed and an empty file in it, returning null when the
     * directory path is null or the file cannot be created. useSdcard is set before anything is
     * tried, so a failed card attempt followed by the internal fallback leaves it false.
     */
    private File createLogFile(boolean sdcard, String fileName) {
        File logFile = null;
        this.useSdcard = sdcard;
        String dir = getLogDir(sdcard);
        if (dir != null) {
            File logDir = new File(dir);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // An existing file of the same name is kept and later opened in append mode.
            logFile = new File(new StringBuilder(String.valueOf(dir)).append("/").append(fileName).toString());
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    logFile = null;
                }
            }
        }
        return logFile;
    }

    /**
     * Returns the root path plus "logcache", adding a slash only when the root lacks one, or null
     * when the root path is empty.
     */
    private String getLogDir(boolean fromSdcard) {
        String root;
        if (fromSdcard) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            root = this.service.getFilesDir().getAbsolutePath();
        }
        String logDirPath = null;
        if (!StringUtil.isEmpty(root)) {
            if (root.endsWith("/")) {
                logDirPath = new StringBuilder(String.valueOf(root)).append("logcache").toString();
            } else {
                logDirPath = new StringBuilder(String.valueOf(root)).append("/logcache").toString();
            }
        }
        return logDirPath;
    }

    /**
     * Locks on this so it cannot interleave with notifyUploadResult. An exception from one
     * listener skips the listeners after it.
     */
    private void notifyFileName(String fileName) {
        int i = 0;
        synchronized (this) {
            try {
                IInterface[] callbacks = this.listeners.getCallbacks();
                int length = callbacks.length;
                while (i < length) {
                    ((ICatchLogcatCallback) callbacks[i]).onLogLine(fileName);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyUploadResult(String fileName, boolean success) {
        int i = 0;
        synchronized (this) {
            try {
                IInterface[] callbacks = this.listeners.getCallbacks();
                int length = callbacks.length;
                while (i < length) {
                    ((ICatchLogcatCallback) callbacks[i]).onLogLineWithFlag(fileName, success);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Tries the upload up to three times; a response of -1 means it failed.
    private boolean uploadFile(String fileName, int allFileCount, long startTime) {
        // Stops at the first response other than -1, so at most three requests are made, and a
        // success on the first try makes only one.
        boolean success = false;
        for (int attempt = 0; attempt < 3; attempt++) {
            int response = AccountApi.uploadLogFile(fileName, AccountApi.getUuid(this.service), allFileCount, startTime);
            Logger.debug(TAG, "uploadFileToServer response :" + response);
            if (response != -1) {
                success = true;
                break;
            }
        }
        return success;
    }

    /**
     * Builds the same logcache path as getLogDir for the given root and deletes it with its
     * contents. An empty root does nothing.
     */
    private static void deleteLogCacheFiles(String dirPath) {
        if (!StringUtil.isEmpty(dirPath)) {
            String logDirPath;
            if (dirPath.endsWith("/")) {
                logDirPath = new StringBuilder(String.valueOf(dirPath)).append("logcache").toString();
            } else {
                logDirPath = new StringBuilder(String.valueOf(dirPath)).append("/logcache").toString();
            }
            Logger.debug(TAG, "deleteLogCacheFile file path :" + logDirPath);
            File logDir = new File(logDirPath);
            if (logDir.exists()) {
                FileUtils.deleteFile(logDir);
            }
        }
    }

    /**
     * Picks a storage root by free space and opens the file for appending. Returns null when
     * neither root has more than 15728640 bytes (15 MiB) free or when opening fails.
     */
    private FileOutputStream openLogStream(String fileName) {
        FileOutputStream stream = null;
        File logFile = null;
        try {
            long internalFreeSize = FileUtils.getAvailableSpace(this.service.getFilesDir());
            if (FileUtils.isSdcardMounted()) {
                long sdcardFreeSize = FileUtils.getAvailableSpace(Environment.getExternalStorageDirectory());
                // Example: internal 20 MiB free and card 50 MiB free tries the card first and
                // falls back to internal storage if that file cannot be made. Internal 20 MiB with
                // card 10 MiB goes straight to internal.
                if (internalFreeSize > 15728640) {
                    if (sdcardFreeSize > internalFreeSize) {
                        logFile = createLogFile(true, fileName);
                        if (logFile == null) {
                            logFile = createLogFile(false, fileName);
                        }
                    } else {
                        logFile = createLogFile(false, fileName);
                    }
                } else if (sdcardFreeSize > 15728640) {
                    logFile = createLogFile(true, fileName);
                }
            } else if (internalFreeSize > 15728640) {
                logFile = createLogFile(false, fileName);
            }
            if (logFile != null) {
                stream = new FileOutputStream(logFile, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Not synchronized, unlike the other notify methods. A throwing listener ends the loop for the
     * remaining ones.
     */
    private void notifyState(int state) {
        try {
            for (IInterface listener : this.listeners.getCallbacks()) {
                ((ICatchLogcatCallback) listener).onLogLevel(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the logcat command and applies the overrides from the online config.
    public static void loadConfig() {
        // Rebuilt from scratch on every call so extra arguments are never appended twice. run()
        // executes this command, so this must be called before catching begins.
        logCommand = "logcat -v time";
        String config = AppSettings.newLogcatConfig;
        try {
            if (!StringUtil.isEmpty(config)) {
                JSONObject object = new JSONObject(config);
                // optInt yields 0 for a missing or non-numeric key, and only positive values
                // replace the defaults.
                int clearTime = object.optInt("logcat_clear_time");
                if (clearTime > 0) {
                    clearIntervalMs = clearTime;
                }
                String server = object.optString("logcat_server");
                if (!StringUtil.isEmpty(server)) {
                    HttpSetting.logcatUrl = server;
                }
                int fileSize = object.optInt("logcat_file_size");
                if (fileSize > 0) {
                    fileSizeLimit = fileSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String extraArgs = AppSettings.logcatArgs;
        // An argument string consisting only of two double-quote characters is treated as empty.
        if (!StringUtil.isEmpty(extraArgs) && !"\"\"".equals(extraArgs)) {
            logCommand = logCommand + " " + extraArgs;
        }
    }

    /**
     * Clears the logcache directories under both the internal files directory and external
     * storage, whichever of them holds the current files.
     */
    private void deleteOldLogs() {
        try {
            deleteLogCacheFiles(this.service.getFilesDir().getAbsolutePath());
            deleteLogCacheFiles(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pending tick so the once-per-second refresh stops until a new catch schedules
     * it.
     */
    private void resetTick() {
        this.tickCount = 0;
        this.handler.removeMessages(MSG_REFRESH_TICK_TIME);
    }

    /**
     * Destroying the process ends its output, which makes the reader in run() stop or fail;
     * closing the streams and interrupting the thread then finish the catch thread. The pending
     * disk check is removed first so it cannot trigger a restart after the stop.
     */
    private void stopCatching() {
        try {
            this.handler.removeMessages(MSG_CHECK_DISK_SHORTAGE);
            if (this.logcatProcess != null) {
                Logger.debug(TAG, "destory mLogcatProc @@@@@");
                this.logcatProcess.destroy();
            }
            if (this.logOut != null) {
                Logger.debug(TAG, "close mLogOut @@@@@");
                this.logOut.flush();
                this.logOut.close();
            }
            if (this.logReader != null) {
                Logger.debug(TAG, "close mLogReader @@@@@");
                this.logReader.close();
            }
            if (this.catchThread != null) {
                Logger.debug(TAG, "interrupt mCatchLogcatThread @@@@@");
                this.catchThread.interrupt();
            }
            Logger.debug(TAG, "stop catch logcat @@@@@@@@@@@");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new listener hears the current state and file name at once.
     */
    public final void registerCallback(ICatchLogcatCallback callback) {
        // Only a newly added callback is told. A repeated registration, which returns false, gets
        // nothing.
        if (this.listeners.register(callback)) {
            notifyState(this.state);
            if (!StringUtil.isEmpty(this.currentFileName)) {
                notifyFileName(this.currentFileName);
            }
        }
    }

    @Override
    protected final String getMessageName(int what) {
        // Maps each message code to a readable name, and any other code gives MSG_UNKNOW.
        switch (what) {
            case MSG_BEGIN_CATCH_LOGCAT:
                return "MSG_BEGIN_CATCH_LOGCAT";
            case MSG_UPLOAD_LOGCAT_TO_SERVER:
                return "MSG_UPLOAD_LOGCAT_TO_SERVER";
            case MSG_CANCEL_CATCH_LOGCAT:
                return "MSG_CANCEL_CATCH_LOGCAT";
            case MSG_CHECK_DISK_SHORTAGE:
                return "MSG_CHECK_DISK_SHORTAGE";
            case MSG_DISK_SHORTAGE:
                return "MSG_DISK_SHORTAGE";
            case MSG_REFRESH_TICK_TIME:
                return "MSG_REFRESH_TICK_TIME";
            default:
                return "MSG_UNKNOW";
        }
    }

    public final void unregisterCallback(ICatchLogcatCallback callback) {
        this.listeners.unregister(callback);
    }

    @Override
    protected final void startHandlerThread() {
        // Creates the thread and handler once, and later calls reuse them.
        if (this.handler == null) {
            HandlerThread ht = new HandlerThread(TH_NAME);
            ht.start();
            this.handler = new LogcatHandler(ht.getLooper());
        }
    }

    @Override
    protected final void stopHandlerThread() {
        // Drops every pending message, including scheduled cancels and ticks, before quitting the
        // looper.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            Looper looper = this.handler.getLooper();
            // Quitting the main looper is never attempted.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected final Handler getHandler() {
        if (this.handler == null) {
            startHandlerThread();
        }
        return this.handler;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    /**
     * Begins at once and schedules the cancel that stops catching and deletes the files after
     * clearIntervalMs, unless an upload is running then.
     */
    public final void startCatch() {
        scheduleMessage(MSG_BEGIN_CATCH_LOGCAT, 0);
        scheduleMessage(MSG_CANCEL_CATCH_LOGCAT, clearIntervalMs);
    }

    /**
     * Uploading stops any running catch first, so the files no longer grow while they are sent.
     */
    public final void uploadLogs() {
        scheduleMessage(MSG_UPLOAD_LOGCAT_TO_SERVER, 0);
    }

    /**
     * Runs on the catch thread. It starts the logcat process, opens the first file named
     * model_release_start-time_1.txt and copies every line into it, moving to _2.txt, _3.txt and
     * so on as each file fills. The loop ends when the process output ends, which happens when
     * stopCatching destroys the process.
     */
    @Override
    public final void run() {
        try {
            Logger.debug(TAG, "command :" + logCommand);
            this.logcatProcess = Runtime.getRuntime().exec(logCommand);
            InputStream logcatOut = this.logcatProcess.getInputStream();
            this.startTime = SystemUtil.getCurrentTime();
            // Computed once per catch so every rollover file shares the same start-time part and
            // differs only by index.
            this.startTimeText = new SimpleDateFormat("yyyy.MM.dd_HH:mm").format(new Date(this.startTime));
            this.fileIndex = 1;
            this.logOut = openLogStream(new StringBuilder(String.valueOf(Build.MODEL)).append("_").append(Build.VERSION.RELEASE).append("_").append(this.startTimeText).append("_").append(this.fileIndex).append(".txt").toString());
            if (this.logOut != null) {
                this.logReader = new BufferedReader(new InputStreamReader(logcatOut));
                // The disk check and the first tick are scheduled only once a file is open.
                scheduleMessage(MSG_CHECK_DISK_SHORTAGE, CHECK_SPACE_INTERVAL);
                this.state = 2;
                notifyState(this.state);
                scheduleMessage(MSG_REFRESH_TICK_TIME, 0);
                int size = 0;
                while (true) {
                    String line = this.logReader.readLine();
                    if (line == null) {
                        break;
                    }
                    line = new StringBuilder(String.valueOf(line)).append("\n").toString();
                    // The limit is checked before writing, so a file can exceed it by one line.
                    // With size 2097150 and a 10-character line, the line is written, size becomes
                    // 2097160 and the next line starts a new file.
                    if (size < fileSizeLimit) {
                        this.logOut.write(line.getBytes());
                    } else {
                        // The current file is full, continue in the next numbered file.
                        this.logOut.flush();
                        this.logOut.close();
                        this.fileIndex++;
                        String fileName = new StringBuilder(String.valueOf(Build.MODEL)).append("_").append(Build.VERSION.RELEASE).append("_").append(this.startTimeText).append("_").append(this.fileIndex).append(".txt").toString();
                        // The next file stays on the root chosen for the first one, with no new
                        // free-space check; the periodic disk check covers that.
                        File newLogFile = createLogFile(this.useSdcard, fileName);
                        this.logOut = new FileOutputStream(newLogFile, true);
                        if (this.logOut != null) {
                            size = 0;
                            this.logOut.write(line.getBytes());
                        } else {
                            scheduleMessage(MSG_CANCEL_CATCH_LOGCAT, 0);
                            size = 0;
                        }
                    }
                    // size grows by the line's length including its newline, and restarts at zero
                    // for each new file.
                    size += line.length();
                }
                this.logOut.flush();
                return;
            }
            // Reached only when openLogStream returned null, meaning neither root had room or the
            // file could not be opened.
            this.state = 6;
            resetTick();
            notifyState(this.state);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (this.logReader != null) {
                    this.logReader.close();
                }
                if (this.logOut != null) {
                    this.logOut.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs every request on the handler thread in posting order, so begin, cancel, upload and disk
     * messages never overlap each other.
     */
    final class LogcatHandler extends TaskHandler {
        public LogcatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Any previous catch is stopped and all old files deleted before the new thread
                // starts, so each catch begins with an empty logcache.
                case MSG_BEGIN_CATCH_LOGCAT:
                    stopCatching();
                    deleteOldLogs();
                    catchThread = new Thread(LogcatManager.this);
                    catchThread.start();
                    break;
                case MSG_CANCEL_CATCH_LOGCAT:
                    // A cancel arriving while state is 3 or 4, during an upload, is ignored so the
                    // files being sent are not deleted.
                    if (!(LogcatManager.this.state == 3 || LogcatManager.this.state == 4)) {
                        stopCatching();
                        deleteOldLogs();
                        LogcatManager.this.state = 1;
                        resetTick();
                        notifyState(LogcatManager.this.state);
                    }
                    break;
                // Stops catching and walks the files of the current logcache directory, reporting
                // each name and uploading it with the total entry count and start time. It then
                // reports one overall result and deletes everything.
                case MSG_UPLOAD_LOGCAT_TO_SERVER:
                    LogcatManager.this.state = 3;
                    resetTick();
                    notifyState(LogcatManager.this.state);
                    stopCatching();
                    LogcatManager.this.state = 4;
                    notifyState(LogcatManager.this.state);
                    String logCacheFile = getLogDir(LogcatManager.this.useSdcard);
                    if (!StringUtil.isEmpty(logCacheFile)) {
                        File file = new File(logCacheFile);
                        if (file.exists()) {
                            boolean isLastFile;
                            File[] fileList = file.listFiles();
                            for (int index = 0; index < fileList.length; index++) {
                                if (!(fileList[index] == null || !fileList[index].exists() || !fileList[index].isFile())) {
                                    LogcatManager.this.currentFileName = fileList[index].getName();
                                    // The result is sent after the array's final entry, and it is
                                    // true when at least one upload in this batch succeeded.
                                    if (index == fileList.length - 1) {
                                        isLastFile = true;
                                    } else {
                                        isLastFile = false;
                                    }
                                    notifyFileName(LogcatManager.this.currentFileName);
                                    if (LogcatManager.this.uploadFile(fileList[index].getAbsolutePath(), fileList.length, LogcatManager.this.startTime)) {
                                        LogcatManager.this.uploadedFileName = LogcatManager.this.currentFileName;
                                    }
                                    if (isLastFile) {
                                        if (!StringUtil.isEmpty(LogcatManager.this.uploadedFileName)) {
                                            notifyUploadResult(LogcatManager.this.uploadedFileName, true);
                                        } else {
                                            notifyUploadResult(LogcatManager.this.uploadedFileName, false);
                                        }
                                        // Both names are cleared so the next upload batch and
                                        // newly registered listeners start fresh.
                                        LogcatManager.this.currentFileName = null;
                                        LogcatManager.this.uploadedFileName = null;
                                    }
                                }
                            }
                        }
                    }
                    LogcatManager.this.state = 5;
                    notifyState(LogcatManager.this.state);
                    // Files are deleted whether or not the uploads succeeded.
                    deleteOldLogs();
                    break;
                // Example: with useSdcard true and no mounted card, freeSize stays -1, so the
                // check fails and catching restarts just as when space is low.
                case MSG_CHECK_DISK_SHORTAGE:
                    long freeSize = -1;
                    if (LogcatManager.this.useSdcard) {
                        if (FileUtils.isSdcardMounted()) {
                            freeSize = FileUtils.getAvailableSpace(Environment.getExternalStorageDirectory());
                        }
                    } else {
                        freeSize = FileUtils.getAvailableSpace(LogcatManager.this.service.getFilesDir());
                    }
                    Logger.debug(LogcatManager.TAG, "use Sdcard :" + LogcatManager.this.useSdcard + " size :" + freeSize);
                    // Over 15 MiB free keeps the check running every minute; otherwise the
                    // shortage message restarts catching.
                    if (freeSize > 15728640) {
                        LogcatManager.this.scheduleMessage(LogcatManager.MSG_CHECK_DISK_SHORTAGE, LogcatManager.CHECK_SPACE_INTERVAL);
                        break;
                    }
                    LogcatManager.this.scheduleMessage(LogcatManager.MSG_DISK_SHORTAGE, 0);
                    break;
                // Stops, deletes all files and starts over with a fresh cancel timer, giving up
                // the collected log to free space.
                case MSG_DISK_SHORTAGE:
                    stopCatching();
                    deleteOldLogs();
                    LogcatManager.this.scheduleMessage(LogcatManager.MSG_BEGIN_CATCH_LOGCAT, 0);
                    LogcatManager.this.scheduleMessage(LogcatManager.MSG_CANCEL_CATCH_LOGCAT, LogcatManager.clearIntervalMs);
                    break;
                // Sends listeners the elapsed count formatted by TimeFormatter, then counts one
                // more second and reposts itself every 1000 ms until resetTick removes it.
                case MSG_REFRESH_TICK_TIME:
                    String time = TimeFormatter.format(LogcatManager.this.tickCount);
                    try {
                        for (IInterface listener : LogcatManager.this.listeners.getCallbacks()) {
                            ((ICatchLogcatCallback) listener).onLogTag(time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogcatManager.this.tickCount = LogcatManager.this.tickCount + 1;
                    LogcatManager.this.scheduleMessage(LogcatManager.MSG_REFRESH_TICK_TIME, 1000);
                    break;
                default:
                    break;
            }
        }
    }
}
