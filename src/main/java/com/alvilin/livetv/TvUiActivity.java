/*
 * Runs the live TV player: it gets channel and category lists from a bound backend service, groups
 * the channels into one list per category, and plays the current channel's chosen source in a
 * VideoView while overlays show the channel list, program guide, option menu and tips. The work is
 * split across three handlers. The main-thread mHandler owns the views and the playback state, the
 * static "loader" thread rebuilds the category lists in loadAllChannels, and the static "worker"
 * thread makes blocking backend and network calls. Backend callbacks arrive on Binder threads and
 * post to these handlers. New lists wait in the mNew* fields and are applied only once the channel
 * panel is hidden, unless a force flag is set. Playback always goes through startPlayback, which
 * debounces into MSG_START_PLAYBACK, and a statistics session opens at each start and closes on
 * switch, pause, error and destroy.
 */
package com.alvilin.livetv;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.TvChannelCallback;
import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.PlayConfigSync;
import com.alvilin.common.api.TvChannelApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.entity.livetv.NameValuePair2;
import com.alvilin.common.entity.livetv.ScheduleEntry;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.LoadingSpeed;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.WindowUtils;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livetv.widget.ChannelArrayList;
import com.alvilin.livetv.widget.ChannelList;
import com.alvilin.livetv.widget.ChannelTitle;
import com.alvilin.livetv.widget.CheckableListItem;
import com.alvilin.livetv.widget.OptionMenuLayout;
import com.alvilin.livetv.widget.ProgramPanel;
import com.alvilin.livetv.widget.TipsView;
import com.alvilin.livetv.widget.VideoView;
import com.alvilin.livetv.widget.VolumePopup;
import com.alvilin.livetv.widget.WaitingDialog;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.DecoderManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.params.OnlineParamsManager;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

/**
 * The activity implements the player, decoder, state-change and Observer callbacks itself, so
 * mVideoView reports prepare, error, buffering, low frame rate and loading-state changes straight
 * into this class, usually from threads other than the main one.
 */
