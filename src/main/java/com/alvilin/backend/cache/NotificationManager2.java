/*
 * Stores the latest notification payload for each action string, delivers payloads to registered
 * INotificationCallback objects, and replays the stored payloads to each callback as it is added.
 * It also listens for network and screen changes from the data loader and runs notification reads
 * on its own handler thread. Turning the screen on queues one TV read and one history read after
 * six seconds, and queues VOD reads when the network is up too. VOD reads reschedule themselves on
 * success and back off on failure. The listener methods and the handler thread share the
 * retryCount and networkFailures counters.
 */
package com.alvilin.backend.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.INotificationCallback;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationManager2 extends BackendManagerBase implements DataLoader.NotificationListener {

    private static final String TAG = "NotificationManager";

    private final BackendService service;
    private Handler handler;

    /**
     * Holds one bundle per action, so a later send replaces the earlier one; addCallback replays
     * these and sendDismissNotifications reuses them.
     */
    private final Map<String, Bundle> lastNotifications = new HashMap<String, Bundle>();

    private final CallbackList callbacks = new CallbackList();

    private boolean networkConnected = false;
    private boolean screenOn = false;

    /**
     * Counts network state flips; once it passes 5, scheduleRetry stops queuing VOD reads until
     * the screen turns on again and resets it.
     */
    private int networkFailures = 0;
    /**
     * Counts failed VOD reads since the screen last turned on; the handler stops retrying after
     * the fifth.
     */
    private int retryCount = 0;

    public NotificationManager2(BackendService service) {
        this.service = service;
    }

    @Override
    public void start() {
        super.start();

        // Registration errors are ignored, so start completes even if no network or screen events
        // will ever arrive.
        try {
            this.service.getDataLoader().addNetworkListener(this);
        } catch (Exception e) {
        }
    }

    public void addCallback(INotificationCallback callback) {
        CallbackList callbacks = this.callbacks;
        // Replay runs before registration, so a callback already registered gets the stored
        // payloads again; an exception stops the replay of the remaining actions, but registration
        // still goes ahead.
        try {
            if (this.lastNotifications != null && this.lastNotifications.size() > 0) {
                for (String action : this.lastNotifications.keySet()) {
                    Log.v(TAG, "send last notification: " + action);
                    callback.onNotification(action, this.lastNotifications.get(action));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // register is only attempted when the callback is absent; the log covers both the
        // duplicate case and a refused registration.
        if (callbacks.contains(callback) || !callbacks.register(callback)) {
            Log.v(TAG, "notification callback already exist");
        }
    }

    public void removeCallback(INotificationCallback callback) {
        this.callbacks.unregister(callback);
    }

    /**
     * The payload is stored after every callback has been tried; a callback that throws is
     * skipped and the remaining callbacks still receive the notification.
     */
    public void sendNotification(String action, Bundle data) {
        try {
            // If fetching the callback list throws, the outer catch skips the store as well, so
            // the payload is not replayed later.
            for (IInterface callback : this.callbacks.getCallbacks()) {
                Log.v(TAG, "send notification: " + action);
                try {
                    ((INotificationCallback) callback).onNotification(action, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.lastNotifications.put(action, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDismissNotifications(List<String> actions) {
        if (actions == null || actions.isEmpty()) {
            return;
        }
        for (String action : actions) {
            // The stored bundle is changed in place, so later replays to new callbacks also carry
            // state false; an action never sent gets a fresh bundle holding only these flags.
            Bundle data = this.lastNotifications.get(action);
            if (data == null) {
                data = new Bundle();
            }
            if ("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION".equalsIgnoreCase(action)) {
                data.putBoolean("is_chase_drama", false);
            }
            data.putBoolean("state", false);
            sendNotification(action, data);
        }
    }

    @Override
    public void onNetworkStateChanged(boolean networkConnected) {
        Logger.verbose(TAG, "&&&&&&&&&&&&&&&&&&& onNetworkStateChanged: " + networkConnected);
        // Repeated reports of the same state are ignored, so the counter only grows on a real
        // change; going from disconnected to connected counts 1 and may queue a VOD read.
        if (networkConnected == this.networkConnected) {
            return;
        }
        this.networkConnected = networkConnected;

        ++this.networkFailures;
        if (!networkConnected) {
            cancelMessage(MSG_READ_VOD);
        } else {
            scheduleRetry();
        }
    }

    @Override
    public void onScreenStateChanged(boolean on) {
        Logger.verbose(TAG, "&&&&&&&&&&&&&&&&&&& onScreenStateChanged: " + on);
        if (this.screenOn == on) {
            return;
        }

        this.screenOn = on;
        // Screen off cancels only a pending VOD read; TV and history reads already queued still
        // run.
        if (!on) {
            cancelMessage(MSG_READ_VOD);
        } else {
            this.networkFailures = 0;
            this.retryCount = 0;

            scheduleMessage(MSG_READ_TV, 6 * 1000);
            scheduleMessage(MSG_READ_HISTORY, 6 * 1000);

            scheduleRetry();
        }
    }

    /**
     * Both flags must be true. For example, after six network flips networkFailures is 6, and no
     * VOD read is queued here; with retryCount at 5 none is queued either.
     */
    private void scheduleRetry() {
        if (this.screenOn && this.networkConnected) {
            if (this.networkFailures > 5) {
                return;
            }

            if (this.retryCount < 5) {
                scheduleMessage(MSG_READ_VOD, 60 * 1000);
            }
        }
    }

    /**
     * Message codes passed to scheduleMessage and cancelMessage; getMessageName maps them to names
     * for logging.
     */
    private static final int MSG_READ_TV = 17;
    private static final int MSG_READ_VOD = 18;
    private static final int MSG_READ_HISTORY = 19;

    @Override
    protected String getMessageName(int what) {
        switch (what) {
            case MSG_READ_TV:
                return "MSG_READ_TV";

            case MSG_READ_VOD:
                return "MSG_READ_VOD";

            case MSG_READ_HISTORY:
                return "MSG_READ_HISTORY";

            default:
                return "MSG_UNKNOWN";
        }
    }

    @Override
    protected void startHandlerThread() {
        // Only one thread is created while the handler field is set; repeated calls reuse it.
        if (this.handler == null) {
            HandlerThread notificationTask = new HandlerThread("NF_Task_Thread");
            notificationTask.start();
            this.handler = new NotificationHandler(notificationTask.getLooper());
        }
    }

    @Override
    protected void stopHandlerThread() {
        if (this.handler != null) {
            Handler handler = this.handler;
            // Pending messages are dropped before the looper quits. The handler field is
            // cleared, so a later start creates a new thread.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
            this.handler = null;
        }
    }

    @Override
    protected Handler getHandler() {
        // Recreates the thread on demand, so callers get a handler even after stopHandlerThread
        // cleared the field.
        if (this.handler == null) {
            startHandlerThread();
        }
        return this.handler;
    }

    @Override
    protected String getTag() {
        return "NotificationManager";
    }

    @Override
    public void stop() {
        super.stop();

        try {
            this.service.getDataLoader().removeNetworkListener(this);
        } catch (Exception e) {
        }
    }

    final class NotificationHandler extends TaskHandler {

        public NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handler runs first, then the reads below.
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_READ_TV:
                    try {
                        // Errors are swallowed; TV reads have no retry.
                        NotificationDispatcher.showTvNotification(service, service.getTvChannelManager().getTvPrograms());
                    } catch (Exception e) {
                    }
                    break;

                case MSG_READ_VOD:
                    boolean success = NotificationDispatcher.showVodNotification(service);
                    if (!success) {
                        // Example with a medium interval M: the first failure waits 1×M, the
                        // second 2×M, up to 4×M; the fifth failure queues nothing more. Success
                        // queues the next read at the config update interval and leaves retryCount
                        // as it is.
                        ++retryCount;
                        if (retryCount < 5) {
                            // 延时时间递增
                            scheduleMessage(MSG_READ_VOD, BackendService.getMediumIntervalMs() * retryCount);
                        }
                    } else {
                        scheduleMessage(MSG_READ_VOD, BackendService.getConfigUpdateInterval());
                    }
                    break;

                case MSG_READ_HISTORY:
                    try {
                        // Errors are swallowed; history reads have no retry.
                        NotificationDispatcher.showHistoryNotification(service, service.getBookmarkManager().getLatestBookmark());
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
