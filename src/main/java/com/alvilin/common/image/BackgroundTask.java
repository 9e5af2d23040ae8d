package com.alvilin.common.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Work for the image threads: doInBackground runs on a shared pool, onPostExecute with its result
 * on the UI thread.
 */
public abstract class BackgroundTask {

    private static final int THREADS = 3;

    private static ScheduledExecutorService executor;
    private static Handler uiHandler;

    public static synchronized void init() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(THREADS);
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    protected abstract Object doInBackground(Object param);

    protected void onPostExecute(Object result) {
    }

    /** Runs the task afterDelay milliseconds from now. */
    public void schedule(final Object param, int afterDelay) {
        init();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(param);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, afterDelay, TimeUnit.MILLISECONDS);
    }
}
