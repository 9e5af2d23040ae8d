/*
 * Extends Launcher's startup with service wiring. It binds the backend service by action and
 * package and keeps the proxy in a static field that the static report methods use. It binds the
 * plugin service too and rebinds it whenever it disconnects. It also keeps a list of live
 * activities whose last entry is the current one, plus a receiver for the exit broadcast that, in
 * every process except launcher.backend, finishes those activities and may end the process;
 * initializers are loaded and run on a separate thread at the end of onCreate.
 */
package com.alvilin.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.backend.IServerCallback;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.net.error.SslToken;
import com.alvilin.params.OnlineParamsManager;
import com.alvilin.plugincenter.misc.init.AbstractInitializer;
import com.alvilin.plugincenter.misc.init.InitializerLoader;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.upgrade.UpgradeService;

import java.util.Iterator;
import java.util.LinkedList;

public class AlvilinApplication extends Launcher {
    /**
     * Static so the static report methods can reach it; null before the first connection and after
     * a disconnect.
     */
    private static BookmarkStore backendService;
    
    /**
     * Ordered by creation and resume, so the most recently resumed listed activity is last.
     */
    private LinkedList<Activity> activityStack = new LinkedList<Activity>();
    
    private static IPluginService pluginService;
    
    /**
     * Registered with the backend on each connection; each event pushes the new domain roots into
     * HttpSetting.
     */
    private IServerCallback.Stub serverDomainListener = new IServerCallback.Stub() {
        @Override
        public void onServerEvent(String domainRoot, String domainRootEpg)
                throws RemoteException {
            Logger.verboseIfLauncherDebug(TAG,
                    "refresh server video domain : " + domainRoot
                            + "  epgDomain: " + domainRootEpg);
            HttpSetting.applyDomainAndEpg(domainRoot, domainRootEpg);
        };
    };
    
    /**
     * Drops the report with a log line when the backend is not bound; a remote failure is printed
     * and not thrown to the caller.
     */
    public static void reportResult(String domain, boolean result) {
        Logger.info(TAG, "successOrFailed key :" + domain + "  result :"
                + result);
        if (backendService == null) {
            Log.v(TAG, "service has not binded " + Launcher.processName);
        } else {
            try {
                backendService.setFlag(domain, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same as reportResult, but also forwards detail through setFlagFor.
     */
    public static void reportServerStatus(String domain, boolean result,
            String detail) {
        if (backendService == null) {
            Log.v(TAG, "service has not binded " + Launcher.processName);
        } else {
            try {
                backendService.setFlagFor(domain, result, detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private ServiceConnection backendConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            backendService = null;
        }
        
        // Stores the proxy before handing it to SslToken and registering the domain listener, so
        // report calls made from then on reach the backend.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                backendService = BookmarkStore.Stub.asInterface(service);
                if (backendService != null) {
                    SslToken.setBackend(backendService);
                    backendService.addTaskListener(serverDomainListener);
                }
                Logger.info(TAG, "binded  service >>>>>>> " + backendService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Unlike the backend connection, this one rebinds at once when the plugin service drops.
     */
    private ServiceConnection pluginConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            pluginService = null;
            bindPluginService();
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                pluginService = IPluginService.Stub.asInterface(service);
                Logger.info(TAG, "bound service >>>>>>> " + pluginService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private void bindPluginService() {
        Intent intent = new Intent(this, PluginService.class);
        bindService(intent, pluginConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Appends without checking, so an activity passed twice appears twice.
     */
    public final void activityCreated(Activity activity) {
        if (activity != null && activityStack != null) {
            activityStack.addLast(activity);
            Logger.debug(TAG, "Activity added to stack: " + activity);
        }
    }

    public final void activityDestroyed(Activity activity) {
        if (activity != null && activityStack != null
                && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * Moves the activity to the end unless it is already last; for example, [A, B] with A resumed
     * becomes [B, A]. On an empty list getLast throws and the catch swallows it, so a resume then
     * adds nothing.
     */
    public final void activityResumed(Activity activity) {
        try {
            if (activity != null && activityStack != null
                    && !activity.equals(activityStack.getLast())) {
                activityStack.remove(activity);
                activityStack.addLast(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the list is empty.
     */
    public final Activity getCurrentActivity() {
        Activity a = null;
        if (activityStack != null && activityStack.size() > 0)
            a = activityStack.getLast();
        return a;
    }

    /**
     * Finishes each non-null entry, then empties the list in one step.
     */
    public final void finishAllActivities() {
        try {
            if (activityStack != null) {
                Iterator<Activity> activities = activityStack.iterator();
                while (activities != null && activities.hasNext()) {
                    Activity a = activities.next();
                    if (a != null) {
                        a.finish();
                    }
                }
                activityStack.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Every process finishes its activities and exits, as on the exit broadcast.
     */
    public final void exitApp() {
        sendBroadcast(new Intent(ACTION_EXIT_APPLICATION));
    }

    @Override
    public void onCreate() {
        Logger.verbose(TAG, "start boot application");
        // Launcher.onCreate must run first because it sets processName, which isLivevideoProcess
        // and the process check below read.
        super.onCreate();

        if (isLivevideoProcess()) {
            OnlineParamsManager.getInstance().init(this);
        }

        // Every process except launcher.backend listens for the exit broadcast.
        if (!"launcher.backend".equals(processName)) {
            IntentFilter filter = new IntentFilter(ACTION_EXIT_APPLICATION);
            registerReceiver(exitReceiver, filter);
        }

        // Bind backend service
        Intent service = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
        service.setPackage(getPackageName());
        bindService(service, backendConnection, BIND_AUTO_CREATE);
        
        // The plugin service is started as well as bound, so it keeps running when this binding
        // ends.
        startService(new Intent(this, PluginService.class));        
        bindPluginService();

        if (isLivevideoProcess()) {
            Intent upService = new Intent(this, UpgradeService.class);
            startService(upService);
        }

        try {
            // Loading and running the initializer happen off the main thread. A null initializer
            // is skipped, and any Throwable from either step is printed.
            new Thread() {
                public void run() {
                    // Run initializers.
                    try {
                        AbstractInitializer initializer = InitializerLoader.load(AlvilinApplication.this);
                        if (initializer != null) {
                            initializer.initialize(AlvilinApplication.this);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        } catch(Throwable e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Unregisters itself before ending the process, so it acts on the exit broadcast only once.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_EXIT_APPLICATION.equals(action)) {
                try {
                    finishAllActivities();
                    unregisterReceiver(exitReceiver);

                    SystemUtil.killProcessIfNeeded(AlvilinApplication.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    
    private static final String ACTION_EXIT_APPLICATION = "com.alvilin.ExitApplication";
    private static final String TAG = "AlvilinApplication";
    
}
