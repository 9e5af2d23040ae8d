/*
 * Abstract entrance screen that builds on the backend binding in AlvilinActivity and adds a
 * binding to the upgrade service, network prompts and a two-step exit on back press. onCreate
 * reads the intent flags, starts a NetworkStateMonitor that reports to onNetworkStateChanged,
 * binds the upgrade service and schedules a retry check on its own Handler. Once connected, an
 * upgrade callback is registered and its id is kept in sBindId. notifyUpdate calls whose id
 * matches post a dialog to the UI thread and hand the upgrade details to the backend and to
 * AboutUsActivity. onResume and network loss open NetworkActivity only on non-webox devices while
 * this app is in the foreground.
 */
package com.alvilin.common.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.NetworkStateMonitor;
import com.alvilin.common.NetworkStateMonitor.NetworkStateListener;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.PromptWindow;
import com.alvilin.launcher.AboutUsActivity;
import com.alvilin.launcher.NetworkActivity;
import com.alvilin.launcher.widget.UpgradeDialog;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.upgrade.IUpgradeService.IUpgradeServiceStub;
import com.alvilin.upgrade.UpgradeCallback.UpgradeCallbackStub;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class EntranceActivity extends AlvilinActivity implements NetworkStateListener {
    private static final String TAG = "EntranceActivity";

    /**
     * Same value as the base class's message code, but only this class's own Handler handles it.
     */
    private static final int MSG_BIND_UPGRADE = 1;

    /**
     * Defaults to true, and an intent extra can override it. It decides whether back first shows
     * the exit prompt and whether the network prompt is flagged as the first one.
     */
    protected boolean mIsEntrance = true;

    /**
     * When true, back exits the app at once without showing the prompt.
     */
    protected boolean mExitDirectly = false;

    private NetworkStateMonitor mRegister;

    private PopupWindow mExitPromptView;

    /**
     * Becomes true in onDestroy, after the base class teardown has run.
     */
    protected boolean mActivityDestroyFlag = false;

    /**
     * Static, so the id from the most recent registration by any instance wins. It stays -1 until
     * then, and notifyUpdate ignores ids that are not positive or do not equal it.
     */
    private static int sBindId = -1;

    private UpgradeDialog mUpgradeDialog;

    /**
     * While this is false, a disconnect starts the retry loop.
     */
    private boolean mIsRealDisconnectUpgrade = false;

    private ServiceConnection mUpgradeConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.verbose(TAG, "Upgrade service connected");
            mUpgradeService = IUpgradeServiceStub.asInterface(service);
            // Subclasses see onBindUpgradeService before the callback is registered.
            onBindUpgradeService();
            if (mUpgradeService != null) {
                try {
                    // If registration throws, the error is printed and sBindId keeps its previous
                    // value.
                    sBindId = mUpgradeService.registerCallback(mUpgradeCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.verbose(TAG, "Upgrade service disconnected");
            mUpgradeService = null;
            disconnectedUpgradeService();
            if (!mIsRealDisconnectUpgrade) {
                // Retries at once, then every 3 seconds through the Handler until connected; after
                // onDestroy mHandler is null, so this does nothing.
                reBindUpgradeService(0);
            }
        }
    };

    private UpgradeCallbackStub mUpgradeCallback = new UpgradeCallbackStub() {

        // AIDL callbacks run on a binder thread, which is why the dialog is posted with
        // runOnUiThread while notifyUpgrade runs directly on this thread.
        @Override
        public void notifyUpdate(int bindId, final String version, final String info,
                boolean hasDialog, final String path) throws RemoteException {
            Logger.info(TAG, "bindId == " + sBindId + "  key == " + bindId);
            // For example, sBindId 7 with bindId 7 passes, while bindId 3, or an sBindId still at
            // -1, drops the call.
            if ((sBindId > 0) && (sBindId == bindId)) {
                if (hasDialog) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpgradeDialog(version, info);
                        }
                    });
                }
                // Runs whether or not a dialog was requested.
                notifyUpgrade(version, info, path);
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_UPGRADE:
                    // Same retry pattern as the backend binding: the first check comes 5 s after
                    // onCreate, then one every 3 s while the service is still null.
                    if (mUpgradeService == null) {
                        bindUpgradeService();
                        reBindUpgradeService(3000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Anchor view for the exit prompt shown on back press.
     */
    public abstract View getMainView();

    /**
     * Missing extras keep the current values, so a new intent without them changes nothing.
     * onNewIntent routes here without replacing getIntent().
     */
    protected void handlerIntent(Intent intent) {
        if (intent != null) {
            mIsEntrance = intent.getBooleanExtra(
                    "intent.extra.is_entrance_actvitiy", this.mIsEntrance);
            mExitDirectly = intent.getBooleanExtra("intent.extra.exit_directly",
                    mExitDirectly);
        }
    }

    /**
     * Only a missing connection opens the prompt, and the prompt is flagged as the first one when
     * this is the entrance screen.
     */
    private void checkNetwork() {
        if (!SystemUtil.isNetworkConnected(this)) {
            launchNetworkPrompt(mIsEntrance);
        }
    }

    private void launchNetworkPrompt(boolean isFirst) {
        // Skipped on webox devices and while another app's activity is on top, so the prompt does
        // not open over a different app.
        if (!AbsMediaPlayer.isWeboxDevice() && isRunningForeground()) {
            Intent intent = new Intent(this, NetworkActivity.class);
            intent.putExtra("intent.extra.first_network_prompt", isFirst);
            SystemUtil.startActivitySafely(this, intent);
        }
    }

    private boolean isRunningForeground() {
        String packageName = getPackageName(this);
        String topActivityPackageName = getTopPackageName(this);

        Logger.info(TAG, "packageName=" + packageName + ",topActivityPackageName="
                + topActivityPackageName);
        // This is a prefix match: a top package a.b.c counts as foreground for package a.b, and an
        // empty name on either side counts as background.
        if (!StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(topActivityPackageName)
                && topActivityPackageName.startsWith(packageName)) {
            Logger.info(TAG, "---> isRunningForeGround");
            return true;
        } else {
            Logger.info(TAG, "---> isRunningBackGround");
            return false;
        }
    }

    /**
     * Overload that returns an empty string instead of failing when the context is null.
     */
    private String getPackageName(Context context) {
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }

        return packageName;
    }

    /**
     * Returns an empty string whenever the activity manager, the task list, its first entry or
     * that entry's top activity is unavailable.
     */
    private String getTopPackageName(Context context) {
        String topActivityPackageName = "";
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Only the topmost task is requested; an empty list names no package.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                        .getRunningTasks(1);
                if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                    if (runningTaskInfo != null) {
                        ComponentName topActivity = runningTaskInfo.topActivity;
                        if (topActivity != null) {
                            topActivityPackageName = topActivity.getPackageName();
                        }
                    }
                }
            }
        }
        return topActivityPackageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent flags are read before anything else, so mIsEntrance is already set when the
        // first onResume checks the network.
        handlerIntent(getIntent());
        // The monitor calls back onNetworkStateChanged and is released in onDestroy.
        mRegister = new NetworkStateMonitor(this, this);
        bindUpgradeService();
        mHandler.sendEmptyMessageDelayed(MSG_BIND_UPGRADE, 1000 * 5);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so the backend is already unbound and the base Handler
        // stopped before the upgrade teardown starts.
        super.onDestroy();
        mActivityDestroyFlag = true;
        destroyUmeng();
        // After unbinding, pending retries are dropped and mHandler is nulled, so a late
        // disconnect cannot start binding again.
        unbindUpgradeService();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mRegister.release();
        mRegister = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent is not called; only the two flags are updated.
        handlerIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes whatever PromptWindow has open. If that is the exit prompt, the next back press
        // shows it again instead of exiting.
        PromptWindow.dismissPrompt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromptWindow.dismissPrompt();
        // Checked on every resume, so returning without a connection opens the network prompt
        // again.
        checkNetwork();
    }

    /**
     * super.onBackPressed is never called; back either exits the app or shows the exit prompt. On
     * an entrance screen the first press shows the prompt and a second press while it is still
     * showing exits, a non-entrance screen exits on the first press, and any exception also exits.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mExitDirectly) {
                ((AlvilinApplication) getApplication()).exitApp();
            } else {
                if (mIsEntrance && (mExitPromptView == null || !mExitPromptView.isShowing())) {
                    mExitPromptView = PromptWindow.showPrompt(getMainView(), R.string.exit_prompt);
                } else {
                    mExitPromptView = null;
                    ((AlvilinApplication) getApplication()).exitApp();
                }
            }
        } catch (Exception e) {
            ((AlvilinApplication) getApplication()).exitApp();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
        // Only a loss of connectivity reacts, and it passes first=false; regained connectivity
        // needs no action here.
        if (!available) {
            launchNetworkPrompt(false);
        }
    }

    private void notifyUpgrade(String version, String info, String path) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("state", true);
            // The notification needs the backend and is skipped when it is not connected, but the
            // upgrade details are stored in AboutUsActivity either way.
            if (mBackendService != null) {
                mBackendService.sendNotification("alvilin.intent.action.UPGRADE_NOTIFICATION", bundle);
            }
            AboutUsActivity.setUpgradeInfo(version, info, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpgradeDialog(String version, String info) {
        try {
            // One dialog is reused across notifications, and its title, text, buttons and
            // listeners are reset each time.
            if (mUpgradeDialog == null) {
                mUpgradeDialog = new UpgradeDialog(this);
            }
            // The version string is formatted into the title resource.
            mUpgradeDialog.setDialogTitle(getResources().getString(
                    R.string.upgrade_has_new_version, version));
            mUpgradeDialog.setInfo(info);
            mUpgradeDialog.setOkeyButtonTitle(R.string.upgrade_now);
            mUpgradeDialog.setCancelButtonTitle(R.string.upgrade_a_week_late);
            mUpgradeDialog.setOkeyAndCancelListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The OK button ("upgrade now") starts the upgrade (the service's
                        // pauseUpgrade), clears the upgrade notice and marks it as noticed.
                        if (mUpgradeService != null) {
                            mUpgradeService.pauseUpgrade();
                        }
                        mUpgradeDialog.dismiss();
                        List<String> noticeList = new ArrayList<String>();
                        noticeList.add("alvilin.intent.action.UPGRADE_NOTIFICATION");
                        if (mBackendService != null) {
                            mBackendService.hideNotifications(noticeList);
                        }
                        AboutUsActivity.setHasNoticed(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The cancel button ("a week later") puts the offer off for a week
                        // (resumeUpgrade) and only dismisses the dialog, so the notice stays.
                        if (mUpgradeService != null) {
                            mUpgradeService.resumeUpgrade();
                        }
                        mUpgradeDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mUpgradeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reBindUpgradeService(int duration) {
        if (mHandler != null) {
            // Keeps at most one pending retry.
            mHandler.removeMessages(MSG_BIND_UPGRADE);
            mHandler.sendEmptyMessageDelayed(MSG_BIND_UPGRADE, duration);
        }
    }

    private void bindUpgradeService() {
        Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.UPGRADESERVER");
        intent.setPackage(getPackageName());
        // The result is ignored because the Handler's retry loop covers a failed bind.
        bindService(intent, mUpgradeConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUpgradeService() {
        try {
            // Only an established connection is unregistered and unbound. If unregisterCallback
            // throws, unbindService is skipped because both calls share one try block.
            if (mUpgradeService != null) {
                mUpgradeService.unregisterCallback(mUpgradeCallback);
                unbindService(mUpgradeConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyUmeng() {
        // Sends any pending analytics data before the activity goes away.
        MobclickAgent.flush(this);
    }

    /**
     * Returns null until the backend connects, and again after it disconnects.
     */
    public BookmarkStore getBackendService() {
        return mBackendService;
    }
}
