/*
 * Plays one preview item, passed as JSON in the launching intent, full screen. onCreate decodes
 * the item, picks its primary or backup source, and builds a Sources object from it. Each onStart
 * resolves a play address: through the Sources callbacks on the main thread, or through the plugin
 * parser on a background HandlerThread when the source needs parsing. Resolved lists reach the
 * main-thread mHandler as MSG_SET_VIDEO_URL, and the first usable address goes to VideoViewLayout.
 * Player callbacks, keys, gestures and the seek bar drive the overlay views through delayed
 * main-thread messages. Parse failures and player errors share the mParseTime counter, which
 * limits retries before VideoPlayFailActivity opens.
 */
package com.alvilin.prevue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.gson.Gson;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.LoadingSpeed;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.VideoPlayFailActivity;
import com.alvilin.launcher.WebViewActivity;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.plugincenter.livevideo.videoplayer.VideoPlayerFactory;
import com.alvilin.plugincenter.parsers.PluginParser;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.prevue.model.PrevueItem;
import com.alvilin.prevue.widget.PrevueVideoMenuLayout;
import com.alvilin.prevue.widget.PrevueVideoMenuPopup;
import com.alvilin.videoplayer.players.DefaultVideoPlayer;
import com.alvilin.videoplayer.widget.BottomView;
import com.alvilin.videoplayer.widget.CenterView;
import com.alvilin.videoplayer.widget.NoticeView;
import com.alvilin.videoplayer.widget.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrevueVideoActivity extends AlvilinActivity implements
        OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
        OnPreparedListener, OnSeekCompleteListener, OnClickListener,
        OnKeyListener, OnSystemUiVisibilityChangeListener,
        OnSeekBarChangeListener, Sources.SourcesCallback, OnStateChangeCallback,
        MediaCachingServer.OnCachingListener, AbstractVideoPlayer.OnPositionChangeListener,
        PrevueVideoMenuLayout.OptionMenuListener {

    private static final String TAG = "PrevueVideoActivity";

    /**
     * Millisecond delays passed to sendUiMessage; each restarts the timer for its message kind, so
     * repeated input keeps a view on screen.
     */
    private static final int HIDE_CENTER_VIEW_DELAY = 2000;
    private static final int VIEW_AUTO_HIDE_DELAY = 5000;
    private static final int HIDE_TOP_BOTTOM_VIEW_DELAY = 5000;
    private static final int SHOW_LOADING_DELAY = 5000;
    private static final int DELAY_500MS = 500;

    /**
     * Message codes for the main-thread mHandler; each is handled in its handleMessage switch.
     */
    private static final int MSG_SET_VIDEO_URL = 512;
    private static final int MSG_UPDATE_PREVUE_PROGRESS = 513;
    private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 514;
    private static final int MSG_HIDE_CENTER_VIEW = 515;
    private static final int MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD = 516;
    private static final int MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD = 517;
    private static final int MSG_SHOW_LOADING = 518;
    private static final int MSG_HIDE_LOADING = 519;
    private static final int MSG_FINISH_ACTIVITY = 520;
    private static final int MSG_HIDE_MENU = 521;
    private static final int MSG_REFRESH_MENU = 522;
    private static final int MSG_START_PARSE = 523;
    private static final int MSG_HIDE_NAVIGATION = 524;
    private static final int MSG_UPDATE_CENTER_VIEW_PAUSING = 525;
    private static final int MSG_SHOW_TOP_BOTTOM_VIEW = 526;

    /**
     * Short delay that lets a key reach mBottomView before the center view reads the seek bar
     * progress.
     */
    private static final int UPDATE_CENTER_VIEW_DELAY = 50;
    private static final int UPDATE_CENTER_VIEW_DELAY_2S = 2000;

    /**
     * The only code the background ParseHandler handles; it is sent with sendParseMessage, never
     * to mHandler.
     */
    private static final int MSG_PARSE_PLAY_URL = 257;
    /**
     * Both limits are checked against mParseTime. With a post-increment test such as mParseTime++
     * < 3, counts 0, 1 and 2 retry, and the fourth failure shows the error screen.
     */
    private static final int MAX_ERROR_RETRY_TIMES = 3;
    private static final int MAX_PARSE_TIME = 3;

    /**
     * Shared failure count for parsing and player errors. It is never reset in this class, so the
     * retry budget covers the whole life of the activity.
     */
    private int mParseTime = 0;

    /**
     * Duration cached by initBottomView after each prepare; slideSeek reads it and onStop reports
     * it, and it is 0 if playback never prepared.
     */
    private long mDuration;

    private NoticeView mNoticeView;

    private VideoViewLayout mVideoViewLayout;

    private VolumeViewVertical mVolumeView;

    private TopView mTopView;

    private BottomView mBottomView;
    
    private CenterView mCenterView;

    private LoadingSpeed mLoadingView;

    private GestureDetector mGestureDetector;

    /**
     * Runs parseUrl on the "parse_thread" looper started in onCreate; onDestroy quits that looper
     * and nulls this field.
     */
    private ParseHandler mParseHandler;

    private PrevueStatsReporter mStatistic;
    
    /**
     * Null until the binding completes and again after a disconnect; tryPausePluginUpdate and
     * tryResumePluginUpdate do nothing while it is null.
     */
    private IPluginService mPluginService;
    private ServiceConnection mPluginConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPluginService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // onResume may run before the binding completes, so plugin updates are also paused
            // here once the service becomes reachable.
            mPluginService = IPluginService.Stub.asInterface(service);
            tryPausePluginUpdate();
        }
    };
    
    private PrevueItem mPrevue;

    /**
     * Display ratio type, applied to VideoViewLayout and sent to the menu as "ratio".
     */
    private int mRatio = 1;

    /**
     * Decoder type passed to VideoViewLayout; 1 is forced when soft decoding is unsupported, and
     * onDecoderChange shows the hardware-decode notice for 1.
     */
    private int mDecoder = 1;

    /**
     * Whether the menu offers decoder switching, taken from Sources.supportHardDecoder.
     */
    private boolean mIsShowDecoder;

    /**
     * One map reused by refreshMenu, which overwrites the same three keys each time.
     */
    private Map<String, Object> mMenuData = new HashMap<String, Object>();
    
    private PrevueVideoMenuPopup mMenu;

    private Sources mSources;

    /**
     * Resume position in milliseconds. It is saved on pause, on a seek and before opening the
     * source page, and play hands it to setHistoryPlayPostion.
     */
    private int mCurrentPosition = 0;

    /**
     * Starts as the raw source so the null check in parseUrl passes. putResultInPlayer then
     * replaces it with the resolved address, and sendSdkParseResult sets it to the source it
     * receives.
     */
    private String mCurrentPlaying = null;

    /**
     * Play headers from the plugin parser, keyed by mCurrentPlaying; each parseUrl call clears it
     * first.
     */
    private HashMap<String, JSONObject> mHeaderMap = new HashMap<String, JSONObject>();

    /**
     * True until onPrepared; while set, seek keys, play/pause and key-up routing to the bottom
     * view are off.
     */
    private boolean mIsLoading = true;

    /**
     * The user's pause choice; it survives a re-parse, so play and onPrepared keep the new stream
     * paused.
     */
    private boolean mIsPaused = false;

    private boolean mIsSeeking = false;

    /**
     * Set by the caching callbacks; MSG_SHOW_LOADING passes its inverse to the loading view.
     */
    private boolean mCachingDownloadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.layout_prevue_video);

        mStatistic = new PrevueStatsReporter(this);

        mTopView = (TopView) findViewById(R.id.overlay_top);
        mCenterView = (CenterView) findViewById(R.id.overlay_center);
        mBottomView = (BottomView) findViewById(R.id.overlay_bottom);
        mLoadingView = (LoadingSpeed) findViewById(R.id.layout_status);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
        mBottomView.setOnSeekBarChangeListener(this);
        mTopView.setListener(this);
        mCenterView.setListener(this);

        mNoticeView = (NoticeView) findViewById(R.id.notice_view);

        mMenu = new PrevueVideoMenuPopup(this);

        // Shows the parsing message at once; executeUrlParseTask later shows it again with no
        // message id.
        showLoading(R.string.prevue_parsing_url);

        // Fed from onTouchEvent; flings seek and vertical scrolls change volume.
        mGestureDetector = new GestureDetector(new TouchGestureListener());

        // Parsing runs off the main thread on this thread; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread("parse_thread");
        thread.start();
        mParseHandler = new ParseHandler(thread.getLooper());
        
        // Gson returns null for a missing extra, which leads to the early finish below.
        String json = getIntent().getStringExtra("intent.extra.EXTRA_PREVUE");
        mPrevue = new Gson().fromJson(json, PrevueItem.class);
        // mVideoViewLayout is still null here, so the null check in the overridden finish() skips
        // the player teardown.
        if (mPrevue == null) {
            Logger.info(TAG, "mPrevue is null = " + (mPrevue == null));
            finish();
            return;
        }
        
        // getSourceJson adds default fields and returns null when the string is not valid JSON.
        JSONObject jsonObject = getSourceJson(mPrevue.getPrimarySource());
        
        int parseMethod = 0;
        
        AbstractVideoPlayer videoPlayer = null;
        // A player is built only when the source names a parse method; otherwise videoPlayer stays
        // null.
        if (jsonObject != null && !jsonObject.isNull("episode_parse_method")) {
            parseMethod = jsonObject.optInt("episode_parse_method");
            videoPlayer = VideoPlayerFactory.create(this, parseMethod);
        }
        
        // Switches to the backup source when the primary gave no player, or gave the default
        // player for a non-zero method. The backup's parse method replaces the primary's only when
        // its JSON parses.
        if (videoPlayer == null || (videoPlayer instanceof DefaultVideoPlayer && parseMethod != 0)) {
            jsonObject = getSourceJson(mPrevue.getBackupSource());
            if (jsonObject != null) {
                parseMethod = jsonObject.optInt("episode_parse_method");
            }
        }
        
        // Reached when the primary had no JSON and did not fall back, or when the fallback's JSON
        // failed to parse; either way there is nothing to play.
        if (jsonObject == null) {
            Logger.info(TAG, "jsonObject is null = " + (jsonObject == null));
            finish();
            return;
        }
        
        // parseArgs fills fields such as source, site and alvilin_definition, which the title bar,
        // parseUrl and the primary-source update below read.
        mSources = VideoPlayerFactory.createSources(parseMethod);
        mSources.parseArgs(jsonObject);
        
        // The item's primary source field is overwritten with the definition value from the parsed
        // Sources.
        mPrevue.setPrimarySource(String.valueOf(mSources.alvilin_definition));
        mIsShowDecoder = mSources.supportHardDecoder();

        // A stored decoder preference is honoured only when soft decoding is available; otherwise
        // type 1 is used.
        if (AbsMediaPlayer.isSupportSoftDecode()) {
            mDecoder = LauncherSettings.getSimBasedVideoDecoder(this);
        } else {
            mDecoder = 1;
        }
        // Must follow the decoder and mIsShowDecoder setup so the menu receives their final
        // values.
        refreshMenu();
        mMenu.setMenuListener(this);
        mMenu.setMenuOnKeyListener(this);
        
        updateTopView(mPrevue.getTitle(), mSources.source);
        
        mVideoViewLayout = (VideoViewLayout) findViewById(R.id.video_view_layout);
        mVideoViewLayout.setRatio(mRatio);
        mVideoViewLayout.setOnPreparedListener(this);
        mVideoViewLayout.setOnErrorListener(this);
        mVideoViewLayout.setOnCompletionListener(this);
        mVideoViewLayout.setOnSeekCompleteListener(this);
        mVideoViewLayout.setOnBufferingUpdateListener(this);
        mVideoViewLayout.setOnCachingListener(this);
        mVideoViewLayout.setOnStateChangeCallback(this);
        // Gives parseUrl a non-null value before the first parse completes.
        mCurrentPlaying = mSources.source;

        // Navigation is hidden from the start; onSystemUiVisibilityChange hides it again 5 s after
        // it reappears.
        showOrHideNavigation(false);
        
        bindPluginService();
    }
    
    private void bindPluginService() {
        Intent intent = new Intent(this, PluginService.class);
        bindService(intent, mPluginConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(TAG, "onKeyDown, event = " + event.getAction()
                + ", keyCode = " + keyCode);

        // The seek keys act only after prepare and outside ads. The center-view update is posted
        // 50 ms ahead, so it runs after mBottomView.onKeyDown below has moved the progress it
        // reads.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (!mIsLoading && !mVideoViewLayout.isAdPlaying()) {
                sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD,
                        UPDATE_CENTER_VIEW_DELAY);
                // When paused, the center view returns to the pause icon after 2 s instead of
                // hiding.
                if (mVideoViewLayout.isPaused()) {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, HIDE_CENTER_VIEW_DELAY);
                } else {
                    sendUiMessage(MSG_HIDE_CENTER_VIEW, HIDE_CENTER_VIEW_DELAY);
                }
                setViewVisibility(mTopView, View.VISIBLE);
                setViewVisibility(mBottomView, View.VISIBLE);
                // Shows both bars and restarts their 5 s hide timer; the key itself is consumed by
                // the bottom view.
                sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW,
                        HIDE_TOP_BOTTOM_VIEW_DELAY);
                return mBottomView.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (!mIsLoading && !mVideoViewLayout.isAdPlaying()) {
                sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD,
                        UPDATE_CENTER_VIEW_DELAY);
                if (mVideoViewLayout.isPaused()) {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, HIDE_CENTER_VIEW_DELAY);
                } else {
                    sendUiMessage(MSG_HIDE_CENTER_VIEW, HIDE_CENTER_VIEW_DELAY);
                }
                setViewVisibility(mTopView, View.VISIBLE);
                setViewVisibility(mBottomView, View.VISIBLE);
                sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW,
                        HIDE_TOP_BOTTOM_VIEW_DELAY);
                return mBottomView.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys go to the custom volume view unless it defers to system volume, in which
            // case they fall through to super.
            if (!mVolumeView.isUseSystemVolume()) {
                return mVolumeView.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Returns playOrPause's result without calling super, so Enter returns false while
            // loading.
            return playOrPause();
        case KeyEvent.KEYCODE_MENU:
            // Toggles the menu, then still falls through to super.onKeyDown.
            showOrHideMenu();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // After prepare every key-up goes to the bottom view only; before that it goes to super.
        if (!mIsLoading && null != mBottomView) {
            ret = mBottomView.onKeyUp(keyCode, event);
        }else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    public void finish() {
        // Null while onCreate finishes early. Stopping and releasing here means back, completion
        // and the error path all tear down the player before the activity closes.
        if (mVideoViewLayout != null) {
            mVideoViewLayout.stop();
            mVideoViewLayout.release();
        }

        super.finish();
        Logger.info(TAG, "finishing >>>>>> ");
    }

    @Override
    protected void onBindBackendService() {
        // Once the base-class backend service is bound, the click and play start are reported with
        // the decoder type chosen in onCreate. Any exception is only printed.
        try {
            Log.v(TAG, "bind backend service success");
            if (mUpgradeService != null) {
                mUpgradeService.onBackendBound();
            }
            
            if (mStatistic != null) {
                mStatistic.reportPrevuePlayClick(mBackendService, mPrevue);
                mStatistic.reportPlayStart(mBackendService, mDecoder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        try {
            Log.v(TAG, "unbind backend service");
            if (mUpgradeService != null) {
                mUpgradeService.onBackendUnbound();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Parsing restarts on every start, so returning from the background re-resolves the
        // address and replays from the position saved in onPause.
        executeUrlParseTask();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mVideoViewLayout.pause();
        // Keeps the previous resume position when the player reports 0 or less, such as before
        // prepare.
        if (mVideoViewLayout.getCurrentPosition() > 0) {
            mCurrentPosition = (int) mVideoViewLayout.getCurrentPosition();
        }
        // Calls the plugin service's clearCache while the player is not in front.
        tryResumePluginUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryPausePluginUpdate();
        
        // Restarts the menu's 5 s auto-dismiss, which onClickSourceUrl cancelled before leaving.
        if (mMenu.isShowing()) {
            sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    @Override
    protected void onDestroy() {
        // Message handlers are nulled here, so later sendUiMessage calls do nothing, and parseUrl
        // checks mHandler before posting. Throwable is caught so super.onDestroy always runs.
        try {
            mVideoViewLayout.release();
            if (mLoadingView != null) {
                mLoadingView.hide(true, true);
                mLoadingView.exit();
            }
            if (null != mMenu) {
                mMenu.dismiss();
            }
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (null != mParseHandler) {
                mParseHandler.removeCallbacksAndMessages(null);
                mParseHandler.getLooper().quit();
                mParseHandler = null;
            }
            unbindService(mPluginConnection);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops playback and reports the end with the cached duration, which is 0 if no prepare
        // happened.
        mVideoViewLayout.stop();
        if (mStatistic != null) {
            mStatistic.reportPlayEnd(mBackendService);
            mStatistic.reportPlayDuration(mBackendService, mDuration);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.info(TAG, "onError, error type = " + what + ", extra = " + extra);
        if (mStatistic != null) {
            mStatistic.reportPlayError(mBackendService, what);
        }

        // For what == -2004 the video view is hidden and shown again, with no retry and no change
        // to mParseTime.
        if (what == -2004) {
            mVideoViewLayout.setVideoViewVisibility(View.GONE);
            mVideoViewLayout.setVideoViewVisibility(View.VISIBLE);
        } else {
            // Any other error re-runs the parse at once. Example: mParseTime 0, 1 and 2 retry; at
            // 3 the error screen opens.
            if (mParseTime++ < MAX_ERROR_RETRY_TIMES) {
                sendUiMessage(MSG_START_PARSE, 0);
                mNoticeView.setNoticeText(getString(R.string.reconnecting));
            } else {
                showErrorMessage();
            }
        }

        return true;
    }

    private void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.hide();
        }
    }

    /**
     * Pausing cancels the pending hide timers so the controls stay up and the seek bar shows the
     * paused position. Resuming hides them at once, and the 500 ms hide messages replace any
     * longer pending timers.
     */
    private boolean playOrPause() {
        if (mIsLoading) {
            return false;
        }

        if (mVideoViewLayout.isPlaying()) {
            removeUiMessage(MSG_HIDE_CENTER_VIEW);
            removeUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW);
            mVideoViewLayout.pause();
            mCenterView.setSeekPosition("");
            mCenterView.setCurrentPlayState(CenterView.PlayIcon.PAUSING);
            mBottomView.initVideoProgressSeekBar(
                    (int) mVideoViewLayout.getCurrentPosition(),
                    mVideoViewLayout.getDuration());
            setControlUiVisible(View.VISIBLE);
            mIsPaused = true;
        } else {
            mIsPaused = false;
            mCenterView.setCurrentPlayState(CenterView.PlayIcon.PLAYING);
            mVideoViewLayout.start();
            setControlUiVisible(View.INVISIBLE);
            sendUiMessage(MSG_HIDE_CENTER_VIEW, DELAY_500MS);
            sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, DELAY_500MS);
        }

        return true;
    }

    private void executeUrlParseTask() {
        // A message id of -1 is passed to the loading view here.
        showLoading(-1);

        // Sources prepares and may resolve the address itself. Only when it reports needParseUrl
        // does the background parse run.
        mSources.onPrepare(this);
        mSources.onParseUrl(this);

        // if need parse, we send a message to handler.
        if (mSources.needParseUrl()) {
            sendParseMessage(MSG_PARSE_PLAY_URL, 0);
        }
    }

    /**
     * Plays the first non-empty address in the list. The source argument is not used. When there
     * is no usable address, another parse is scheduled after 200 ms until mParseTime reaches
     * MAX_ERROR_RETRY_TIMES. Each such failure increments mParseTime.
     */
    public void putResultInPlayer(List<String> list, String source) {
        String url = null;
        if (null != list && !list.isEmpty()) {
            for (String address : list) {
                if (!StringUtil.isEmpty(address)) {
                    url = address;
                    break;
                }
            }
        }

        Logger.verboseIfLauncherDebug(TAG, "putResultInPlayer result : "
                + list);
        if (!StringUtil.isEmpty(url)) {
            mNoticeView.showNoticeText(getString(R.string.loading_video));
            // The resolved address replaces the raw source, so a later decoder switch replays it.
            mCurrentPlaying = url;
            Logger.verboseIfLauncherDebug(TAG,
                    "!!!!!!!!!!!!!!!putResultInPlayer currentPlaying : "
                            + mCurrentPlaying);
            play();
        } else {
            Logger.info(TAG, "parse failed : mParseTime = " + mParseTime);
            // The count is compared before it is incremented, so the first three empty lists retry
            // after 200 ms.
            if (mParseTime++ < MAX_ERROR_RETRY_TIMES) {
                sendUiMessage(MSG_START_PARSE, 200);
            } else {
                mNoticeView.showNoticeText(getString(R.string.parse_failed));
                showErrorMessage();
            }
        }
    }

    /**
     * Runs on the parse thread. It builds a request from the source fields and the item ids, and
     * collects the non-empty "playlist" entries from the plugin parser's JSON. It posts them to
     * mHandler as MSG_SET_VIDEO_URL.
     */
    private void parseUrl() {
        Logger.info(TAG, "use non plugin parser parse video url >>>>>> ");
        List<String> list = new ArrayList<String>();

        if (mCurrentPlaying != null) {
            try {
                JSONObject params = new JSONObject();
                // The activity itself goes into the JSON as the "context" value.
                params.put("context", this);
                params.put("definition", mSources.alvilin_definition);
                params.put("url", mSources.source);
                params.put("site", mSources.site);
                params.put("id", mPrevue.getPrevueId());
                params.put("category", mPrevue.getCategoryId());

                mHeaderMap.clear();

                JSONObject jsonObject = PluginParser.parse(this, params);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("playlist");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String url = jsonArray.optString(i);
                            if (!StringUtil.isEmpty(url)) {
                                list.add(url);
                            }
                        }
                    }
                }

                // A non-empty list means jsonObject was non-null, so reading "playheaders" here
                // cannot hit a null result.
                if (!list.isEmpty()) {
                    JSONObject headers = jsonObject.optJSONObject("playheaders");

                    Logger.info(TAG, "get headers :" + headers);
                    if (!list.isEmpty() && headers != null) {
                        mHeaderMap.put(mCurrentPlaying, headers);
                    }

                    // mHandler is null after onDestroy; the result is then dropped.
                    if (mHandler != null) {
                        Message msg = mHandler
                                .obtainMessage(MSG_SET_VIDEO_URL);
                        msg.obj = list;
                        mHandler.sendMessage(msg);
                    }
                    return;
                }

                // The first MAX_PARSE_TIME empty results retry; after that the failure screen is
                // shown. An exception from the plugin parser is logged and counts as a failed attempt.
                if (mParseTime >= MAX_PARSE_TIME) {
                    // Example: mParseTime at 3 opens the error screen; below 3 it is incremented
                    // and the parse is rescheduled after 200 ms.
                    Logger.info(TAG, "parse ERROR!!! mErrorCount = "
                            + mParseTime);
                    showErrorMessage();
                } else {
                    Logger.info(TAG, "parse ERROR!!! mErrorCount = "
                            + mParseTime + ", retry >>>>>> ");
                    mParseTime++;
                    sendUiMessage(MSG_START_PARSE, 200);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Post-increment test: counts 0 to 2 retry; the fourth exception opens the error
                // screen.
                if (mParseTime++ < MAX_PARSE_TIME) {
                    sendUiMessage(MSG_START_PARSE, 200);
                } else {
                    showErrorMessage();
                }
            }

        }
    }

    private void play() {
        // The resume position and decoder must be set before setVideoUri, which starts loading the
        // stream with them.
        if (null != mCurrentPlaying && 0 != mCurrentPlaying.length()) {
            mVideoViewLayout.setHistoryPlayPostion(mCurrentPosition);
            mVideoViewLayout.setDecoderType(mDecoder);
            mVideoViewLayout.setVideoUri(mCurrentPlaying, mSources, 0);
            // A paused user gets the pause icon and both bars at once; otherwise any visible
            // overlay is scheduled to hide.
            if (mIsPaused) {
                sendUiMessage(MSG_HIDE_LOADING, 0);
                sendUiMessage(MSG_UPDATE_CENTER_VIEW_PAUSING, 0);
                sendUiMessage(MSG_SHOW_TOP_BOTTOM_VIEW, 0);
            } else {
                if (mTopView.getVisibility() == View.VISIBLE
                        || mBottomView.getVisibility() == View.VISIBLE) {
                    sendUiMessage(MSG_HIDE_TOP_BOTTOM_VIEW, HIDE_TOP_BOTTOM_VIEW_DELAY);
                }
                if (mCenterView.getVisibility() == View.VISIBLE) {
                    sendUiMessage(MSG_HIDE_CENTER_VIEW, HIDE_CENTER_VIEW_DELAY);
                }
            }

            if (mStatistic != null) {
                mStatistic.markPlayStart();
            }
        }

        // Sent even when there is no address, so the loading view never stays up from this path.
        sendUiMessage(MSG_HIDE_LOADING, 0);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info(TAG, "onPrepared");
        // The statistics get the stream duration before loading ends.
        if (mStatistic != null && mVideoViewLayout != null) {
            mStatistic.reportPrepared(mBackendService, mSources,
                    (int) mVideoViewLayout.getDuration());
        }

        hideLoadingView();
        // Clearing the flag enables seek keys, play/pause and key-up routing.
        mIsLoading = false;

        // The stream starts or stays paused according to the user's last choice, including after a
        // re-parse or a decoder switch.
        if (mIsPaused) {
            mVideoViewLayout.pause();
        } else {
            mVideoViewLayout.start();
        }

        initBottomView();
    }

    private void initBottomView() {
        if (mBottomView != null && mVideoViewLayout != null) {
            // The seek bar starts at the resume position, not at 0, and mDuration is cached for
            // slideSeek and the stop report.
            mBottomView.initVideoProgressSeekBar((int) mCurrentPosition,
                    mVideoViewLayout.getDuration());
            mDuration = mVideoViewLayout.getDuration();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info(TAG, "onCompletion");

        // finish the player when completion
        finish();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.info(TAG, "onSeekComplete");
        mIsSeeking = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks come from the top and center overlays, which set this activity as their listener.
        switch (v.getId()) {
        case R.id.button_menu:
            showOrHideMenu();
            break;
        case R.id.middle_play:
            playOrPause();
            break;
        default:
            break;
        }

    }

    private void setControlUiVisible(int visible){
        setViewVisibility(mTopView, visible);
        setViewVisibility(mCenterView, visible);
        setViewVisibility(mBottomView, visible);
    }
    
    private void setViewVisibility(View view, int visibility) {
        // Changes visibility only when it differs, and skips null views.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onClickSourceUrl() {
        if (mSources != null && mVideoViewLayout != null) {
            Log.i(TAG, "OnClickSourceUrl : " + mSources.source);
            // The position is saved before leaving for the browser; onPause will save it again if
            // it is greater than 0.
            mCurrentPosition = (int) mVideoViewLayout.getCurrentPosition();
            // The system browser is tried first; if starting it throws, the in-app WebViewActivity
            // opens the same address.
            if (!showSystemBrowser(mSources.source)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("intent.extra.source_url",
                        mSources.source);
                startActivity(intent);
            }

            // Cancels the menu's auto-dismiss; onResume restarts it if the menu is still showing.
            removeUiMessage(MSG_HIDE_MENU);
        }
    }

    public boolean showSystemBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        boolean success = false;
        // A thrown exception, such as when no activity handles ACTION_VIEW, is printed and
        // reported as false.
        try {
            startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int extra) {
        // Negative values are signals; any other value is ignored. -1 shows the loading view after
        // 1 s unless -2 cancels it first.
        if (extra == -1) {
            Log.i(TAG, "show loading notice in onBufferingUpdate()");
            sendUiMessage(MSG_SHOW_LOADING, 1000);
        } else if (extra == -2) {
            removeUiMessage(MSG_SHOW_LOADING);
            sendUiMessage(MSG_HIDE_LOADING, 0);
        } else if (extra == -4) {
            // For -4 the center view's load text is disabled, except on devices isWeboxDevice
            // reports.
            if (!AbsMediaPlayer.isWeboxDevice()) {
                mCenterView.disableLoadText();
            }
        } else if (extra == -3) {
            // -3 puts both views in calculate mode; -5 turns it on for the loading view only.
            Log.v(TAG, "calculte download speed from network interface");
            mLoadingView.setCalculateMode(true);
            mCenterView.setCalculateMode(true);
        } else if (extra == -5) {
            mLoadingView.setCalculateMode(true);
            mCenterView.setCalculateMode(false);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event != null) {
            Logger.info(TAG, "onKey, keyCode = " + keyCode + " event = "
                    + event.toString());

            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mMenu.dismiss();
                    return true;
                }
                break;
            default:
                break;
            }
        }

        sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        return false;
    }

    /**
     * Runs on the main looper, so every overlay and player change queued here runs on the UI
     * thread, whatever thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SET_VIDEO_URL:
                // putResultInPlayer has only queued MSG_HIDE_LOADING, so the loading view shows
                // the loading-video text until that queued hide runs.
                List<String> list = (List<String>) msg.obj;
                putResultInPlayer(list, mCurrentPlaying);
                showLoading(R.string.prevue_loading_video);
                break;
            case MSG_UPDATE_PREVUE_PROGRESS:
                // arg1 is the target in milliseconds, from onProgressChanged.
                seekTo(msg.arg1);
                break;
            case MSG_HIDE_TOP_BOTTOM_VIEW:
                mTopView.setVisibility(View.INVISIBLE);
                mBottomView.setVisibility(View.INVISIBLE);
                break;
            case MSG_HIDE_CENTER_VIEW:
                mCenterView.setVisibility(View.INVISIBLE);
                break;
            case MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD:
                mCenterView.showCurrentPlayState(CenterView.PlayIcon.SEEK_FORWARD);
                // The text uses the position computed from the bottom view's current progress.
                String forwardPosition = getCurrentPosition();
                mCenterView.setSeekPosition(getResources().getString(
                        R.string.seek_forward_to_pos, forwardPosition));
                break;
            case MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD:
                mCenterView.showCurrentPlayState(CenterView.PlayIcon.SEEK_BACK);
                String backwardPosition = getCurrentPosition();
                mCenterView.setSeekPosition(getResources().getString(
                        R.string.seek_forward_to_pos, backwardPosition));
                break;
            case MSG_SHOW_LOADING:
                if (mLoadingView == null || mCenterView == null) {
                    break;
                }
                // No loading view over the visible center view or while paused.
                if (mCenterView.getVisibility() == View.VISIBLE
                        || mVideoViewLayout.isPaused()) {
                    break;
                }
                // Passes whether caching is still downloading while the player is in a playback
                // state.
                boolean downloadNotFinish = !mCachingDownloadFinish
                        && mVideoViewLayout.isInPlaybackState();
                mLoadingView.show(downloadNotFinish,
                        R.string.video_pause_message,
                        R.string.video_switch_decode_message, true,
                        HIDE_TOP_BOTTOM_VIEW_DELAY);
                break;
            case MSG_HIDE_LOADING:
                if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.hide(true, true);
                }
                break;
            case MSG_FINISH_ACTIVITY:
                finish();
                break;
            case MSG_HIDE_MENU:
                if (mMenu != null && mMenu.isShowing()) {
                    mMenu.dismiss();
                }
                break;
            case MSG_REFRESH_MENU:
                refreshMenu();
                break;
            case MSG_START_PARSE:
                // Retries re-run the whole parse task, including Sources.onPrepare.
                executeUrlParseTask();
                break;
            case MSG_HIDE_NAVIGATION:
                showOrHideNavigation(false);
                break;
            case MSG_UPDATE_CENTER_VIEW_PAUSING:
                mCenterView.showCurrentPlayState(CenterView.PlayIcon.PAUSING);
                mCenterView.setSeekPosition("");
                break;
            case MSG_SHOW_TOP_BOTTOM_VIEW:
                if (mTopView.getVisibility() != View.VISIBLE) {
                    mTopView.setVisibility(View.VISIBLE);
                }
                if (mBottomView.getVisibility() != View.VISIBLE) {
                    mBottomView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }

    };

    /**
     * Removing the pending message first debounces it: repeated calls keep only the latest delay.
     * Example: two seek keys 3 s apart hide the bars 5 s after the second.
     */
    private void sendUiMessage(int msg, int delayMillis) {
        if (mHandler != null) {
            mHandler.removeMessages(msg);
            mHandler.sendEmptyMessageDelayed(msg, delayMillis);
        }
    }
    
    /**
     * Same replace-then-post rule for the parse thread, so only one parse is queued at a time.
     */
    private void sendParseMessage(int msg, int delayMillis) {
        if (mParseHandler != null) {
            mParseHandler.removeMessages(msg);
            mParseHandler.sendEmptyMessageDelayed(msg, delayMillis);
        }
    }

    private void removeUiMessage(int msg) {
        if (mHandler != null) {
            mHandler.removeMessages(msg);
        }
    }

    @Override
    public void setVideoHeaderAndTailer(int header, int tailer) {
        // Header and tail lengths go straight to the video layout.
        mVideoViewLayout.setVideoHeaderAndTailer(header, tailer);
    }

    @Override
    public void onCachingProgressUpdate(int percent) {
        Logger.info(TAG, "onCachingProgressUpdate, progress = " + percent);
        // Only exactly 100 marks the download finished; any other value clears the flag and tells
        // the center view.
        if (percent == 100) {
            mCachingDownloadFinish = true;
        } else {
            mCachingDownloadFinish = false;
            mCenterView.setDownloadFinish(false);
        }
    }

    @Override
    public void onCachingRateUpdate(float rate) {
        Logger.info(TAG, "onCachingRateUpdate, rate = " + rate);
        // A visible center view takes the rate first; otherwise a visible loading view does.
        if (mCenterView != null && mCenterView.getVisibility() == View.VISIBLE) {
            mCenterView.setSpeed(rate);
        } else if (mLoadingView != null
                && mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setSpeed(rate);
        }
    }

    @Override
    public void onCachingDifferentData() {
        Logger.info(TAG, "onCachingDifferentData");
    }

    @Override
    public void onCachingSpaceEmpty() {
        Logger.info(TAG, "onCachingSpaceEmpty");
    }

    @Override
    public void onCachingPrepared(String resolution) {
        Logger.info(TAG, "onCachingPrepared, url = " + resolution);
    }

    @Override
    public void onCachingDownloadFinish() {
        Logger.info(TAG, "onCachingDownloadFinish");
        mCachingDownloadFinish = true;
    }

    @Override
    public void onCachingStatus(int what, int value) {
        Logger.info(TAG, "onCachingRateUpdate, segNum = " + what
                + ", status = " + value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The gesture detector sees each touch first; super gets the event only if no gesture
        // consumed it.
        result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onDecoderChange(int type) {
        Logger.info(TAG, "onDecoderChange, decoder = " + type);
        // Type 1 shows the hardware notice and any other value the software notice.
        if (type == 1) {
            mNoticeView.showNoticeText(getString(R.string.switch_to_hardware_decode));
        } else {
            mNoticeView.showNoticeText(getString(R.string.switch_to_software_decode));
        }
        // Replays the same address from the current position with the new decoder; the menu
        // refresh is posted and the controls are hidden.
        int position = (int) mVideoViewLayout.getCurrentPosition();
        mVideoViewLayout.stop();
        mVideoViewLayout.setHistoryPlayPostion(position);
        mVideoViewLayout.setDecoderType(type);
        mVideoViewLayout.setVideoUri(mCurrentPlaying, mSources, 0);
        mDecoder = type;

        sendUiMessage(MSG_REFRESH_MENU, 0);
        setControlUiVisible(View.INVISIBLE);
    }

    @Override
    public void onRatioChange(int type, String s) {
        Logger.info(TAG, "onRatioChange, ratio = " + type + ", ratioInfo = "
                + s);
        mRatio = type;
        // The ratio is stored so the next refreshMenu shows it.
        mVideoViewLayout.setRatio(mRatio);
    }

    private void showOrHideMenu() {
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            // Opening the menu starts its 5 s auto-dismiss.
            mMenu.showAtAnchor(mVideoViewLayout);
            sendUiMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        Logger.info(TAG, "onProgressChanged, seekBar.getMax() = "
                + seekBar.getMax() + ", progress = " + progress
                + ". fromUser = " + fromUser);
        // Only user drags seek. Example: duration 120000 ms, progress 25, max 100 gives 30000 ms.
        // The bar moves at once, and the seek runs 500 ms after the last change.
        if (fromUser) {
            int currentPosition = (int) (mVideoViewLayout.getDuration()
                    * progress / seekBar.getMax());
            if (currentPosition >= 0) {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_UPDATE_PREVUE_PROGRESS);
                    Message msg = mHandler
                            .obtainMessage(MSG_UPDATE_PREVUE_PROGRESS);
                    msg.arg1 = currentPosition;
                    mHandler.sendMessageDelayed(msg, DELAY_500MS);
                }
            }

            mBottomView.setVideoSeekbarCurrent(currentPosition);
        }
    }

    private void seekTo(int msec) {
        Logger.info(TAG, "updatePrevueProgress, position : " + msec);
        // Targets below 0 or past the duration are ignored, leaving the player, the bar and
        // mCurrentPosition unchanged.
        if (msec >= 0 && mVideoViewLayout != null
                && msec <= mVideoViewLayout.getDuration()) {
            mVideoViewLayout.seekTo(msec);
            mBottomView.setVideoSeekbarCurrent(msec);
            mCurrentPosition = msec;
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Any change to the system bars re-hides navigation after 5 s.
        sendUiMessage(MSG_HIDE_NAVIGATION, VIEW_AUTO_HIDE_DELAY);
    }

    @Override
    public void sendSdkParseResult(List<String> list, String source, int delay) {
        Logger.info(TAG, "sendSdkParseResult, list = " + list + ", source = "
                + source + ", delay = " + delay);
        // A non-null list is posted after the given delay even when empty; putResultInPlayer then
        // counts it as a failure.
        if (null != list && source != null && mHandler != null) {
            mCurrentPlaying = source;
            Message msg = mHandler.obtainMessage(MSG_SET_VIDEO_URL);
            msg.obj = list;
            mHandler.sendMessageDelayed(msg, delay);
        } else {
            mNoticeView.setNoticeText(getString(R.string.parse_failed));
            Logger.info(TAG, "parse failed : mParseTime = " + mParseTime);
            // A null list or source uses the same limit as putResultInPlayer: counts 0 to 2 retry
            // after 200 ms.
            if (mParseTime++ < MAX_ERROR_RETRY_TIMES) {
                sendUiMessage(MSG_START_PARSE, 200);
            } else {
                mNoticeView.showNoticeText(getString(R.string.parse_failed));
                showErrorMessage();
            }
        }

    }

    @Override
    public void onStateChange(Map<String, Object> set) {
        if (mStatistic != null) {
            // State changes from the video layout are forwarded to the statistics with the current
            // Sources.
            mStatistic.reportPlayExtras(mBackendService, mSources, set);
        }
    }

    private JSONObject getSourceJson(String url) {
        JSONObject jsonObject = null;
        // Fixed defaults are added, overwriting any keys of the same name in the source; a parse
        // failure is printed and returns null.
        try {
            jsonObject = new JSONObject(url);
            jsonObject.put("episode", 0);
            jsonObject.put("qq_tailer", 0);
            jsonObject.put("poster", "");
            jsonObject.put("vip", 0);
            jsonObject.put("intro", "");
            jsonObject.put("index_page", "");
            jsonObject.put("qq_header", 0);
            jsonObject.put("logo", "");
            jsonObject.put("alvilin_definition_str", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String getCurrentPosition() {
        String currentPosition = "";
        
        // Converts progress to seconds, using long math so duration times progress cannot overflow
        // int. Example: 600000 ms at 300 of 1000 gives 180000 ms, so 180 s is formatted. A seek
        // bar maximum of 0 gives an empty string.
        if (mBottomView != null && mBottomView.getSeekbarMax() != 0) {
            currentPosition = TimeFormatter
                    .format((int) (1L * mVideoViewLayout.getDuration()
                            * mBottomView.getProgress() / mBottomView
                            .getSeekbarMax()) / 1000);
        }
        
        return currentPosition;
    }
    
    private void tryPausePluginUpdate() {
        if (mPluginService != null) {
            try {
                // Calls stopAll on the plugin service; any Throwable from the remote call is
                // printed.
                mPluginService.stopAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private void tryResumePluginUpdate() {
        if (mPluginService != null) {
            try {
                // Calls clearCache on the plugin service; failures are printed.
                mPluginService.clearCache();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Steps at most 10 s, clamped to the stream's ends. Example: forward at 55000 of 60000 moves
     * 5000 to the end; backward at 4000 moves to 0. Returns false when the step is 0 or the seek
     * bar or duration are not set.
     */
    public boolean slideSeek(boolean bSlideForward) {
        long duration = mDuration;
        long current = (mVideoViewLayout == null) ? 0
                : mVideoViewLayout.getCurrentPosition();
        boolean ret = false;
        if (mBottomView.getSeekbarMax() > 0 && duration > 0) {
            long position;
            if (bSlideForward && duration > current) {
                position = Math.min(10 * 1000, duration - current);
            } else if (!bSlideForward && current > 0) {
                position = -Math.min(10 * 1000, current);
            } else {
                position = 0;
            }
            if (position != 0) {
                ret = true;
                position += current;
                Logger.info(TAG, "slideSeek >>>>>>>> " + position);
                // The seek goes through seekTo's range check; the center view is updated 50 ms
                // later.
                seekTo((int) position);
                if (bSlideForward) {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_FORWARD,
                            UPDATE_CENTER_VIEW_DELAY);
                } else {
                    sendUiMessage(MSG_UPDATE_CENTER_VIEW_SEEK_BACKWARD,
                            UPDATE_CENTER_VIEW_DELAY);
                }
            }
        }
        return ret;
    }

    private void updateTopView(String title, String source) {
        if (mTopView != null) {
            mTopView.setTitleName(title);
            mTopView.setSource(source);
        }
    }
    
    private void showOrHideNavigation(boolean show) {
        try {
            // Navigation is shown or hidden through the decor view's system UI flags; exceptions
            // are printed.
            if (show) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_VISIBLE);
                Logger.info(TAG, "show navigation");
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                Logger.info(TAG, "hide navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showErrorMessage() {
        // The isFinishing check keeps repeated failures from opening the failure screen twice.
        if (!isFinishing()) {
            Intent intent = new Intent(this, VideoPlayFailActivity.class);
            // The failure screen always gets a one-episode index and count.
            intent.putExtra("episodeCurrentIndex", "1");
            intent.putExtra("episodeNextIndex", "1");
            intent.putExtra("episodeTotalCount", 1);
            startActivity(intent);
            // The finish is posted to mHandler, so it is skipped once onDestroy has nulled the
            // handler.
            sendUiMessage(MSG_FINISH_ACTIVITY, 0);
        }
    }
    
    class TouchGestureListener extends SimpleOnGestureListener {

        /**
         * Scroll anchor for volume steps; -1 means unset, and each fling clears it.
         */
        private float lastX = -1;
        private float lastY = -1;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            try {
                lastX = -1;
                lastY = -1;

                // A fling counts only when it is mostly horizontal and longer than 80 px;
                // rightward seeks forward.
                int dx = (int) (e2.getX() - e1.getX());
                int dy = (int) (e2.getY() - e1.getY());

                boolean xFiling = false;
                if (Math.abs(dy) < Math.abs(dx)) {
                    xFiling = true;
                }

                if (xFiling && Math.abs(dx) > 80) {
                    slideSeek(dx > 0);
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            try {
                // The first scroll of a gesture anchors at its down point.
                if (lastX == -1 || lastY == -1) {
                    lastX = e1.getX();
                    lastY = e1.getY();
                }

                int dx = (int) (e2.getX() - lastX);
                int dy = (int) (e2.getY() - lastY);

                boolean yFiling = false;
                if (Math.abs(dy) >= Math.abs(dx)) {
                    yFiling = true;
                }

                // Each vertical move past 80 px from the anchor changes volume one step, with up
                // meaning louder, and moves the anchor. Example: a 200 px upward drag gives two
                // steps.
                if (yFiling && Math.abs(dy) > 80) {
                    mVolumeView.changeVolume(dy < 0, false);

                    lastX = e2.getX();
                    lastY = e2.getY();
                    return true;
                }
            } catch (Exception e) {

            }

            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap toggles play/pause like the center key.
            playOrPause();
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        Logger.info(TAG, "onPositionChanged, position = " + position
                + ", duration = " + duration);

    }

    /**
     * Pushes the current ratio, decoder and decoder option to the popup.
     */
    private void refreshMenu() {
        mMenuData.put("ratio", mRatio);
        mMenuData.put("decoder", mDecoder);
        mMenuData.put("showDecoder", mIsShowDecoder);

        mMenu.setMenuData(mMenuData);
    }
    
    private void showLoading(int messageId) {
        if (mLoadingView != null && mCenterView != null) {
            // No loading view is shown while the center view is visible.
            if (mCenterView.getVisibility() == View.VISIBLE) {
                return;
            }
            mLoadingView.show(true, messageId, -1, false, 0);
        }
    }

    private class ParseHandler extends Handler {
        
        public ParseHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_PARSE_PLAY_URL runs here, so parseUrl always runs on the parse thread.
            switch (msg.what) {
            case MSG_PARSE_PLAY_URL:
                parseUrl();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
    
}
