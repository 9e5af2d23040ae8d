/*
 * Shows a two-page screen with a contact page and an upgrade page; the user switches pages by
 * tapping one of two header tabs or by swiping the pager. It binds to an upgrade service inside
 * its own package and registers a callback with it. A Handler message checks the binding 5 seconds
 * after creation and, while the service is still unbound, binds again and rechecks every 3
 * seconds. Upgrade details arrive through the callback or from the service on connect, and they
 * are kept in static fields so a later instance can show them at creation. A broadcast receiver
 * drives the upgrade button's text from download progress, and a forced upgrade opens a dialog.
 */
package com.alvilin.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.launcher.widget.NewIconTextView;
import com.alvilin.launcher.widget.UpgradeDialog;
import com.alvilin.livevideo.R;
import com.alvilin.upgrade.IUpgradeService;
import com.alvilin.upgrade.UpgradeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutUsActivity extends AlvilinActivity {
    /**
     * Id returned by registerCallback, or -1 before any registration. It is static, so it is
     * shared by every instance of this screen. Callback notifications whose id differs from it are
     * dropped.
     */
    private static int sBindId = -1;
    private TextView mLeftHeader;
    private NewIconTextView mRightHeader;
    private ViewPager mPager;
    private List<TextView> mHeaderList;
    private List<View> mViewList;
    private View mUpgradeView;

    private BroadcastReceiver mReceiver;
    private static String sVersion;
    /**
     * Static upgrade state written by setUpgradeInfo. initViewPager reads it, so an upgrade
     * reported earlier is still shown on the next creation of the screen.
     */
    private static Boolean sHasUpgrade = false;
    /**
     * True once the user has opened the upgrade tab or confirmed the dialog. New upgrade info
     * resets it so the tab badge appears again.
     */
    private static Boolean sHasNoticed = false;
    private static String sUpgradeInfo;
    private static String sMd5;

    /**
     * Assigned only in showUpgradeLayout and null until then. The download receiver checks for
     * null for this reason.
     */
    private Button mOkButton;
    private UpgradeDialog mUpgradeDialog;

    private static final int MSG_BIND_UPGRADE = 1;

    protected IUpgradeService mUpgradeService;

    // upgrade
    private boolean mIsRealDisconnectUpgrade = false;

    /**
     * The service calls this on a binder thread, so the forced-upgrade dialog is posted to the UI
     * thread. The upgrade info is recorded whether or not the upgrade is forced.
     */
    private UpgradeCallback.UpgradeCallbackStub mUpgradeCallback = new UpgradeCallback.UpgradeCallbackStub() {
        @Override
        public final void notifyUpdate(final int bindId, final String version,
                final String info, final boolean forceUpgrade, final String md5)
                throws RemoteException {
            // A non-positive sBindId means no registration has succeeded yet. For example, with
            // sBindId still -1, every notification is ignored.
            if (sBindId <= 0 || sBindId != bindId) {
                return;
            }
            if (forceUpgrade) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showUpgradeDialog(version, info);
                    }
                });
            }
            // Runs on the binder thread. It touches only static fields and the backend
            // notification, not views.
            notifyUpgrade(version, info, md5);
        }
    };
    private ServiceConnection mUpgradeConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            mUpgradeService = IUpgradeService.IUpgradeServiceStub.asInterface(service);
            // Runs before the callback is registered, so a notification cannot arrive while the
            // service's current state is being read.
            onBindUpgradeService();

            if (mUpgradeService != null) {
                try {
                    // The returned id is what notifyUpdate compares incoming bindIds against.
                    sBindId = mUpgradeService.registerCallback(mUpgradeCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the reference lets the MSG_BIND_UPGRADE check see the service as unbound
            // and bind again.
            mUpgradeService = null;
            disconnectedUpgradeService();
            if (!mIsRealDisconnectUpgrade) {
                reBindUpgradeService(0);
            }
        }
    };
    /**
     * The no-argument Handler is tied to the Looper of the thread that constructs the activity, so
     * messages are handled on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_UPGRADE:
                    // Binds, then schedules another check 3 seconds later. The loop stops once
                    // onServiceConnected has set mUpgradeService.
                    if (mUpgradeService == null) {
                        bindUpgradeService();
                        reBindUpgradeService(3000);
                    }
                    break;
            }
        };
    };

    /**
     * Tells the backend service to post the upgrade notification with state true, when that
     * service is available, and then stores the upgrade details statically. Exceptions are printed
     * and swallowed.
     */
    private void notifyUpgrade(String version, String info, String md5) {
        try {
            Bundle bl = new Bundle();
            bl.putBoolean("state", true);
            if (null != mBackendService) {
                mBackendService.sendNotification(
                        "alvilin.intent.action.UPGRADE_NOTIFICATION", bl);
            }
            AboutUsActivity.setUpgradeInfo(version, info, md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of mHeaderList matches the page indices: 0 is contact and 1 is upgrade.
     * setHeadColor and onPageSelected index into it by pager position.
     */
    private void initTextView() {
        mLeftHeader = (TextView) findViewById(R.id.contact_us_text);
        mRightHeader = (NewIconTextView) findViewById(R.id.upgrade_text);
        mLeftHeader.setOnClickListener(new TabClickListener(0));
        mRightHeader.setOnClickListener(new TabClickListener(1));
        mHeaderList = new ArrayList<TextView>();
        mHeaderList.add(mLeftHeader);
        mHeaderList.add(mRightHeader);
    }

    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.upgrade_viewpager);
        mViewList = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();

        mViewList.add(inflater.inflate(R.layout.launcher_contact_us_layout, null));

        mUpgradeView = inflater.inflate(R.layout.launcher_upgrade_layout, null);
        // If an earlier notification recorded an upgrade, the upgrade layout is shown at once. The
        // tab also gets a badge unless the user has already seen it. Otherwise the page shows only
        // the installed version name.
        if (sHasUpgrade) {
            if (!sHasNoticed) {
                mRightHeader.setHasNotification(true);
            }
            showUpgradeLayout();
        } else {
            TextView view = (TextView) mUpgradeView
                    .findViewById(R.id.version);
            view.setText(getResources().getString(R.string.aboutup_version_info, Launcher.versionName));
        }
        mViewList.add(mUpgradeView);
        // Both header lists and the view list have two entries, so every page position maps to
        // exactly one tab.
        mPager.setAdapter(new ViewListAdapter(mViewList));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setHeadColor(position);
                // Opening the upgrade page marks the upgrade as noticed for all instances and
                // removes the badge.
                if (mHeaderList.get(position) == mRightHeader) {
                    sHasNoticed = true;
                    mRightHeader.setHasNotification(false);
                    mRightHeader.invalidate();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mPager.setCurrentItem(0);
    }

    /**
     * Maps a header tab to the pager page with the same index.
     */
    class TabClickListener implements OnClickListener {

        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(position);
        }

    }

    /**
     * Resets every header to the normal color and then highlights the selected one. The position
     * must be 0 or 1.
     */
    private void setHeadColor(int position) {
        for (TextView view : mHeaderList) {
            view.setTextColor(getResources().getColor(R.color.white_4));
        }
        mHeaderList.get(position).setTextColor(getResources().getColor(R.color.aboutus_green));
    }

    /**
     * Pages are inflated once and kept in the list. The page view itself serves as the key
     * returned by instantiateItem, so isViewFromObject compares by identity.
     */
    class ViewListAdapter extends PagerAdapter {

        public List<View> views;

        public ViewListAdapter(List<View> list) {
            this.views = list;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Marks an upgrade as available and resets the noticed flag so the tab badge returns the next
     * time the screen is created.
     */
    public static void setUpgradeInfo(String version, String upgradeInfo,
            String md5) {
        sHasUpgrade = true;
        sHasNoticed = false;
        sVersion = version;
        sUpgradeInfo = upgradeInfo;
        sMd5 = md5;
    }

    public static void setHasNoticed(Boolean bool) {
        sHasNoticed = bool;
    }

    /**
     * Requires mUpgradeView to be inflated already, which initViewPager does before any call here.
     * It switches the upgrade page from the version text to the upgrade details and wires up the
     * OK button.
     */
    private void showUpgradeLayout() {
        mUpgradeView.findViewById(R.id.scroll_view)
                .setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // While the scroll view has focus, center and enter key presses are
                        // forwarded to the OK button so it can be pressed from a D-pad. Other keys
                        // return false so scrolling still works.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    return mOkButton.onKeyDown(keyCode, event);
                                case KeyEvent.ACTION_UP:
                                    return mOkButton.onKeyUp(keyCode, event);
                            }
                        }
                        return false;
                    }
                });
        mUpgradeView.findViewById(R.id.noUpgradeText).setVisibility(View.GONE);
        mUpgradeView.findViewById(R.id.version).setVisibility(View.GONE);
        mUpgradeView.findViewById(R.id.upgrade_layout)
                            .setVisibility(View.VISIBLE);
        TextView title = (TextView) mUpgradeView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.aboutus_upgrade_title,
                sVersion));
        TextView info = (TextView) mUpgradeView.findViewById(R.id.info);
        info.setText(sUpgradeInfo);

        mOkButton = (Button) mUpgradeView.findViewById(R.id.okey_button);
        // The button is looked up again on each call, and a fresh listener replaces the previous
        // one.
        mOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (mUpgradeService != null) {
                        mUpgradeService.pauseUpgrade();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks for the downloaded package on external storage first. It falls back to the internal
     * files directory only when the external file is absent and internal storage has space. The
     * file found is hashed and compared, ignoring case, with the stored md5. For example, with no
     * external file and an internal alvilin_temp.apk whose hash matches sMd5, the result is true;
     * when neither file exists, it is false.
     */
    private boolean checkDownloadSuccess() {
        File sdFile = null;
        File rsFile = null;
        boolean checkSucess = false;

        // hasSpaceOnSdcard(1L) asks for at least one byte free, which here just serves as a check
        // that the volume is usable.
        if (FileUtils.hasSpaceOnSdcard(1L) && FileUtils.isSdcardMounted()) {
            String sdPatch = null;
                sdPatch = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/" + getApplication().getPackageName()
                        + "/cache/alvilin_livevideo.apk";
            if (!StringUtil.isEmpty(sdPatch)) {
                sdFile = new File(sdPatch);
            }
        }

        if ((sdFile == null || !sdFile.exists())
                && FileUtils.hasSpaceInternal(this, 1L)) {
            String rsPath = getFilesDir().getAbsolutePath()
                    + "/alvilin_temp.apk";
            if (!StringUtil.isEmpty(rsPath)) {
                rsFile = new File(rsPath);
            }
        }

        if (sdFile != null && sdFile.exists()) {
            // equalsIgnoreCase returns false when sMd5 is null, so an unknown md5 never counts as
            // a match.
            checkSucess = HashUtils.hashFile(sdFile).equalsIgnoreCase(sMd5);
        } else if (rsFile != null && rsFile.exists()) {
            checkSucess = HashUtils.hashFile(rsFile).equalsIgnoreCase(sMd5);
        }

        return checkSucess;
    }

    /**
     * Progress broadcasts show the percentage text on the OK button and make it unclickable. The
     * remove broadcast restores the install-now text and makes it clickable again. Both are
     * ignored until the upgrade layout has created the button.
     */
    private void initDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
        filter.addAction("alvilin.intent.action.REMOVE_PROGRESS_CHANGE");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (mOkButton == null) {
                    return;
                }
                if ("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE".equals(action)) {
                    String progress = intent.getStringExtra("progress");
                    mOkButton.setText(getResources().getString(
                            R.string.download_progress, progress));
                    mOkButton.setClickable(false);
                } else if ("alvilin.intent.action.REMOVE_PROGRESS_CHANGE"
                        .equals(action)) {
                    mOkButton.setText(getResources().getString(
                            R.string.aboutus_install_now));
                    mOkButton.setClickable(true);
                }
            }
        };

        // Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
        // activity's.
        registerReceiver(mReceiver, filter);
    }

    /**
     * The dialog is created once and reused, with its title, text and listeners reset on each
     * call. Exceptions are printed and swallowed.
     */
    private void showUpgradeDialog(String version, String info) {
        try {
            if (mUpgradeDialog == null) {
                mUpgradeDialog = new UpgradeDialog(this);
            }
            mUpgradeDialog.setDialogTitle(getResources().getString(
                    R.string.upgrade_has_new_version, version));
            mUpgradeDialog.setInfo(info);
            mUpgradeDialog.setOkeyButtonTitle(R.string.upgrade_now);
            mUpgradeDialog.setCancelButtonTitle(R.string.upgrade_a_week_late);
            mUpgradeDialog.setOkeyAndCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener pauses the upgrade, hides the backend upgrade
                    // notification and marks the upgrade as noticed.
                    try {
                        if (mUpgradeService != null) {
                            mUpgradeService.pauseUpgrade();
                        }
                        mUpgradeDialog.dismiss();

                        List<String> hiddenActions = new ArrayList<String>();
                        hiddenActions.add("alvilin.intent.action.UPGRADE_NOTIFICATION");
                        if (mBackendService != null) {
                            mBackendService.hideNotifications(hiddenActions);
                        }
                        setHasNoticed(Boolean.TRUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second listener resumes the upgrade and only closes the dialog.
                    try {
                        if (mUpgradeService != null){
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initTextView looks up views. initTextView must run
        // before initViewPager, which uses mRightHeader.
        setContentView(R.layout.launcher_aboutus_layout);
        bindUpgradeService();// bind the upgrade service
        initTextView();
        initViewPager();
        // The initial page does not fire onPageSelected, so the first tab is highlighted here.
        setHeadColor(0);
        initDownloadReceiver();
        // Fallback check in case the first bind has not connected within 5 seconds.
        mHandler.sendEmptyMessageDelayed(MSG_BIND_UPGRADE, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Removing pending messages and nulling the handler stops reBindUpgradeService from
        // scheduling any further binds.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        unbindUpgradeService();
    }

    /**
     * Removing the pending message first keeps at most one bind check queued.
     */
    private void reBindUpgradeService(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_BIND_UPGRADE);
            mHandler.sendEmptyMessageDelayed(MSG_BIND_UPGRADE, delay);
        }
    }

    // /////////////////////////// upgrade //////////////////////////////////
    private void bindUpgradeService() {
        Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.UPGRADESERVER");
        // Setting the package limits the implicit intent to the service inside this application.
        intent.setPackage(getPackageName());
        bindService(intent, mUpgradeConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindUpgradeService() {
        try {
            if (mUpgradeService != null) {
                // The callback is unregistered before unbinding, and only when a connection
                // exists.
                mUpgradeService.unregisterCallback(mUpgradeCallback);
                unbindService(mUpgradeConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on connect. It hides the backend upgrade notification because the user is already on
     * this screen. If a download is running, it reads the version, upgradeInfo and md5 entries
     * from the service's map and shows the upgrade layout. If no upgrade is in progress and the
     * downloaded file matches the md5, the button is set to install now.
     */
    @Override
    protected void onBindUpgradeService() {
        List<String> hiddenActions = new ArrayList<String>();
        hiddenActions.add("alvilin.intent.action.UPGRADE_NOTIFICATION");
        try {
            if (mBackendService != null) {
                mBackendService.hideNotifications(hiddenActions);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        try {
            if(mUpgradeService != null) {
                if (mUpgradeService.isDownloading()) {
                    Map map = mUpgradeService.getUpgradeInfo();
                    AboutUsActivity.setUpgradeInfo((String) map.get("version"),
                            (String) map.get("upgradeInfo"),
                            (String) map.get("md5"));
                    showUpgradeLayout();
                }

                if (!mUpgradeService.isUpgrading() && checkDownloadSuccess()) {
                    mOkButton.setText(getResources().getString(
                            R.string.aboutus_install_now));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Times the statistics event from resume to the matching end call in onPause.
        DataStatistics.onEventBegin(this, "event_contact_us");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataStatistics.onEventEnd(this, "event_contact_us");
    }

}
