/*
 * Stores video play logs in the playback database on a dedicated handler thread and keeps the log
 * table trimmed. addPlayLog queues inserts that run in order. onStart queues an immediate trim,
 * and each trim re-posts itself every 30 minutes to keep at most maxPlayLogNumber logs. The cap is
 * read from a JSON setting in the constructor.
 */
package com.alvilin.backend.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.database.PlaybackDatabase;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPlayLogManager extends BackendManagerBase {
    private static final int ACTION_INSERT_VIDEO_PLAY_LOG = 0;
    private static final int ACTION_CLEAR_OUTDATED_LOGS = 1;

    /**
     * Static, so each construction can override it for every instance. Invalid JSON keeps the
     * default, and a missing key keeps the current value through optInt's fallback.
     */
    private static int maxPlayLogNumber = 5000;

    private Handler playLogHandler;
    private PlaybackDatabase videoDatabase;

    private BackendService backendService;

    public VideoPlayLogManager(BackendService backendService) {
        this.backendService = backendService;
        videoDatabase = PlaybackDatabase.getInstance(this.backendService);
        try {
            JSONObject json = new JSONObject(AppSettings.videoPlayLogNumber);
            maxPlayLogNumber = json.optInt("max_video_play_log_number", maxPlayLogNumber);
        } catch (JSONException e) {
            e.printStackTrace();
            // use default number
        }
    }

    final class PlayLogHandler extends TaskHandler {
        public PlayLogHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_INSERT_VIDEO_PLAY_LOG:
                    videoDatabase.insertPlayLog((VideoPlayLog) msg.obj);
                    break;
                // 30 * 60 * 1000L = 1800000 ms. Re-posting through getHandler keeps the trim loop
                // going until stopHandlerThread removes pending messages.
                case ACTION_CLEAR_OUTDATED_LOGS:
                    // 每30分钟检查日志数量，删除多余日志
                    videoDatabase.deleteOutdatedLogs(maxPlayLogNumber);
                    getHandler().sendEmptyMessageDelayed(
                            ACTION_CLEAR_OUTDATED_LOGS, 30 * 60 * 1000L);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 开始时检查日志数量，删除多余日志
        Message msg = Message.obtain(playLogHandler, ACTION_CLEAR_OUTDATED_LOGS);
        playLogHandler.sendMessage(msg);
    }

    @Override
    protected Handler getHandler() {
        if (playLogHandler == null) {
            startHandlerThread();
        }
        return playLogHandler;
    }

    /**
     * Drops queued inserts and the pending trim before quitting the looper.
     */
    @Override
    protected void stopHandlerThread() {
        if (playLogHandler != null) {
            playLogHandler.removeCallbacksAndMessages(null);
            Looper looper = playLogHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected void startHandlerThread() {
        if (playLogHandler == null) {
            HandlerThread playLogThread = new HandlerThread(
                    "Video_Play_Log_Thread");
            playLogThread.start();
            playLogHandler = new PlayLogHandler(
                    playLogThread.getLooper());
        }
    }

    @Override
    protected String getTag() {
        return "VideoPlayLogManager";
    }

    @Override
    protected String getMessageName(int message) {
        String name;
        switch (message) {
            case ACTION_CLEAR_OUTDATED_LOGS:
                name = "ACTION_CLEAR_OUTDATED_LOGS";
                break;
            case ACTION_INSERT_VIDEO_PLAY_LOG:
                name = "ACTION_INSERT_VIDEO_PLAY_LOG";
                break;
            default:
                name = "";
        }

        return name;
    }

    /**
     * Carries the log in the message so the insert runs on the log thread in queue order; the
     * handler casts msg.obj back to VideoPlayLog.
     */
    public void addPlayLog(VideoPlayLog log) {
        Message msg = SystemUtil.obtainMessage(ACTION_INSERT_VIDEO_PLAY_LOG,
                log, 0);
        playLogHandler.sendMessage(msg);
    }
}
