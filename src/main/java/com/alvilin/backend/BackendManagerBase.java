package com.alvilin.backend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.util.Logger;

/**
 * Base of the backend managers: each runs its work on a handler of its own thread, which start
 * creates before onStart runs and stop quits after onStop.
 */
public abstract class BackendManagerBase {

    private boolean created = false;
    private volatile boolean taskRunning = false;

    /** Creates the manager's handler (and its thread) unless it exists. */
    protected abstract void startHandlerThread();

    /** Drops the pending messages and quits the handler's thread. */
    protected abstract void stopHandlerThread();

    protected abstract Handler getHandler();

    protected abstract String getMessageName(int what);

    protected abstract String getTag();

    /** Once, on the first start. */
    protected void onCreate() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public void start() {
        if (!created) {
            created = true;
            onCreate();
        }
        startHandlerThread();
        onStart();
    }

    public void stop() {
        onStop();
        stopHandlerThread();
    }

    public void release() {
        stop();
    }

    /** Sends an empty message after delayMs. */
    protected void scheduleMessage(int what, int delayMs) {
        getHandler().sendEmptyMessageDelayed(what, delayMs);
    }

    protected void sendMessageDelayed(Message message, int delayMs) {
        getHandler().sendMessageDelayed(message, delayMs);
    }

    protected void cancelMessage(int what) {
        getHandler().removeMessages(what);
    }

    /** Whether the handler is working on a message now. */
    protected boolean isTaskRunning() {
        return taskRunning;
    }

    /** The managers' handlers: each message is logged by name and marks the manager busy while it runs. */
    public class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            taskRunning = true;
            try {
                super.dispatchMessage(msg);
            } finally {
                taskRunning = false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.verbose(getTag(), "handle " + BackendManagerBase.this.getMessageName(msg.what));
        }
    }
}
