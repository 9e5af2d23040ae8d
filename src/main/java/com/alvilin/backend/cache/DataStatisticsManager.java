/*
 * Forwards session events and flush requests to a statistic agent on a dedicated handler thread,
 * creating the agent lazily through StatisticAgentFactory. All use of the agent happens in
 * StatisticsHandler, so events, flushes and agent swaps run one at a time in message order. When
 * the backend service reports a statistic_agent update through agentListener, the current agent is
 * exited and a new one created.
 */
package com.alvilin.backend.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.common.util.Logger;
import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.StatisticAgentFactory;
import com.alvilin.pluginservice.IPluginUpdateCallback;

import java.util.Map;

public final class DataStatisticsManager extends BackendManagerBase {
    private AbsStatisticAgent agent;
    private Handler handler;
    private HandlerThread thread;
    private BackendService service;

    /**
     * The agent may still be null here; each event or flush asks the factory again.
     */
    public DataStatisticsManager(BackendService service) {

        this.service = service;
        agent = StatisticAgentFactory.create(service);
        if(agent == null){
            Logger.info("DataStatisticsManager", "statistic agent is null &&&&&&&&&&&&&&&&&&&");
        }
    }

    /**
     * Uses the handler field directly, so the handler thread must already be started; the map is
     * passed as is and cast when handled.
     */
    public void postEvent(Map<String, ?> eventMap) {
        Message msg = handler.obtainMessage(MSG_ON_SESSION_EVENT, eventMap);
        handler.sendMessage(msg);
    }

    @Override
    protected String getMessageName(int msg) {
        switch (msg) {
            case MSG_ON_SESSION_EVENT:
                return "MSG_ON_SESSION_EVENT";
            case MSG_FLUSH_SESSION:
                return "MSG_FLUSH_SESSION";
            case MSG_UPDATE_STATISTIC_AGENT:
                return "MSG_UPDATE_STATISTIC_AGENT";
            default:
                return "UNKNOWN MESSAGE " + msg;
        }
    }

    //注册 agent监听
    @Override
    public void onStart() {
        super.onStart();
        //注册onAgentUpdate
        service.registerUpdateCallback("statistic_agent", agentListener);
    }

    @Override
    protected void startHandlerThread() {
        // stopHandlerThread sets thread to null, so a later call builds a fresh thread and
        // handler.
        if (thread == null) {
            thread = new HandlerThread("DataStatisticsManager");
            thread.start();
            handler = new StatisticsHandler(thread.getLooper());
        }
    }

    @Override
    protected void stopHandlerThread() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        thread = null;
    }

    @Override
    protected Handler getHandler() {
        // Starts the thread on first use; later calls return the same handler.
        startHandlerThread();
        return handler;
    }

    @Override
    protected String getTag() {
        return "DataStatisticsManager";
    }

    private static final int MSG_ON_SESSION_EVENT = 1;
    private static final int MSG_FLUSH_SESSION = 2;
    private static final int MSG_UPDATE_STATISTIC_AGENT = 3;

    public void flushSession() {
        scheduleMessage(MSG_FLUSH_SESSION, 0);
    }

    public void updateAgent(){
        scheduleMessage(MSG_UPDATE_STATISTIC_AGENT, 0);
    }
    /** Hears of new statistic agents once the plugin service is there. */
    public void register() {
        service.registerUpdateCallback("statistic_agent", agentListener);
    }

    public void unregister() {
        service.unregisterUpdateCallback("statistic_agent", agentListener);
    }

    /**
     * AIDL binder callback that only queues a message, so the agent is replaced on the statistics
     * thread rather than on the caller's.
     */
    private IPluginUpdateCallback.Stub agentListener = new IPluginUpdateCallback.Stub() {
        @Override
        public void onUpdate() throws RemoteException {
            Logger.debug("DataStatisticsManager", "updateStatisticAgent");
            updateAgent();
        }
    };
    class StatisticsHandler extends Handler {

        public StatisticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_SESSION_EVENT:
                    // Events whose payload is not a Map are dropped, as are events that arrive
                    // while the factory still returns null.
                    if (msg.obj instanceof Map<?, ?>) {
                        if (agent == null) {
                            agent = StatisticAgentFactory.create(service);
                        }

                        if (agent != null) {
                            agent.onSessionEvent((Map<String, Object>) msg.obj);
                        }

                    }
                    break;
                case MSG_FLUSH_SESSION:
                    if (agent == null) {
                        agent = StatisticAgentFactory.create(service);
                    }
                    if (agent != null) {
                        agent.flush();
                    }
                    break;
                case MSG_UPDATE_STATISTIC_AGENT:
                    // The old agent is exited before replacement; if the factory returns null, the
                    // next event or flush tries again.
                    if(agent != null){
                        agent.exit();
                    }
                    agent = StatisticAgentFactory.create(service);
                    break;
                default:
                    break;
            }
        }
    }

}
