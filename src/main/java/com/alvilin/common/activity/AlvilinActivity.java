/*
 * Binds this activity to the app's backend bookmark service and keeps that binding alive, warns
 * about mobile-data use at most once between connectivity changes, and reports lifecycle events to
 * the application object and to analytics. onCreate binds the service, registers a connectivity
 * receiver and schedules a bind check on a Handler. Each connection or loss passes through the
 * ServiceConnection, which retries through the Handler until a binder arrives. Subclasses get
 * protected hooks around binding and unbinding, and they reach the service through
 * mBackendService. onDestroy undoes the setup: it stops the Handler, unbinds the service and
 * unregisters the receiver.
 */
package com.alvilin.common.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.NetworkActivity;
import com.alvilin.launcher.SplashActivity;
import com.alvilin.launcher.widget.MobileDialog;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.BackgroundView;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.upgrade.IUpgradeService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AlvilinActivity extends FragmentActivity {
    private static final String TAG = "AlvilinActivity";

    /**
     * Message code meaning "check the backend binding". Only this class's own mHandler handles it,
     * so the equal value used by EntranceActivity's separate Handler does not collide with it.
     */
    private static final int MSG_BIND_BACKEND = 1;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect, so subclasses must
     * check it before each call.
     */
    protected BookmarkStore mBackendService;

    protected IUpgradeService mUpgradeService;

    /**
     * Set only after the boot statistic is sent successfully. The statistic therefore goes out at
     * most once per activity instance, and a failed attempt is retried on the next connection.
     */
    private boolean mSendBootEvent = false;

    /**
     * Static, so every instance shares it. Once one activity shows the mobile-data dialog, the
     * others skip it until the connectivity receiver clears the flag.
     */
    private static boolean sHasNoticed = false;
    private BroadcastReceiver mMobileReceiver;
    private MobileDialog mMobileDialog;

    protected BackgroundView mBackgroundView;

    /**
     * Set true only when this activity unbinds itself in onDestroy, so a later disconnect is not
     * treated as a loss to recover from.
     */
    private boolean mIsRealDisconnect = false;
    
    /**
     * Lets bindBackendService tell the first successful bindService call apart from later retries,
     * which trigger onRebindBackendService.
     */
    private boolean mIsFirstTimeBindService = true;

    private ServiceConnection mBackendConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.verbose(TAG, "backend service connected");
            // Order matters here: the boot statistic needs mBackendService to be set, and
            // subclasses see onBindBackendService only after the statistic attempt.
            mBackendService = BookmarkStore.Stub.asInterface(service);
            sendBootStartEvent();
            onBindBackendService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.verbose(TAG, "backend service disconnected");
            mBackendService = null;
            if (!mIsRealDisconnect) {
                // A delay of 0 makes the Handler retry at once, and it then keeps retrying every 3
                // seconds until a connection sets mBackendService again.
                reBindBackendService(0);
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_BACKEND:
                    // This null check is what ends the retry loop. For example, if nothing has
                    // connected by the 5 s check, the activity binds again and checks at 8 s, 11 s
                    // and so on until onServiceConnected sets the field.
                    if (mBackendService == null) {
                        bindBackendService();
                        reBindBackendService(3000);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Hook run after each backend connection, once mBackendService is set; it does nothing by
     * default.
     */
    protected void onBindBackendService() {

    }

    /**
     * Hook that EntranceActivity calls after the upgrade service connects; it does nothing here.
     */
    protected void onBindUpgradeService() {

    }

    /**
     * Hook run when a bindService call other than the first succeeds, which happens during
     * retries.
     */
    protected void onRebindBackendService() {

    }

    /**
     * Hook that EntranceActivity calls when the upgrade service disconnects.
     */
    protected void disconnectedUpgradeService() {

    }

    /**
     * Hook run in onDestroy just before unbindService, while mBackendService may still be set.
     */
    protected void onUnbindBackendService() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The lookup and cast are wrapped so that a layout without a BackgroundView under this
            // id does not crash. A ClassCastException leaves mBackgroundView unchanged, and a
            // missing view sets it to null.
            mBackgroundView = (BackgroundView) findViewById(R.id.background);
        } catch (Exception e) {
        }
    }

    private void reBindBackendService(int duration) {
        // mHandler is null after onDestroy, so a disconnect callback that arrives later schedules
        // nothing.
        if (mHandler != null) {
            // Removing pending messages first keeps a single retry queued, so repeated disconnects
            // do not stack up bind attempts.
            mHandler.removeMessages(MSG_BIND_BACKEND);
            mHandler.sendEmptyMessageDelayed(MSG_BIND_BACKEND, duration);
        }
    }

    private void bindBackendService() {
        Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
        // Naming this app's own package makes the intent explicit, which bindService requires on
        // Android 5.0 and later.
        intent.setPackage(getPackageName());
        boolean result = bindService(intent, mBackendConnection, Context.BIND_AUTO_CREATE);
        // When bindService returns false the flag is left as it is, so the next successful call
        // still counts as the first.
        if (result) {
            if (mIsFirstTimeBindService) {
                mIsFirstTimeBindService = false;
            } else {
                onRebindBackendService();
            }
        }
    }

    private void unbindBackendService() {
        // Set before unbinding so that onServiceDisconnected will not start the retry loop.
        mIsRealDisconnect = true;
        onUnbindBackendService();
        unbindService(mBackendConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts at once; the 5-second message below is a fallback check in case no
        // connection has arrived by then.
        bindBackendService();
        ((AlvilinApplication) getApplication()).activityCreated(this);
        initReceiver();
        mHandler.sendEmptyMessageDelayed(MSG_BIND_BACKEND, 1000 * 5);
        // Keep-screen-on is decided once, at creation, from the device type and the current
        // network; later network changes do not revisit it.
        if (!SystemUtil.isPhoneDevice(this) && !SystemUtil.isMobileNetwork(this) &&
                !AbsMediaPlayer.isWeboxDevice()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Handler is emptied and nulled before unbinding, so nothing can bind again after this
        // activity has released the service.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        unbindBackendService();
        unregisterReceiver(mMobileReceiver);
        ((AlvilinApplication) getApplication()).activityDestroyed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so that analytics can time the session.
        MobclickAgent.onResume(this);
        ((AlvilinApplication) getApplication()).activityResumed(this);
        // Set in onStart, which always runs before onResume; it is null when the layout has no
        // such view.
        if (mBackgroundView != null) {
            mBackgroundView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The context argument only decides whether the dialog may appear; the network test itself
     * uses this activity. On mobile data the dialog is created on first need and shown until
     * sHasNoticed is set, and on any other network an open dialog is dismissed.
     */
    public void checkNetworkType(Context context) {
        boolean isMobile = SystemUtil.isMobileNetwork(this);
        if (isMobile) {
            if (mMobileDialog == null) {
                mMobileDialog = new MobileDialog(this);
            }
            // Network and splash screens are excluded. For example, on mobile data with
            // sHasNoticed false and a NetworkActivity context, nothing is shown and the flag stays
            // false.
            if (!mMobileDialog.isShowing() && !sHasNoticed
                    && !(context instanceof NetworkActivity) && !(context instanceof SplashActivity)) {
                showMobileDialog();
                sHasNoticed = true;
            }

        } else {
            if (mMobileDialog != null && mMobileDialog.isShowing()) {
                mMobileDialog.dismiss();
            }
        }
    }

    private void showMobileDialog() {
        try {
            mMobileDialog.setDialogTitle(R.string.mobile_notice_title);
            mMobileDialog.setInfo(R.string.mobile_notice_info);
            mMobileDialog.setOkeyButtonTitle(R.string.mobile_notice_ok_button);
            // OK only dismisses the dialog; sHasNoticed stays set, so the warning is not repeated.
            mMobileDialog.setOkeyListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMobileDialog.dismiss();
                }
            });
            mMobileDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mMobileReceiver = new BroadcastReceiver() {
            // The broadcast delivered right after registering is ignored
            private boolean firstCall = true;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!firstCall) {
                    // Each later connectivity change re-arms the warning, and then only the
                    // activity that the application reports as current checks again, so background
                    // instances do not each open a dialog.
                    AlvilinActivity.sHasNoticed = false;
                    try {
                        Context curContext = ((AlvilinApplication) getApplication())
                                .getCurrentActivity();
                        if (curContext != null && curContext.equals(context)) {
                            checkNetworkType(context);
                        }
                    } catch (Exception e) {
                    }
                }
                // Cleared on every call, including the first one, which is otherwise ignored.
                firstCall = false;
            }
        };
        registerReceiver(mMobileReceiver, intentFilter);
    }

    private void sendBootStartEvent() {
        try {
            // Runs on every connection, but mSendBootEvent stops repeats after a successful send.
            if (!mSendBootEvent && mBackendService != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    // Only launches that carry auto_boot=true are reported; boot_start_type is
                    // null when that extra is absent.
                    boolean isBoot = intent.getBooleanExtra("auto_boot", false);
                    if (isBoot) {
                        Map<String, String> infoMap = new HashMap<String, String>();
                        // session_id and time_stamp each read the clock separately, so the two
                        // values may differ.
                        infoMap.put("session_id", String.valueOf(SystemUtil.getCurrentTime()));
                        infoMap.put("session_type", "startup_set");
                        infoMap.put("model", Build.MODEL);
                        infoMap.put("boot_start_type", intent.getStringExtra("boot_start_type"));
                        infoMap.put("device_id", AccountApi.getUuid(this));
                        infoMap.put("time_stamp", String.valueOf(SystemUtil.getCurrentTime()));
                        mBackendService.sendStatistic(infoMap);
                        mSendBootEvent = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