public class TvUiActivity extends EntranceActivity implements OnStateChangeCallback, ChannelList.ArrowListener,
        DecoderManager.FrameRateListener, AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPreparedListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, Observer {
    private static final String TAG = "TvUiActivity";

    /**
     * Main-handler message that shows one chat overlay; onChatReceived posts it, delayed when
     * needed to keep overlays at least DANMU_DELAY apart.
     */
    public final static int MSG_SHOW_WEIXIN_CHAT = 31;

    /**
     * Both threads are static, so every instance of the activity shares them; they are started
     * once in the static block and nothing here quits them, so they live until the process ends,
     * which onDestroy forces.
     */
    private static HandlerThread mChannelLoaderThread;
    private static HandlerThread mWorkerThread;

    // messages of the channel loader handler
    private final static int MSG_LOAD_ALL_CHANNELS = 0;
    /**
     * Message ids only have to be unique within one handler, so the same small numbers recur
     * across the loader, worker and main handlers without clashing.
     */
    private final static int MSG_REPORT_INVALID_SOURCE = 10;

    // messages of the worker handler
    private final static int MSG_DELETE_LOCAL_CUSTOM_CHANNELS = 1;
    private final static int MSG_GET_PROGRAM_LIST = 2;
    private final static int MSG_SYNC_REMOTE_CHANNELS = 3;
    private final static int MSG_SYNC_REMOTE_CUSTOM_CHANNELS = 4;
    private final static int MSG_SYNC_LOCAL_CUSTOM_CHANNELS = 5;
    private final static int MSG_UPDATE_ACCESS_TIME = 6;
    private final static int MSG_UPDATE_USED_TIME = 7;
    private final static int MSG_UPDATE_FAVORITE = 8;
    private final static int MSG_UPDATE_DECODER_TYPE = 9;
    /**
     * Handled on the worker thread; onSessionStart and onEventSessionLive re-arm it every
     * NOTIFY_SESSION_LIVE_DELAY (30 s) as a heartbeat while a statistics session is open, and
     * onSessionEnd removes it.
     */
    private static final int MSG_NOTIFY_SESSION_LIVE = 28673;

    // messages of the main handler
    private final static int MSG_UPDATE_CURRNET_CHANNEL = 0;
    private final static int MSG_UPDATE_CHANNELS_LIST = 1;
    private final static int MSG_UPDATE_CUSTOM_CHANNELS_LIST = 2;
    private final static int MSG_LOAD_PROGRAM_PANEL = 3;
    private final static int MSG_VISIBLE_CHANNEL_PANEL = 4;
    private final static int MSG_INVISIBLE_CHANNEL_PANEL = 5;
    private final static int MSG_REMOVE_INVISIBLE_CHANNEL_PANEL = 6;
    private final static int MSG_VISIBLE_PROGRAM_PANEL = 7;
    private final static int MSG_INVISIBLE_PROGRAM_PANEL = 8;
    /**
     * Dismisses the option menu popup; showOptionMenu schedules it DELAY after opening, and
     * MSG_KEY_PRESS pushes it back while keys keep arriving.
     */
    public final static int MSG_INVISIBLE_SOURCE_PANEL = 9;
    private final static int MSG_INVISIBLE_STATUS_BAR = 10;
    /**
     * Sent on every key and touch; it only postpones auto-hide messages that are already pending,
     * through resetMessage, so it never reopens a panel that has already closed.
     */
    private final static int MSG_KEY_PRESS = 11;
    private final static int MSG_SET_FAVORITE = 12;
    private final static int MSG_CHANGE_PRIOR_URL = 13;
    private final static int MSG_UPDATE_CHANNEL_LIST_VIEW = 14;
    private final static int MSG_CHANNEL_LOADING = 15;
    private final static int MSG_HANDLE_PREPARE = 18;
    private final static int MSG_HANDLE_ERROR = 19;
    private final static int MSG_START_PLAYBACK = 20;
    private final static int MSG_SHOW_PLAY_INTERRUPT = 21;
    private final static int MSG_UPDATE_CHANNEL_CATEGORY = 22;
    private final static int MSG_SYNC_SAVE_CATEGORY = 23;
    private final static int MSG_UPDATE_CHANNEL_CATEGORY_BY_NUM = 24;
    /**
     * Applies channel-list, custom-list and category updates that were held back while the channel
     * panel was visible.
     */
    private final static int MSG_UPDATE_DATA_ADPTER = 25;
    private final static int MSG_RESET_DISPLAY_ERROR = 26;
    /**
     * Works as a watchdog: registerCallback arms it 15 s ahead and onChannelsChanged cancels it,
     * so the backend is restarted only if no channel data arrives within that time.
     */
    private static final int MSG_RESTART_BACKEND_SERVICE = 27;
    private static final int MSG_GET_LAST_USED_CHANNEL = 28;
    private static final int MSG_HIDE_NAVIGATION = 29;
    private static final int MSG_SHOW_NAVIGATION = 30;

    /**
     * the channel isn't exist in current list, we should switch to the list
     * which contain the channel.
     */
    private static final int FIRST_LOAD_CHANNEL = 1;
    /**
     * These are the arg1 values of MSG_CHANNEL_LOADING, set by update() from the video view's
     * loading state.
     */
    private static final int SHOW_CHANNEL_LOADING = 2;
    private static final int HIDE_CHANNEL_LOADING = 3;

    /**
     * Step values added to list and source indexes; every use wraps the result with a modulo over
     * the list size, so stepping past either end cycles around.
     */
    private static final int FORWARD = 1;
    private static final int BACKWARD = -1;

    /**
     * Milliseconds before the channel panel, the program panel, the menu and the status bar hide
     * themselves again.
     */
    private static final int DELAY = 7000;
    /**
     * How long a no-display recovery blocks another one; MSG_RESET_DISPLAY_ERROR clears
     * mIsHandleNoDisplay when it runs out.
     */
    private static final int RESET_DISPLAY_ERROR_DELAY = 3000;
    /**
     * Passed to mChannelLoading.show by showPlayInterrupt, so the prompt for a start or a
     * buffering stall waits this long instead of appearing at once.
     */
    private static final int SHOW_PLAY_INTERRUPT_DELAY = 5000;
    private static final int DEFAULT_PLAY_CHANNEL_NUM = 0;

    /**
     * Pixel offset from the list's top edge used with setSelectionFromTop when the channel list is
     * positioned.
     */
    private static final int LOCATION_FROM_TOP_EDGE = 3;

    /**
     * Number of retries after a failed invalid-source report, so at most four requests are sent
     * for one report, 3 s apart.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * arg1 value marking a custom-channel sync started from the menu; the worker then forces the
     * results in and reports them as a tip.
     */
    private static final int ACTION_FROM_USER = 1;

    /**
     * Key of the all-channels list in mChannelListMap; category browsing skips it and initChannels
     * never restores it as the saved category.
     */
    private static final int ALL_CHANNEL_INDEX = 0;
    /**
     * Seconds a channel must play before its watch time is credited; loadAllChannels also requires
     * this many accumulated seconds before a channel enters the common-use list.
     */
    private static final int MIN_USED_TIME = 30;

    /**
     * Minimum spacing in milliseconds between two chat overlays; onChatReceived delays later chats
     * to keep it.
     */
    private static final int DANMU_DELAY = 10000;

    private static final int NOTIFY_SESSION_LIVE_DELAY = 30000;

    /**
     * Category numbers compared with ChannelCategory.category by getChannelListIndexByCategory to
     * find a list's index; CHANNEL_CATEGORY_CUSTOM is also the tag value that marks a channel as
     * custom.
     */
    private static final int CHANNEL_CATEGORY_CUSTOM = 5;
    private static final int CHANNEL_CATEGORY_DEFAULT = 100;
    private static final int CHANNEL_CATEGORY_FAVORITE = 101;
    private static final int CHANNEL_CATEGORY_COMMON_USE = 102;
    /**
     * Upper bound for the common-use list; both addChannelToCommonUseList and swicthChannel trim
     * against it.
     */
    private static final int COMMON_CHANNEL_MAX_SIZE = 20;

    /**
     * SharedPreferences key holding how many more times the category-switch hint may appear; it
     * counts down from AppSettings.hintShowTimes.
     */
    private static final String HINT_SHOW_TIMES = "hint_show_times";

    private View mMainView;

    // view
    private ChannelTitle mChannelTitle;
    private ChannelList mChannelPanel;
    /**
     * Popup built once in initOptionMenu around mMenuLayout; hideMenu dismisses it and
     * MSG_INVISIBLE_SOURCE_PANEL closes it automatically.
     */
    private PopupWindow mMenuPanel;
    private ListView mChannelListView;
    private ProgramPanel mProgramPanel;
    private VideoView mVideoView;
    private VolumePopup mVolumeView;
    private LoadingSpeed mChannelLoading;
    private TipsView mTipsView;
    private TextView mChannelPanelTitle;
    private OptionMenuLayout mMenuLayout;

    // mode
    private Channel mCurrentChannel;
    /**
     * List of the category that playback steps through; mTempChannelList is the list the panel
     * shows while the user browses categories, and both point to the same list again once a
     * channel is chosen.
     */
    private ChannelArrayList<Channel> mCurrentChannelList = null;
    private ChannelArrayList<Channel> mTempChannelList = null;
    /**
     * Rebuilt by initChannelPanel every time the browsed category or the lists change;
     * getAdapterDefaultPosition reads it.
     */
    private ChannelAdapter mChannelListAdapter;
    /**
     * EPG entries written on the worker thread by MSG_GET_PROGRAM_LIST and read on the main thread
     * by setProgramText and loadProgramPanel.
     */
    private List<NameValuePair2> mProgramList = null;
    /**
     * Lists keyed by category index, with ALL_CHANNEL_INDEX holding every channel;
     * updateChannelList replaces the whole map rather than editing entries.
     */
    private HashMap<Integer, ChannelArrayList<Channel>> mChannelListMap = null;
    /**
     * Map produced by the loader thread and waiting for the channel panel to close, unless
     * mForceUpdateNewChannelList lets it apply at once.
     */
    private HashMap<Integer, ChannelArrayList<Channel>> mNewChannelListMap = null;
    /**
     * Categories keyed by their position in the backend's list; loadAllChannels reads it on the
     * loader thread while the main thread may swap it in updateChannelCategoryMap.
     */
    private HashMap<Integer, ChannelCategory> mChannelCategoryMap = null;
    private HashMap<Integer, ChannelCategory> mNewChannelCategoryMap = null;

    // status
    private int mCurrentChannelCategory;
    /**
     * Category shown in the channel panel while the user browses; it can differ from
     * mCurrentChannelCategory until a channel in it is clicked.
     */
    private int mTempChannelCategory;
    /**
     * Fallback category index, the first one after the all-channels list, used when a saved or
     * requested index is out of range.
     */
    private int mInitialCategoryIndex = 1;
    /**
     * Position of mCurrentChannel in mCurrentChannelList, kept up to date by
     * updateChannelListCategory and swicthChannel.
     */
    private volatile int mCurrentChannelPosition = 0;
    private volatile int mCurrentProgramIndex;
    /**
     * Time of the last successful prepare; zero means no watch time is being counted, and
     * swicthChannel sets it back to zero once it has credited the time.
     */
    private long mStartPlayTime;
    /**
     * Time at which the latest chat overlay is due; it may lie in the future while overlays are
     * queued.
     */
    private long mChatTime;

    /**
     * When true, volume keys go to the system and the left/right keys and swipes are forced to
     * switch sources.
     */
    private boolean mIsUseSystemVolume = false;
    /**
     * True when the account is bound to the server; custom channels then come from the server
     * instead of local files, and no clear-all row is added.
     */
    private boolean mUseOnlineCustom = false;
    private boolean mFirstShowHint = true;
    /**
     * Set while a no-display recovery runs, so repeated errors within RESET_DISPLAY_ERROR_DELAY do
     * not toggle the video view again.
     */
    private boolean mIsHandleNoDisplay = false;

    private LayoutInflater mFactory;
    private ImageView mSwitchCategoryHint;
    /**
     * Read on the loader thread and cleared on the main thread, hence volatile; while true, the
     * next built map is sent as a first load, which picks and plays a channel.
     */
    private volatile boolean mIsFirstLoadChannels = true;

    /**
     * True only while MSG_UPDATE_DATA_ADPTER applies held-back updates; showOrHideChannelPanel
     * refuses to open the panel during that time.
     */
    private boolean mUpdatingDataAdapter = false;

    // resume status
    private boolean mResumed;

    /**
     * Each Need flag marks an update held back while the channel panel is visible, and each Force
     * flag lets the next update of that kind apply even while the panel is visible; every apply
     * clears both.
     */
    private boolean mNeedUpdateNewChannelList = false;
    private boolean mForceUpdateNewChannelList = false;
    private boolean mNeedUpdateNewCustomChannelList = false;
    private boolean mForceUpdateNewCustomChannelList = false;
    private boolean mNeedUpdateNewChannelCategoryMap = false;
    private boolean mForceUpdateNewChannelCategoryMap = false;
    /**
     * Custom list waiting to be installed by updateCustomChannelList; an empty list here is how
     * the clear-all action empties the custom category at once.
     */
    private ChannelArrayList<Channel> mNewCustomChannelList = null;

    /**
     * Set for a sync started from the menu so onPositionChanged reports its result;
     * mSyncLocalCustomChannel does the same for a local file import.
     */
    private boolean mSyncOnlineCustomChannelFromUser = false;
    private boolean mSyncLocalCustomChannel = false;
    /**
     * Set after the user clears the custom channels, so rebuilt lists get no clear-all row and the
     * local sync is skipped; onResume and a media mount reset it.
     */
    private boolean mDeleteLocalCustomChannel = false;
    /**
     * True between onSessionStart and onSessionEnd; the tv_play statistics events and
     * onStateChange send data only while it is set.
     */
    private boolean mSessionLive = false;
    private String mStatisticSessionId;

    /**
     * Read from the touch config; when set, the navigation bar is kept hidden and hidden again
     * after the user brings it back.
     */
    private boolean mHideNavigation = false;
    /**
     * Makes sure pre-caching is paused only on the first backend connection of this activity;
     * onPause lets it continue.
     */
    private boolean mIsBackendServiceConnected = false;

    /**
     * Set while handleError switches to another source, so further errors are ignored until
     * MSG_START_PLAYBACK clears it for the new attempt.
     */
    private boolean mIsErrorHandling = false;
    private boolean mIsRestarting = false;
    /**
     * Set when all retries failed and the no-source notice is showing; the next channel switch or
     * source switch hides the notice and clears it.
     */
    private boolean mNoSourceAvailable = false;
    /**
     * Taken from the launching intent; it decides whether online parameters are read locally or
     * initialised, and whether the backend is handed to OnlineParamsManager.
     */
    private boolean mIsUpdateOnlineParams = false;

    private IPluginService mPluginService;

    /**
     * Region compared with each channel's channelGroupId when the local and other-region lists are
     * built.
     */
    private String mLocalRegion;

    /**
     * A three-stage hand-off of the full channel list: mNewAllChannelList gathers chunks in
     * onChannelsChanged, mProcessingAllChannelList holds a finished list for the loader, and
     * mUsingAllChannelList keeps the last consumed one so a category change can rebuild the lists
     * without new data.
     */
    private List<Channel> mNewAllChannelList = null;
    private List<Channel> mProcessingAllChannelList = null;
    private List<Channel> mUsingAllChannelList = null;

    /**
     * Schedule entry from the launching intent; its sortOrder field serves as the state of the
     * recommend-play statistics session and its title is compared with the playing channel's code.
     */
    private ScheduleEntry mRecommendEpg;

    /**
     * Failed attempts for the current invalid-source report; reportInvalidSource resets it to zero
     * and the loader handler counts it up.
     */
    private int mReportFailTime = 0;

    /**
     * Last status passed to operateLive, sent again when the chat push sync starts.
     */
    private int mPushStatus = 0;
    private Toast mToast;
    /**
     * Milliseconds before a shown navigation bar is hidden again; the touch config may replace
     * this 3000 ms default with any positive value.
     */
    private long mHideDelayDuration = 3000;

    /**
     * Screen size read once in onCreate and used to size the video view on a change to landscape.
     */
    private int mScreenHeight;
    private int mScreenWidth;

    private BroadcastReceiver mReceiverFile;
    private BroadcastReceiver mReceiverChannel;

    /**
     * Adapter position of the last selected or clicked row; with the circular adapter this can be
     * a large virtual position, which showChannelPanel restores.
     */
    private int mLastSelectedPos = 0;
    /**
     * Number of automatic retries since the last successful prepare; handleError compares it with
     * twice the number of sources.
     */
    private int errorCount = 0;

    static {
        // Started when the class loads, before any instance builds mChannelLoaderHandler and
        // mWorkerHandler, whose field initializers need these loopers.
        mChannelLoaderThread = new HandlerThread("loader");
        mChannelLoaderThread.start();

        mWorkerThread = new HandlerThread("worker");
        mWorkerThread.start();
    }

    /**
     * On connect it stores the plugin service, runs the same startAll then stopAll pair as
     * onResume and hands the service to the video view; mPluginService stays null until then, and
     * every plugin call checks for that.
     */
    private ServiceConnection mPluginConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPluginService = IPluginService.Stub.asInterface(service);
            tryStartPluginUpdate();
            tryPausePluginUpdate();
            if (mVideoView != null) {
                mVideoView.setPluginService(mPluginService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPluginService = null;
        }
    };

    /**
     * Touch gestures reach this detector through onTouchEvent: taps toggle the channel panel and
     * the navigation bar, and flings switch channels, sources or the volume.
     */
    private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                // The system UI visibility calls need API 14 or higher; any exception they throw
                // is only logged, so the gesture still falls through.
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    // Hides the bar at once only if it is not already hidden; the early return
                    // then consumes the double tap.
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        handleTask(MSG_HIDE_NAVIGATION, 0);
                        return true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Toggles the panel first, then brings the navigation bar back if it is hidden; a
            // single tap is always consumed.
            showOrHideChannelPanel(!mChannelPanel.isShown());
            try {
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                        handleTask(MSG_SHOW_NAVIGATION, 0);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean swipeHorizontal = false;
            boolean swipeVertical = false;

            try {
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        // A fling also re-hides the navigation bar, after mHideDelayDuration
                        // rather than at once.
                        handleTask(MSG_HIDE_NAVIGATION, mHideDelayDuration);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // A fling counts as vertical when |dy| >= |dx| and must travel more than 80 px along
            // its axis; for example dx=30, dy=-120 is an upward swipe that steps FORWARD to the
            // next channel.
            int distanceX = (int) (e2.getX() - e1.getX());
            int distanceY = (int) (e2.getY() - e1.getY());
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                swipeVertical = true;
            } else {
                swipeHorizontal = true;
            }

            if (swipeVertical && Math.abs(distanceY) > 80) {
                // 上下滑动
                if (distanceY > 0) {
                    // Swiping down moves to the previous channel, the same step as the DPAD_DOWN
                    // key.
                    switchChannel(BACKWARD);
                } else {
                    switchChannel(FORWARD);
                }
                return true;
            } else if (swipeHorizontal && Math.abs(distanceX) > 80) {
                // 左右滑动
                if (LauncherSettings.getLeftRightKeySetting(TvUiActivity.this) == 0) {
                    // 方向键与声音绑定
                    if (mIsUseSystemVolume) {
                        // 使用系统音量时，强制设置为方向键切换源
                        LauncherSettings.setLeftRightKeySetting(TvUiActivity.this, 1);
                        switchSource(distanceX > 0 ? FORWARD : BACKWARD);
                    } else {
                        // A swipe to the right, distanceX > 0, raises the in-app volume; a swipe
                        // to the left lowers it.
                        changeVolume(distanceX > 0, false);
                    }
                } else {
                    // 方向键与切换源绑定
                    switchSource(distanceX > 0 ? FORWARD : BACKWARD);
                }
                return true;
            }
            // Short flings fall through as unhandled, so onTouchEvent passes them on to the
            // superclass.
            return false;
        }
    });

    /**
     * Writes one system UI flag: SYSTEM_UI_FLAG_VISIBLE to show the navigation bar,
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION to hide it; failures are only logged.
     */
    private void showOrHideNavigation(boolean show) {
        try {
            if (show) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Posts what after delay, dropping any queued copy of the same message first, so only the
     * latest requested timing applies.
     */
    private void handleTask(int what, long delay) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * Hides the navigation bar right away if it is visible, then hides it again mHideDelayDuration
     * after the system brings it back; nothing is done unless mHideNavigation is set on API 14 or
     * higher.
     */
    private void setOnSystemUiVisibilityChangeListener() {
        try {
            if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                if (getWindow().getDecorView()
                        .getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    handleTask(MSG_HIDE_NAVIGATION, 0);
                }
                getWindow()
                        .getDecorView()
                        .setOnSystemUiVisibilityChangeListener(
                                new View.OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                                            handleTask(MSG_HIDE_NAVIGATION, mHideDelayDuration);
                                        }
                                    }
                                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads AppSettings.touchConfig as JSON. For example {"hide_navigation":1} sets
     * mHideNavigation, then getLong throws on the missing delay key, the exception is caught, and
     * hiding stays on with the 3000 ms default; it must run before
     * setOnSystemUiVisibilityChangeListener, which reads the flag.
     */
    private void readTouchConfig() {
        try {
            String config = AppSettings.touchConfig;
            if (!StringUtil.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                int hide = jsonObject.optInt("hide_navigation", -1);
                if (hide == 1) {
                    mHideNavigation = true;
                }

                // getLong throws when the key is missing, after mHideNavigation was already set; a
                // zero or negative value keeps the current delay.
                long hideDelayDuration = jsonObject.getLong("hide_delay_duration");
                if (hideDelayDuration > 0) {
                    mHideDelayDuration = hideDelayDuration;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * isUser is passed on as the visibility, so true shows the status bar. Either way a hide is
     * scheduled DELAY later, and since MSG_INVISIBLE_STATUS_BAR calls back here with false, the
     * hide repeats every 7 s for as long as the main handler runs.
     */
    private void hideStatusbar(boolean isUser) {
        SystemUtil.setStatusBarVisible(this, isUser);

        mHandler.removeMessages(MSG_INVISIBLE_STATUS_BAR);
        mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_STATUS_BAR, DELAY);
    }

    /**
     * Chat push callback from the backend; as a Binder stub its methods run off the main thread,
     * and onChatReceived hands its work to mHandler.
     */
    private WeixinPushCallback.Stub mIWeixinCallback = new WeixinPushCallback.Stub() {

        @Override
        public void onSyncStarted() throws RemoteException {
            // Sends the last push status again, together with the channel now playing, when the
            // push sync starts.
            operateLive(mPushStatus, mCurrentChannel);
        }

        @Override
        public void onEnabledChanged(boolean enabled) throws RemoteException {
            // Any change to the push-enabled state closes the activity, whatever the new value is.
            finish();
        }

        @Override
        public boolean handleMessage(String channelId, boolean isFav) throws RemoteException {
            // Matches channelId case-insensitively against the current list and makes that
            // channel's favorite flag equal isFav; it returns true only when the channel is in
            // that list.
            Log.d(TAG, "updateFavorite:" + channelId + ":" + isFav);
            if (mCurrentChannelList != null && mCurrentChannelList.size() > 0) {
                int size = mCurrentChannelList.size();
                for (int i = 0; i < size; i++) {
                    if (mCurrentChannelList.get(i).channelCode.equalsIgnoreCase(channelId)) {
                        // changeFavorite toggles the flag, so it is called only when the flag
                        // differs from isFav.
                        if (mCurrentChannelList.get(i).channelVisible != isFav) {
                            changeFavorite(mCurrentChannelList.get(i));
                            if (mCurrentChannel.channelCode.equalsIgnoreCase(channelId)) {
                                mMenuLayout.refreshState();
                            }
                        }
                        // Covers mCurrentChannel being a different object from the list entry,
                        // which the toggle above would not have touched.
                        if (mCurrentChannel.channelCode.equalsIgnoreCase(channelId) && mCurrentChannel.channelVisible != isFav) {
                            mCurrentChannel.channelVisible = isFav;
                            mMenuLayout.refreshState();
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_UPDATE_CHANNEL_LIST_VIEW);
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onChatReceived(WeixinChat chat) throws RemoteException {
            // Chats are spaced at least DANMU_DELAY apart. With the last chat at t=0 and a new one
            // at t=4000, delay=6000 and mChatTime becomes 10000; a third chat at t=5000 gives
            // 10000-(5000-10000)=15000, due at t=20000, so bursts queue 10 s apart.
            if (chat != null) {
                long current = System.currentTimeMillis();
                if (current - mChatTime > DANMU_DELAY) {
                    mChatTime = current;
                    mHandler.sendMessage(SystemUtil.obtainMessage(MSG_SHOW_WEIXIN_CHAT, chat, 0));
                } else {
                    long delay = DANMU_DELAY - (current - mChatTime);
                    mChatTime = current + delay;
                    mHandler.sendMessageDelayed(SystemUtil.obtainMessage(MSG_SHOW_WEIXIN_CHAT, chat,
                            0), delay);
                }
            }
        }

        @Override
        public void onChatDatasReceived(WeixinChatDatas chatList) throws RemoteException {
        }

    };

    /**
     * Channel data callback from the backend; it runs on a Binder thread, so each result is handed
     * to mHandler or the loader handler instead of touching views.
     */
    private TvChannelCallback.Stub mITvChannelCbk = new TvChannelCallback.Stub() {

        @Override
        public void onChannelChanged(Channel currentLastUsed) {
            // The main handler decides whether this channel differs from the one playing and
            // whether to start it.
            Message message = SystemUtil.obtainMessage(MSG_UPDATE_CURRNET_CHANNEL, currentLastUsed,
                    0);
            mHandler.sendMessage(message);
            Log.v(TAG, "get last used channel: " + currentLastUsed.channelName);
        }

        @Override
        public void onCategoriesChanged(List<ChannelCategory> categories) {
            // Keys are the positions 0..size-1 in the received list; category browsing walks these
            // keys, while loadAllChannels keys each list by the category's own index field.
            HashMap<Integer, ChannelCategory> newCategoryMap = new HashMap<Integer, ChannelCategory>();
            int size = categories.size();
            for (int i = 0; i < size; i++) {
                String log = "category index: " + categories.get(i).index + ", title: "
                        + categories.get(i).title;
                Log.v(TAG, log);
                newCategoryMap.put(i, categories.get(i));
            }
            // send message to update category map
            mNewChannelCategoryMap = newCategoryMap;
            // The main handler ignores this message's object and reads mNewChannelCategoryMap,
            // which is set just above.
            Message m = SystemUtil.obtainMessage(MSG_UPDATE_CHANNEL_CATEGORY, newCategoryMap, 0);
            mHandler.sendMessage(m);
        }

        @Override
        public void onPositionChanged(int position) {
            // For a menu-started sync, a positive position is the count reported in the success
            // tip, -101 gives the failure tip, and 0 or -100 give the already-newest tip; any
            // other value shows nothing but still clears the flag.
            if (mSyncOnlineCustomChannelFromUser) {
                if (position > 0) {
                    showFavTips(getString(R.string.manual_sync_success, position));
                } else if (position == -101) {
                    showFavTips(getString(R.string.manual_sync_fail));
                } else if (position == 0 || position == -100) {
                    showFavTips(getString(R.string.manual_sync_already_newest));
                }

                mSyncOnlineCustomChannelFromUser = false;
            } else if (mSyncLocalCustomChannel) {
                // A local import reports position as the number of channels in its tip.
                showFavTips(getString(R.string.import_channel, position));

                mSyncLocalCustomChannel = false;
            }
        }

        @Override
        public void onChannelsChanged(List<Channel> channelList, boolean bFinish) {
            // Any delivery shows the backend is answering, so the restart watchdog set in
            // registerCallback is cancelled.
            mHandler.removeMessages(MSG_RESTART_BACKEND_SERVICE);
            if (mNewAllChannelList == null) {
                mNewAllChannelList = new ArrayList<Channel>();
            }

            if (bFinish) {
                // The newest finished list replaces one that loadAllChannels has not consumed yet
                // (the server's list arriving just after the bundled one).
                mProcessingAllChannelList = mNewAllChannelList;

                // Replacing a queued MSG_LOAD_ALL_CHANNELS with a new one merges several finished
                // lists into a single rebuild on the loader thread.
                mChannelLoaderHandler.removeMessages(MSG_LOAD_ALL_CHANNELS);
                mChannelLoaderHandler.sendEmptyMessage(MSG_LOAD_ALL_CHANNELS);
                // Cleared so the next delivery starts a fresh list instead of appending to the one
                // just handed off.
                mNewAllChannelList = null;
                Log.v(TAG, "load all channel finish, size: " + mProcessingAllChannelList.size());
            } else {
                mNewAllChannelList.addAll(channelList);
                Log.v(TAG, "add channel size: " + channelList.size());
            }
        }
    };

    /**
     * Runs on the loader thread. It takes any finished list from mProcessingAllChannelList, and
     * once both categories and channels are present it builds a new map from category index to
     * list: ALL_CHANNEL_INDEX holds every channel, and each other category's list is filled
     * according to its model. The map goes to the main handler as MSG_UPDATE_CHANNELS_LIST;
     * mChannelListMap itself is not touched here.
     */
    private void loadAllChannels() {
        // A null or empty processing list keeps the previous mUsingAllChannelList, so a change
        // that only affects categories rebuilds from the last channels received.
        if (isValidChannelList(mProcessingAllChannelList)) {
            mUsingAllChannelList = mProcessingAllChannelList;
            mProcessingAllChannelList = null;
        }

        // Without both a category map and a channel list nothing is sent; the next category or
        // channel delivery triggers another attempt.
        if (isValidChannelCategoryMap(mChannelCategoryMap) && isValidChannelList(mUsingAllChannelList)) {
            Log.v(TAG, "start load all channels, list size: " + mUsingAllChannelList.size());

            HashMap<Integer, ChannelArrayList<Channel>> map = new HashMap<Integer, ChannelArrayList<Channel>>();
            // The all-channels entry is a new ChannelArrayList built from the same source list
            // every time, so each rebuild produces a separate list object for it.
            map.put(ALL_CHANNEL_INDEX, new ChannelArrayList<Channel>(mUsingAllChannelList));

            ChannelArrayList<Channel> tempList = null;
            int size = mUsingAllChannelList.size();
            ChannelCategory tempCategory;
            Channel channel;
            Set<Integer> categoryKeySet = mChannelCategoryMap.keySet();
            // Each channel is tested against every category, so one channel can appear in several
            // lists, for example in both a default list and the favorites.
            for (int i = 0; i < size; i++) {
                channel = mUsingAllChannelList.get(i);
                if (channel == null) {
                    continue;
                }
                for (Integer key : categoryKeySet) {
                    tempCategory = mChannelCategoryMap.get(key);
                    // The all-channels category was filled above and is skipped here.
                    if (key == ALL_CHANNEL_INDEX) {
                        continue;
                    }
                    // Lists are keyed by the category's index field, which
                    // getChannelListIndexByCategory also returns, so the two lookups agree.
                    tempList = map.get(tempCategory.index);
                    if (tempList == null) {
                        tempList = new ChannelArrayList<Channel>(new ArrayList<Channel>());
                        map.put(tempCategory.index, tempList);
                    }
                    // Common-use lists are ordered by watch time and capped;
                    // addChannelToCommonUseList decides whether the channel is added.
                    if ("common_use".equals(tempCategory.model)) {
                        addChannelToCommonUseList(tempList, channel);
                    } else if ("favorite".equals(tempCategory.model)) {
                        // The favorite list takes the channels whose channelVisible flag is set,
                        // in all-channel order.
                        if (channel.channelVisible) {
                            tempList.add(channel);
                        }
                    } else if ("default".equals(tempCategory.model)
                            && channel.channelType < 1000) {
                        // In a default-model category, which only takes channels numbered below
                        // 1000, category 0 takes every such channel when getShowEcdemicChannel is
                        // 1. Otherwise it drops channels whose tags are only "3" and "0" and whose
                        // non-empty group id differs from mLocalRegion: tags ["3"] with group "x"
                        // and region "y" is dropped, tags ["3","8"] is kept.
                        if (tempCategory.category == 0) {
                            if (LauncherSettings.getShowEcdemicChannel(this) == 1) {
                                tempList.add(channel);
                            } else if (findChannelCategoryAreaDefaultOnly(channel.channelTags)
                                    && !StringUtil.isEmpty(channel.channelGroupId)
                                    && !channel.channelGroupId.equals(mLocalRegion)) {
                                Logger.verboseIfLauncherDebug(TAG,
                                        "forbid to default channel category:"
                                                + channel.channelTags + ". local:"
                                                + channel.channelGroupId);
                            } else {
                                Logger.verboseIfLauncherDebug(TAG,
                                        "add to default channel category:" + channel.channelTags
                                                + ". local:" + channel.channelGroupId + ".title:"
                                                + channel.channelName);
                                tempList.add(channel);
                            }
                        } else if (tempCategory.category == 100) {
                            // Category 100 keeps only the channels whose group id equals
                            // mLocalRegion.
                            if (!StringUtil.isEmpty(channel.channelGroupId) && channel.channelGroupId.equals(
                                    mLocalRegion)) {
                                tempList.add(channel);
                            }
                        } else if (tempCategory.category == 3) {
                            // Category 3 keeps channels tagged "3" whose non-empty group id
                            // differs from mLocalRegion, the opposite of the category 100 test.
                            if (findChannelCategory(channel.channelTags, 3)
                                    && !StringUtil.isEmpty(channel.channelGroupId) && !channel.channelGroupId.equals(
                                    mLocalRegion)) {
                                tempList.add(channel);
                            }
                        } else if (findChannelCategory(channel.channelTags,
                                tempCategory.category)) {
                            // Any other default category takes the channels that carry its
                            // category number as a tag.
                            tempList.add(channel);
                        }
                    } else if ("online_custom".equals(tempCategory.model)) {
                        // Online custom categories match on tags alone, without the channel-number
                        // test the default model applies.
                        if (findChannelCategory(channel.channelTags, tempCategory.category)) {
                            tempList.add(channel);
                        }
                    } else if ("custom".equals(tempCategory.model)
                            && channel.channelType >= 1000
                            && findChannelCategory(channel.channelTags, CHANNEL_CATEGORY_CUSTOM)) {
                        // Local custom channels need both a number of 1000 or more and the custom
                        // tag.
                        tempList.add(channel);
                    }
                }
            }

            // Offline custom lists get a clear-all row, a channel numbered -1, at the top, unless
            // the user has just cleared them.
            if (!mUseOnlineCustom && !mDeleteLocalCustomChannel) {
                // getChannelListIndexByCategory returns -1 when there is no custom category;
                // addClearAllCustomChannel returns a null or empty list unchanged.
                int index = getChannelListIndexByCategory(CHANNEL_CATEGORY_CUSTOM, null);
                ChannelArrayList<Channel> customList = map.get(index);
                if (tempList != null) {
                    // 在自定义列表首位置加上“清除全部”item
                    map.put(index, addClearAllCustomChannel(customList));
                }
            }

            // Only the newest map matters, so a queued older one is dropped before the new one is
            // sent.
            mHandler.removeMessages(MSG_UPDATE_CHANNELS_LIST);
            // The first build carries FIRST_LOAD_CHANNEL so the main thread restores a category
            // and starts playback instead of only refreshing the lists.
            if (mIsFirstLoadChannels) {
                mHandler.obtainMessage(MSG_UPDATE_CHANNELS_LIST, FIRST_LOAD_CHANNEL, 0,
                        map).sendToTarget();

                // Local custom channels are imported 10 s after the first build, and only when the
                // account is not bound to the server.
                if (!mUseOnlineCustom) {
                    mWorkerHandler.removeMessages(MSG_SYNC_LOCAL_CUSTOM_CHANNELS);
                    mWorkerHandler.sendEmptyMessageDelayed(MSG_SYNC_LOCAL_CUSTOM_CHANNELS, 10000);
                }
            } else {
                mHandler.obtainMessage(MSG_UPDATE_CHANNELS_LIST, 0, 0,
                        map).sendToTarget();
            }
            Log.v(TAG, "end load all channels");
        }
    }

    /**
     * Adds a channel with a positive channelRank (swicthChannel adds one per switch) and at least
     * MIN_USED_TIME seconds watched. Below 20 entries it appends and re-sorts, longest watched
     * first; at 20 or more it inserts before the first shorter entry and adds nothing if none is
     * shorter. The trim uses the size read before the insert, so only a list that already held
     * more than 20 loses its entry at index 20.
     */
    private void addChannelToCommonUseList(ChannelArrayList<Channel> commonChannels, Channel channel) {
        if (commonChannels != null && channel != null && channel.channelRank > 0
                && channel.channelCreateTime >= MIN_USED_TIME) {
            int size = commonChannels.size();
            if (size >= COMMON_CHANNEL_MAX_SIZE) {
                for (int kk = 0; kk < size; kk++) {
                    // 按累积播放时间排序插入
                    if (channel.channelCreateTime > commonChannels.get(kk).channelCreateTime) {
                        commonChannels.add(kk, channel);
                        break;
                    }
                }
            } else {
                commonChannels.add(channel);
                sortChannelList(commonChannels);
            }
            if (size > COMMON_CHANNEL_MAX_SIZE) {
                commonChannels.remove(COMMON_CHANNEL_MAX_SIZE);
            }
        }
    }

    /**
     * Prepends the clear-all row unless the list is empty or already starts with one, so repeated
     * rebuilds never stack two rows.
     */
    private ChannelArrayList<Channel> addClearAllCustomChannel(
            ChannelArrayList<Channel> customChannelList) {
        if (isValidChannelList(customChannelList)
                && customChannelList.get(0).channelType != -1) {
            customChannelList.add(0, createClearAllCustomChannel());
        }
        return customChannelList;
    }

    /**
     * Runs on the main thread from MSG_SET_FAVORITE; getSelectedItem goes through the adapter's
     * modulo mapping, so any virtual position returns the real channel.
     */
    private void addOrCancelFavorite() {
        Channel channel = null;
        if (mChannelPanel.getVisibility() == View.VISIBLE) {
            channel = (Channel) mChannelListView.getSelectedItem();
        }
        if (channel != null) {
            changeFavorite(channel);
        } else if (mCurrentChannel != null && mCurrentChannel.channelType > 0) {
            changeFavorite(mCurrentChannel);
        }
    }

    /**
     * The title widget gets the all-channels list so that digit entry can find any channel,
     * whatever the current category.
     */
    private void setChannelListToChannelTitle() {
        if (mChannelTitle != null) {
            mChannelTitle.setChannelList(mChannelListMap.get(ALL_CHANNEL_INDEX));
        }
    }

    /**
     * Setting value 0 means smart source changing is on; handleError then rotates sources on
     * errors even for channels with several sources.
     */
    private boolean isSmartChangeSourceTurnOn() {
        return (LauncherSettings.getTvSmartChangeSource(this) == 0);
    }

    /**
     * BIND_AUTO_CREATE starts PluginService if needed; mPluginConnection receives the binder, and
     * onDestroy unbinds it.
     */
    private void bindPluginService() {
        bindService(new Intent(this, PluginService.class), mPluginConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Sets up the views and player listeners, chooses what the left/right keys do, reads the touch
     * settings and binds the plugin service. Channel data only starts arriving once the backend
     * binds and onBindBackendService registers the callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "create TvUiActivity");
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown, so long viewing does not dim
        // the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created empty so that lookups made before the first channel map arrives return null
        // instead of failing on a null map.
        mChannelListMap = new HashMap<Integer, ChannelArrayList<Channel>>();

        mLocalRegion = PlayConfigSync.getRegion(this);
        mIsUseSystemVolume = AbsMediaPlayer.isUseSystemVolume();

        // With this extra set, online parameters are read from local storage, and
        // onBindBackendService skips handing the backend to OnlineParamsManager.
        mIsUpdateOnlineParams = getIntent().getBooleanExtra("intent.extra.is_update_online_params",
                mIsUpdateOnlineParams);
        mRecommendEpg = ((ScheduleEntry) getIntent()
                .getSerializableExtra("intent.extra.channel_epg"));

        if (mIsUpdateOnlineParams) {
            OnlineParamsManager.getInstance().readLocalParams(this);
        } else {
            OnlineParamsManager.getInstance().init(this);
        }

        setContentView(R.layout.tv_ui);
        mMainView = findViewById(R.id.main_layout);
        mChannelTitle = (ChannelTitle) findViewById(R.id.layout_title);
        mChannelListView = (ListView) findViewById(R.id.channel_list);
        mProgramPanel = (ProgramPanel) findViewById(R.id.layout_program_panel);
        mChannelPanel = (ChannelList) findViewById(R.id.channel_panel);
        mChannelPanelTitle = (TextView) findViewById(R.id.channel_list_title);
        mChannelLoading = (LoadingSpeed) findViewById(R.id.layout_status);
        mVolumeView = new VolumePopup(mMainView);
        mVideoView = (VideoView) findViewById(R.id.videview);
        mSwitchCategoryHint = (ImageView) findViewById(R.id.switch_category_hint);
        mVideoView.setFocusable(false);

        // Registers this activity as an Observer of the video view's loading state; update() turns
        // those notifications into MSG_CHANNEL_LOADING.
        mVideoView.addStatusObserable(this);

        mFactory = LayoutInflater.from(this);
        mChannelPanel.setArrowListener(this);
        mTipsView = (TipsView) findViewById(R.id.layout_tips_view);
        mTipsView.setVisibility(View.VISIBLE);

        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnVideoSizeChangedListener(this);
        mVideoView.setOnDecoderCallback(this);
        mVideoView.setOnStateChangeCallback(this);

        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        LinearLayout okLayout = (LinearLayout) findViewById(R.id.okLayout);
        menuLayout.setOnClickListener(mOnClickListener);
        okLayout.setOnClickListener(mOnClickListener);
        initOptionMenu();

        // Left/right adjust the in-app volume only when setting 0 is chosen and the app controls
        // the volume; with system volume the setting is forced to 1 and saved, and the keys switch
        // sources.
        if (LauncherSettings.getLeftRightKeySetting(this) == 0) {
            if (!mIsUseSystemVolume) {
                registerChangeVolumnHandler();
            } else {
                LauncherSettings.setLeftRightKeySetting(this, 1);
                registerSwitchProviderHandler();
            }
        } else {
            registerSwitchProviderHandler();
        }

        // Read once, in the orientation the activity starts in; onConfigurationChanged swaps the
        // two values for landscape.
        Display display = getWindowManager().getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();

        readTouchConfig();
        setOnSystemUiVisibilityChangeListener();

        bindPluginService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug(TAG, "横屏");
            ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
            params.width = mScreenHeight;
            params.height = mScreenWidth;
            mVideoView.setLayoutParams(params);
            mVideoView.invalidate();
        } else {
            Logger.debug(TAG, "竖屏");
        }
    }

    /**
     * Status 1 is sent when a channel starts and 0 on pause; it is kept in mPushStatus so
     * onSyncStarted can repeat it. Any failure, including a null backend, is only logged.
     */
    private void operateLive(int status, Channel channel) {
        try {
            mPushStatus = status;
            mBackendService.operateLive(status, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks are registered before syncRemoteChannels and reloadChannels so their results have
     * somewhere to go, and the last-used channel is requested only when no channel is known yet.
     * The custom filter is 1 when the account is bound to the server and 0 otherwise.
     */
    private void registerCallback() {
        try {
            Log.v(TAG, "register Tv channel callback");
            mBackendService.registerTvChannelCallback(mITvChannelCbk);
            mBackendService.registerWeixinCallback(mIWeixinCallback);
            mBackendService.syncRemoteChannels(0);

            // 如果当前频道code为空，获取上一次最后播放的频道
            if (mCurrentChannel == null || StringUtil.isEmpty(mCurrentChannel.channelCode)) {
                mBackendService.requestLastUsedChannel(LauncherSettings.getLastChannelId(this));
            }

            mUseOnlineCustom = AccountApi.isBoundWithServer(this);
            if (mUseOnlineCustom) {
                mBackendService.setCustomChannelFilter(1);
            } else {
                mBackendService.setCustomChannelFilter(0);
            }

            mBackendService.reloadChannels();

            // Arms the watchdog: if onChannelsChanged does not cancel it within 15 s, the main
            // handler restarts the backend.
            mHandler.removeMessages(MSG_RESTART_BACKEND_SERVICE);
            mHandler.sendEmptyMessageDelayed(MSG_RESTART_BACKEND_SERVICE, 15000);

            // Pre-caching is paused only on the first connection; tryContinuePreCaching in onPause
            // lets it run again.
            if (!mIsBackendServiceConnected) {
                mBackendService.setPreCachingPaused(true);
                mIsBackendServiceConnected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both callbacks; an unbound or failing backend only produces a logged exception.
     */
    private void unregisterCallback() {
        try {
            Log.v(TAG, "unregister Tv channel callback");
            mBackendService.unregisterTvChannelCallback(mITvChannelCbk);
            mBackendService.unregisterWeixinCallback(mIWeixinCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBindBackendService() {
        if (mBackendService == null) {
            Log.e(TAG, "bind backend service failed");
        } else {
            if (!mIsUpdateOnlineParams) {
                OnlineParamsManager.getInstance().setBackend(mBackendService);
            }

            registerCallback();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            unregisterCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the channel list and makes it look endless: with 10 or more channels it reports
     * size*10000 rows and maps each row back with a modulo, starting in the middle so the user can
     * scroll both ways. For 25 channels getCount is 250000, the default position is 125000, and
     * 125000 % 25 = 0 shows the first channel.
     */
    private class ChannelAdapter extends BaseAdapter {
        private List<Channel> channels;
        private int titlePaddingRight;

        public ChannelAdapter(Context context, List<Channel> channels) {
            this.channels = channels;
            // Right margin for the title when no favorite icon is shown, scaled for the screen
            // size.
            titlePaddingRight = ScaleUtil.scaleWidth((int) context.getResources().getDimension(R.dimen.cl_title_paddingright));
        }

        class ViewHolder {
            TextView numView;
            TextView titleView;
            ImageView iconView;
        }

        /**
         * Maps a virtual row to a real channel with position % size; null when the adapter has no
         * list.
         */
        private Channel getChannel(int position) {
            Channel channel = channels == null ? null : channels.get(position % channels.size());
            return channel;
        }

        /**
         * Returns the middle row only when the list is repeated, so a short list of fewer than 10
         * starts at row 0.
         */
        public final int getDefaultPosition() {
            if (channels != null && channels.size() < getCount()) {
                return getCount() / 2;
            }
            return 0;
        }

        /**
         * Fewer than 10 channels are shown once; 10 or more are repeated 10000 times to allow
         * endless scrolling.
         */
        @Override
        public final int getCount() {
            return channels == null ? 0 : (channels.size() < 10 ? channels
                    .size() : channels.size() * 10000);
        }

        @Override
        public final Object getItem(int position) {
            return getChannel(position);
        }

        @Override
        public final long getItemId(int position) {
            if (channels == null) {
                return -1;
            }
            Channel l = channels.get(position % channels.size());
            return l != null ? l.channelType : 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View ret;
            ViewHolder h;
            if (convertView == null) {
                ret = mFactory.inflate(R.layout.channel_list_item, null);
                h = new ViewHolder();
                h.numView = (TextView) ret.findViewById(R.id.listitem_num);
                h.titleView = (TextView) ret.findViewById(R.id.listitem_title);
                h.iconView = (ImageView) ret.findViewById(R.id.listitem_img);
                ret.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
                ret = convertView;
            }
            Channel l = getChannel(position);
            if (l != null) {
                // The clear-all row, numbered -1, shows no number.
                if (l.channelType < 0) {
                    h.numView.setText("");
                } else {
                    h.numView.setText(String.valueOf(l.channelType));
                }
                h.titleView.setText(l.channelName);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) h.titleView.getLayoutParams();
                // Favorites show their icon and the title runs up to it; other rows hide the icon
                // and keep titlePaddingRight free instead.
                if (l.channelVisible) {
                    h.iconView.setVisibility(View.VISIBLE);
                    params.rightMargin = 0;
                } else {
                    h.iconView.setVisibility(View.GONE);
                    params.rightMargin = titlePaddingRight;
                }
                h.titleView.setLayoutParams(params);
                // The playing channel, matched by channel number, is drawn dark gray and checked;
                // all other rows are light gray and unchecked.
                if (mCurrentChannel != null) {
                    if (l.channelType == mCurrentChannel.channelType) {
                        h.numView.setTextColor(Color.DKGRAY);
                        h.titleView.setTextColor(Color.DKGRAY);
                    } else {
                        h.numView.setTextColor(Color.LTGRAY);
                        h.titleView.setTextColor(Color.LTGRAY);
                    }
                    // The cast requires channel_list_item's root view to be a CheckableListItem.
                    CheckableListItem item = (CheckableListItem) ret;
                    item.setChecked(l.channelType == mCurrentChannel.channelType);
                }
            }
            return ret;
        }

    }

    /**
     * Maps a key code to a handler; only DPAD left and right are registered, and a later
     * registration replaces the earlier one, so only one mode is active at a time.
     */
    private HashMap<Integer, KeyHandler> mKeyMap = new HashMap<Integer, KeyHandler>();

    public static interface KeyHandler {
        public boolean handleKey(KeyEvent event);
    }

    /**
     * Only reached for keys that onKeyDown or onKeyUp did not handle themselves; it returns false
     * when no handler is registered.
     */
    private boolean handleCustomKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        KeyHandler handler = mKeyMap.get(event.getKeyCode());
        if (handler != null) {
            return handler.handleKey(event);
        }
        return false;
    }

    /**
     * Switches source on key release only, so holding the key does not repeat; key down passes
     * through unhandled.
     */
    private void registerSwitchProviderHandler() {
        KeyHandler handler = new KeyHandler() {
            @Override
            public boolean handleKey(KeyEvent event) {
                int keyCode = event.getKeyCode();
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    break;
                case KeyEvent.ACTION_UP:
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        switchSource(BACKWARD);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        switchSource(FORWARD);
                        return true;
                    default:
                        return false;
                    }
                }
                return false;
            }
        };
        mKeyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, handler);
        mKeyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, handler);
    }

    /**
     * Sends key down and key up to the volume popup while the app controls the volume; with system
     * volume every event is left unhandled.
     */
    private void registerChangeVolumnHandler() {
        KeyHandler handler = new KeyHandler() {
            @Override
            public boolean handleKey(KeyEvent event) {
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (!mIsUseSystemVolume
                            && mVolumeView.handleKeyDown(event.getKeyCode(), event)) {
                        return true;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if (!mIsUseSystemVolume) {
                        return mVolumeView.handleKeyUp(event.getKeyCode(), event);
                    }
                    break;
                }
                return false;
            }
        };
        mKeyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, handler);
        mKeyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, handler);
    }

    /**
     * Handles the on-screen menu and OK buttons, matching the MENU key and the enter/center key.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.menuLayout:
                showOptionMenu();
                break;
            case R.id.okLayout:
                showOrHideChannelPanel();
                break;
            }
        }
    };

    /**
     * Passes both flags straight to the volume popup; after onDestroy sets mVolumeView to null
     * this does nothing.
     */
    private void changeVolume(boolean upVolume, boolean add) {
        if (mVolumeView != null) {
            mVolumeView.adjustVolume(upVolume, add);
        }
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper; other threads
     * hand view updates and playback starts to it through messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A channel from the backend, such as the last one used, becomes current unless it is
            // the same channel already held.
            case MSG_UPDATE_CURRNET_CHANNEL:
                if (msg.obj != null) {
                    Channel channel = (Channel) msg.obj;
                    if (mCurrentChannel != null && mCurrentChannel.isSameChannel(channel)) {
                        break;
                    }
                    mCurrentChannel = channel;
                    // Playback starts here only while resumed and when the channel has sources;
                    // otherwise the startPlayback in onResume plays it later.
                    if (mResumed && mCurrentChannel.channelSources != null
                            && mCurrentChannel.channelSources.size() > 0) {
                        if (StringUtil.isEmpty(mCurrentChannel.channelProgramId)) {
                            mCurrentChannel.channelProgramId = mCurrentChannel.channelSources.get(0);
                        }
                        // channelNote records which source is playing; switchSource and
                        // handleError look it up in channelSources.
                        mCurrentChannel.channelNote = mCurrentChannel.channelProgramId;
                        startPlayback();
                    }
                    // Moves the list selection to the new channel without opening the panel.
                    setChannelListViewSlection();
                }
                break;

            case MSG_SHOW_WEIXIN_CHAT:
                // Shows the chat as "nickname : content" with its head image over the main view.
                WeixinChat chatToShow = (WeixinChat) msg.obj;
                if (chatToShow != null) {
                    String message = chatToShow.nickname + " : " + chatToShow.content;
                    String headUrl = chatToShow.headImgUrl;
                    WindowUtils.showChat(mMainView, message, headUrl);
                }
                break;

            case MSG_INVISIBLE_SOURCE_PANEL:
                hideMenu();
                break;

            // Postpones the three auto-hide timers only if each is already pending, keeping panels
            // open while the user is active.
            case MSG_KEY_PRESS:
                resetMessage(MSG_INVISIBLE_CHANNEL_PANEL);
                resetMessage(MSG_INVISIBLE_PROGRAM_PANEL);
                resetMessage(MSG_INVISIBLE_SOURCE_PANEL);
                break;

            case MSG_INVISIBLE_CHANNEL_PANEL:
                showChannelPanel(false);
                break;

            // Shows the panel and starts its DELAY countdown afresh.
            case MSG_VISIBLE_CHANNEL_PANEL:
                showChannelPanel(true);
                mHandler.removeMessages(MSG_INVISIBLE_CHANNEL_PANEL);
                mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_CHANNEL_PANEL, DELAY);
                break;

            case MSG_INVISIBLE_PROGRAM_PANEL:
                showProgramPanel(false);
                break;

            case MSG_VISIBLE_PROGRAM_PANEL:
                // Loads the program data and the channel title before making both views visible,
                // then starts their shared auto-hide.
                loadProgramPanel();
                loadChannelTitle();
                showProgramPanel(true);
                showChannelTitle(true);

                mHandler.removeMessages(MSG_INVISIBLE_PROGRAM_PANEL);
                mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_PROGRAM_PANEL, DELAY);
                break;

            // Cancels the panel's auto-hide while the clear-all dialog is up; both dialog
            // callbacks re-arm it.
            case MSG_REMOVE_INVISIBLE_CHANNEL_PANEL:
                mHandler.removeMessages(MSG_INVISIBLE_CHANNEL_PANEL);
                break;

            case MSG_INVISIBLE_STATUS_BAR:
                hideStatusbar(false);
                break;

            case MSG_SET_FAVORITE:
                addOrCancelFavorite();
                break;

            case MSG_CHANGE_PRIOR_URL:
                changePriorUrl(msg.arg1);
                break;

            case MSG_LOAD_PROGRAM_PANEL:
                setProgramText();
                break;

            case MSG_UPDATE_CHANNEL_LIST_VIEW:
                // initChannelPanel installs a new adapter for the browsed category, and the
                // refresh also repaints favorite icons and highlighting.
                initChannelPanel();
                ChannelAdapter adapter = (ChannelAdapter) mChannelListView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            // Installs the map at once unless the panel is visible, in which case it waits for
            // MSG_UPDATE_DATA_ADPTER when the panel hides.
            case MSG_UPDATE_CHANNELS_LIST:
                if (mNewChannelListMap != null) {
                    // The pending map that is being replaced is cleared so its lists can be freed;
                    // it is never installed.
                    mNewChannelListMap.clear();
                }

                mNewChannelListMap = (HashMap<Integer, ChannelArrayList<Channel>>) msg.obj;
                if (mChannelPanel.getVisibility() == View.VISIBLE
                        && !mForceUpdateNewChannelList) {
                    mNeedUpdateNewChannelList = true;
                } else {
                    if (msg.arg1 == FIRST_LOAD_CHANNEL) {
                        // Cleared here, as a later load may replace the first one still queued.
                        mIsFirstLoadChannels = false;
                        updateChannelList(true);
                    } else {
                        updateChannelList(false);
                    }
                }
                break;

            // Same hold-back rule for the custom list: it waits while the panel is visible unless
            // mForceUpdateNewCustomChannelList is set, as it is after a clear-all.
            case MSG_UPDATE_CUSTOM_CHANNELS_LIST:
                if (mNewCustomChannelList != null) {
                    mNewCustomChannelList.clear();
                }

                mNewCustomChannelList = (ChannelArrayList<Channel>) msg.obj;
                if (mChannelPanel.getVisibility() == View.VISIBLE
                        && !mForceUpdateNewCustomChannelList) {
                    mNeedUpdateNewCustomChannelList = true;
                } else {
                    updateCustomChannelList();
                }
                break;

            // Errors and prepare callbacks arrive on the player's thread and are handled here on
            // the main thread.
            case MSG_HANDLE_ERROR:
                handleError(msg.arg1, msg.arg2);
                break;

            case MSG_HANDLE_PREPARE:
                handlePrepare();
                break;

            // Runs 200 ms after startPlayback. It sends live status 1, settles the decoder type,
            // opens a statistics session and hands channelProgramId to the video view.
            case MSG_START_PLAYBACK:
                StringBuilder builder = new StringBuilder();
                builder.append("start set channel ").append(mCurrentChannel.channelName).append(
                        " url to media player, codec type: ").append(mCurrentChannel.channelPosition);
                Log.v(TAG, builder.toString());
                operateLive(1, mCurrentChannel);

                // A decoder type of 2 is not kept: it becomes 0, the backend is told of the
                // change, and 0 is saved as the decoder setting.
                if (mCurrentChannel.channelPosition == 2) {
                    mCurrentChannel.channelPosition = 0;
                    try {
                        mBackendService.notifyDecoderChanged();
                    } catch (Exception e) {
                    }
                    LauncherSettings.setTvDecoder(TvUiActivity.this, 0);
                }

                // Falls back to the first source when no source was picked.
                if (StringUtil.isEmpty(mCurrentChannel.channelProgramId) && mCurrentChannel.channelSources != null
                        && mCurrentChannel.channelSources.size() > 0) {
                    mCurrentChannel.channelProgramId = mCurrentChannel.channelSources.get(0);
                }

                // Type 0 needs soft decoding; where isSupportSoftDecode says it is missing, type 1
                // is used, saved and reported to the backend.
                if (mCurrentChannel.channelPosition == 0 && !AbsMediaPlayer.isSupportSoftDecode()) {
                    mCurrentChannel.channelPosition = 1;
                    try {
                        mBackendService.notifyDecoderChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LauncherSettings.setTvDecoder(TvUiActivity.this, 1);
                }

                mVideoView.setDecoderType(mCurrentChannel.channelPosition);

                // The session opens before the URI is set, so its start event comes before any
                // prepared or error event for this source.
                onSessionStart();
                mVideoView.setVideoUri(mCurrentChannel.channelProgramId);

                // Clears both error guards so the new source's own errors are handled.
                mIsHandleNoDisplay = false;
                mIsErrorHandling = false;
                mCurrentChannel.channelNote = mCurrentChannel.channelProgramId;
                break;

            case MSG_SHOW_PLAY_INTERRUPT:
                // Shows the weak-network prompt with no delay; status is false while the option
                // menu is open.
                mHandler.removeMessages(MSG_SHOW_PLAY_INTERRUPT);
                boolean status = mMenuPanel == null || !mMenuPanel.isShowing();
                int r = LauncherSettings.getLeftRightKeySetting(TvUiActivity.this) == 0 ? R.string.network_weakness_prompt
                        : R.string.network_weakness_prompt_change_source;
                mChannelLoading.show(status, r, -1, true, 0);
                break;

            // The new category map waits while the panel is visible, like the channel lists,
            // unless a forced update is pending.
            case MSG_UPDATE_CHANNEL_CATEGORY:
                if (mChannelPanel.getVisibility() == View.VISIBLE
                        && !mForceUpdateNewChannelCategoryMap) {
                    mNeedUpdateNewChannelCategoryMap = true;
                } else {
                    updateChannelCategoryMap();
                }
                break;

            case MSG_UPDATE_CHANNEL_CATEGORY_BY_NUM:
                updateChannelListCategoryByNum((Channel) msg.obj);
                break;

            case MSG_SYNC_SAVE_CATEGORY:
                // Maps a category title to its key and saves it as the system setting; an unknown
                // title saves mInitialCategoryIndex.
                int index = getChannelCategoryIndex((String) msg.obj);
                String categoryIndex = String.valueOf(index);
                SystemUtil.putSystemSetting(TvUiActivity.this, "channel_list_category",
                        categoryIndex);
                break;

            case MSG_RESET_DISPLAY_ERROR:
                // Ends the no-display guard, so a later no-display error can trigger another
                // recovery.
                mIsHandleNoDisplay = false;
                break;

            case MSG_UPDATE_DATA_ADPTER:
                // While the panel is visible the message re-posts itself at once, so it keeps
                // cycling through the queue until the panel is hidden, then applies each held-back
                // update in turn.
                if (mChannelPanel.getVisibility() == View.VISIBLE) {
                    // 如果列表可见，不更新，等待该列表不可见时更新
                    mHandler.removeMessages(MSG_UPDATE_DATA_ADPTER);
                    mHandler.sendEmptyMessage(MSG_UPDATE_DATA_ADPTER);
                } else {
                    mUpdatingDataAdapter = true;
                    if (mNeedUpdateNewChannelList) {
                        updateChannelList(false);
                    }
                    if (mNeedUpdateNewCustomChannelList) {
                        updateCustomChannelList();
                    }
                    if (mNeedUpdateNewChannelCategoryMap) {
                        updateChannelCategoryMap();
                    }
                    mUpdatingDataAdapter = false;
                }
                break;

            case MSG_RESTART_BACKEND_SERVICE:
                // The watchdog fired before any channel data arrived; restart errors are ignored.
                if (mBackendService != null) {
                    try {
                        mBackendService.restart();
                    } catch (Exception e) {
                    }
                }
                break;

            case MSG_HIDE_NAVIGATION:
                showOrHideNavigation(false);
                break;

            case MSG_SHOW_NAVIGATION:
                showOrHideNavigation(true);
                break;

            case MSG_CHANNEL_LOADING:
                // SHOW is posted 1 s after the view reports loading and is cancelled if loading
                // ends first; HIDE runs at once.
                if (msg.arg1 == SHOW_CHANNEL_LOADING) {
                    Log.v(TAG, "show channel loading in main thread");
                    showPlayInterrupt();
                } else if (msg.arg1 == HIDE_CHANNEL_LOADING) {
                    Log.v(TAG, "hide channel loading in main thread");
                    hidePlayInterrupt();
                }
                break;

            case MSG_GET_LAST_USED_CHANNEL:
                // Posted by getLastUsedChannel itself while the backend is not yet bound.
                getLastUsedChannel();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Asks the backend for the channel saved by the last MSG_UPDATE_ACCESS_TIME; without a backend
     * it retries every 500 ms until one is bound.
     */
    private void getLastUsedChannel() {
        if (mBackendService != null) {
            try {
                String id = LauncherSettings.getLastChannelId(this);
                mBackendService.requestLastUsedChannel(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "mBackendService is null, delay getLastUsedChannel.");
            mHandler.removeMessages(MSG_GET_LAST_USED_CHANNEL);
            mHandler.sendEmptyMessageDelayed(MSG_GET_LAST_USED_CHANNEL, 500);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mHandler.sendEmptyMessage(MSG_KEY_PRESS);
        // 显示状态栏
        hideStatusbar(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyPressed = event.getKeyCode();
        switch (keyPressed) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // 频道列表不可见时，直接交给父类处理
            if (!mChannelPanel.isShown()) {
                return super.dispatchKeyEvent(event);
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            return super.dispatchKeyEvent(event);

        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (mChannelPanel.getVisibility() != View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
                showOrHideChannelPanel();
                return true;
            }
            break;
        }

        mHandler.sendEmptyMessage(MSG_KEY_PRESS);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_PAGE_UP:
            if (mChannelPanel.getVisibility() == View.GONE) {
                Log.d(TAG, "keycode up");
                switchChannel(FORWARD);
            }
            handled = true;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_PAGE_DOWN:
            if (mChannelPanel.getVisibility() == View.GONE) {
                Log.d(TAG, "keycode down");
                switchChannel(BACKWARD);
            }
            handled = true;
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            // With the panel open, left/right change the browsed category and also reach the
            // panel's own key handling.
            if (mChannelPanel.getVisibility() == View.VISIBLE) {
                swicthChannelCategroy(BACKWARD);
                mChannelPanel.onKeyDown(keyCode, event);
                handled = true;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mChannelPanel.getVisibility() == View.VISIBLE) {
                swicthChannelCategroy(FORWARD);
                mChannelPanel.onKeyDown(keyCode, event);
                handled = true;
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            // With in-app volume the popup handles the key; with system volume it falls through to
            // the superclass.
            if (!mIsUseSystemVolume) {
                mVolumeView.handleKeyDown(keyCode, event);
                handled = true;
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            showOptionMenu();
            handled = true;
            break;

        case KeyEvent.KEYCODE_BACK:
            // Back closes open panels first. Otherwise it dismisses the menu and stays unhandled,
            // so the superclass, reached after handleCustomKey, receives it.
            if (mChannelPanel.getVisibility() == View.VISIBLE || mProgramPanel.getVisibility() == View.VISIBLE) {
                showChannelPanel(false);
                showProgramPanel(false);
                handled = true;
            } else {
                hideMenu();
            }
            break;

        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
            // The title widget collects the digits; it is shown 500 ms after the key so it appears
            // with the entered number.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showChannelTitle(true);
                }
            }, 500);
            mChannelTitle.onKeyDown(keyCode, event);
            handled = true;
            break;

        default:
            break;
        }

        if (!handled) {
            handled = handleCustomKey(event);
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mChannelPanel.isShown()) {
                mChannelPanel.onKeyUp(keyCode, event);
                return true;
            }
            break;

        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            if (!mIsUseSystemVolume) {
                return mVolumeView.handleKeyUp(keyCode, event);
            }
            break;
        }
        if (!handleCustomKey(event)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void showOrHideChannelPanel() {
        // Toggles on the panel's current visibility; both branches go through messages, so the
        // change takes effect on a later main-loop pass.
        int visibility = mChannelPanel.getVisibility();
        if (visibility != View.VISIBLE) {
            showOrHideChannelPanel(true);
        } else {
            showOrHideChannelPanel(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        onSessionEnd();
        onTvRecommendPlayEnd();

        super.onDestroy();
        unbindService(mPluginConnection);

        // After the player exits, pending messages on the main and worker queues are removed so no
        // queued work touches released views; the loader queue is left as is.
        mVideoView.exit();
        mHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.removeCallbacksAndMessages(null);
        hidePlayInterrupt();
        mVolumeView = null;
        if (mMenuLayout != null) {
            mMenuLayout.destroyView();
        }
        mChannelLoading.exit();
        MobclickAgent.onKillProcess(this);
        // Ends the process, so the static loader and worker threads end with it and a new launch
        // starts from a fresh class load.
        System.exit(0);
    }

    @Override
    public void finish() {
        onSessionEnd();
        super.finish();
        hideStatusbar(true);
        Log.d(TAG, "live tv finish");
    }

    /**
     * Installs the waiting custom list and refreshes whichever of the current or browsed lists is
     * the custom one. With no custom category the list stays pending and the flags stay set.
     */
    private void updateCustomChannelList() {
        if (mNewCustomChannelList != null) {
            int customIndex = getChannelListIndexByCategory(CHANNEL_CATEGORY_CUSTOM, null);
            // Index 0 is the all-channels list, and -1 means no custom category, so only a
            // positive index is valid.
            if (customIndex > 0) {
                mChannelListMap.put(customIndex, mNewCustomChannelList);
                // If the custom list is the one playing, the current list and position are
                // rebuilt; if it is only being browsed, just the panel's list is swapped.
                if (mCurrentChannelCategory == customIndex) {
                    updateChannelListCategory(customIndex, false);
                } else if (mTempChannelCategory == customIndex) {
                    mTempChannelList = mChannelListMap.get(mTempChannelCategory);
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_CHANNEL_LIST_VIEW);

                mNewCustomChannelList = null;
                mNeedUpdateNewCustomChannelList = false;
                mForceUpdateNewCustomChannelList = false;
            }
        }
    }

    /**
     * Looks up the stored URL record for the current source, keyed by channelProgramId for custom
     * channels (number 1000 or more) and by channelNote for the others, and copies its codec into
     * channelPosition.
     */
    private void updateCurrentChannelUrl() {
        Log.v(TAG, "update current channel url");
        try {
            if (mCurrentChannel.channelType >= 1000) {
                mCurrentChannel.channelUrl = mBackendService.getChannelUrl(mCurrentChannel.channelProgramId);
            } else {
                mCurrentChannel.channelUrl = mBackendService.getChannelUrl(mCurrentChannel.channelNote);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCurrentChannel.channelUrl != null) {
            Logger.verboseIfLauncherDebug(TAG, "channel: " + mCurrentChannel.channelName
                    + ", url: " + mCurrentChannel.channelUrl.url
                    + ", codec is: " + mCurrentChannel.channelUrl.codec);
        } else {
            // Without a stored record a blank ChannelUrl is made with the decoder type now in use,
            // so channelPosition keeps the current decoder.
            Log.v(TAG, "can't get decoder type from url database");
            mCurrentChannel.channelUrl = new ChannelUrl();
            mCurrentChannel.channelUrl.codec = mVideoView.getDecoderType();
        }
        mCurrentChannel.channelPosition = mCurrentChannel.channelUrl.codec;
    }

    /**
     * Compares by channelCode only, so two different Channel objects for the same channel match; a
     * missing list, a null channel or a null code gives false.
     */
    private boolean isChannelListContainChannel(int idx, Channel channel) {
        ChannelArrayList<Channel> channelList = mChannelListMap.get(idx);
        if (channel != null && channel.channelCode != null
                && channelList != null && channelList.size() > 0) {
            Channel channel2;
            int size = channelList.size();
            for (int i = 0; i < size; i++) {
                channel2 = channelList.get(i);
                if (channel2 != null && channel2.channelCode != null
                        && channel2.channelCode.equals(channel.channelCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a list index, not a category number; -1 also results when none of the three
     * categories exists, because a missing list never contains the channel.
     */
    private int getLocalChannelCategoryIndex(Channel channel) {
        // 依次查找自带，收藏，常用列表，若都没有，返回-1
        int index = getChannelListIndexByCategory(CHANNEL_CATEGORY_DEFAULT, null);
        if (!isChannelListContainChannel(index, channel)) {
            index = getChannelListIndexByCategory(CHANNEL_CATEGORY_FAVORITE, null);
            if (!isChannelListContainChannel(index, channel)) {
                index = getChannelListIndexByCategory(CHANNEL_CATEGORY_COMMON_USE, null);
                if (!isChannelListContainChannel(index, channel)) {
                    index = -1;
                }
            }
        }
        return index;
    }

    /**
     * Runs after swicthChannelByNum to pick the list the new channel should belong to, save it as
     * the setting and make it current.
     */
    private void updateChannelListCategoryByNum(Channel channel) {
        if (channel != null) {
            int index = -1;
            // 如果当前列表中能找到该频道，停留在当前列表，否则从所有列表中寻找
            if (!isChannelListContainChannel(mCurrentChannelCategory, channel)) {
                index = getChannelListIndexByCategory(0, null);
                int custorm = getChannelListIndexByCategory(CHANNEL_CATEGORY_CUSTOM, null);
                if (channel.channelType < 1000
                        && index >= 0) {
                    // Index 0 is the all-channels list, which is never made current, so the next
                    // index is used instead.
                    if (index == 0) {
                        index++;
                    }
                } else if (channel.channelType >= 1000 && custorm > 0) {
                    index = custorm;
                } else {
                    index = mCurrentChannelCategory;
                    int tagSize = channel.channelTags.size();

                    for (int i = 0; i < tagSize; i++) {
                        // Each tag is parsed as an integer here, so the tags must be numeric; the
                        // first tag naming an existing list with a positive index wins.
                        index = getChannelListIndexByCategory(Integer.parseInt(channel.channelTags.get(i)), null);
                        if (index > 0) {
                            break;
                        }
                    }

                    if (index < 0) {
                        // 在特殊列表未找到，查找自带、收藏、常用列表
                        index = getLocalChannelCategoryIndex(channel);
                    }
                }
            }
            // When nothing fits, the current category stays.
            if (index < 0) {
                index = mCurrentChannelCategory;
            }
            // The setting is written only when the category actually changes.
            if (mCurrentChannelCategory != index) {
                SystemUtil.putSystemSetting(TvUiActivity.this, "channel_list_category",
                        String.valueOf(index));
            }
            updateChannelListCategory(index, true);
            Log.v(TAG, "change channel by number " + channel.channelType);
        }
    }

    /**
     * Builds the clear-all row: a channel numbered -1 with a localised name, which the adapter
     * shows without a number and a click turns into confirmDelAll.
     */
    private Channel createClearAllCustomChannel() {
        Channel channel = new Channel();
        channel.channelName = getString(R.string.clear_all);
        channel.channelType = -1;
        return channel;
    }

    /**
     * A channel counts as valid only with a non-empty channelCode, since all list lookups match on
     * it.
     */
    private boolean isValidChannel(Channel channel) {
        return channel != null && !StringUtil.isEmpty(channel.channelCode);
    }

    private boolean isValidChannelList(List<Channel> list) {
        return list != null && list.size() > 0;
    }

    private boolean isValidChannelCategoryMap(HashMap<Integer, ChannelCategory> map) {
        return map != null && map.size() > 0;
    }

    /**
     * Toggles channelVisible, the favorite flag, and adds or removes the same object in the
     * favorite list, which is searched by the channel's equality. A separate Channel object goes
     * to the worker, which shows the tip and stores the change; the broadcast tells other
     * components that favorites changed.
     */
    private void changeFavorite(Channel channel) {
        ChannelArrayList<Channel> favoriteChannels = mChannelListMap.get(getChannelListIndexByCategory(CHANNEL_CATEGORY_FAVORITE, null));
        if (channel.channelVisible) {
            // 已经加入过收藏
            channel.channelVisible = false;
            if (favoriteChannels != null) {
                favoriteChannels.remove(channel);
            }
            Log.v(TAG, "cancel channel " + channel.channelType + " as favorate channel");
        } else {
            channel.channelVisible = true;
            if (favoriteChannels != null) {
                favoriteChannels.add(channel);
            }
            Log.v(TAG, "save channel " + channel.channelType + " as favorate channel");
        }
        Channel clone = new Channel(channel);
        mWorkerHandler.obtainMessage(MSG_UPDATE_FAVORITE, clone).sendToTarget();
        sendBroadcast(new Intent("intent.action.FAV"));

        mHandler.sendEmptyMessage(MSG_UPDATE_CHANNEL_LIST_VIEW);
    }

    /**
     * Swaps in the pending categories and starts a loader rebuild, since every category list
     * depends on them; without a pending map nothing happens.
     */
    private void updateChannelCategoryMap() {
        if (mNewChannelCategoryMap != null) {
            if (mChannelCategoryMap != null) {// 释放内存
                mChannelCategoryMap.clear();
            }
            mChannelCategoryMap = mNewChannelCategoryMap;
            mChannelLoaderHandler.removeMessages(MSG_LOAD_ALL_CHANNELS);
            mChannelLoaderHandler.sendEmptyMessage(MSG_LOAD_ALL_CHANNELS);
            mNewChannelCategoryMap = null;
            mNeedUpdateNewChannelCategoryMap = false;
            mForceUpdateNewChannelCategoryMap = false;
        }
    }

    /**
     * Installs the pending map, then either restores state as on a first load or re-points the
     * current and browsed lists at the new map.
     */
    private void updateChannelList(boolean firstLoad) {
        if (mNewChannelListMap != null) {
            try {
                if (mChannelListMap != null) {
                    ChannelArrayList<Channel> temp;
                    // The old lists are emptied in place, so any field still pointing at them,
                    // such as mCurrentChannelList or mTempChannelList, sees an empty list until
                    // the calls below re-point it.
                    for (Integer key : mChannelListMap.keySet()) {
                        temp = mChannelListMap.get(key);
                        if (temp != null) {
                            temp.clear();
                        }
                    }
                    mChannelListMap.clear();
                }

                mChannelListMap = mNewChannelListMap;

                if (firstLoad) {
                    // The first load restores the saved category and may start playback.
                    initChannels();
                } else {
                    // 当频道分类改变时即需要更新频道列表
                    updateChannelListCategory(mCurrentChannelCategory, false);
                    // 更新右上角频道标题栏
                    setChannelListToChannelTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared even when an exception was caught above, so a failed install is not tried
            // again.
            mNewChannelListMap = null;
            mNeedUpdateNewChannelList = false;
            mForceUpdateNewChannelList = false;
        }
    }

    /**
     * Picks the category to show and, when no valid channel is known, plays the first channel of
     * the default category. Watch-time counting starts from zero here.
     */
    private void initChannels() {
        mStartPlayTime = 0;
        String oldCategory = SystemUtil.getSystemSetting(TvUiActivity.this, "channel_list_category");
        int index = mInitialCategoryIndex;
        if (!StringUtil.isEmpty(oldCategory)) {
            index = Integer.parseInt(oldCategory);
            // A saved index is kept only if it is at least 1, below the category count, has a
            // non-empty list, and is not the custom list while a channel numbered below 1000 is
            // current. For example, a saved "7" with 5 categories falls back to 1.
            if (index < mInitialCategoryIndex
                    || index >= mChannelCategoryMap.size()
                    || !isValidChannelList(mChannelListMap.get(index))
                    || (mCurrentChannel != null && mCurrentChannel.channelType < 1000 && index == getChannelListIndexByCategory(CHANNEL_CATEGORY_CUSTOM, null))) {
                index = mInitialCategoryIndex;
            }
        }

        List<Channel> channels;
        if (isValidChannel(mCurrentChannel)) {
            channels = mChannelListMap.get(index);
            boolean found = false;
            if (channels == null || !channels.contains(mCurrentChannel)) {
                // Searches indexes 1 up to the category count for a list that holds the channel,
                // and makes the first match current.
                for (int i = 1; i < mChannelCategoryMap.size(); i++) {
                    if (mChannelListMap.get(i).contains(mCurrentChannel)) {
                        updateChannelListCategory(i, true);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                updateChannelListCategory(index, true);
            }
        } else {
            // With no valid channel, the first channel of the default category becomes current
            // with its first source.
            updateChannelListCategory(mInitialCategoryIndex, true);

            mCurrentChannelPosition = 0;
            mCurrentChannel = mCurrentChannelList.get(mCurrentChannelPosition);

            if (mCurrentChannel != null && mCurrentChannel.channelSources != null &&
                    mCurrentChannel.channelSources.size() > 0) {
                mCurrentChannel.channelProgramId = mCurrentChannel.channelSources.get(0);
                mCurrentChannel.channelNote = mCurrentChannel.channelProgramId;
            }

            // Playback waits for onResume when the activity is not in front.
            if (mResumed) {
                startPlayback();
            }
        }
        setChannelListToChannelTitle();
    }

    /**
     * Runs on the static loader thread; it rebuilds category lists and sends invalid-source
     * reports without blocking the main thread.
     */
    private Handler mChannelLoaderHandler = new Handler(mChannelLoaderThread.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_ALL_CHANNELS:
                try {
                    // Until categories arrive, the rebuild is retried every 500 ms.
                    if (isValidChannelCategoryMap(mChannelCategoryMap)) {
                        loadAllChannels();
                    } else {
                        mChannelLoaderHandler.removeMessages(MSG_LOAD_ALL_CHANNELS);
                        mChannelLoaderHandler.sendEmptyMessageDelayed(MSG_LOAD_ALL_CHANNELS, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_REPORT_INVALID_SOURCE:
                // Sends {"url": ..., "type": "illegal"} through AccountApi.reportStatus; errCode 0
                // in the reply means success.
                String url = (String) msg.obj;
                // 发送非法源到服务器
                if (!StringUtil.isEmpty(url)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", url);
                        jsonObject.put("type", "illegal");

                        Log.v(TAG, "report invalid source: " + jsonObject.toString());

                        int errCode = -1;
                        String str = AccountApi.reportStatus(TvUiActivity.this, jsonObject.toString());
                        if (!StringUtil.isEmpty(str)) {
                            JSONObject result = new JSONObject(str);
                            errCode = result.getInt("errCode");
                            Log.v(TAG, "report invalid source result: " + result.toString());
                        }
                        // On success, the counter resets and any queued retry is dropped.
                        if (errCode == 0) {
                            mReportFailTime = 0;
                            showFavTips(getString(R.string.report_invalid_source_success));
                            mChannelLoaderHandler.removeMessages(MSG_REPORT_INVALID_SOURCE);
                        } else {
                            // A failure or empty reply is retried after 3 s up to MAX_RETRY_COUNT
                            // times; after that the failure tip is shown once. Exceptions show the
                            // failure tip without a retry.
                            if (mReportFailTime < MAX_RETRY_COUNT) {
                                Log.v(TAG, "report fail time: " + mReportFailTime);
                                mReportFailTime++;
                                Message message = mChannelLoaderHandler.obtainMessage(MSG_REPORT_INVALID_SOURCE, url);
                                mChannelLoaderHandler.sendMessageDelayed(message, 3000);
                            } else {
                                showFavTips(getString(R.string.report_invalid_source_failed));
                            }
                        }
                    } catch (Exception e) {
                        showFavTips(getString(R.string.report_invalid_source_failed));
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * Runs blocking backend and network calls on the static worker thread. Every message is
     * dropped, not retried, while mBackendService is null, and msg.obj is cast to Channel for
     * every case, so only Channel objects or null may be sent here.
     */
    private Handler mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mBackendService == null) {
                Log.v(TAG, "mBackendService is null");
            } else {
                try {
                    Channel channel = (Channel) msg.obj;
                    switch (msg.what) {
                    case MSG_DELETE_LOCAL_CUSTOM_CHANNELS:
                        mBackendService.deleteLocalCustomChannels();
                        mBackendService.reloadChannels();
                        break;

                    // Loads the EPG for the current channel using a cache file, then asks the main
                    // thread to draw it.
                    case MSG_GET_PROGRAM_LIST:
                        Date date = new Date(SystemUtil.getCurrentTime());
                        mProgramList = TvChannelApi.loadChannelEpg(mCurrentChannel.channelIndex,
                                date, FileUtils.getEpgCacheFile(TvUiActivity.this));

                        // An empty result leaves mCurrentProgramIndex as it was; setProgramText
                        // then shows the empty texts.
                        if (mProgramList.size() > 0) {
                            mCurrentProgramIndex = TvChannelApi.findSlotIndex(mProgramList, date);
                        }
                        mHandler.removeMessages(MSG_LOAD_PROGRAM_PANEL);
                        mHandler.sendEmptyMessage(MSG_LOAD_PROGRAM_PANEL);
                        break;

                    // Pulls the channel lists again, plus local custom channels when not bound,
                    // and reschedules itself every getSyncInterval ms.
                    case MSG_SYNC_REMOTE_CHANNELS:
                        // 拉取最新的频道
                        if (!mUseOnlineCustom) {
                            mBackendService.loadCustomChannels(0);
                        }
                        mBackendService.syncRemoteChannels(0);
                        mWorkerHandler.removeMessages(MSG_SYNC_REMOTE_CHANNELS);
                        mWorkerHandler.sendEmptyMessageDelayed(MSG_SYNC_REMOTE_CHANNELS, getSyncInterval());
                        break;

                    // Re-checks the server binding, unbound to bound or the reverse; a device
                    // still unbound stops here.
                    case MSG_SYNC_REMOTE_CUSTOM_CHANNELS:
                        // 同步在线自定义频道
                        if (mUseOnlineCustom) {
                            // 已经绑定过的情况下，需要判断是否取消过绑定
                            mUseOnlineCustom = !AccountApi.isUnboundOnServer(TvUiActivity.this);
                        } else {
                            // 未绑定的情况下仅需要判断目前是否已经绑定
                            mUseOnlineCustom = AccountApi.checkBindStatus(TvUiActivity.this);
                            if (!mUseOnlineCustom) {
                                break;
                            }
                        }

                        if (mUseOnlineCustom) {
                            Log.v(TAG, "sync remote custom channel category table and channel list");
                            mBackendService.loadCustomChannels(1);
                            mBackendService.syncRemoteChannels(5);
                            // A menu-started sync forces its results in even while the panel is
                            // open, and onPositionChanged reports the outcome.
                            if (msg.arg1 == ACTION_FROM_USER) {
                                mForceUpdateNewChannelList = true;
                                mForceUpdateNewChannelCategoryMap = true;
                                mSyncOnlineCustomChannelFromUser = true;
                            }
                        } else {
                            // A binding dropped on the server switches the backend back to local
                            // custom channels.
                            mBackendService.setCustomChannelFilter(0);
                        }
                        break;

                    case MSG_SYNC_LOCAL_CUSTOM_CHANNELS:
                        // Skipped right after a clear-all, so cleared channels are not imported
                        // again.
                        if (!mDeleteLocalCustomChannel) {
                            Log.v(TAG, "sync local custom channels");
                            mSyncLocalCustomChannel = true;
                            mBackendService.syncLocalCustomChannels(-1);
                        }
                        break;

                    case MSG_UPDATE_ACCESS_TIME:
                        // Saves the channel code as the last channel and stores the channel; for
                        // custom channels it also sends a click event to the analytics agent.
                        if (channel != null) {
                            if (isCustomChannel(channel)) {
                                Context context = TvUiActivity.this;
                                HashMap<String, String> map = new HashMap<String, String>();
                                // client_count is added only to the first custom event ever sent
                                // from this device, tracked by a preference flag.
                                if (!context.getSharedPreferences("live_tv_pref", MODE_PRIVATE)
                                        .getBoolean("first_upload_custom", false)) {
                                    map.put("client_count", "client_count");
                                    context.getSharedPreferences("live_tv_pref", MODE_PRIVATE).edit()
                                            .putBoolean("first_upload_custom", true).commit();
                                }
                                map.put("click_count", "click_count");
                                MobclickAgent.onEvent(context, "custom_statistics", map);
                            }
                            LauncherSettings.setLastChannelId(TvUiActivity.this, channel.channelCode);
                            mBackendService.updateChannel(channel);
                        }
                        break;

                    case MSG_UPDATE_USED_TIME: {
                        // Category statistics are skipped for category numbers of 7000 or more,
                        // and play-time statistics for custom channel numbers.
                        if (channel != null) {
                            if (mChannelCategoryMap != null && mChannelCategoryMap.get(mCurrentChannelCategory) != null) {
                                ChannelCategory category = mChannelCategoryMap.get(mCurrentChannelCategory);
                                if (channel.channelType < 1000) {
                                    DataStatistics.defaultChannelPlayTimes(TvUiActivity.this, channel.channelName);
                                }
                                if (category != null && category.category < 7000) {
                                    DataStatistics.defaultChannelCategory(TvUiActivity.this, category.title);
                                }
                            }
                            mBackendService.updateChannel(channel);
                        }
                        break;
                    }

                    case MSG_UPDATE_FAVORITE:
                        // Shows the add or remove tip, records the operation and stores the flag;
                        // a recording failure does not stop the store.
                        if (channel != null) {
                            if (channel.channelVisible) {
                                showFavTips(getString(R.string.fav_add_success, channel.channelName));
                                try {
                                    mBackendService.recordChannelOperation("tv_favorite", "add", channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showFavTips(getString(R.string.fav_del_success, channel.channelName));
                                try {
                                    mBackendService.recordChannelOperation("tv_favorite", "discard", channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mBackendService.updateChannel(channel);
                        }
                        break;

                    case MSG_UPDATE_DECODER_TYPE:
                        // Stores the URL record with its new codec set by changeDecoderType, then
                        // records the operation.
                        if (channel != null) {
                            mBackendService.updateChannelUrl(channel.channelUrl);
                            try {
                                mBackendService.recordUrlOperation("tv_decode", "add", channel.channelUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case MSG_NOTIFY_SESSION_LIVE:
                        // Sends the live heartbeat, which re-arms itself, and the recommend-play
                        // update when launched from a recommendation.
                        onEventSessionLive();
                        if (mRecommendEpg != null) {
                            onEventTvRecommendPlay();
                        }
                        break;

                    default:
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Delay in ms between periodic channel syncs, taken from AppSettings.
     */
    private int getSyncInterval() {
        return AppSettings.liveTvSyncInterval;
    }

    /**
     * A channel counts as custom when any tag equals "5", the same value as
     * CHANNEL_CATEGORY_CUSTOM.
     */
    private boolean isCustomChannel(Channel channel) {
        if (channel != null && channel.channelTags != null) {
            int size = channel.channelTags.size();
            for (int i = 0; i < size; i++) {
                if ("5".equals(channel.channelTags.get(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    private void loadChannelTitle() {
        // Shows the playing channel in the title widget; skipped until there is a channel.
        if (mChannelTitle != null && mCurrentChannel != null) {
            mChannelTitle.setChannel(mCurrentChannel);
        }
    }

    /**
     * If the panel already shows this channel (same number and name) it only recomputes the
     * current program slot from the cached list; otherwise it shows loading texts and fetches the
     * EPG 200 ms later, cancelling an earlier queued fetch.
     */
    private void loadProgramPanel() {
        if (mCurrentChannel == null || mCurrentChannel.channelName == null || mProgramPanel == null) {
            return;
        }
        if (mProgramPanel.mNum == mCurrentChannel.channelType && mCurrentChannel.channelName.equals(mProgramPanel.mName)) {
            if (mProgramList != null && mProgramList.size() > 0) {
                Date date = new Date(SystemUtil.getCurrentTime());
                mCurrentProgramIndex = TvChannelApi.findSlotIndex(mProgramList, date);
            }
            setProgramText();
        } else {
            mProgramPanel.setProgramNum(mCurrentChannel.channelType);
            mProgramPanel.setProgramName(mCurrentChannel.channelName);
            mProgramPanel.setMode(mCurrentChannel.channelAlias);
            mProgramPanel.setCurrentProgram(getString(R.string.propram_text_loading));
            mProgramPanel
                    .setNextProgram(getString(R.string.propram_text_loading));

            mWorkerHandler.removeMessages(MSG_GET_PROGRAM_LIST);
            mWorkerHandler.sendEmptyMessageDelayed(MSG_GET_PROGRAM_LIST, 200);
        }
    }

    /**
     * Resets the automatic retry count; called after a successful prepare and on every channel
     * switch.
     */
    private void resetError() {
        errorCount = 0;
    }

    @Override
    public View getMainView() {
        return mMainView;
    }

    /**
     * Sorts by channelCreateTime, longest watched first: times 40, 300, 90 come out 300, 90, 40.
     * Null entries compare as equal.
     */
    private void sortChannelList(List<Channel> list) {
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public final int compare(Object o1, Object o2) {
                Channel c1 = (Channel) o1;
                Channel c2 = (Channel) o2;
                return c1 != null && c2 != null ? (int) (c2.channelCreateTime - c1.channelCreateTime)
                        : 0;
            }
        });
    }

    /**
     * Builds the option menu popup once; its helper lets the menu trigger a server sync and ask
     * whether the account is bound.
     */
    private void initOptionMenu() {
        mMenuLayout = (OptionMenuLayout) mFactory.inflate(R.layout.option_menu, null);
        mMenuLayout.setCustomChannelHelper(new OptionMenuLayout.CustomChannelHelper() {
            @Override
            public void onSyncRequested() {
                syncRemoteCustomChannels();
            }

            @Override
            public boolean isOnlineCustomEnabled() {
                return mUseOnlineCustom;
            }
        });
        // Inside the menu, volume keys still reach the volume popup and MENU closes the menu,
        // since the focused popup receives the keys.
        mMenuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event != null) {
                    int oriKeyCode = event.getKeyCode();
                    int action = event.getAction();
                    switch (oriKeyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_MUTE:
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            if (action == KeyEvent.ACTION_DOWN) {
                                if (!mIsUseSystemVolume) {
                                    handled = mVolumeView.handleKeyDown(oriKeyCode, event);
                                }
                            } else if (action == KeyEvent.ACTION_UP) {
                                if (!mIsUseSystemVolume) {
                                    handled = mVolumeView.handleKeyUp(oriKeyCode, event);
                                }
                            }
                            break;

                        case KeyEvent.KEYCODE_MENU:
                            if (action == KeyEvent.ACTION_DOWN) {
                                hideMenu();
                                handled = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        mMenuLayout.initView();
        // Menu size comes from dimension resources scaled to the screen.
        int menuWidth = (int) getResources().getDimension(R.dimen.tv_menu_width);
        int menuHeight = (int) getResources().getDimension(R.dimen.tv_menu_height);
        menuWidth = ScaleUtil.scaleWidth(menuWidth);
        menuHeight = ScaleUtil.scaleHeight(menuHeight);
        mMenuPanel = new PopupWindow(mMenuLayout, menuWidth, menuHeight);
        // A background drawable is set together with outside-touchable so touches outside the
        // popup dismiss it.
        mMenuPanel.setBackgroundDrawable(new BitmapDrawable());
        mMenuPanel.setFocusable(true);
        mMenuPanel.setOutsideTouchable(true);
    }

    /**
     * Only opens when a channel exists. It hides the panels and the loading prompt, tells the
     * prompt a menu is open, and schedules the auto-dismiss without removing an earlier one.
     */
    private void showOptionMenu() {
        if (mCurrentChannel != null) {
            showChannelPanel(false);
            showProgramPanel(false);
            mChannelLoading.hide(false, true);
            mChannelLoading.setIsShowMenu(true);
            mMenuLayout.refreshState();
            mMenuPanel.showAtLocation(mVideoView, Gravity.CENTER, 0, -50);
            mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_SOURCE_PANEL, DELAY);
            mMenuLayout.requestFocus();
        }
    }

    /**
     * Opening is refused with a tip while held-back updates are being applied; both directions
     * update the channel and program panels together through messages.
     */
    private void showOrHideChannelPanel(boolean showList) {
        if (showList) {
            if (mUpdatingDataAdapter) {
                showFavTips(getString(R.string.updating_channel_list));
            } else {
                mHandler.removeMessages(MSG_VISIBLE_CHANNEL_PANEL);
                mHandler.sendEmptyMessage(MSG_VISIBLE_CHANNEL_PANEL);
                mHandler.removeMessages(MSG_VISIBLE_PROGRAM_PANEL);
                mHandler.sendEmptyMessage(MSG_VISIBLE_PROGRAM_PANEL);
            }
        } else {
            mHandler.removeMessages(MSG_INVISIBLE_CHANNEL_PANEL);
            mHandler.sendEmptyMessage(MSG_INVISIBLE_CHANNEL_PANEL);
            mHandler.removeMessages(MSG_INVISIBLE_PROGRAM_PANEL);
            mHandler.sendEmptyMessage(MSG_INVISIBLE_PROGRAM_PANEL);
        }
    }

    /**
     * Needs at least two categories, since the all-channels one is never browsed. It sets the
     * title, installs a new adapter for the browsed category, restores the selection and attaches
     * the listeners.
     */
    private void initChannelPanel() {
        if (mChannelCategoryMap == null || mChannelCategoryMap.size() <= 1
                || mChannelPanelTitle == null || mChannelListView == null) {
            Log.v(TAG, "channel list map or channel category map is invalid");
            return;
        }

        ChannelCategory category = mChannelCategoryMap.get(mTempChannelCategory);
        if (category == null) {
            Log.v(TAG, "get category failed: " + mTempChannelCategory);
        } else {
            mChannelPanelTitle.setText(category.title);
            mChannelListAdapter = new ChannelAdapter(TvUiActivity.this,
                    mChannelListMap.get(mTempChannelCategory));
            mChannelListView.setAdapter(mChannelListAdapter);
            setChannelListViewSlection();
            // Scrolling counts as activity, so the panel stays open while the list moves.
            mChannelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    mHandler.sendEmptyMessage(MSG_KEY_PRESS);
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

            });
            mChannelListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int pos, long id) {
                            // pos is a virtual row, so the real entry is pos % size; an empty list
                            // or a null entry ignores the click.
                            if (mTempChannelList == null
                                    || mTempChannelList.size() <= 0
                                    || mTempChannelList.get(pos % mTempChannelList.size()) == null) {
                                return;
                            }
                            mLastSelectedPos = pos;
                            Log.v(TAG, "receive click event, current category: "
                                    + mCurrentChannelCategory
                                    + ", temp category: "
                                    + mTempChannelCategory);
                            Channel channel = mTempChannelList.get(pos % mTempChannelList.size());
                            // The clear-all row asks for confirmation instead of playing.
                            if (channel.channelType == -1) {
                                confirmDelAll();
                            } else {
                                // 如果是切换到其他列表中的新频道，需要更新当前频道列表
                                if (mTempChannelCategory != mCurrentChannelCategory) {
                                    // Clicking in a browsed category makes it the playing category
                                    // and saves it as the setting.
                                    mCurrentChannelCategory = mTempChannelCategory;
                                    mCurrentChannelList = mTempChannelList;
                                    SystemUtil.putSystemSetting(TvUiActivity.this, "channel_list_category",
                                            String.valueOf(mCurrentChannelCategory));
                                }

                                swicthChannel(channel,
                                        mCurrentChannelList.indexOf(mCurrentChannel));
                                showChannelPanel(false);
                                // Re-points the current list at the clicked channel's entry and
                                // syncs the browsed category to it.
                                updateChannelListCategory(mCurrentChannelCategory, true);
                                Log.d(TAG, "onItemClick mCurrentPosition:"
                                        + mCurrentChannelPosition
                                        + ", channel is "
                                        + mCurrentChannel.channelName);
                            }
                        }
                    });
            mChannelListView
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            // Remembers the selection so showChannelPanel can restore it when the
                            // panel reopens.
                            mLastSelectedPos = pos;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
    }

    /**
     * Finds the current channel among the first list-size rows and selects its copy near the
     * middle: with 25 channels and the current one at 3, row 125003 is selected, and 125003 % 25 =
     * 3.
     */
    private void setChannelListViewSlection() {
        ListAdapter adapter = mChannelListView.getAdapter();
        if (adapter == null || mTempChannelList == null || mCurrentChannel == null) {
            return;
        }
        for (int i = 0; i < mTempChannelList.size(); i++) {
            if (mCurrentChannel.equals(adapter.getItem(i))) {
                int position = i + getAdapterDefaultPosition();
                mChannelListView.setSelectionFromTop(position,
                        LOCATION_FROM_TOP_EDGE);
                mLastSelectedPos = position;
                return;
            }
        }
        // 列表中无当前频道，放到中间位置
        mChannelListView.setSelectionFromTop(getAdapterDefaultPosition(), LOCATION_FROM_TOP_EDGE);
    }

    /**
     * Returns 0 before the first adapter exists.
     */
    private int getAdapterDefaultPosition() {
        return mChannelListAdapter == null ? 0 : mChannelListAdapter.getDefaultPosition();
    }

    /**
     * Works only while the panel is open. The dialog confirms the clear-all, and the panel's
     * auto-hide is cancelled shortly after the dialog opens so the panel stays behind it.
     */
    private void confirmDelAll() {
        if (mChannelPanel.getVisibility() != View.VISIBLE) {
            Log.v(TAG, "no custom channels, can not delete");
            return;
        }

        final WaitingDialog dialog = new WaitingDialog(this);
        WaitingDialog.Callback callback = new WaitingDialog.Callback() {
            @Override
            public void onConfirm() {
                // Marks the deletion, forces an empty custom list in at once, and has the worker
                // delete the local custom channels and reload the lists.
                mDeleteLocalCustomChannel = true;
                mForceUpdateNewCustomChannelList = true;

                mHandler.obtainMessage(MSG_UPDATE_CUSTOM_CHANNELS_LIST,
                        new ChannelArrayList<Channel>(new ArrayList<Channel>())).sendToTarget();

                mWorkerHandler.removeMessages(MSG_DELETE_LOCAL_CUSTOM_CHANNELS);
                mWorkerHandler.sendEmptyMessage(MSG_DELETE_LOCAL_CUSTOM_CHANNELS);
                dialog.dismiss();
                mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_CHANNEL_PANEL, DELAY);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "cancel delete custom channels");
                mHandler.sendEmptyMessageDelayed(MSG_INVISIBLE_CHANNEL_PANEL, DELAY);
            }
        };
        dialog.initData(getString(R.string.prepare_to_delete), 3000, callback);
        dialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_REMOVE_INVISIBLE_CHANNEL_PANEL, 500);
    }

    /**
     * True when any tag equals the category number as text; a null tag list gives false.
     */
    private boolean findChannelCategory(List<String> tags, int category) {
        boolean match = false;
        if (tags != null) {
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                if (String.valueOf(category).equals(tags.get(i))) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * True only when every tag is "3" or "0" and at least one is "3": ["3","0"] gives true, ["0"]
     * false and ["3","7"] false.
     */
    private boolean findChannelCategoryAreaDefaultOnly(List<String> tags) {
        boolean match = false;
        if (tags == null) {
            return false;
        }
        int size = tags.size();
        final String local = String.valueOf(3);
        final String other = String.valueOf(0);
        for (int i = 0; i < size; i++) {
            if (tags.get(i).equals(local)) {
                match = true;
            } else if (tags.get(i).equals(other)) {
                continue;
            } else {
                return false;
            }
        }

        return match;
    }

    @Override
    public void onLeftArrowClick() {
        swicthChannelCategroy(BACKWARD);
    }

    @Override
    public void onRightArrowClick() {
        swicthChannelCategroy(FORWARD);
    }

    /**
     * Steps the browsed category with wrap-around and skips the all-channels index 0. With 6
     * categories, BACKWARD from 1 gives (1-1+6)%6 = 0 and then (0-1+6)%6 = 5; FORWARD from 5 gives
     * 0 and then 1.
     */
    private void swicthChannelCategroy(int step) {
        if (mChannelCategoryMap != null) {
            int size = mChannelCategoryMap.size();

            mTempChannelCategory = (mTempChannelCategory + step + size) % size;

            // 跳过“全部频道”分类
            if (mTempChannelCategory == 0) {
                if (step == FORWARD) {
                    ++mTempChannelCategory;
                } else {
                    mTempChannelCategory = (mTempChannelCategory + step + size) % size;
                }
            }

            if (null != mChannelCategoryMap.get(mTempChannelCategory)) {
                Log.d(TAG, "switch channel category to: "
                        + mChannelCategoryMap.get(mTempChannelCategory).title);
            }

            // Only the browsed list changes; playback stays on the current list until a channel is
            // clicked.
            mTempChannelList = mChannelListMap.get(mTempChannelCategory);
            initChannelPanel();
            showOrHideSwitchCategoryHint(false);
        }
    }

    /**
     * Moves to the next or previous real channel in the playing list, wrapping around and skipping
     * the clear-all row.
     */
    private void switchChannel(int step) {
        // Re-points the current list at the latest map first, so the step is taken in fresh data.
        updateChannelListCategory(mCurrentChannelCategory, true);
        int myChannelCategoryID = getChannelListIndexByCategory(CHANNEL_CATEGORY_CUSTOM, null);
        if (mCurrentChannelList == null) {
            showFavTips(getString(R.string.current_list_loading));
        } else {

            if (mCurrentChannelList.size() != 0) {
                // 区分是否是我的自定义频道
                if (mCurrentChannelCategory == myChannelCategoryID) {
                    Log.v(TAG, "switch to custom channel");

                    // In the custom list, one entry offline is only the clear-all row and two
                    // entries are that row plus one channel, so there is nothing to switch to.
                    switch (mCurrentChannelList.size()) {
                        case 1:
                            if (mUseOnlineCustom) {
                                showFavTips(getString(R.string.current_list_unique));
                            } else {
                                showFavTips(getString(R.string.current_list_empty));
                            }
                            return;
                        case 2:
                            if (!mUseOnlineCustom) {
                                showFavTips(getString(R.string.current_list_unique));
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    if (mCurrentChannelList.size() == 1) {
                        showFavTips(getString(R.string.current_list_unique));
                        return;
                    }
                }
            } else {
                showFavTips(getString(R.string.current_list_empty));
                return;
            }

            int size = mCurrentChannelList.size();
            // A current channel missing from the list starts the search from index 0.
            int orgIndex = mCurrentChannelList.indexOf(mCurrentChannel);
            if (orgIndex < 0) {
                boolean custom = mCurrentChannelCategory == myChannelCategoryID;
                Log.d(TAG, "current channel doesn't exist in the channel list, is in custom channel ? "
                        + custom);
                orgIndex = 0;
            }

            boolean find = false;
            Channel newChannel = null;
            // The step is applied before the first check, so the search never returns the starting
            // row unless it wraps all the way around: from index 4 of 5, FORWARD tries 0 first.
            for (int i = 0; i < size; i++) {
                orgIndex = (orgIndex + step + size) % size;
                newChannel = mCurrentChannelList.get(orgIndex);
                if (newChannel != null && newChannel.channelType != -1) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                Log.w(TAG, "can not find a channel to switch");
                return;
            }

            // Switches, then re-points the lists so mCurrentChannelPosition matches the new
            // channel.
            swicthChannel(newChannel, orgIndex);

            updateChannelListCategory(mCurrentChannelCategory, true);
            Log.v(TAG, "switch channel to " + mCurrentChannel.channelType
                    + ", " + (mCurrentChannel.channelVisible ? "favorate" : "not favorate")
                    + ", decoder is " + mVideoView.getDecoderType()
                    + ", category is " + mCurrentChannelCategory);
        }
    }

    /**
     * The same channel only reshows the program panel. Otherwise it credits watch time over
     * MIN_USED_TIME to the old channel and the common-use list, closes the session, starts the new
     * channel, and sends its access update after 200 ms.
     */
    private void swicthChannel(Channel newChannel, int newIndex) {
        if (newChannel == null || newChannel.equals(mCurrentChannel)) {
            Log.v(TAG, "same channel, need not to switch");
            mHandler.removeMessages(MSG_VISIBLE_PROGRAM_PANEL);
            mHandler.sendEmptyMessage(MSG_VISIBLE_PROGRAM_PANEL);
            return;
        }
        // 播放时长超过MIN_USED_TIME秒，加入常用频道
        if (mStartPlayTime > 0) {
            // Seconds since prepare; for example 95 s adds 95 to channelCreateTime and updates the
            // common-use list.
            long duration = (SystemUtil.getCurrentTime() - mStartPlayTime) / 1000;
            if (duration > MIN_USED_TIME) {
                mStartPlayTime = 0;
                mCurrentChannel.channelCreateTime += duration;

                try {
                    Log.v(TAG, "sort common use channel list by used time");
                    int listIndex = getChannelListIndexByCategory(CHANNEL_CATEGORY_COMMON_USE, null);
                    ChannelArrayList<Channel> usedChannels = mChannelListMap.get(listIndex);
                    // The channel is added and recorded only if it is missing; the list is then
                    // re-sorted and, beyond 20 entries, the shortest-watched one is removed and
                    // recorded as discarded.
                    if (!isChannelListContainChannel(listIndex, mCurrentChannel)) {
                        usedChannels.add(mCurrentChannel);
                        try {
                            mBackendService.recordChannelOperation("tv_common_use", "add", mCurrentChannel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sortChannelList(usedChannels);
                    int size = usedChannels.size();
                    if (size > COMMON_CHANNEL_MAX_SIZE) {
                        Channel tempChannel = usedChannels.get(size - 1);
                        usedChannels.remove(tempChannel);
                        mBackendService.recordChannelOperation("tv_common_use", "discard", tempChannel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Channel temp = new Channel(mCurrentChannel);
                mWorkerHandler.obtainMessage(MSG_UPDATE_USED_TIME, temp).sendToTarget();
                Log.v(TAG, "channel " + temp.channelName + " used " + duration + "s");
            }
        }

        // The session is closed before the channel changes, so its end event carries the old
        // channel's number.
        onSessionEnd();
        mCurrentChannel = newChannel;
        mCurrentChannelPosition = newIndex;
        resetError();
        startPlayback();

        // The switch counter used by addChannelToCommonUseList is raised on the new channel before
        // the copy is taken.
        mCurrentChannel.channelRank += 1;
        Channel temp = new Channel(mCurrentChannel);
        Message msg = mWorkerHandler.obtainMessage(MSG_UPDATE_ACCESS_TIME, temp);
        // A quick series of switches sends only the last channel's access update.
        mWorkerHandler.removeMessages(MSG_UPDATE_ACCESS_TIME);
        mWorkerHandler.sendMessageDelayed(msg, 200);

        mHandler.removeMessages(MSG_VISIBLE_PROGRAM_PANEL);
        mHandler.sendEmptyMessage(MSG_VISIBLE_PROGRAM_PANEL);

        // A no-source notice left from the previous channel is hidden.
        if (mNoSourceAvailable) {
            mChannelLoading.hide(false, true);
            mNoSourceAvailable = false;
        }
    }

    /**
     * Finds the playing source in channelSources and moves one step with wrap-around: with 3
     * sources, FORWARD from 2 gives 0, and BACKWARD from 0 gives -1, corrected to 2. A source that
     * cannot be found counts as index 0.
     */
    private void switchSource(int step) {
        if (mCurrentChannel != null) {
            if (mNoSourceAvailable) {
                mChannelLoading.hide(false, true);
                mNoSourceAvailable = false;
            }
            List<String> list = mCurrentChannel.channelSources;
            int size = list == null ? 0 : list.size();
            if (size > 1) {
                int index = 0;
                for (int i = 0; i < size; i++) {
                    if (mCurrentChannel.channelNote.equals(list.get(i))) {
                        index = i;
                        break;
                    }
                }
                index = (index + step) % size;
                index = index < 0 ? index + size : index;
                changeSource(index);
            } else {
                showFavTips(getString(R.string.only_one_source));
            }
        }
    }

    public void doFavorite() {
        // Favorites toggle on the main thread: the selected list row while the panel is open,
        // else the playing channel when it has a positive number.
        mHandler.sendEmptyMessage(MSG_SET_FAVORITE);
    }

    @Override
    public void onPrepared(AbsMediaPlayer player) {
        mHandler.removeMessages(MSG_HANDLE_PREPARE);
        mHandler.sendEmptyMessage(MSG_HANDLE_PREPARE);
    }

    /**
     * Removes each receiver that exists and clears its field; a receiver already gone only logs.
     */
    private void unregisterReceiver() {
        if (mReceiverFile != null) {
            try {
                unregisterReceiver(mReceiverFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mReceiverFile = null;
        }
        if (mReceiverChannel != null) {
            try {
                unregisterReceiver(mReceiverChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mReceiverChannel = null;
        }
    }

    /**
     * status is false while the option menu is showing; the text names the left/right action
     * chosen in the settings.
     */
    private void showPlayInterrupt() {
        int r;
        boolean status = mMenuPanel == null || !mMenuPanel.isShowing();
        r = LauncherSettings.getLeftRightKeySetting(this) == 0 ? R.string.network_weakness_prompt
                : R.string.network_weakness_prompt_change_source;
        mChannelLoading.show(status, r, -1, true, SHOW_PLAY_INTERRUPT_DELAY);
    }

    /**
     * Hides the loading prompt; both flags are passed straight to mChannelLoading.
     */
    private void hidePlayInterrupt() {
        mChannelLoading.hide(true, true);
    }

    /**
     * Returns the index field of the first category whose number matches, searching the current
     * map when chMap is null, and -1 when none matches or there is no map.
     */
    private int getChannelListIndexByCategory(int category, HashMap<Integer, ChannelCategory> chMap) {
        if (chMap == null) {
            chMap = mChannelCategoryMap;
        }
        if (chMap != null) {
            Iterator<Integer> it = chMap.keySet().iterator();
            ChannelCategory tempCategory;
            Integer key;
            while (it.hasNext()) {
                key = it.next();
                tempCategory = chMap.get(key);
                if (tempCategory != null && tempCategory.category == category) {
                    return tempCategory.index;
                }
            }
        } else {
            Log.v(TAG, "categoryMap is null");
        }
        return -1;
    }

    /**
     * Returns the map key of the category with this exact title, or mInitialCategoryIndex when
     * none has it.
     */
    private int getChannelCategoryIndex(String key) {
        Iterator<Map.Entry<Integer, ChannelCategory>> entries = mChannelCategoryMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, ChannelCategory> entry = entries.next();
            ChannelCategory category = entry.getValue();
            if (category != null && category.title != null
                    && category.title.equals(key)) {
                return entry.getKey();
            }
        }
        return mInitialCategoryIndex;
    }

    /**
     * Makes index the playing category and, if asked, the browsed one too. It then rebinds
     * mCurrentChannel to the matching entry (by code) in the new list, keeps the same source where
     * possible, refreshes the URL record and rebuilds the panel. Out-of-range indexes fall back to
     * mInitialCategoryIndex.
     */
    private void updateChannelListCategory(int index, boolean setTempCategory) {
        if (mChannelListMap == null || mChannelCategoryMap == null) {
            return;
        }
        if (index < 0 || index >= mChannelCategoryMap.size()) {
            index = mInitialCategoryIndex;
        }
        mCurrentChannelCategory = index;
        mCurrentChannelList = mChannelListMap.get(index);
        if (setTempCategory) {
            mTempChannelCategory = mCurrentChannelCategory;
            mTempChannelList = mCurrentChannelList;
        } else {
            // Without setTempCategory the browsed category stays, but its list is fetched from the
            // current map.
            mTempChannelList = mChannelListMap.get(mTempChannelCategory);
        }
        int channelPlayIndex = 0;
        if (mCurrentChannelList != null && mCurrentChannel != null) {
            for (int i = 0; i < mCurrentChannelList.size(); i++) {
                Channel channel = mCurrentChannelList.get(i);
                if (channel != null && StringUtil.isEqual(mCurrentChannel.channelCode, channel.channelCode)) {
                    // A matching entry with no sources leaves the current channel as it is and
                    // returns before the panel is rebuilt.
                    if (channel.channelSources == null || channel.channelSources.size() <= 0) {
                        return;
                    }
                    // Keeps playing the same source if the list's entry has it; otherwise the
                    // first source becomes the noted one.
                    int channelNoteIndex = StringUtil.indexOf(channel.channelSources, mCurrentChannel.channelNote);
                    if (channelNoteIndex < 0) {
                        channelNoteIndex = 0;
                    }
                    channel.channelNote = channel.channelSources.get(channelNoteIndex);

                    int playIndex = StringUtil.indexOf(channel.channelSources, mCurrentChannel.channelProgramId);
                    if (playIndex >= 0) {
                        channelPlayIndex = playIndex;
                    }

                    // Custom channels (1000 and above) take their next source from the matched
                    // index, defaulting to the first.
                    if (channel.channelType >= 1000) {
                        channel.channelProgramId = channel.channelSources.get(channelPlayIndex);
                    }
                    // From here the list's entry is the current channel, so later indexOf and
                    // equals checks on the list find it.
                    mCurrentChannel = channel;
                    mCurrentChannelPosition = i;
                    updateCurrentChannelUrl();
                    break;
                }
            }
        }
        initChannelPanel();
    }

    /**
     * Postpones a pending message to DELAY from now; when nothing is pending it does nothing, so
     * an idle panel is not reopened.
     */
    public void resetMessage(int msg) {
        if (mHandler.hasMessages(msg)) {
            mHandler.removeMessages(msg);
            mHandler.sendEmptyMessageDelayed(msg, DELAY);
        }
    }

    @Override
    public void onCompletion(AbsMediaPlayer player) {
        Log.d(TAG, String.format("onCompletion: at %d", new Object[]{Long
                .valueOf(SystemUtil.getCurrentTime())}));
    }

    @Override
    public boolean onError(AbsMediaPlayer player, int what, int extra) {
        if (!mIsErrorHandling) {
            mHandler.removeMessages(MSG_HANDLE_ERROR);
            mHandler.obtainMessage(MSG_HANDLE_ERROR, what, extra).sendToTarget();
        } else {
            Log.v(TAG, "error already handling, ignore it");
        }
        return true;
    }

    /**
     * Marks the start of counted watch time, shows the program panel, clears the retry count and
     * sends the continue, prepared and decoder statistics.
     */
    private void handlePrepare() {
        Log.d(TAG, "onPrepared");
        mStartPlayTime = SystemUtil.getCurrentTime();

        mHandler.sendEmptyMessage(MSG_VISIBLE_PROGRAM_PANEL);
        resetError();
        onEventContinue();
        onEventPrepared();
        onEventDecoderChanged();
    }

    /**
     * Sends the error statistics and closes the session first. The rest runs only while resumed
     * and when the channel has sources and a noted source.
     */
    private void handleError(int what, int extra) {
        onEventDecoderChanged();
        onEventError(what);
        onSessionEnd();

        if (!mResumed) {
            return;
        }

        if (mCurrentChannel.channelSources == null || mCurrentChannel.channelNote == null) {
            return;
        }
        // -2002 is also the code startPlayback posts for a channel with no source; it gives the
        // invalid-source tip and stops playback.
        if (what == -2002) {
            showFavTips(getString(R.string.invalid_source));
            mVideoView.stopPlayback();

        } else if (what == -2004) {
            // The log names -2004 ERROR_NO_DISPLAY. Hiding and reshowing the video view is tried
            // once per RESET_DISPLAY_ERROR_DELAY.
            if (!mIsHandleNoDisplay) {
                Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                mVideoView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mIsHandleNoDisplay = true;
                mHandler.sendEmptyMessageDelayed(MSG_RESET_DISPLAY_ERROR, RESET_DISPLAY_ERROR_DELAY);
            }
        } else {
            // Any other error blocks further errors until MSG_START_PLAYBACK and drops error
            // messages already queued.
            mIsErrorHandling = true;
            mHandler.removeMessages(MSG_HANDLE_ERROR);

            Channel channel = mCurrentChannel;

            List<String> list = channel.channelSources;
            int size = list == null ? 0 : list.size();

            if (size != 0 && !mVideoView.isPlaying()) {
                Log.d(TAG, String.format("size = %d   errorCount = %d",
                        new Object[]{size, errorCount}));
                // Automatic retry happens only when smart source changing is on, or when there is
                // a single source to retry.
                if (isSmartChangeSourceTurnOn() || size <= 1) {
                    // At most twice the source count: 3 sources allow 6 attempts, cycling 2, 3, 1,
                    // and so on, and a single source is retried twice before the no-source notice
                    // appears.
                    if (errorCount < size * 2) {
                        int old = 0;

                        for (int i = 0; i < size; i++) {
                            if (channel.channelNote.equals(list.get(i))) {
                                old = i;
                                break;
                            }
                        }

                        // Next source after the noted one, wrapping the last back to the first.
                        int newIndex = (old + 1) == size ? 0 : (old + 1);

                        Log.d(TAG, "handle error, change to video source "
                                + newIndex);

                        try {
                            mCurrentChannel.channelProgramId = list.get(newIndex);
                            mCurrentChannel.channelNote = mCurrentChannel.channelProgramId;
                            sendBroadcast(new Intent("intent.action.VIDEO_SOURCE"));
                            updateCurrentChannelUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startPlayback();
                        // The tip shows the source number counted from 1; a single source shows a
                        // retry tip instead.
                        if (size > 1) {
                            showFavTips(getString(
                                    R.string.switch_source_success, newIndex + 1));
                            sendBroadcast(new Intent("intent.action.VIDEO_SOURCE"));
                        } else {
                            showFavTips(getString(R.string.retry_current_source));
                        }
                        errorCount++;
                        return;
                    }

                    // The notice stays until the next channel or source switch hides it through
                    // mNoSourceAvailable.
                    mChannelLoading.show(true, R.string.switch_source_not_available, -1, true, 0);
                    mNoSourceAvailable = true;
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        if (percent > 0 && percent < 100) {
            if (mVideoView.getDecoderType() == 0) {
                showPlayInterrupt();
            }
        } else if (percent >= 100) {
            hidePlayInterrupt();
        }
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width,
                                           int height) {
    }

    /**
     * Dismisses the menu only when it is showing, cancels its auto-dismiss and tells the loading
     * prompt the menu is gone.
     */
    private void hideMenu() {
        if (mMenuPanel != null && mMenuPanel.isShowing()) {
            mMenuPanel.dismiss();
            mHandler.removeMessages(MSG_INVISIBLE_SOURCE_PANEL);
            mChannelLoading.setIsShowMenu(false);
        }
    }

    /**
     * Opening needs a non-empty list map and at least two categories. The first call only builds
     * the adapter and returns, so the panel appears on a later try. Hiding posts
     * MSG_UPDATE_DATA_ADPTER so held-back updates apply.
     */
    private void showChannelPanel(boolean show) {
        if (show) {
            if (mChannelListMap == null || mChannelListMap.size() <= 0
                    || mChannelCategoryMap == null
                    || mChannelCategoryMap.size() <= 1) {
                return;
            }

            Log.v(TAG, "show channel list, current category: "
                    + mCurrentChannelCategory);

            if (mChannelListView.getAdapter() == null) {
                updateChannelListCategory(mInitialCategoryIndex, false);
                Log.e(TAG, "can not find any channel list to show");
                return;
            }

            // Without a current selection, the last remembered virtual row is restored.
            int position = mChannelListView.getSelectedItemPosition();
            position = position < 0 ? mLastSelectedPos : position;

            mChannelListView.setSelectionFromTop(position,
                    LOCATION_FROM_TOP_EDGE);

            mChannelPanel.setVisibility(View.VISIBLE);
            mChannelPanel.requestFocus();
        } else {
            Log.v(TAG, "hide channel list");
            mChannelPanel.setVisibility(View.GONE);
            mHandler.removeMessages(MSG_UPDATE_DATA_ADPTER);
            mHandler.sendEmptyMessage(MSG_UPDATE_DATA_ADPTER);
        }

        showOrHideSwitchCategoryHint(show);
    }

    /**
     * The hint shows at most on the first panel opening of each activity instance, and only while
     * the stored counter is positive; each showing lowers the counter by one.
     */
    private void showOrHideSwitchCategoryHint(boolean show) {
        if (show) {
            // 第一次打开频道列表时，显示帮助提示
            int hintShowTimes = getSharedPreferences("live_tv_pref", MODE_PRIVATE).getInt(
                    HINT_SHOW_TIMES, AppSettings.hintShowTimes);
            if (mFirstShowHint && hintShowTimes > 0) {
                mSwitchCategoryHint.setVisibility(View.VISIBLE);
                getSharedPreferences("live_tv_pref", MODE_PRIVATE).edit()
                        .putInt(HINT_SHOW_TIMES, hintShowTimes - 1).commit();
            }
            mFirstShowHint = false;
        } else {
            mSwitchCategoryHint.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current and next program with a progress bar; with no list loaded it leaves the
     * panel as it is.
     */
    private void setProgramText() {
        if (mProgramList == null) {
            return;
        }
        NameValuePair2 current;
        Log.v(TAG, "size:" + mProgramList.size() + "|currentProgramIndex:" + mCurrentProgramIndex);
        if (mProgramList.size() > mCurrentProgramIndex && mCurrentProgramIndex >= 0) {
            current = mProgramList.get(mCurrentProgramIndex);
            mProgramPanel
                    .setCurrentProgram(getString(R.string.program_text_1,
                            current.key, current.value));
        } else {
            // no program
            current = null;
            mProgramPanel.setCurrentProgram(getString(R.string.program_empty));
        }
        NameValuePair2 next;
        // Progress is measured from the current program's start to the next one's start.
        if (mProgramList.size() > mCurrentProgramIndex + 1) {
            next = mProgramList.get(mCurrentProgramIndex + 1);
            mProgramPanel.setNextProgram(getString(R.string.program_text_2,
                    next.key, next.value));

            if (current != null) {
                // compute the progress
                long programStart = TimeFormatter.parse(current.key).getTime();
                long currentTime = SystemUtil.getCurrentTime();
                long programEnd = TimeFormatter.parse(next.key).getTime();
                int progress = 0;
                // For a start at 20:00, a next program at 21:00 and the time 20:15, progress is
                // 100*15/60 = 25; equal times leave it at 0.
                if (programEnd > programStart) {
                    progress = (int) (100 * (currentTime - programStart) / (programEnd - programStart));
                }
                mProgramPanel.setProgressBar(progress);
            } else {
                mProgramPanel.setProgressBar(0);
            }
        } else {
            // no program
            mProgramPanel.setNextProgram(getString(R.string.program_empty));
            mProgramPanel.setProgressBar(0);
        }
    }

    /**
     * A negative nextSource means the source after the noted one, with wrap-around; a single
     * source shows the failure tip. A given index is used as is, then the source is played, the
     * retry count reset and the change broadcast.
     */
    private void changePriorUrl(int nextSource) {
        if (mCurrentChannel != null) {
            List<String> list = mCurrentChannel.channelSources;

            boolean singleSource = false;
            if (nextSource < 0) {
                int size = list == null ? 0 : list.size();
                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        if (mCurrentChannel.channelNote.equals(list.get(i))) {
                            nextSource = i;
                            break;
                        }
                    }
                    nextSource++;
                    if (nextSource == size) {
                        nextSource = 0;
                    }
                } else {
                    singleSource = true;
                }
            }

            if (!singleSource) {
                try {
                    if (list != null && list.size() > 0) {
                        // Sets both the source to play and the noted one, then fetches its URL
                        // record so the stored codec is applied.
                        mCurrentChannel.channelProgramId = list.get(nextSource);
                        mCurrentChannel.channelNote = mCurrentChannel.channelProgramId;
                        updateCurrentChannelUrl();
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                errorCount = 0;
                startPlayback();
                showFavTips(getString(R.string.switch_source_success, nextSource + 1));

                // Custom channels also store the access update, which saves the channel with its
                // new source.
                if (mCurrentChannel.channelType >= 1000) {
                    Channel temp = new Channel(mCurrentChannel);
                    mWorkerHandler.obtainMessage(MSG_UPDATE_ACCESS_TIME, temp).sendToTarget();
                }
                sendBroadcast(new Intent("intent.action.VIDEO_SOURCE"));
                Log.v(TAG, "change video source to " + (nextSource + 1) + " decoder: " + mVideoView.getDecoderType());
            } else {
                showFavTips(getString(R.string.switch_source_failed));
            }
        }
    }

    /**
     * Makes sure there is a source, shows the loading prompt, fills in the URL record if missing,
     * and schedules MSG_START_PLAYBACK 200 ms later, replacing one still pending: three channel
     * presses within 200 ms start only the last channel.
     */
    private void startPlayback() {
        if (mCurrentChannel == null) {
            Log.v(TAG, "current channel is null, do nothing");
            return;
        }
        if (StringUtil.isEmpty(mCurrentChannel.channelProgramId)) {
            Log.v(TAG, "current channel prior url is null");
            if (mCurrentChannel.channelSources != null && mCurrentChannel.channelSources.size() > 0) {
                mCurrentChannel.channelProgramId = mCurrentChannel.channelSources.get(0);
            } else {
                // With no source at all, an error -2002 is posted for handleError, and the delayed
                // start below is still scheduled.
                Message message = mHandler.obtainMessage(MSG_HANDLE_ERROR, -2002, 0);
                mHandler.sendMessage(message);
            }
        }
        Log.v(TAG, "start playback video");
        showPlayInterrupt();
        if (mCurrentChannel.channelUrl == null || StringUtil.isEmpty(mCurrentChannel.channelUrl.url)) {
            updateCurrentChannelUrl();
        }
        Log.v(TAG, "send MSG_START_PLAYBACK message");
        mHandler.removeMessages(MSG_START_PLAYBACK);
        mHandler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, 200);
        mHandler.sendEmptyMessage(MSG_VISIBLE_PROGRAM_PANEL);
    }

    /**
     * Stops playback, falls back to type 1 when type 0 lacks soft decoding, and hides and reshows
     * the video view. It then stores the codec for the current source through the worker, or
     * creates and inserts a new URL record directly, and restarts playback.
     */
    public void changeDecoderType(int type) {
        Log.v(TAG, "change decoder format to " + type);

        mVideoView.stopPlayback();
        if (type == 0 && !AbsMediaPlayer.isSupportSoftDecode()) {
            try {
                mBackendService.notifyDecoderChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LauncherSettings.setTvDecoder(TvUiActivity.this, 1);
            type = 1;
        }

        mVideoView.setDecoderType(type);
        mVideoView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);

        if (mCurrentChannel != null) {
            mCurrentChannel.channelPosition = type;
            onEventDecoderChanged();
            onEventPause();
            // An existing URL record is updated on the worker thread; a missing one is created
            // here and inserted through the backend on the calling thread.
            if (mCurrentChannel.channelUrl != null
                    && !StringUtil.isEmpty(mCurrentChannel.channelUrl.url)) {
                mCurrentChannel.channelUrl.codec = type;
                Channel temp = new Channel(mCurrentChannel);
                mWorkerHandler.obtainMessage(MSG_UPDATE_DECODER_TYPE, temp).sendToTarget();
            } else {
                mCurrentChannel.channelUrl = new ChannelUrl(mCurrentChannel.channelNote,
                        mCurrentChannel.channelCode, mCurrentChannel.channelType, mCurrentChannel.channelName,
                        mCurrentChannel.channelTags);
                if (mCurrentChannel.channelUrl != null) {
                    Logger.verboseIfLauncherDebug(TAG, "insert url: "
                            + mCurrentChannel.channelNote + " for channel " + mCurrentChannel.channelName);
                    mCurrentChannel.channelUrl.codec = mCurrentChannel.channelPosition;
                    try {
                        mBackendService.insertChannelUrl(mCurrentChannel.channelUrl);
                        mBackendService.recordUrlOperation("tv_decode", "add", mCurrentChannel.channelUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.verboseIfLauncherDebug(TAG, "create ChannelUrl for url: " + mCurrentChannel.channelNote + " failed");
                }
            }
            startPlayback();
        }
    }

    /**
     * change tv display mode
     *
     * @param displayMode display ratio mode
     */
    public void changeRatio(int displayMode) {
        Log.d(TAG, "change ratio to: " + displayMode);
        mVideoView.setDisplayMode(displayMode);
    }

    /**
     * Posts the change to the main handler and closes the statistics session at once; the main
     * handler then picks and plays the source.
     */
    public void changeSource(int nextSource) {
        mHandler.obtainMessage(MSG_CHANGE_PRIOR_URL, nextSource, 0).sendToTarget();
        onSessionEnd();
    }

    /**
     * Returns the display mode the video view currently uses, as set by changeRatio.
     */
    public int getCurrentDisplayMode() {
        return mVideoView.getDisplayMode();
    }

    /**
     * An empty url reports the source now playing; the report and its retries run on the loader
     * thread.
     */
    public void reportInvalidSource(String url) {
        mReportFailTime = 0;

        if (StringUtil.isEmpty(url)) {
            url = mCurrentChannel.channelNote;
        }

        mChannelLoaderHandler.obtainMessage(MSG_REPORT_INVALID_SOURCE, url).sendToTarget();
    }

    /**
     * Posts to the main handler with no delay, so it may be called from the worker and loader
     * threads. One Toast is reused and gets a newly inflated view each time.
     */
    public void showFavTips(final String text) {
        if (!mIsRestarting) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = new Toast(TvUiActivity.this);
                    }
                    mToast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.tips_top_margin));

                    TextView tempView = ((TextView) getLayoutInflater().inflate(R.layout.tips, null));
                    tempView.setText(text);
                    mToast.setView(tempView);
                    mToast.show();
                }
            }, 0);
        }
    }

    /**
     * Shows or hides the title widget that displays the channel and collects digit entry.
     */
    private void showChannelTitle(boolean isShow) {
        if (isShow) {
            mChannelTitle.setVisibility(View.VISIBLE);
        } else {
            mChannelTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the program panel; MSG_VISIBLE_PROGRAM_PANEL fills it first.
     */
    private void showProgramPanel(boolean isShow) {
        if (isShow) {
            mProgramPanel.setVisibility(View.VISIBLE);
        } else {
            mProgramPanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onVideoFrameRateTooLow() {
        Log.v(TAG, "onVideoFrameTooLow, change to default decoder");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                changeDecoderType(1);
                showFavTips(getResources().getString(R.string.decoding_switch_tips_tv));
            }
        });
    }

    /**
     * Looks the number up in the all-channels list, switches to the first match, then lets the
     * main handler choose its category; an unknown number or an empty list does nothing.
     */
    public void swicthChannelByNum(int number) {
        ChannelArrayList<Channel> list = mChannelListMap.get(ALL_CHANNEL_INDEX);
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Channel ch = list.get(i);
            if (ch != null && ch.channelType == number) {
                swicthChannel(ch, i);
                mHandler.obtainMessage(MSG_UPDATE_CHANNEL_CATEGORY_BY_NUM, ch).sendToTarget();
                return;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        boolean isEnter = (Boolean) data;
        if (isEnter) {
            mHandler.removeMessages(MSG_CHANNEL_LOADING);
            Message message = mHandler.obtainMessage(MSG_CHANNEL_LOADING, SHOW_CHANNEL_LOADING, 0);
            mHandler.sendMessageDelayed(message, 1000);
        } else {
            mHandler.removeMessages(MSG_CHANNEL_LOADING);
            mHandler.obtainMessage(MSG_CHANNEL_LOADING, HIDE_CHANNEL_LOADING, 0).sendToTarget();
        }
    }

    public Channel getCurrentChannel() {
        return mCurrentChannel;
    }

    @Override
    public void onStateChange(Map<String, Object> map) {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                map.put("session_id", mStatisticSessionId);
                if (mCurrentChannel != null) {
                    map.put("decoder", mCurrentChannel.channelPosition);
                }
                mBackendService.sendStatistic(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mResumed = true;
        mDeleteLocalCustomChannel = false;

        hideStatusbar(false);
        hideMenu();

        mWorkerHandler.sendEmptyMessageDelayed(MSG_SYNC_REMOTE_CHANNELS, 8000);
        mWorkerHandler.sendEmptyMessageDelayed(MSG_SYNC_REMOTE_CUSTOM_CHANNELS, 10000);

        startPlayback();
        tryStartPluginUpdate();
        tryPausePluginUpdate();

        DataStatistics.onEventBegin(this, "event_live_tv");
    }

    @Override
    public void onPause() {
        super.onPause();

        mResumed = false;
        mHandler.removeMessages(MSG_START_PLAYBACK);
        mVideoView.stopPlayback();
        operateLive(0, mCurrentChannel);
        onEventPause();
        try {
            if (mCurrentChannel != null && mChannelCategoryMap != null) {
                ChannelCategory category = mChannelCategoryMap.get(mCurrentChannelCategory);
                if (mCurrentChannel.channelType < 1000) {
                    DataStatistics.defaultChannelPlayTimes(this, mCurrentChannel.channelName);
                }
                if (category != null && category.category < 7000) {
                    DataStatistics.defaultChannelCategory(this, category.title);
                }
            }

            DataStatistics.onEventEnd(this, "event_live_tv");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tryContinuePreCaching();
        tryResumePluginUpdate();
    }

    /**
     * Two receivers: one reacts to storage mounts by re-importing local custom channels when not
     * bound to the server, the other to a request to reload the last channel.
     */
    private void registerReceiver() {
        mReceiverFile = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!mUseOnlineCustom && action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Log.v(TAG, "receive ACTION_MEDIA_MOUNTED intent, load custom channels");

                    mDeleteLocalCustomChannel = false;

                    mWorkerHandler.removeMessages(MSG_SYNC_LOCAL_CUSTOM_CHANNELS);
                    mWorkerHandler.sendEmptyMessage(MSG_SYNC_LOCAL_CUSTOM_CHANNELS);
                }
            }

        };

        mReceiverChannel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("intent.action.tv.UPDATE_LAST_CHANNEL")) {
                    Log.v(TAG, "receive INTENT_ACTION_UPDATE_LAST_CHANNEL intent");
                    // The request arrives as a sticky broadcast, removed here so it is not
                    // delivered again on the next registration.
                    removeStickyBroadcast(intent);
                    getLastUsedChannel();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount broadcasts carry a file: data URI, so the filter needs the file scheme to
        // match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiverFile, intentFilter);

        IntentFilter channelFilter = new IntentFilter();
        channelFilter.addAction("intent.action.tv.UPDATE_LAST_CHANNEL");
        registerReceiver(mReceiverChannel, channelFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "live tv stop");
        unregisterReceiver();
        mVideoView.stopPlayback();
        mChannelLoading.removeTaskMessage();
        updateCurrentChannelUsedtime();
    }

    /**
     * Credits the seconds since prepare to the current channel when over MIN_USED_TIME, stores it
     * through the worker and records it as common use. mStartPlayTime is left as is.
     */
    private void updateCurrentChannelUsedtime() {
        if (mStartPlayTime > 0 && mCurrentChannel != null) {
            long duration = (SystemUtil.getCurrentTime() - mStartPlayTime) / 1000;
            if (duration > MIN_USED_TIME) {
                try {
                    mCurrentChannel.channelCreateTime += duration;
                    Channel temp = new Channel(mCurrentChannel);
                    mWorkerHandler.obtainMessage(MSG_UPDATE_USED_TIME, temp)
                            .sendToTarget();
                    mBackendService.recordChannelOperation("tv_common_use", "add", mCurrentChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lets the backend's pre-caching run again after registerCallback paused it.
     */
    private void tryContinuePreCaching() {
        try {
            if (mBackendService != null) {
                mBackendService.setPreCachingPaused(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the server custom-channel sync with ACTION_FROM_USER, so the result shows as a tip.
     */
    private void syncRemoteCustomChannels() {
        Log.v(TAG, "sync remote custom channels from user command");
        Message message = mWorkerHandler.obtainMessage(MSG_SYNC_REMOTE_CUSTOM_CHANNELS);
        message.arg1 = ACTION_FROM_USER;
        message.sendToTarget();
    }

    /**
     * Opens a statistics session once per playback with an id made from the channel code and the
     * current time, then starts the 30 s heartbeat; while a session is open, nothing happens.
     */
    private void onSessionStart() {
        try {
            if (!mSessionLive && mBackendService != null && mCurrentChannel != null) {
                mStatisticSessionId = mCurrentChannel.channelCode + SystemUtil.getCurrentTime();
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("event_type", "event_session_start");
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("program_id", mCurrentChannel.channelCode);
                mParams.put("program_url", mCurrentChannel.channelNote);
                mParams.put("channel_num", mCurrentChannel.channelType);

                StatisticUtils.appendBasicInfo(mParams);

                mBackendService.sendStatistic(mParams);
                mSessionLive = true;

                mWorkerHandler.removeMessages(MSG_NOTIFY_SESSION_LIVE);
                mWorkerHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SESSION_LIVE, NOTIFY_SESSION_LIVE_DELAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the decoder type; sent only while a session is open.
     */
    private void onEventDecoderChanged() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("event_type", "decoder_change");
                mParams.put("decoder", mCurrentChannel.channelPosition);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a pause for the open session without closing it.
     */
    private void onEventPause() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("event_type", "pause");
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that the source prepared, from handlePrepare.
     */
    private void onEventPrepared() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("event_type", "prepared");
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the player error code before handleError closes the session.
     */
    private void onEventError(int what) {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("event_type", "play_error");
                mParams.put("error_code", what);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports playback continuing after a prepare.
     */
    private void onEventContinue() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("event_type", "continue");
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the heartbeat and schedules the next one 30 s later; after the session ends no
     * heartbeat is re-armed.
     */
    private void onEventSessionLive() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("event_type", "session_live");
                mParams.put("channel_num", mCurrentChannel.channelType);
                mBackendService.sendStatistic(mParams);

                mWorkerHandler.removeMessages(MSG_NOTIFY_SESSION_LIVE);
                mWorkerHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SESSION_LIVE,
                        NOTIFY_SESSION_LIVE_DELAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks the recommended program with sortOrder as its state: 0 not started, 1 started, 2
     * continuing, 3 paused, 4 ended. Inside the time window, watching the channel whose code
     * equals the entry's title moves 0 to 1 or 1/2 to 2; another channel moves 1/2 to 3 or sends
     * nothing. After the window ends, states 1 to 3 become 4.
     */
    private void onEventTvRecommendPlay() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null && mRecommendEpg != null) {
                long startTime = mRecommendEpg.startMillis;
                long endTime = mRecommendEpg.endMillis;
                if (startTime != 0 && endTime != 0) {
                    long currentTime = SystemUtil.getCurrentTime();
                    HashMap<String, Object> mParams = new HashMap<String, Object>();
                    mParams.put("session_type", "tv_recommend_play");
                    if (StringUtil.isEmpty(mRecommendEpg.timeLabel)) {
                        mRecommendEpg.timeLabel = SystemUtil.getCurrentTime() + "_" + mRecommendEpg.title;
                    }
                    mParams.put("session_id", mRecommendEpg.timeLabel);
                    mParams.put("time_stamp", SystemUtil.getCurrentTime());
                    mParams.put("program_title", mCurrentChannel.channelName);
                    mParams.put("device_id", AccountApi.getUuid(this));
                    mParams.put("tv_recommend_start_time", startTime);
                    mParams.put("tv_recommend_end_time", endTime);

                    if (currentTime > startTime && currentTime < endTime) {
                        if (mCurrentChannel.channelCode != null
                                && mCurrentChannel.channelCode.equals(mRecommendEpg.title)) {
                            if (mRecommendEpg.sortOrder == 0) {
                                mRecommendEpg.sortOrder = 1;
                                mParams.put("event_type", "event_session_start");
                            } else if (mRecommendEpg.sortOrder == 1 || mRecommendEpg.sortOrder == 2) {
                                mRecommendEpg.sortOrder = 2;
                                mParams.put("event_type", "continue");
                            }
                        } else {
                            if (mRecommendEpg.sortOrder == 1 || mRecommendEpg.sortOrder == 2) {
                                mRecommendEpg.sortOrder = 3;
                                mParams.put("event_type", "pause");
                            } else {
                                return;
                            }
                        }
                    } else if (currentTime > endTime) {
                        if (mRecommendEpg.sortOrder != 0 && mRecommendEpg.sortOrder != 4) {
                            mRecommendEpg.sortOrder = 4;
                            mParams.put("event_type", "event_session_end");
                        }
                    }

                    mBackendService.sendStatistic(mParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a recommend session that started and has not ended yet, when the activity is
     * destroyed.
     */
    private void onTvRecommendPlayEnd() {
        try {
            if (mRecommendEpg != null && mRecommendEpg.sortOrder != 0 && mRecommendEpg.sortOrder != 4) {

                mRecommendEpg.sortOrder = 4;
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_recommend_play");
                if (StringUtil.isEmpty(mRecommendEpg.timeLabel)) {
                    mRecommendEpg.timeLabel = SystemUtil.getCurrentTime() + "_" + mRecommendEpg.title;
                }
                mParams.put("session_id", mRecommendEpg.timeLabel);
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("channel_num", mCurrentChannel.channelType);

                mParams.put("event_type", "event_session_end");
                mParams.put("program_title", mCurrentChannel.channelName);
                mParams.put("device_id", AccountApi.getUuid(this));
                mParams.put("tv_recommend_start_time", mRecommendEpg.startMillis);
                mParams.put("tv_recommend_end_time", mRecommendEpg.endMillis);

                mBackendService.sendStatistic(mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the end event and clears mSessionLive before sending, so a failed send still closes
     * the session; the heartbeat is cancelled.
     */
    private void onSessionEnd() {
        try {
            if (mSessionLive && mBackendService != null && mCurrentChannel != null) {
                HashMap<String, Object> mParams = new HashMap<String, Object>();
                mParams.put("session_type", "tv_play");
                mParams.put("session_id", mStatisticSessionId);
                mParams.put("event_type", "event_session_end");
                mParams.put("time_stamp", SystemUtil.getCurrentTime());
                mParams.put("channel_num", mCurrentChannel.channelType);
                mSessionLive = false;
                mBackendService.sendStatistic(mParams);
                mWorkerHandler.removeMessages(MSG_NOTIFY_SESSION_LIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls startAll on the plugin service when it is bound; any Throwable is only logged.
     */
    private void tryStartPluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.startAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls stopAll on the plugin service when it is bound; any Throwable is only logged.
     */
    private void tryPausePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.stopAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onPause; it calls clearCache on the plugin service when bound, and any Throwable
     * is only logged.
     */
    private void tryResumePluginUpdate() {
        if (mPluginService != null) {
            try {
                mPluginService.clearCache();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
