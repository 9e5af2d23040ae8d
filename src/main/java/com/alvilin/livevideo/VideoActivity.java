/*
 * Plays one program's episodes. initData loads the program from ObjectCache and the Bookmark
 * history from the backend, and initView wires every mMainView callback back to this activity.
 * Setup waits for onBindBackendService, which runs init on the main thread, while onStart
 * schedules executeUrlParseTask through mHandler. UrlParseThread resolves the source page with
 * PluginParser off the main thread and posts the playlist to putResultInPlayer, which plays the
 * first URL, retries, switches source or opens the failure screen. next and previous walk
 * segments, then episodes, and progress is saved into mHistory on position changes, pause and
 * finish, alongside paired statistics sessions.
 */
package com.alvilin.livevideo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.cache.ConfigurationCache;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayLog;
import com.alvilin.common.entity.livevideo.VideoPlaybackState;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ToastUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.launcher.WebViewActivity;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.ads.ObjectCache;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.livevideo.widget.BackgroundView;
import com.alvilin.livevideo.widget.VideoSourceLayout;
import com.alvilin.mediacenter.DecoderManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer;
import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.PluginParser;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;
import com.alvilin.videoplayer.widget.LiveVideoMainView;
import com.alvilin.videoplayer.widget.LiveVideoMenuLayout;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the player, menu, source-list, caching, skip-mark and parser-bridge callbacks; initView
 * registers this instance on mMainView for each of them.
 */
public class VideoActivity extends AlvilinActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnSystemUiVisibilityChangeListener,
        AdapterView.OnItemClickListener, OnStateChangeCallback, VideoSourceLayout.OnMoveItemSelectedListener,
        DecoderManager.FrameRateListener, MediaCachingServer.OnCachingListener,
        AbstractVideoPlayer.OnPositionChangeListener,
        AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener, AbstractParser.BridgeCallback,
        LiveVideoMainView.OnPlayOperateListener, LiveVideoMenuLayout.OptionMenuDataChangeListener {

    private static final String TAG = "VideoActivity";
    /**
     * Message codes handled by mHandler; the navigation codes below go to mInnerHandler, which
     * also accepts MSG_PROVIDER_CHANGED.
     */
    private static final int MSG_PROVIDER_CHANGED = 24577;
    private static final int MSG_PLAYER = 24578;
    private static final int MSG_RESTART_PARSE = 24579;
    private static final int MSG_DIFFERENT_DATA_DELAY = 24580;
    private static final int MSG_CACHE_DELETE_DONE = 24581;
    private static final int MSG_HIDE_NAVIGATION = 0x1001;
    private static final int MSG_SHOW_NAVIGATION = 0x1002;
    private static final int MSG_REFRESH_MENU = 0x121;
    private static final int MSG_START_PARSE = 0x123;

    /**
     * Parse attempts per source. executeUrlParseTask raises mParseTime before each parse, and
     * putResultInPlayer retries while it is below 3. So counts 1 and 2 retry after 200 ms, and an
     * empty result at count 3 moves on to trySwitchProvider.
     */
    private static final int MAX_PARSE_TIME = 3;
    /**
     * Also the threshold for adding a viewing interval to mHistory.playTime in saveStatus and for
     * sending a VideoPlayLog in recordVideoPlayLog.
     */
    private static final int EFFECTIVE_PLAYER_TIME = 30 * 1000;//在线播放器最小有效播放时长 30 秒
    /**
     * Margin before the tailer mark: with skipping on, getHiststoryPosition stores 0 once
     * currentPosition + 5000 passes the tailer, so an episode stopped within 5 s of its tailer
     * resumes from the start.
     */
    private static final int OFFEST_ENDTIME = 5 * 1000;

    protected BackgroundView mBackgroundView;
    protected LiveVideoMainView mMainView;
    /**
     * Set once initData has found the program; refreshSourceLayout shows the no-source tip only
     * after that, so an empty source list during loading shows nothing.
     */
    protected boolean mIsLoadDone = false;
    /**
     * Set only when next runs past the last episode without toggling; getHiststoryPosition then
     * returns 0, so the finished program is saved without a resume position.
     */
    private boolean mIsFinish = false;
    /**
     * True while the user browses the source list in onItemSelected; play, putResultInPlayer and
     * executeUrlParseTask do nothing until onItemClicked clears it.
     */
    private boolean mIsStopPlay = false;

    //activity传过来的参数
    private Program mProgram;
    /**
     * Bookmark read from and written back to the backend; initHiststory fills it with a new
     * Bookmark when the backend has none, and saveStatus, uploadOperateVideo and the menu all work
     * on this one object.
     */
    private Bookmark mHistory;
    /**
     * Starts as the intent's id; initData swaps in mProgram.id when history exists only under that
     * main id, and the statistics session ids and parse requests then use it.
     */
    private String mProgramId;
    /**
     * It also picks video_favorite over video_chase_drama in operateBookmarkData and keeps
     * program.episodes in their given order.
     */
    private boolean mIsMovie = false;//是否是电影 由初始化时传过来 (ture:表示为电影 false:表示为电视剧)
    /**
     * Episode list shown in the menu; movies hold program.episodes as given, series the list from
     * PlayerUtils.sortProviders. The load broadcast may replace it later.
     */
    private EpisodeList<EpisodeInfo> mEpisodeList;
    private boolean mIsLoadEpisodeEnd = false;//是否加载完成所有的集
    /**
     * Becomes true once deleteNextCacheProgram reports that nothing was deleted;
     * onCachingSpaceEmpty then stops asking for space for the rest of this activity.
     */
    private boolean mIsEmptyCacheData = false;
    /**
     * Guards onCachingSpaceEmpty while a delete request runs; MSG_CACHE_DELETE_DONE clears it 2 s
     * after the request.
     */
    private boolean mIsCacheDeleting = false;
    /**
     * Wall-clock start of the current viewing interval, set in onResume; -1 means no interval is
     * open, and saveStatus(true) closes it.
     */
    private long mStartPlayerTime = -1;

    private int mIndex;//当前选集下的相对位置 (如:电影的分块 1001集下的第一块、第二块 则这里的index分别是0、1)
    /**
     * Checked against the list bounds by getCurrentEpisode; next and previous may step it one past
     * either end before clamping it back.
     */
    private int mEpisodesIndex;//当前选集下的位置

    /**
     * Definition level of the active source. It is taken from history when not -1 and then
     * overwritten by whichever source is chosen; getSourcesIndex prefers it when above 0.
     */
    private int mDefinition;

    /**
     * Segment URLs from the last successful parse, walked by mIndex. executeUrlParseTask replaces
     * it with an empty list, so its size is 0 until a result arrives.
     */
    private List<String> mCurrEpisodeUrls = new ArrayList<String>();
    /**
     * The current episode's own sources list (assigned from EpisodeInfo.sources), so cache fields
     * written on its items change the episode data that the menu shows.
     */
    private List<Sources> mCurrEpisodeSources;
    /**
     * Index into mCurrEpisodeSources; -1 until a source is chosen, for which
     * getCurrentEpisodeSources returns null.
     */
    private int mCurrSourcesIndex = -1;
    /**
     * Site of the active source; carried into history, parse requests and statistics.
     */
    private String mCurrentProvider;
    /**
     * URL handed to the player; null between executeUrlParseTask and the next parse result, which
     * makes play do nothing.
     */
    private String mCurrentPlaying;
    /**
     * Playback position in ms, seeded from history and then from position callbacks, and passed to
     * setVideoUri as the start point.
     */
    private int mCurrentPosition;
    private long mDuration;
    private int mDecoder;
    private int mRatio;
    /**
     * Skip header and tailer: set from the skip config in onCreate and turned off in initView for
     * categories in the visible-id list.
     */
    private boolean mDoSkip;

    private boolean mIsChangeEpisode = false;//是否切换了对应集

    private boolean mIsShowFav = true;//是否显示收藏图标

    /**
     * Set when next or previous moves to another episode; it blocks further moves until play or
     * onError clears it, so a burst of completion and key events advances one episode only.
     */
    private boolean mIsSeekingEpisode = false;

    /**
     * Returns a fresh cache record for a movie's newest episode and null for a series, so
     * addVideoPlayerCacheData adds nothing for series.
     */
    private VideoPlayerCacheData getCacheEpisode() {
        VideoPlayerCacheData cacheData = null;
        if (mIsMovie) {
            cacheData = VideoPlayerCacheManager.getNewEpisodeCacheData(this, mProgram);
        }
        return cacheData;
    }

    /**
     * Null when the list is missing or mEpisodesIndex lies outside it; callers treat that as no
     * episode.
     */
    private EpisodeInfo getCurrentEpisode() {
        EpisodeInfo retEpisodeInfo = null;
        if (mEpisodeList != null && mEpisodesIndex < mEpisodeList.size() && mEpisodesIndex >= 0) {
            retEpisodeInfo = mEpisodeList.get(mEpisodesIndex);
        }
        return retEpisodeInfo;
    }

    /**
     * The episode that next would move to. Category sortOrder 1 means the list runs backwards, so
     * next is index - 1: from index 4 that gives 3, otherwise 5. An index outside the list yields
     * null.
     */
    private EpisodeInfo getNextEpisode() {
        int nextIndex;
        int sequenceMode = CategoryCache.getInstance().getCategory(this,
                mProgram.categoryId).sortOrder;
        if (sequenceMode == 1) {
            nextIndex = mEpisodesIndex - 1;
        } else {
            nextIndex = mEpisodesIndex + 1;
        }
        EpisodeInfo retEpisodeInfo = null;
        if (mEpisodeList != null && nextIndex < mEpisodeList.size() && nextIndex >= 0) {
            retEpisodeInfo = mEpisodeList.get(nextIndex);
        }
        return retEpisodeInfo;
    }

    /**
     * Gives an empty string instead of null when there is no current episode.
     */
    private String getCurrEpisodeTitle() {
        EpisodeInfo curEpisodeInfo = getCurrentEpisode();
        String title = "";
        if (curEpisodeInfo != null) {
            title = curEpisodeInfo.title;
        }
        return title;
    }

    /**
     * Same for the following episode; used for the failure screen.
     */
    private String getNextEpisodeTitle() {
        EpisodeInfo nextEpisodeInfo = getNextEpisode();
        String title = "";
        if (nextEpisodeInfo != null) {
            title = nextEpisodeInfo.title;
        }
        return title;
    }

    /**
     * Null when no source is selected (index -1) or the list is absent.
     */
    private Sources getCurrentEpisodeSources() {
        Sources retSources = null;
        if (mCurrEpisodeSources != null && mCurrSourcesIndex >= 0
                && mCurrSourcesIndex < mCurrEpisodeSources.size()) {
            retSources = mCurrEpisodeSources.get(mCurrSourcesIndex);
        }

        return retSources;
    }

    /**
     * Set when the touch config has hide_navigation = 1; every navigation-bar path checks it
     * first.
     */
    private boolean mHideNavigation = false;
    /**
     * Delay before re-hiding the navigation bar: 3000 ms unless the touch config gives a positive
     * hide_delay_duration.
     */
    private long mHideDelayDuration = 3000l;

    /**
     * Listener for program-info load broadcasts; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver;

    //播放日志 start
    private static final long VIDEO_DURATION_OFFSET = 15 * 1000;//播放时间结束时的偏移量为15秒
    /**
     * 5 h = 18,000,000 ms; saveStatus keeps the stored duration for values at or above this or not
     * above 0.
     */
    private static final int MAX_DURATION = 5 * 60 * 60 * 1000;//最大为5小时
    /**
     * Play log of the current parse run: executeUrlParseTask records the old one before starting a
     * new one, and recordVideoPlayLog marks it recorded so it is sent once.
     */
    private VideoPlayLog mPlayLog;
    /**
     * Id of the open video_play statistics session: the program id followed by the current time.
     */
    private String mVideoPlaySessionId;
    /**
     * Keeps video_play start and end paired: start sends only while false and end only while true,
     * so repeated end calls from switchTo, finish and onDestroy produce one end event.
     */
    private boolean mVideoPlaySessionLive = false;
    // 播放日志 end

    //message event start
    private String mUrlParseSessionId;
    /**
     * Same pairing flag for the video_url_parse session; the parse thread's own start call does
     * nothing while it is true.
     */
    private boolean mUrlParseSessionLive = false;

    /**
     * Set when every source failed and the failure screen opened; on return onResume skips to the
     * next episode, and next and previous hold back their switch notice while it is set.
     */
    private boolean mCurrentEpisodePlayFailed = false;

    /**
     * Parse attempts for the current source, counted in executeUrlParseTask and reset to 0 on a
     * source or episode change and on success.
     */
    private int mParseTime = 0;
    /**
     * Automatic source switches since the last success; trySwitchProvider stops once it reaches
     * the source count, and onPrepared or a successful parse resets it.
     */
    private int mSwitchSourceTimes = 0;

    /**
     * Last operate code other than 3; seeks (code 3) resend it, or 1 while it is 0.
     */
    private int mLastUploadStatus = 0;
    //message event end

    protected void init() {
        // initView reads mHistory, mEpisodesIndex and the sources that initData fills, so this
        // order matters.
        initData();
        initView();
    }

    /**
     * Navigation-bar handler separate from mHandler; onStop clears only mHandler, so pending
     * navigation messages survive it.
     */
    private NavigationHandler mInnerHandler = new NavigationHandler();

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper.
     */
    private class NavigationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NAVIGATION:
                    showOrHideNavigation(true);
                    break;
                case MSG_HIDE_NAVIGATION:
                    showOrHideNavigation(false);
                    break;
                case MSG_PROVIDER_CHANGED:
                    onItemClicked(msg.arg1);
                    break;
                default:
                    break;
            }

        }

        /**
         * Removes a pending message of the same kind before posting, so only one is queued and
         * each call restarts the delay; a hide due in 3000 ms is pushed back by every fling or
         * visibility change.
         */
        public void sendDelayedReplace(int what, long delay) {
            removeMessages(what);
            sendEmptyMessageDelayed(what, delay);
        }
    };

    /**
     * On connection plugin updates are paused at once; on disconnection the reference is dropped
     * so the try* helpers skip the service.
     */
    private ServiceConnection mPluginConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPluginService = IPluginService.Stub.asInterface(service);
            tryPausePluginUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPluginService = null;
        }
    };

    private IPluginService mPluginService;

    /**
     * BIND_AUTO_CREATE starts the service when needed; the binding is released in onDestroy.
     */
    private void bindPluginService() {
        Intent i = new Intent(this, PluginService.class);
        bindService(i, mPluginConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Main-thread handler for parse, retry, cache and menu messages; onStop removes all of its
     * messages and onStart schedules a new parse.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAYER:
                    // Result posted by sendSdkParseResult; putResultInPlayer ignores it if its
                    // source page no longer matches.
                    ParseResult retArgs = (ParseResult) msg.obj;
                    //解析结果返回，开始播放
                    putResultInPlayer(retArgs.urls, retArgs.source);
                    break;

                case MSG_RESTART_PARSE:
                    // Dropping queued duplicates keeps the 200 ms polling of startParseUrl to a
                    // single chain.
                    mHandler.removeMessages(MSG_RESTART_PARSE);
                    startParseUrl();
                    break;

                case MSG_DIFFERENT_DATA_DELAY:
                    onCachingDifferentData();
                    break;

                case MSG_CACHE_DELETE_DONE:
                    mIsCacheDeleting = false;
                    break;

                case MSG_PROVIDER_CHANGED:
                    mHandler.removeMessages(MSG_PROVIDER_CHANGED);
                    onItemClicked(msg.arg1);
                    break;

                case MSG_START_PARSE:
                    mHandler.removeMessages(MSG_START_PARSE);
                    executeUrlParseTask();
                    break;

                case MSG_REFRESH_MENU:
                    mHandler.removeMessages(MSG_REFRESH_MENU);
                    refreshMenu();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fills playback state from the intent and backend: program, movie and favourite flags,
     * history, episode list, starting episode, provider, definition, decoder, ratio and resume
     * position, then the active source. It finishes the activity and returns early when
     * ObjectCache has no program or no episode list can be built. With no backend bound, history
     * is only the new bookmark from initHiststory.
     */
    private void initData() {

        Program program;
        Intent intent = getIntent();
        String programId = intent.getStringExtra("intent.extra.PROGRAM_ID");

        ObjectCache.getInstance();
        program = (Program) ObjectCache.get(programId);

        if (program == null) {
            Logger.error(TAG, "initData getCache program is null");
            this.finish();
            return;
        }

        mIsLoadDone = true;

        // The default 0 makes the program a series.
        int isFav = intent.getIntExtra("intent.extra.is_fav", 0);
        mIsMovie = PlayerUtils.isValueOne(isFav);

        // The favourite icon shows only when the category is not hidden and is_show_fav (default
        // 1) equals 1.
        boolean isHidden = CategoryCache.getInstance().getHiddenIds(this)
                .contains(program.categoryId);
        boolean isShowFav = !isHidden
                && intent.getIntExtra("intent.extra.is_show_fav", 1) == 1;
        mIsShowFav = isShowFav;

        mProgramId = programId;
        mProgram = program;
        if (mBackendService != null) {
            try {
                // 子id由多个主id合并而来，按子id查不到观看记录时改用主id查找
                mHistory = mBackendService.getHistory(mProgramId);
                if (mHistory == null && mProgram.mergedIds != null && mProgram.mergedIds.contains(mProgramId)) {
                    mHistory = mBackendService.getHistory(mProgram.id);
                    if (mHistory != null) {
                        mProgramId = mProgram.id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initHiststory();

        // Movies keep program.episodes as given; series are ordered by PlayerUtils.sortProviders,
        // with isSequence true when sortOrder is 1.
        if (mIsMovie) {
            mEpisodeList = new EpisodeList<EpisodeInfo>();
            mEpisodeList.addAll(program.episodes);
        } else {
            boolean isSequence = false;
            if (CategoryCache.getInstance().getCategory(this, program.categoryId).sortOrder == 1) {
                isSequence = true;
            }
            mEpisodeList = PlayerUtils.sortProviders(program, isSequence);
        }

        if (mEpisodeList == null) {
            Logger.error(TAG, "initData episodes is null");
            this.finish();
            return;
        }

        // -1, meaning no CURRENT extra, falls back to the bookmarked episode.
        int episode = intent.getIntExtra("intent.extra.CURRENT", -1);
        if (episode == -1) {
            episode = mHistory.episodesIndex;
        }
        int size = mEpisodeList.size();
        // The flag is true when the sequence_mode preference is 0; for any other value the index
        // goes through PlayerUtils.wrapIndex with the list size. Negative results are then clamped
        // to 0, while an index beyond the list is left for getCurrentEpisode to reject.
        boolean sequenceMode = PreferenceManager
                .getDefaultSharedPreferences(this).getInt("sequence_mode", 0) == 0;
        if (!sequenceMode && size > 0) {
            episode = PlayerUtils.wrapIndex(episode, size);
        }
        if (episode < 0) {
            episode = 0;
        }
        mEpisodesIndex = episode;

        // May be null for a new bookmark; getSourcesIndex then ignores the provider and matches on
        // definition alone.
        mCurrentProvider = mHistory.provider;

        // A stored -1 leaves mDefinition at 0, which makes getSourcesIndex use the definition
        // setting.
        if (mHistory.definition != -1) {
            mDefinition = mHistory.definition;
        }

        Logger.info(TAG, "mHolder.definition = " + mDefinition
                + "; mHolder.currentProvider = " + mCurrentProvider);

        // With soft decoding available, a stored decoder of 0 or 1 is reused and any other value
        // takes the SIM-based default; without it the decoder is set to 1.
        if (AbsMediaPlayer.isSupportSoftDecode()) {
            if (mHistory.decoder == 1 || mHistory.decoder == 0) {
                mDecoder = mHistory.decoder;
            } else {//默认的硬软解
                mDecoder = LauncherSettings.getSimBasedVideoDecoder(this);
            }
        } else {
            mDecoder = 1;
        }

        mRatio = mHistory.ratio;
        // Resumes only when starting on the bookmarked episode: history at episode 3, 120000 ms
        // resumes at 120000 when CURRENT is 3 and starts at 0 when CURRENT is 4.
        if (mEpisodesIndex == mHistory.episodesIndex && mHistory.lastPosition > 0) {
            mCurrentPosition = (int) mHistory.lastPosition;
        }
        Logger.info(TAG, "mHolder.currentPosition : " + mCurrentPosition);

        // Runs last because source selection reads the mCurrentProvider and mDefinition set above.
        updateCurrentEpisodeSources();

    }

    /**
     * Ensures a bookmark exists. Without a backend record one is built from the program with
     * episode 0, position 0, not favourite, the default decoder and ratio, and this device's
     * identity. An existing record only takes a non-empty poster and the finish state. Both paths
     * then lift posWeight above the backend maximum.
     */
    private void initHiststory() {
        if (mProgram == null) {
            return;
        }
        if (mHistory == null) {
            Bookmark bookmark = new Bookmark();
            bookmark.category = mProgram.categoryId;
            bookmark.label = mProgram.label;
            bookmark.imgUrl = mProgram.poster;
            bookmark.description = mProgram.description;
            bookmark.id = mProgram.id;
            bookmark.title = mProgram.title;
            bookmark.episodesIndex = 0;
            bookmark.decoder = LauncherSettings.getSimBasedVideoDecoder(this);
            bookmark.lastPosition = 0;
            bookmark.ratio = LauncherSettings.getLivevideoRatio(this);
            bookmark.isFav = 0;
            bookmark.type = PlayerUtils.getDeviceType();
            bookmark.typeId = PlayerUtils.getDeviceCode();
            bookmark.name = PlayerUtils.getWeboxLabel();
            bookmark.avatarUrl = PlayerUtils.getDeviceName();
            bookmark.finishState = mProgram.finishState;

            mHistory = bookmark;
        } else {
            if (!StringUtil.isEmpty(mProgram.poster)) {
                mHistory.imgUrl = mProgram.poster;
            }
            mHistory.finishState = mProgram.finishState;
        }
        updatePosWeight();
    }

    /**
     * Registers this activity for every mMainView callback before pushing sources, episodes, ratio
     * and the skip flag, so the view's first events already reach the handlers.
     */
    protected void initView() {
        mMainView.setOnMoveItemSelectedListener(this);
        mMainView.setHistoryPosition(mHistory, mEpisodesIndex);
        mMainView.setErrorCallback(this);
        mMainView.setOnPreparedListener(this);
        mMainView.setOnCompletionListener(this);
        mMainView.setOnVideoSizeListener(this);
        mMainView.setDecoder(mDecoder);
        mMainView.setOnDecoderCallback(this);
        mMainView.setOnPlayOperateListener(this);
        mMainView.setOnItemClickListener(this);
        mMainView.setOptionMenuDataChangeListener(this);
        mMainView.setOnPositionChangeListener(this);
        mMainView.setOnCachingListener(this);
        mMainView.setOnSkipVideoHeaderAndTailerListener(this);
        mMainView.setOnStateChangeCallback(this);
        refreshSourceLayout();
        mMainView.setEpisodes(mEpisodeList, mEpisodesIndex, mIsMovie);
        mMainView.changeRatio(mRatio);
        List<Integer> ids = CategoryCache.getInstance().getVisibleIds(this);
        // An empty visible-id list leaves the skip value from onCreate.
        if (!CollectionUtil.isEmpty(ids) && ids.contains(mProgram.categoryId)) {
            mDoSkip = false;
        }
        mMainView.setIsSkipHeaderAndTailer(mDoSkip);
    }

    /**
     * Window and view setup only: keeps the screen on, hides the status bar, reads the skip config
     * (1 enables skipping), builds the gesture detector and binds the plugin service. Playback
     * state is loaded later by init, once the backend binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.setStatusBarVisible(this, false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_video);
        initReceiver();

        mIsFinish = false;
        int skipConfig = LauncherSettings.getSkipConfig(this);
        mDoSkip = (skipConfig == 1 ? true : false);

        mMainView = (LiveVideoMainView) findViewById(R.id.main_layout);
        mBackgroundView = (BackgroundView) findViewById(R.id.background);
        readGestureConfig();
        mGestureDetector = new GestureDetector(new GestureListener());
        setOnSystemUiVisibilityChangeListener();
        bindPluginService();
        PluginParser.init(this);
    }

    //hide navigation
    private GestureDetector mGestureDetector;

    /**
     * Gestures take the event first; only events they decline reach the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = mGestureDetector.onTouchEvent(event);
        if (!ret) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * Maps touch gestures: vertical drags change volume, horizontal flings seek, taps show or hide
     * the navigation bar.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Anchor of the current drag; -1 means unset, in which case onScroll takes e1 as the
         * anchor; onFling clears it.
         */
        private float lastX = -1;
        private float lastY = -1;

        /**
         * Steps the volume once per 80 px of vertical travel from the anchor, then moves the
         * anchor to the current point. Dragging up 200 px steps at 81 and 162 px and leaves 38 px
         * unused. changeVolume gets true for upward drags (deltaY < 0); horizontal-dominant
         * scrolls are not consumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (lastX == -1 || lastY == -1) {
                    lastX = e1.getX();
                    lastY = e1.getY();
                }
                //水平滚动和垂直滚动
                int deltaX = (int) (e2.getX() - lastX);
                int deltaY = (int) (e2.getY() - lastY);
                if (Math.abs(deltaY) >= Math.abs(deltaX)) {
                    if (Math.abs(deltaY) > 80) {
                        mMainView.changeVolume(deltaY < 0, false);
                        lastX = e2.getX();
                        lastY = e2.getY();
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                mMainView.onSingleTapConfirmed();
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                        mInnerHandler.sendDelayedReplace(MSG_SHOW_NAVIGATION, 0);
                        return true;
                    }
                }
            } catch (Exception e1) {
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                mMainView.onDoubleTap();
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        mInnerHandler.sendDelayedReplace(MSG_HIDE_NAVIGATION, 0);
                        return true;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                lastX = -1;
                lastY = -1;
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        mInnerHandler.sendDelayedReplace(MSG_HIDE_NAVIGATION, mHideDelayDuration);
                    }
                }
                int deltaX = (int) (e2.getX() - e1.getX());
                int deltaY = (int) (e2.getY() - e1.getY());
                if (Math.abs(deltaY) >= Math.abs(deltaX)) {
                    return false;
                }
                if (Math.abs(deltaX) > 80) {
                    mMainView.slideSeek(deltaX > 0);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Reads the touch config JSON. getLong throws when hide_delay_duration is missing; the catch
     * then keeps the 3000 ms default, while hide_navigation has already been applied.
     */
    private void readGestureConfig() {
        try {
            String config = AppSettings.touchConfig;

            if (!StringUtil.isEmpty(config)) {
                JSONObject object = new JSONObject(config);
                int hide = object.optInt("hide_navigation", -1);
                if (hide == 1) {
                    mHideNavigation = true;
                }
                long delay = object.getLong("hide_delay_duration");
                if (delay > 0) {
                    mHideDelayDuration = delay;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any visibility other than exactly hidden-navigation re-arms the delayed hide, so a bar
     * revealed by the system goes away again after mHideDelayDuration.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            mInnerHandler.sendDelayedReplace(MSG_HIDE_NAVIGATION, mHideDelayDuration);
        }
    }

    /**
     * Acts only with hiding enabled on API 14 or newer: hides the bar at once and starts listening
     * for the system revealing it.
     */
    private void setOnSystemUiVisibilityChangeListener() {
        try {
            if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    mInnerHandler.sendDelayedReplace(MSG_HIDE_NAVIGATION, 0);
                }
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the decor view's visibility flags; errors are only printed.
     */
    private void showOrHideNavigation(boolean shouldShow) {
        try {
            if (shouldShow) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                Logger.debug("VideoActivity", "show navigation");
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                Logger.debug("VideoActivity", "hide navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the program-info load result; complete and failed actions are handled the same
     * way.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("alvilin.intent.action.PROGRAM_INFO_LOAD_COMPLETE");
        filter.addAction("alvilin.intent.action.PROGRAM_INFO_LOAD_FAILED");
        mReceiver = new BroadcastReceiver() {

            // Removes the sticky broadcast so it is not delivered again, marks loading as ended,
            // re-reads the program and rebuilds the episode list (series only before an episode
            // change), then refreshes the menu. Without a cached program it returns after marking
            // loading ended.
            @Override
            public void onReceive(Context context, Intent intent) {
                removeStickyBroadcast(intent);
                String action = intent.getAction();
                Logger.info(TAG, "onReceive ---- action : " + action);
                mIsLoadEpisodeEnd = true;
                String programId = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
                ObjectCache.getInstance();
                Program program = (Program) ObjectCache.get(programId);
                if (program == null) {
                    Logger.info(TAG, "program data is null");
                    return;
                }
                mProgram = program;
                if (mIsMovie) {
                    mEpisodeList = new EpisodeList<EpisodeInfo>();
                    mEpisodeList.addAll(program.episodes);
                } else if (!mIsChangeEpisode) {//如果已经切换了集，则不再更新加载数据
                    boolean isSequence = CategoryCache.getInstance()
                            .getCategory(VideoActivity.this, program.categoryId).sortOrder == 1;
                    mEpisodeList = PlayerUtils.sortProviders(program, isSequence);
                }
                refreshMenu();
            }
        };
        registerReceiver(mReceiver, filter);
    }

    /**
     * Starts the player on mCurrentPlaying for the current source. cacheCheck runs before
     * setVideoUri so the source's cache fields are set when the view reads them.
     */
    private void play() {
        if (!mIsStopPlay && mCurrentPlaying != null
                && mCurrentPlaying.length() != 0) {
            mIsSeekingEpisode = false;
            // A saved position means playback will seek, so the seek notice is shown.
            if (mCurrentPosition > 0) {
                Logger.info(TAG, "play >>>>>> curr position : " + mCurrentPosition);
                mMainView.showNoticeInfo(
                        getString(R.string.seek_to_video), true);
            }
            Sources sources = getCurrentEpisodeSources();

            cacheCheck(sources);

            onUrlParseEventLoadStart(mDecoder);
            mMainView.setVideoUri(sources, mCurrentPlaying, mCurrentPosition,
                    mDecoder, mRatio);
            setTitleInfo();
        }
    }

    /**
     * On caching devices, makes the backend cache record of the current episode agree with the
     * source about to play. A missing record is created; a record for another site or definition
     * has its source's cache fields cleared and its file deleted, and is replaced. The source then
     * takes the record's URL and path. Sources that already have a cache URL or do not support
     * precaching are left as they are.
     */
    private void cacheCheck(Sources sources) {
        if (!AbsMediaPlayer.isWeboxDevice()) return;
        if (mBackendService == null || mProgram == null) {
            return;
        }
        Logger.info(TAG, "cacheCheck ----");

        if (sources == null || sources.cacheUrl != null || !sources.supportPrecache()) {
            return;//已经有缓存 或者为非资源指定缓存源
        }
        Logger.info(TAG, "no cache ----");
        try {
            EpisodeInfo episodeInfo = getCurrentEpisode();
            if (episodeInfo == null) {
                Logger.info(TAG, "current episode is null");
                return;
            }
            VideoPlayerCacheData cacheData = mBackendService.getCacheData(mProgram.id, episodeInfo.id);
            if (cacheData == null) {
                cacheData = getCurrentEpisodeCacheData(episodeInfo.id, sources);
                mBackendService.addCacheData(cacheData);
            } else {
                // Example: a record for site A at definition 2 while source B at 3 plays; A's
                // cached file is dropped and a new record for B is stored.
                if (!StringUtil.isEqual(cacheData.provider, sources.site) || sources.alvilin_definition != cacheData.definition) {
                    Sources s = getEpisodeSources(cacheData.provider, cacheData.definition);
                    if (s != null) {
                        s.cachePath = null;
                        s.cacheUrl = null;
                        s.isPromptCache = false;
                    }
                    FileUtils.deleteFile(cacheData.storePath);
                    cacheData = getCurrentEpisodeCacheData(episodeInfo.id, sources);
                    mBackendService.updateCacheData(cacheData);
                }
            }
            // New records take their URL from mCurrentPlaying, so this depends on
            // putResultInPlayer having set it before play.
            sources.cacheUrl = cacheData.providerPlayerUrl;
            sources.cachePath = cacheData.storePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every parse result on the main thread: plays the first usable URL, or retries the
     * same source, switches source, or reports failure.
     */
    public void putResultInPlayer(List<String> result, String sourcePage) {
        Sources sources = getCurrentEpisodeSources();
        String cursource = sources.source;
        // Drops stale results: a parse for source A returning after the user picked source B
        // carries A's page and is ignored, as is any result while playback is stopped for source
        // browsing.
        if (mMainView == null || cursource == null
                || !cursource.equals(sourcePage) || mIsStopPlay) {
            return;
        }

        String currentPlay = null;
        // Picks the first non-empty URL: for ["", u2, u3] it plays u2, while the whole list is
        // kept for segment stepping.
        if (result != null && !result.isEmpty()) {
            for (String url : result) {
                if (!StringUtil.isEmpty(url)) {
                    currentPlay = url;
                    break;
                }
            }
        }
        Logger.verboseIfLauncherDebug(TAG, "putResultInPlayer result : "
                + result);
        if (StringUtil.isEmpty(currentPlay)) {
            Logger.info(TAG, "parse failed : mParseTime = " + mParseTime);
            // Retries the same source; the attempt was already counted by the previous
            // executeUrlParseTask.
            if (mParseTime < MAX_PARSE_TIME) {
                mHandler.sendEmptyMessageDelayed(MSG_START_PARSE, 200);
            } else {
                // Attempts are used up: the pause event is sent and the next source is tried.
                onEventPause();
                sources = trySwitchProvider();
                if (sources != null) {//需要切换Provider
                    mParseTime = 0;
                    mHandler.removeMessages(MSG_START_PARSE);
                    mHandler.sendEmptyMessageDelayed(MSG_START_PARSE, 0);
                } else {
                    // No source left: the switch counter is reset and, unless the source list is
                    // showing, the failure screen opens.
                    mSwitchSourceTimes = 0;
                    if (!mMainView.isSourceLayoutVisible()) {
                        mCurrentEpisodePlayFailed = true;
                        displayFailedPlayUI();
                    }
                }
                // With the source list showing, the user is told there instead, whether or not a
                // new source was found.
                if (mMainView.isSourceLayoutVisible()) {
                    noticeSourceLayout(sources);
                }
            }
        } else {
            // Success: both counters start from 0 for the next failure.
            mParseTime = 0;
            mSwitchSourceTimes = 0;
            mMainView.showNoticeInfo(getString(R.string.loading_video),
                    true);
            mCurrEpisodeUrls = result;
            mCurrentPlaying = currentPlay;
            Logger.verboseIfLauncherDebug(TAG,
                    "!!!!!!!!!!!!!!!putResultInPlayer currentPlaying : "
                            + mCurrentPlaying);
            play();
            refreshEpisodeHoldData();
        }
    }

    /**
     * Posts a parse result through MSG_PLAYER after delay ms; it passes the same source-page and
     * stop checks in putResultInPlayer as a thread result.
     */
    public void sendSdkParseResult(List<String> urls, String source, int delay) {
        Message message = mHandler.obtainMessage(MSG_PLAYER);
        ParseResult parseResult = new ParseResult();
        parseResult.urls = urls;
        parseResult.source = source;
        message.obj = parseResult;
        mHandler.sendMessageDelayed(message, delay);
    }

    public void setStatisticsListener(Sources.StatisticsListener listener) {
        mMainView.setStatisticsListener(listener);
    }

    /**
     * Player error: reports decoder, error and pause, closes the parse session with load result
     * 501, clears the episode-move lock and, when another source is available, parses it 200 ms
     * later with a fresh attempt count. Returns true to report the error as handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onEventDecoderChanged(mDecoder);
        onEventError(what);
        onEventPause();
        onUrlParseEventLoadEnd(501);
        onUrlParseSessionEnd();
        mIsSeekingEpisode = false;
        Sources newSource = trySwitchProvider();
        if (newSource != null) {
            mParseTime = 0;
            mHandler.removeMessages(MSG_START_PARSE);
            mHandler.sendEmptyMessageDelayed(MSG_START_PARSE, 200);
        }

        if (mMainView.isSourceLayoutVisible()) {
            noticeSourceLayout(newSource);
        }
        return true;
    }

    /**
     * Reports an automatic switch while the source list shows: with a new source, playback stops
     * and the selection moves to it; without one, the message depends on whether the episode had
     * more than one source.
     */
    private void noticeSourceLayout(Sources newSource) {
        if (newSource != null) {
            mMainView.showNoticeInfo(getString(R.string.video_switched,
                    PlayerUtils.getSiteName(VideoActivity.this, newSource)), true);
            mIsStopPlay = false;
            mMainView.stopPlayback();
            mMainView.syncSourceLocation(mCurrSourcesIndex);
            syncSourceScroll(mCurrSourcesIndex);
        } else {
            if (mCurrEpisodeSources != null && mCurrEpisodeSources.size() > 1) {
                mMainView.showNoticeInfo(getString(R.string.video_play_error),
                        false);
            } else {
                mMainView.showNoticeInfo(getString(R.string.play_error), false);
            }
        }
    }

    /**
     * Applies a decoder chosen in the menu; -1 is passed where onVideoFrameRateTooLow passes a tip
     * string id.
     */
    @Override
    public void onDecoderChange(int index) {
        Logger.info(TAG, "onDecoderChange --- index " + index);
        mDecoder = index;
        mMainView.switchDecoder(mDecoder, -1);
        onEventDecoderChanged(mDecoder);
        onEventPause();
    }

    /**
     * Saves cache progress of the episode being left before switchTo changes mEpisodesIndex.
     */
    @Override
    public void onEpisodeChange(int index) {
        Logger.info(TAG, "onEpisodeChange --- index " + index);
        savePreCacheStatus(false);
        switchTo(index);
    }

    /**
     * Adds or removes the bookmark in its favourite list. When adding a bookmark owned by another
     * device type, its device fields take this device's values; adding also queues a movie for
     * caching. The history is saved afterwards.
     */
    @Override
    public void onFavChange(boolean bool) {
        Logger.info(TAG, "onFavChange --- bool " + bool);
        if (bool) {
            mHistory.isFav = 1;
            mHistory.updateTime = SystemUtil.getCurrentTime();
            if (mHistory.type != PlayerUtils.getDeviceType()) {
                mHistory.type = PlayerUtils.getDeviceType();
                mHistory.typeId = PlayerUtils.getDeviceCode();
                mHistory.name = PlayerUtils.getWeboxLabel();
                mHistory.avatarUrl = PlayerUtils.getDeviceName();
            }
            operateBookmarkData(mHistory, "add", mIsMovie);

            addVideoPlayerCacheData();
        } else {
            mHistory.isFav = 0;
            operateBookmarkData(mHistory, "discard", mIsMovie);

        }
        saveStatus(false);
    }

    /**
     * Movies go to the video_favorite list, series to video_chase_drama; failures, including a
     * null backend, are only printed.
     */
    private void operateBookmarkData(Bookmark bookmark, String operate, boolean isMovie) {
        try {
            if (isMovie) {
                mBackendService.syncBookmark("video_favorite", operate, bookmark, false);
            } else {
                mBackendService.syncBookmark("video_chase_drama", operate, bookmark, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On caching devices, adds a cache record for a movie's newest episode when the backend has
     * none. When one exists with priority 3, the file at the newly built record's store path is
     * deleted.
     */
    private void addVideoPlayerCacheData() {
        if (!AbsMediaPlayer.isWeboxDevice()) {
            return;
        }
        VideoPlayerCacheData cacheData = getCacheEpisode();
        if (cacheData == null) {
            Logger.info(TAG, "addVideoPlayerCacheData cacheData is null-----------");
            return;
        }
        try {
            VideoPlayerCacheData curData = mBackendService.getCacheData(cacheData.programId, cacheData.episodesIndex);
            if (curData == null) {
                mBackendService.addCacheData(cacheData);
            } else {
                Logger.info(TAG, "cache data is exists");
                if (curData.priority == 3) {
                    FileUtils.deleteFile(cacheData.storePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new ratio is stored in history by the next saveStatus.
     */
    @Override
    public void onRatioChange(int index, String noticeInfo) {
        Logger.info(TAG, "onRatioChange --- ratio " + index
                + "  ratio info : " + noticeInfo);
        mMainView.changeRatio(index);
        mMainView.showNotice(noticeInfo);
        mRatio = index;
    }

    /**
     * A source picked in the menu is applied at once, without the 3 s wait of onItemSelected.
     */
    @Override
    public void onProviderChange(int index) {
        Logger.info(TAG, "onProviderChange --- index " + index);
        onItemClicked(index);
    }

    /**
     * Clicking the current episode does nothing; otherwise the list is hidden before switching.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEpisodesIndex != position) {
            parent.setVisibility(View.INVISIBLE);
            switchTo(position);
        }
    }

    /**
     * Switches to source index: cancels queued parses and delayed switches, clears the stop flag,
     * stops the player and keeps its position as the start point for the new source. An index
     * outside the list or a null entry stops there; otherwise provider and definition follow the
     * source and a new parse starts with attempt count 0.
     */
    @Override
    public void onItemClicked(int index) {
        try {
            mHandler.removeMessages(MSG_START_PARSE);
            mHandler.removeMessages(MSG_PROVIDER_CHANGED);
            mIsStopPlay = false;
            mMainView.stopPlayback();
            // Read after stopPlayback, so the new source resumes where the old one stopped.
            mCurrentPosition = mMainView.getCurrentPosition();
            Logger.info(TAG, "onItemClicked >>>>> curr position : " + mCurrentPosition);
            if (mCurrEpisodeSources != null && index >= 0 && index < mCurrEpisodeSources.size()) {
                Sources sources = mCurrEpisodeSources.get(index);
                if (sources != null) {
                    mCurrSourcesIndex = index;
                    mCurrentProvider = sources.site;
                    mDefinition = sources.alvilin_definition;
                    mMainView.showNoticeInfo(getString(R.string.video_switched,
                            PlayerUtils.getSiteName(this, sources)), true);
                    onEventPause();
                    mParseTime = 0;
                    executeUrlParseTask();
                    syncSourceScroll(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus moving over the source list stops playback and any parse once and schedules the
     * switch. Each new focus removes the previous pending switch, so only the last focused source
     * plays, through onItemClicked.
     */
    @Override
    public void onItemSelected(int index) {
        Logger.info(TAG, "onItemFocusChanges newIndex = " + index);
        mHandler.removeMessages(MSG_START_PARSE);
        mHandler.removeMessages(MSG_PROVIDER_CHANGED);
        mMainView.showNoticeInfo(getString(R.string.press_ok_to_play), false);
        if (!mIsStopPlay) {
            mIsStopPlay = true;
            cancelUrlParseThread();
            mMainView.stopPlayback();
        }
        // 停留3秒后再切换到所选的源
        Message message = mHandler.obtainMessage(MSG_PROVIDER_CHANGED, index, 0);
        mHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * Maps a seek-bar position onto the bookmark: lastPosition = bookmark duration * time / bar
     * duration. With 3,600,000 ms, time 30 and bar duration 120, the position becomes 900,000.
     * Negative times and times past the bar end are ignored. The upload reuses the last operate
     * code.
     */
    @Override
    public void onSeek(int time, int duration) {
        if (time < 0 || duration < time) {
            return;
        }
        mHistory.lastPosition = mHistory.duration * time / duration;
        uploadOperateVideo(3);
    }

    /**
     * Only logs, on the main thread.
     */
    @Override
    public void onSeekToHeader(long seek) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.debug(TAG, "on seek to header.....");
            }
        });
    }

    /**
     * Steps back one segment, or to the previous episode after the first segment. With sortOrder 1
     * and not called from next, the list runs backwards, so it hands over to next. At the start of
     * the list the index returns to 0 and, when toggling, a toast says first (or last when reached
     * through next); otherwise the activity finishes.
     */
    private void previous(boolean isToggle, boolean fromNext) {
        int sequenceMode = CategoryCache.getInstance().getCategory(this,
                mProgram.categoryId).sortOrder;
        if (!fromNext && sequenceMode == 1) {
            next(isToggle, false, true);
        } else {
            Logger.verbose(TAG, "previous mEpisodeList == null? "
                    + (mEpisodeList == null) + " mIsSeekingEpisode = " + mIsSeekingEpisode);
            if (mMainView == null || mEpisodeList == null || mIsSeekingEpisode) {
                return;
            }
            savePreCacheStatus(false);
            // With 3 segments, mIndex 1 becomes 0 and plays segment 1; mIndex 0 becomes -1 and
            // moves to the previous episode.
            --mIndex;
            if (mIndex < 0) {
                // Locks further episode moves until play or onError.
                mIsSeekingEpisode = true;
                mIndex = 0;
                mCurrentPosition = 0;
                if (mProgram != null) {
                    --mEpisodesIndex;
                }
                if (mProgram != null && mEpisodesIndex >= 0
                        && mEpisodeList.size() > mEpisodesIndex) {
                    Logger.verbose(TAG, "previous mEpisodesIndex = "
                            + mEpisodesIndex);
                    updateCurrentEpisodeSources();
                    refreshSourceLayout();
                    mMainView.stopPlayback();
                    mMainView.resetCurrentPosition();
                    mMainView.setCurrentPlayIndex(mEpisodesIndex);
                    if (!mCurrentEpisodePlayFailed) {

                        mMainView.showNoticeInfo(getString(
                                R.string.video_switched, getCurrEpisodeTitle()),
                                true);
                    }
                    onVideoPlaySessionEnd();
                    mParseTime = 0;
                    executeUrlParseTask();
                } else {
                    mEpisodesIndex = 0;
                    if (isToggle) {//需要做循环
                        if (!fromNext) {
                            showToast(R.string.already_first);
                        } else {
                            showToast(R.string.already_last);
                        }
                    } else {
                        finish();
                    }
                }
                Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
            } else {
                Log.v(TAG, "seek to section: " + (mIndex + 1));
                // Same episode: the previous segment starts from 0 without a new parse.
                Sources sources = getCurrentEpisodeSources();

                cacheCheck(sources);

                mMainView.setVideoUri(sources, mCurrEpisodeUrls.get(mIndex),
                        0, mDecoder, mRatio);
                if (!mCurrentEpisodePlayFailed) {
                    //被动切换休集时，不显示提示，直接播放视频
                    mMainView.showNoticeInfo(getString(R.string.switch_to_section, mIndex + 1),
                            true);
                }

                setTitleInfo();
                mMainView.resetCurrentPosition();
            }
        }
    }

    private void next(boolean isToggle) {
        next(isToggle, false, false);
    }

    /**
     * Steps forward one segment, or to the next episode after the last one; with sortOrder 1 it
     * hands over to previous unless called from there. isSkipEpisode picks the skip-tailer notice.
     * Past the end, the index is clamped to the last episode and either a toast shows (toggle) or
     * the activity finishes with mIsFinish set, so no resume position is saved.
     */
    private void next(boolean isToggle, boolean isSkipEpisode, boolean fromPre) {
        int sequenceMode = CategoryCache.getInstance().getCategory(this,
                mProgram.categoryId).sortOrder;
        if (!fromPre && sequenceMode == 1) {
            previous(isToggle, true);
        } else {
            Logger.verbose(TAG, "next mIsSeekingEpisode = " + mIsSeekingEpisode);
            if (mMainView == null || mEpisodeList == null || mCurrEpisodeUrls == null
                    || mIsSeekingEpisode) {
                return;
            }
            savePreCacheStatus(false);
            ++mIndex;
            // Example: with 3 URLs, mIndex 1 becomes 2 and plays the third segment; becoming 3
            // moves to the next episode.
            if (mIndex < mCurrEpisodeUrls.size()) {
                Log.v(TAG, "seek to section: " + (mIndex + 1));
                Sources sources = getCurrentEpisodeSources();

                cacheCheck(sources);

                mMainView.setVideoUri(sources, mCurrEpisodeUrls.get(mIndex),
                        0, mDecoder, mRatio);

                mMainView.showNoticeInfo(
                        getString(R.string.switch_to_section, mIndex + 1), true);
                setTitleInfo();
                mMainView.resetCurrentPosition();
            } else {
                mIsSeekingEpisode = true;
                mIndex = 0;
                mCurrentPosition = 0;
                if (mProgram != null) {
                    ++mEpisodesIndex;
                    if (mEpisodeList.size() > mEpisodesIndex) {
                        Log.v(TAG, "seek to episode: " + (mEpisodesIndex + 1));
                        mParseTime = 0;
                        updateCurrentEpisodeSources();
                        refreshSourceLayout();
                        mMainView.stopPlayback();
                        int noticeId = isSkipEpisode ? R.string.skip_ed
                                : R.string.video_switched;
                        if (!mCurrentEpisodePlayFailed) {
                            mMainView.showNoticeInfo(
                                    getString(noticeId, getCurrEpisodeTitle()), true);
                        }
                        mMainView.resetCurrentPosition();
                        mMainView.setCurrentPlayIndex(mEpisodesIndex);

                        onVideoPlaySessionEnd();
                        // Returning skips the end-of-list handling below.
                        executeUrlParseTask();
                        return;
                    }
                }
                Log.v(TAG, "seek to end: return");
                // Example: 10 episodes at index 9; the increment gives 10, which is not below the
                // size, so it is set back to 9.
                mEpisodesIndex = mEpisodeList.size() - 1;
                if (isToggle) {//需要做循环
                    if (!fromPre) {
                        showToast(R.string.already_last);
                    } else {
                        showToast(R.string.already_first);
                    }
                } else {
                    mIsFinish = true;
                    finish();
                }
            }

        }
    }

    /**
     * Opens the source page through ItemLinkUtil when it can, otherwise in WebViewActivity.
     */
    @Override
    public void onClickSourceUrl() {
        Sources sources = getCurrentEpisodeSources();
        if (sources != null) {
            Log.i(TAG, "OnClickSourceUrl : " + sources.source);
            if (!ItemLinkUtil.openUri(VideoActivity.this, sources.source)) {
                Intent intent = new Intent(VideoActivity.this,
                        WebViewActivity.class);
                intent.putExtra("intent.extra.source_url", sources.source);
                SystemUtil.startActivitySafely(VideoActivity.this, intent);
            }
        }
    }

    @Override
    public void onOperate(int operate) {
        uploadOperateVideo(operate);
    }

    /**
     * Playback start reported by the view (not the lifecycle onStart): records duration and
     * position into the bookmark and uploads operate code 1.
     */
    @Override
    public void onStart(int currentPosition, int duration) {
        mHistory.duration = duration;
        mHistory.lastPosition = currentPosition;
        uploadOperateVideo(1);
    }

    /**
     * Forwards the view's video_play statistics, stamped with session id, page, decoder and
     * definition, only while a playback session is open and a source is selected; other events are
     * dropped.
     */
    @Override
    public void onStateChange(Map<String, Object> args) {
        try {
            if (mBackendService != null) {
                Object type = args.get("session_type");
                if (mVideoPlaySessionLive && "video_play".equals(type)) {
                    Sources sources = getCurrentEpisodeSources();
                    if (sources != null) {
                        args.put("session_id", mVideoPlaySessionId);
                        args.put("program_url", sources.source);
                        args.put("decoder", mDecoder);
                        args.put("definition", mDefinition);
                        mBackendService.sendStatistic(args);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a play operation for the current episode. Code 3 (seek) does not replace
     * mLastUploadStatus: after a start (1) a seek sends 1, and after a pause (0) it also sends 1,
     * because 0 counts as unset.
     */
    private void uploadOperateVideo(int operate) {
        if (mBackendService != null) {
            try {
                if (operate == 3) {
                    operate = mLastUploadStatus != 0 ? mLastUploadStatus : 1;
                } else {
                    mLastUploadStatus = operate;
                }
                if (mHistory != null) {
                    mHistory.episodesIndex = mEpisodesIndex;
                    EpisodeInfo episode = getCurrentEpisode();
                    if (episode != null) {
                        mHistory.episodeId = episode.id;
                    }
                }
                mBackendService.uploadPlayOperate(operate, mHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view handles keys first; the activity default runs only for keys it declines.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mMainView != null) {
            return mMainView.onKeyDown(keyCode, event)
                    || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mMainView != null) {
            return mMainView.onKeyUp(keyCode, event)
                    || super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Menu, media-next and media-previous are taken on key down with toggling on, so at either end
     * of the list a toast shows instead of closing. Other keys go to the view, then to the
     * default.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    mMainView.showOrHideMenu();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    next(true);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    previous(true, false);
                    return true;
            }
        }

        if (!mMainView.dispatchKeyEvent(event)) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Deletes the episode cache when watched far enough, then clears every pending mHandler
     * message so no parse or retry fires while stopped; onStart schedules a new parse.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop ----");
        deleteProCacheData();
        mHandler.removeCallbacksAndMessages(null);
        mMainView.onActivityStop(this);
        mMainView.onStop();
        SystemUtil.setStatusBarVisible(this, true);
    }

    /**
     * Pauses precaching and plugin updates while playing, opens a viewing interval for play-time
     * accounting and keeps the bookmark's posWeight on top. After a failure screen the next
     * episode is tried; next(false) closes the activity when it was the last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ToastUtil.cancel();
        mMainView.onResume();
        onEventBegin();
        tryStopPreCaching();
        tryPausePluginUpdate();

        mStartPlayerTime = SystemUtil.getCurrentTime();

        updatePosWeight();
        mMainView.onActivityResume(this);
        if (mCurrentEpisodePlayFailed) {
            mHandler.removeMessages(MSG_START_PARSE);
            mIsSeekingEpisode = false;//不影响重新播放
            next(false);
            mCurrentEpisodePlayFailed = false;
        }
    }

    /**
     * Carries a parse result through MSG_PLAYER.
     */
    class ParseResult {
        List<String> urls;
        String source;
    }

    /**
     * Request headers per source page from the latest parse; cleared at each parse start, so only
     * the newest result's headers remain.
     */
    private HashMap<String, JSONObject> mHeaderMap = new HashMap<String, JSONObject>();

    /**
     * Null when the last parse gave no headers for url.
     */
    public JSONObject getHeaders(String url) {
        return mHeaderMap.get(url);
    }

    /**
     * Resolves one source page into playable URLs off the main thread. A newer task replaces
     * mUrlParseThread while older threads keep running, but each checks that it is still the
     * current task before sending, so their results are dropped.
     */
    class UrlParseThread extends Thread {

        private String url;
        /**
         * Bound to the main looper, so results reach putResultInPlayer on the main thread
         * whichever thread created the task.
         */
        private ResultHandler resultHandler = new ResultHandler();

        public UrlParseThread(String url) {
            this.url = url;
        }

        private void sendResult(Object result) {
            Message message = resultHandler.obtainMessage(1, result);
            resultHandler.sendMessageDelayed(message, 0);
        }

        /**
         * Sends the context, definition, page, site, program id and category to the parser and
         * keeps the non-empty playlist entries. A non-empty list closes parsing with 500, stores
         * headers, delivers the list and, with skipping on, passes the header and tailer marks. An
         * empty list closes the session with 501; that case, a null result and an exception all
         * end by delivering an empty list, which makes putResultInPlayer retry.
         */
        @Override
        public void run() {
            List<String> list = new ArrayList<String>();
            if (url != null) {
                // Usually already opened by executeUrlParseTask, in which case the live flag makes
                // this call do nothing.
                onUrlParseSessionStart(url);
                try {
                    JSONObject parse = new JSONObject();
                    parse.put("context", VideoActivity.this);
                    parse.put("definition", mDefinition);
                    parse.put("url", url);
                    parse.put("site", mCurrentProvider);
                    parse.put("id", mProgramId);
                    parse.put("category", mProgram.categoryId);
                    mHeaderMap.clear();
                    try {
                        onUrlParseEventParseStart();
                        JSONObject result = PluginParser.parse(VideoActivity.this, parse);
                        if (result != null) {
                            JSONArray videos = result.optJSONArray("playlist");
                            if (videos != null) {
                                for (int i = 0; i < videos.length(); ++i) {
                                    String vid = videos.optString(i);
                                    if (!StringUtil.isEmpty(vid)) {
                                        list.add(vid);
                                    }
                                }
                            }
                        }
                        if (!list.isEmpty()) {
                            onUrlParseEventParseEnd(500);

                            JSONObject headers = result.optJSONObject("playheaders");
                            Logger.info(TAG, "get headers :" + headers);
                            if (!list.isEmpty()) {
                                if (headers != null) {
                                    mHeaderMap.put(url, headers);
                                }
                            }
                            if (this.equals(mUrlParseThread)) {
                                Logger.verboseIfLauncherDebug(TAG,
                                        "result url is :" + list);
                                sendResult(list);
                            } else {
                                Logger.info(TAG,
                                        "it is not the same task do nothing ====== ");
                            }

                            // optInt gives 0 for missing titles or trailer values.
                            if (mDoSkip) {
                                int headers1 = result.optInt("titles");
                                int tailers2 = result.optInt("trailer");

                                if (this.equals(mUrlParseThread)) {
                                    Logger.verboseIfLauncherDebug(TAG, "headers == "
                                            + headers1 + " tailers == " + tailers2);
                                    mMainView.setVideoHeaderAndTailer(headers1, tailers2);
                                }

                            }
                            // Skips the empty delivery below.
                            return;
                        } else {//播放错误回调
                            onUrlParseEventParseEnd(501);
                            onUrlParseSessionEnd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Logger.info(TAG, "set empty result &&&&&&&&&&&&&&&&");
            if (this.equals(mUrlParseThread)) {
                sendResult(list);
            }
        }

        class ResultHandler extends Handler {

            public ResultHandler() {
                super(Looper.getMainLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        // The page this task parsed is the source page that putResultInPlayer
                        // compares.
                        putResultInPlayer((List<String>) msg.obj, url);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Header and tailer marks are ignored when skipping is off.
     */
    public void setVideoHeaderAndTailer(int headers, int tailers) {
        if (mDoSkip) {
            mMainView.setVideoHeaderAndTailer(headers, tailers);
        }
    }

    /**
     * End of a segment or episode moves on without toggling, so the end of the last episode closes
     * the activity.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        next(false);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Ignored during ads; otherwise position and duration are recorded and the bookmark saved on
     * each update, without touching play-time accounting.
     */
    @Override
    public void onPositionChanged(int currentPostion, int duration) {
        if (!mMainView.isAdPlaying()) {
            mCurrentPosition = currentPostion;
            mDuration = duration;
            Logger.warn(TAG, "onPositionChange position : " + currentPostion
                    + "; duration : " + duration);
            saveStatus(false);
        }
    }

    /**
     * Position to store in the bookmark, or 0: after finishing, with more than one segment, within
     * 15 s of the end, or with skipping on within 5 s of the tailer. Duration 2,700,000 at
     * 2,690,000 leaves 10,000 < 15,000, so 0; tailer 2,600,000 at 2,596,000 gives 2,601,000, past
     * it, so 0. A duration or tailer of 0 or less skips its check.
     */
    private long getHiststoryPosition() {
        long position = 0;
        if (!mIsFinish) {
            int size = mCurrEpisodeUrls.size();
            long duration = mDuration;
            int currentPosition = mCurrentPosition;
            long videoTailer = mMainView.getVideoTailer();
            Logger.info(TAG, "resultsize:" + size + " duration:" + duration
                    + " currentPosition:" + currentPosition + "; endTime = " + videoTailer);
            // 分段播放、接近结尾或已到片尾时不记录播放位置
            if (size <= 1 && (duration <= 0 || duration - currentPosition >= VIDEO_DURATION_OFFSET)
                    && (videoTailer <= 0 || currentPosition + OFFEST_ENDTIME <= videoTailer || !mDoSkip)) {
                Logger.info(TAG, "getHiststoryPosition currentPosition : " + currentPosition);
                if (currentPosition >= 0) {
                    position = currentPosition;
                }
            } else {
                Logger.info(TAG, "getHiststoryPosition 0");
            }
        }
        return position;
    }

    /**
     * Writes the current playback state into mHistory, saves it and syncs it. With pauseOrStop the
     * open viewing interval is closed: 45 s since onResume adds 45,000 ms to playTime, 20 s adds
     * nothing, and both reset the interval to -1.
     */
    private void saveStatus(boolean pauseOrStop) {

        if (mProgram == null || mHistory == null) {
            return;
        }

        if (pauseOrStop) {//更新在线播放时长
            if (mStartPlayerTime != -1) {//没有播放时(暂停，停止等调用时)保存状态时， 不累计时间
                long playerTime = SystemUtil.getCurrentTime() - mStartPlayerTime;
                Logger.info(TAG, "saveStatus playerTime = " + playerTime);
                if (playerTime > EFFECTIVE_PLAYER_TIME) {
                    mHistory.playTime += playerTime;
                }
                mStartPlayerTime = -1;
            }
        }

        mHistory.lastPosition = getHiststoryPosition();
        mHistory.episodesIndex = mEpisodesIndex;
        int sequenceMode = CategoryCache.getInstance().getCategory(this, mProgram.categoryId).sortOrder;
        Logger.info(TAG, "saveStatus : mIsChangeEpisode = " + mIsChangeEpisode + "; mEpisodesIndex = " + mEpisodesIndex);
        if (sequenceMode == 1 && mIsChangeEpisode) {
            //降序
            mHistory.episodesIndex = PlayerUtils.wrapIndex(mEpisodesIndex, mEpisodeList.size());
        }
        // Only durations above 0 and below 5 h replace the stored one.
        if (mDuration > 0 && mDuration < MAX_DURATION) {
            mHistory.duration = mDuration;
        }

        mHistory.provider = mCurrentProvider;

        mHistory.definition = mDefinition;
        mHistory.decoder = mDecoder;
        mHistory.ratio = mRatio;
        mHistory.updateTime = SystemUtil.getCurrentTime();
        mHistory.style = 0;

        EpisodeInfo episodeInfo = getCurrentEpisode();
        if (episodeInfo != null) {
            if (!StringUtil.isEmpty(episodeInfo.title)) {
                mHistory.episodeTitle = episodeInfo.title;
            }
            mHistory.episodeId = episodeInfo.id;
        }
        if (!StringUtil.isEmpty(mProgram.title)) {
            mHistory.title = mProgram.title;
        }
        //更新节目播放是否完成的状态信息
        mHistory.finishState = mProgram.finishState;
        Logger.verbose(TAG, "jdoe ---- saveStatus posWeight = " + mHistory.posWeight);
        try {
            // Saved locally, then synced to the video_history list; failures are only printed.
            mBackendService.saveHistory(mHistory);
            mBackendService.syncBookmark("video_history", "add", mHistory,
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each save also sends a session_live event while a playback session is open.
        onEventSessionLive();
    }

    /**
     * Puts this bookmark ahead of all others: with a backend maximum of 41, a weight of 10 becomes
     * 42, while a weight of 41 stays. Without a backend the maximum is 0 and nothing changes.
     */
    private void updatePosWeight() {
        long maxPosWeight = 0;
        try {
            if (mBackendService != null) {
                maxPosWeight = mBackendService.getMaxPosWeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mHistory != null && mHistory.posWeight < maxPosWeight) {
            mHistory.posWeight = maxPosWeight + 1;
        }
    }

    /**
     * Playback is ready: sends prepared, continue and decoder events, closes the parse session
     * with 500, hides the source list and resets the switch counter so a later failure can cycle
     * through all sources again.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        onEventPrepared();
        onEventContinue();
        onEventDecoderChanged(mDecoder);
        onUrlParseEventLoadEnd(500);
        onUrlParseSessionEnd();
        Logger.info(TAG, "video prepared ~~~~~~~~~~~~~");
        mMainView.hideSourceLayout();
        mSwitchSourceTimes = 0;
    }

    /**
     * Takes the view's position and duration when the duration is above 0 and no ad is playing,
     * reports operate code 0, saves with play-time accounting and cache progress, ends the
     * duration event, and lets precaching and plugin maintenance resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ToastUtil.cancel();
        long currentduration = mMainView.getDuration();
        if (currentduration > 0 && !mMainView.isAdPlaying()) {
            mDuration = currentduration;
            mCurrentPosition = mMainView.getCurrentPosition();
        }
        onOperate(0);
        mMainView.onPause();
        saveStatus(true);

        savePreCacheStatus(false);

        onEventEnd();

        tryContinuePreCaching();
        tryResumePluginUpdate();
    }

    /**
     * Sends the pending play log, ends the playback session and releases the receiver and the
     * plugin binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "--------------->in onDestroy");
        recordVideoPlayLog();
        onVideoPlaySessionEnd();
        unregisterReceiver(mReceiver);
        mMainView.onDestroy();
        unbindService(mPluginConnection);
    }

    /**
     * Sends the current play log once. Elapsed time above 3 h is replaced by 40 min, so 4 h
     * becomes 2,400,000 ms; below 30 s the log is not sent but is still marked recorded.
     */
    private void recordVideoPlayLog() {
        if (mPlayLog == null || mPlayLog.recorded) {
            return;
        }
        try {
            long current = System.currentTimeMillis();
            long durationTime = current - mPlayLog.getStartTime();
            if (durationTime > 3 * 60 * 60 * 1000L) {
                durationTime = 40 * 60 * 1000L;
            }
            mPlayLog.setDuration(durationTime);
            if (durationTime >= EFFECTIVE_PLAYER_TIME) {
                Logger.debug(TAG, "recording video play log #######################");
                mBackendService.addPlayLog(mPlayLog);
            } else {
                Logger.debug(TAG, "play duration is to short, do not need to record the log #######################");
            }
            mPlayLog.recorded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bookmark to the caller under VIDEO_HISTORY with RESULT_OK.
     */
    private void setPlayingEpisodeResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.VIDEO_HISTORY", mHistory);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * Shows the program title, plus the episode title when it differs, and a segment counter such
     * as 2/3 only for episodes with more than one segment.
     */
    private void setTitleInfo() {
        if (mProgram == null) {
            return;
        }
        String next = "";
        int size = mCurrEpisodeUrls.size();
        if (size > 1) {
            next = (mIndex + 1) + "/" + size;
        }
        String title = mProgram.title;
        String episodeName = getCurrEpisodeTitle();
        if (episodeName != null && episodeName.length() != 0
                && !episodeName.equals(title)) {
            title += "  " + episodeName;
        }
        mMainView.setTitleName(title, next, getCurrentEpisodeSources().source);
    }

    /**
     * Saves with play-time accounting and sets the result on every call, but stops playback, ends
     * the session and finishes only when not already finishing.
     */
    @Override
    public void finish() {
        saveStatus(true);
        setPlayingEpisodeResult();
        if (!this.isFinishing()) {
            Log.i(TAG, "finish -----------");
            mMainView.stopPlayback();
            onVideoPlaySessionEnd();
            super.finish();
        }
    }

    /**
     * Runs once the backend is bound: notifies the upgrade and backend services, registers the
     * push callback and pauses precaching, then loads data and views through init on the main
     * thread and reports the playing program and episode.
     */
    @Override
    protected void onBindBackendService() {
        try {
            Log.v(TAG, "bind backend service success");
            if (mUpgradeService != null) {
                mUpgradeService.onBackendBound();
            }
            if (mBackendService != null) {
                mBackendService.onPlayerEnter();
                mBackendService.registerWeixinCallback(mIWeixinCallback);
            }
            tryStopPreCaching();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                    try {
                        if (mBackendService != null
                                && !StringUtil.isEmpty(mProgramId)) {
                            mBackendService.setPlayingProgram(mProgramId);
                            mBackendService.setPlayingEpisode(
                                    mProgramId, mEpisodesIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the playing program, resumes precaching and unregisters the push callback.
     */
    @Override
    protected void onUnbindBackendService() {
        try {
            Log.v(TAG, "unbind backend service");
            if (mUpgradeService != null) {
                mUpgradeService.onBackendUnbound();
            }
            if (mBackendService != null) {
                mBackendService.setPlayingProgram("");
                mBackendService.setPreCachingPaused(false);
                mBackendService.unregisterWeixinCallback(mIWeixinCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to an episode from its start: segment and position reset, sources reloaded, the old
     * session ended and a new parse started. An out-of-range index only sets mEpisodesIndex to 0
     * without playing. The backend is told the episode in both cases.
     */
    private void switchTo(int index) {
        try {
            if (mEpisodeList == null || mMainView == null) {
                return;
            }
            mIndex = 0;
            mCurrentPosition = 0;
            if (mProgram != null && index >= 0 && mEpisodeList.size() > index) {
                mEpisodesIndex = index;

                mMainView.showNoticeInfo(
                        getString(R.string.video_switched, getCurrEpisodeTitle()), true);
                //定位至选集之后，清空当前源
                updateCurrentEpisodeSources();
                refreshSourceLayout();
                mMainView.stopPlayback();
                mMainView.resetCurrentPosition();
                mMainView.setCurrentPlayIndex(index);
                onVideoPlaySessionEnd();
                mParseTime = 0;
                executeUrlParseTask();
            } else {
                mEpisodesIndex = 0;
            }
            mBackendService.setPlayingEpisode(
                    mProgramId, mEpisodesIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets the backend resume precaching, called when leaving the foreground or unbinding.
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
     * Pauses backend precaching while playing.
     */
    private void tryStopPreCaching() {
        try {
            if (mBackendService != null) {
                mBackendService.setPreCachingPaused(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes menu data, then moves the source list to currentIndex.
     */
    private void syncSourceScroll(int currentIndex) {
        refreshEpisodeHoldData();
        mMainView.syncSourceLocation(currentIndex);
    }

    /**
     * Pushes menu data and episodes; until the bookmark exists it retries every 2 s.
     */
    private void refreshMenu() {
        if (!this.isFinishing()) {
            if (mHistory == null) {
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_MENU, 2000);
            } else {
                refreshEpisodeHoldData();
                mMainView.setEpisodes(mEpisodeList, mEpisodesIndex, mIsMovie);
            }
        }
    }

    /**
     * Builds the menu state. Favourite shows only when isFav is 1 and the bookmark's device type
     * is this device's or -1. episodeLoadState is 2 when all episodes are present, 1 when loading
     * ended short (24 of 40 after the broadcast), else 0. Nothing is pushed while no source is
     * selected.
     */
    private void refreshEpisodeHoldData() {

        if (mHistory != null && mEpisodeList != null && mProgram != null) {
            boolean favorate = 1 == mHistory.isFav
                    && (mHistory.type == PlayerUtils.getDeviceType() || mHistory.type == -1);

            Log.i(TAG, "initMenuView isBookmark : " + favorate);
            VideoPlaybackState holder = new VideoPlaybackState();
            holder.ratio = mRatio;
            holder.decoder = mDecoder;
            Log.i(TAG, "initMenuView decoder : " + mDecoder
                    + "; mHolder.definition = " + mDefinition);
            holder.isFavorite = favorate;
            holder.isMovie = mIsMovie;
            holder.isShowFav = mIsShowFav;
            boolean isShowTitleNumbers = mEpisodeList.size() == mProgram.episodeCount;
            int state = 0;
            if (isShowTitleNumbers) {
                state = 2;
            } else if (mIsLoadEpisodeEnd) {
                state = 1;
            }
            holder.episodeLoadState = state;
            holder.sources = mCurrEpisodeSources;
            holder.sourceIndex = mCurrSourcesIndex;
            holder.episodeIndex = mEpisodesIndex;

            // The Episodes row lists the episodes by their titles.
            holder.providerNames = new ArrayList<String>();
            for (EpisodeInfo info : mEpisodeList) {
                holder.providerNames.add(info.title);
            }
            Sources currents = getCurrentEpisodeSources();
            if (currents != null) {
                holder.supportHardDecoder = currents.supportHardDecoder();

                Logger.info(TAG, "episodes size : " + mEpisodeList.size()
                        + " episode_totle = " + mProgram.episodeCount + "; mIsLoadEpisodeEnd = "
                        + mIsLoadEpisodeEnd + "; state = " + state);
                mMainView.setEpisodeHoldData(holder);
            }
        }
    }

    /**
     * Runs on every return to the foreground; with the program present, a parse starts 2 s later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMainView.showNoticeInfo(getString(R.string.parse_video), true);
        startParseUrl();
    }

    /**
     * Polls every 200 ms until mProgram exists, then schedules the parse 2 s out; nothing is
     * scheduled once finishing.
     */
    private void startParseUrl() {
        // 等带详情数据返回
        if (!this.isFinishing()) {
            if (mProgram == null) {
                mHandler.sendEmptyMessageDelayed(MSG_RESTART_PARSE, 200);
            } else {
                Logger.info(TAG, "startParseUrl");
                mHandler.sendEmptyMessageDelayed(MSG_START_PARSE, 2000);
            }
        }
    }

    /**
     * Push callback registered with the backend on bind; its methods may be called off the main
     * thread, so UI work is posted with runOnUiThread.
     */
    private WeixinPushCallback.Stub mIWeixinCallback = new WeixinPushCallback.Stub() {

        // Claims messages for this program (ids compared ignoring case) and returns true for them;
        // the favourite state changes only when isCompleted() differs from isCollect.
        @Override
        public boolean handleMessage(final String programId,
                                     final boolean isCollect)
                throws RemoteException {
            if (mHistory != null
                    && mHistory.id.equalsIgnoreCase(programId)) {
                if (mHistory.isCompleted() != isCollect) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFavChange(isCollect);
                            refreshMenu();
                        }
                    });
                }
                return true;
            }
            return false;
        }

        @Override
        public void onSyncStarted() throws RemoteException {
        }

        @Override
        public void onChatReceived(WeixinChat chat) throws RemoteException {
        }

        // Hands received chat data for this program to the view.
        @Override
        public void onChatDatasReceived(final WeixinChatDatas datas) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainView.setWeixinChats(mHistory.id, datas);
                }
            });
        }

        // Any change of the enabled state closes the player.
        @Override
        public void onEnabledChanged(boolean enabled) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoActivity.this.finish();
                }
            });
        }
    };

    // 行为统计 start
    private void onEventBegin() {
        // Duration event keyed by the program's category, ended in onPause.
        if (mProgram != null) {
            DataStatistics.onEventBegin(this, DataStatistics.getDurationEventByCategory(this, mProgram.categoryId));
        }
    }

    private void onEventEnd() {
        if (mProgram != null) {
            DataStatistics.onEventEnd(this, DataStatistics.getDurationEventByCategory(this, mProgram.categoryId));
        }
    }
    // 行为统计 end

    //播放日志 start
    private void onVideoPlaySessionEnd() {
        // Sends the end event only for an open session and then closes it, so repeated calls send
        // one.
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_play");
                playLog.put("session_id", mVideoPlaySessionId);
                playLog.put("event_type", "event_session_end");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                mBackendService.sendStatistic(playLog);

                mVideoPlaySessionLive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a video_play session when none is open: the id is the program id plus the current
     * time, and the episode id is sent only when known (0 or more).
     */
    private void onVideoPlaySessionStart() {
        try {
            if (!mVideoPlaySessionLive && mBackendService != null && !StringUtil.isEmpty(mProgramId) && mProgram != null) {
                int episodeId = -1;
                EpisodeInfo episodeInfo = getCurrentEpisode();
                if (episodeInfo != null) {
                    episodeId = episodeInfo.id;
                }
                mVideoPlaySessionId = mProgramId + SystemUtil.getCurrentTime();

                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_play");
                playLog.put("session_id", mVideoPlaySessionId);
                playLog.put("event_type", "event_session_start"); // fixed value
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                // required args
                playLog.put("category", mProgram.categoryId);
                playLog.put("program_id", mProgramId);
                playLog.put("program_title", mProgram.title);

                // optional args
                if (episodeId >= 0) {
                    playLog.put("episode", episodeId);
                }
                StatisticUtils.appendBasicInfo(playLog);
                mBackendService.sendStatistic(playLog);
                mVideoPlaySessionLive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error, decoder, prepared, continue and pause events are sent only inside an open session;
     * prepared, continue and pause also need a selected source.
     */
    private void onEventError(int errorCode) {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_play");
                playLog.put("session_id", mVideoPlaySessionId);
                playLog.put("event_type", "play_error");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());
                playLog.put("error_code", errorCode);

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventDecoderChanged(int decoder) {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {

                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_play");
                playLog.put("session_id", mVideoPlaySessionId);
                playLog.put("event_type", "decoder_change");
                playLog.put("decoder", decoder);
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventPrepared() {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                Sources sources = getCurrentEpisodeSources();
                if (sources != null) {

                    HashMap<String, Object> playLog = new HashMap<String, Object>();
                    playLog.put("session_type", "video_play");
                    playLog.put("session_id", mVideoPlaySessionId);
                    playLog.put("event_type", "prepared");
                    playLog.put("program_url", sources.source);
                    playLog.put("provider", mCurrentProvider);
                    playLog.put("definition", mDefinition);
                    playLog.put("time_stamp", SystemUtil.getCurrentTime());
                    playLog.put("program_duration", mMainView.getDuration());

                    mBackendService.sendStatistic(playLog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventContinue() {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                Sources sources = getCurrentEpisodeSources();
                if (sources != null) {

                    HashMap<String, Object> playLog = new HashMap<String, Object>();
                    playLog.put("session_type", "video_play");
                    playLog.put("session_id", mVideoPlaySessionId);
                    playLog.put("event_type", "continue");
                    playLog.put("time_stamp", SystemUtil.getCurrentTime());
                    playLog.put("program_url", sources.source);
                    playLog.put("definition", mDefinition);

                    mBackendService.sendStatistic(playLog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventPause() {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                Sources sources = getCurrentEpisodeSources();
                if (sources != null) {

                    HashMap<String, Object> playLog = new HashMap<String, Object>();
                    playLog.put("session_type", "video_play");
                    playLog.put("session_id", mVideoPlaySessionId);
                    playLog.put("event_type", "pause");
                    playLog.put("time_stamp", SystemUtil.getCurrentTime());
                    playLog.put("program_url", sources.source);
                    playLog.put("definition", mDefinition);

                    mBackendService.sendStatistic(playLog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Heartbeat for the open session, sent by every saveStatus.
     */
    private void onEventSessionLive() {
        try {
            if (mVideoPlaySessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_play");
                playLog.put("session_id", mVideoPlaySessionId);
                playLog.put("time_stamp", SystemUtil.getCurrentTime());
                playLog.put("event_type", "session_live");

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //播放日志 stop

    private void onUrlParseSessionStart(String url) {
        // Opens a video_url_parse session when none is open; later calls do nothing until
        // onUrlParseSessionEnd.
        try {
            if (!mUrlParseSessionLive && mBackendService != null && !StringUtil.isEmpty(mProgramId) && mProgram != null) {
                mUrlParseSessionId = mProgramId + SystemUtil.getCurrentTime();
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "event_session_start"); // fixed value

                // required args
                playLog.put("program_id", mProgramId);
                playLog.put("program_title", mProgram.title);
                playLog.put("episode", getCurrEpisodeTitle());
                playLog.put("provider", mCurrentProvider);
                playLog.put("category", mProgram.categoryId);
                playLog.put("definition", mDefinition);
                playLog.put("time_stamp", SystemUtil.getCurrentTime());
                playLog.put("program_url", url);

                // optional args
                StatisticUtils.appendBasicInfo(playLog);

                mBackendService.sendStatistic(playLog);
                mUrlParseSessionLive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUrlParseSessionEnd() {
        try {
            if (mUrlParseSessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "event_session_end");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                mBackendService.sendStatistic(playLog);

                mUrlParseSessionLive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUrlParseEventParseStart() {
        try {
            if (mUrlParseSessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "parse_start");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                mBackendService.sendStatistic(playLog);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass 500 for a non-empty playlist and 501 for an empty one.
     */
    private void onUrlParseEventParseEnd(int result) {
        try {
            if (mUrlParseSessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "parse_end");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());
                playLog.put("parse_result", result);

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUrlParseEventLoadStart(int decoder) {
        try {
            if (mUrlParseSessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "load_start");
                playLog.put("decoder", decoder);
                playLog.put("time_stamp", SystemUtil.getCurrentTime());

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPrepared passes 500 and onError 501.
     */
    private void onUrlParseEventLoadEnd(int result) {
        try {
            if (mUrlParseSessionLive && mBackendService != null) {
                HashMap<String, Object> playLog = new HashMap<String, Object>();
                playLog.put("session_type", "video_url_parse");
                playLog.put("session_id", mUrlParseSessionId);
                playLog.put("event_type", "load_end");
                playLog.put("time_stamp", SystemUtil.getCurrentTime());
                playLog.put("load_result", result);

                mBackendService.sendStatistic(playLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // message event start
    private void onMessageStatistic(Map<String, Object> args) {
        // Stamps parser statistics with the open parse session id and time; they are dropped when
        // no parse session is open.
        try {
            if (mBackendService != null) {
                Object type = args.get("session_type");
                if ("video_url_parse".equals(type) && mUrlParseSessionLive) {
                    args.put("session_id", mUrlParseSessionId);
                    args.put("time_stamp", SystemUtil.getCurrentTime());
                    mBackendService.sendStatistic(args);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A plugin load error asks the plugin service to reload the named plugin when the tag is a
     * string.
     */
    private void onPluginErrorEvent(Map<String, Object> args) {
        try {
            Object pluginTag = args.get("plugin_tag");
            if (pluginTag instanceof String && mPluginService != null) {
                mPluginService.loadPlugin((String) pluginTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the string "true" sets the flag; any other value, or none, clears it.
     */
    private void onKillProcessEvent(Map<String, Object> args) {
        try {
            Object kill = args.get("kill_process");
            if ("true".equals(kill)) {
                SystemUtil.killSuppressed = true;
            } else {
                SystemUtil.killSuppressed = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches parser bridge messages by message_type; null arguments and unknown types are
     * ignored, and failures are only printed.
     */
    @Override
    public void messageEvent(Map<String, Object> args) {
        try {
            if (args == null) {
                return;
            }
            Object messageType = args.get("message_type");
            if ("parse_statistic".equals(messageType)) {
                onMessageStatistic(args);
            } else if ("plugin_load_error".equals(messageType)) {
                onPluginErrorEvent(args);
            } else if ("need_kill_process".equals(messageType)) {
                onKillProcessEvent(args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // message event end

    private void executeUrlParseTask() {
        // Starts resolving the current source. URL state is cleared first so play stays idle until
        // the new result arrives, and each call counts one attempt. With playback stopped or no
        // source selected, only the clearing happens.
        mCurrentPlaying = null;
        mCurrEpisodeUrls = new ArrayList<String>();
        cancelUrlParseThread();
        mMainView.hidePlayInterrupt();
        if (!mIsStopPlay) {
            Sources sources = getCurrentEpisodeSources();
            if (sources == null) {
                return;
            }
            mParseTime++;
            onVideoPlaySessionStart();
            sources.onPrepare(this);
            sources.onParseUrl(this);
            // Sources that need no parsing start no thread here.
            if (sources.needParseUrl()) {
                onUrlParseSessionStart(sources.source);
                mUrlParseThread = new UrlParseThread(sources.source);
                mUrlParseThread.start();
            }
            // Sends the previous run's play log, then opens a new one for this site and
            // definition, so each parse run has its own log.
            recordVideoPlayLog();


            if (mPlayLog == null || mPlayLog.recorded) {
                mPlayLog = new VideoPlayLog(mProgramId, mDefinition,
                        sources.site, System.currentTimeMillis());
            }
        }
    }

    /**
     * Does not stop the thread; it resets the header and tailer marks and closes the parse
     * session, and the thread's result is filtered later.
     */
    private void cancelUrlParseThread() {
        mMainView.resetVideoHeaderAndTailer();
        onUrlParseSessionEnd();
    }

    /**
     * Current parse task; threads compare themselves with it before delivering.
     */
    private UrlParseThread mUrlParseThread;

    /**
     * Stops plugin updates; called on connection and on resume.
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
     * Clears the plugin cache when leaving the foreground.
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

    /**
     * Moves to the next source in round-robin order when the smart-change setting is 0 or the
     * source list is not showing. Each call counts one switch, and switching stops once the count
     * reaches the source count: with 3 sources starting at index 0, calls pick 1, then 2, and the
     * third returns null. A single source never switches. Provider and definition follow the
     * chosen source.
     */
    private Sources trySwitchProvider() {
        if (mCurrEpisodeSources != null) {
            int size = mCurrEpisodeSources.size();
            Logger.verbose(TAG, "jdoe ---- source size = " + size);
            boolean isSourceLayoutHide = LauncherSettings.getVideoSmartChangeSource(this) == 0;
            boolean isSourceLayoutVisible = isSourceLayoutHide || !mMainView.isSourceLayoutVisible();
            if (isSourceLayoutVisible) {//自动换源
                mSwitchSourceTimes++;
                Logger.verbose(TAG, "retry times = " + mSwitchSourceTimes);
                if (size > 1 && mSwitchSourceTimes < size) {
                    mCurrSourcesIndex = (mCurrSourcesIndex + 1) % size;

                    Sources source = mCurrEpisodeSources.get(mCurrSourcesIndex);
                    mCurrentProvider = source.site;
                    mDefinition = source.alvilin_definition;

                    Log.i(TAG, "auto switch provider retry times -- "
                            + mSwitchSourceTimes
                            + "  provider - "
                            + mCurrentProvider);
                    return source;
                }
            }
        }

        return null;
    }

    /**
     * Reaching the tailer moves to the next episode on the main thread with the skip notice,
     * closing after the last episode.
     */
    @Override
    public void onPlayToTailer(long tailer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                next(false, true, false);
            }
        });
    }

    /**
     * A low frame rate forces decoder 1 with a tip and refreshes the menu.
     */
    @Override
    public void onVideoFrameRateTooLow() {
        mDecoder = 1;
        mMainView.switchDecoder(mDecoder, R.string.decoding_switch_tips_video);
        onEventDecoderChanged(mDecoder);
        onEventPause();
        refreshEpisodeHoldData();
    }

    // ----------------------------------------------------cache------------

    @Override
    public void onCachingDifferentData() {
        // On caching devices, resets the current episode's cache: the file is deleted and the
        // record restarted, but only when the record belongs to the current provider and
        // definition and has an update time above 0. Without a backend it retries every second.
        if (!AbsMediaPlayer.isWeboxDevice()) return;
        if (mBackendService == null) {
            mHandler.removeMessages(MSG_DIFFERENT_DATA_DELAY);
            mHandler.sendEmptyMessageDelayed(MSG_DIFFERENT_DATA_DELAY, 1000);
            return;
        }
        Logger.info(TAG, "onCachingDifferentData------");
        int episode = mEpisodeList.get(mEpisodesIndex).id;
        try {
            VideoPlayerCacheData cacheData = mBackendService.getCacheData(mProgram.id, episode);
            if (cacheData != null && cacheData.updateTime > 0
                    && StringUtil.isEqual(mCurrentProvider, cacheData.provider)
                    && mDefinition == cacheData.definition) {
                FileUtils.deleteFile(cacheData.storePath);
                VideoPlayerCacheManager.createCacheFilePath(mProgram.id, episode, cacheData.priority);
                cacheData.startTime = SystemUtil.getCurrentTime();
                cacheData.updateTime = -1;
                cacheData.fileSize = 0;
                cacheData.updateTime = SystemUtil.getCurrentTime();
                mBackendService.updateCacheData(cacheData);
                Logger.info(TAG, "delete file and clear database  "
                        + "id : " + mProgram.id + "; title = " + mProgram.title
                        + "; episode = " + episode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees cache space: with no request running and space still deletable, it refreshes the
     * current cache record and asks the backend to delete the next cached program relative to it.
     * A false reply means nothing was deleted, which stops all later requests; the guard is
     * released 2 s after each request.
     */
    @Override
    public void onCachingSpaceEmpty() {
        if (!AbsMediaPlayer.isWeboxDevice() || mBackendService == null || mIsCacheDeleting) {
            Logger.info(TAG, "onCachingSpaceEmpty ---------- mIsCacheDeleting = " + mIsCacheDeleting);
            return;
        }

        Logger.info(TAG, "onCachingSpaceEmpty ---------- mIsEmptyCacheData = " + mIsEmptyCacheData);
        //删除其他优先级的视频缓存空间
        if (!mIsEmptyCacheData) {
            VideoPlayerCacheData cacheData = savePreCacheStatus(false);
            if (cacheData != null) {
                try {
                    mIsCacheDeleting = true;
                    mIsEmptyCacheData = !mBackendService.deleteNextCacheProgram(cacheData);
                    Logger.info(TAG, "deleteNextCacheProgram mIsEmptyCacheData = " + mIsEmptyCacheData);
                    //长时间没有删除视频，就去取消进入删除视频的逻辑
                    mHandler.sendEmptyMessageDelayed(MSG_CACHE_DELETE_DONE, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCachingStatus(int state, int degree) {

    }

    /**
     * Marks the current episode's cache record as downloaded (downloadState 1).
     */
    @Override
    public void onCachingDownloadFinish() {
        if (!AbsMediaPlayer.isWeboxDevice()) return;
        Logger.info(TAG, "onCachingDownloadFinish -----");
        savePreCacheStatus(true);
    }

    @Override
    public void onCachingRateUpdate(float rate) {

    }

    @Override
    public void onCachingProgressUpdate(int percent) {

    }

    @Override
    public void onCachingPrepared(String url) {

    }

    /**
     * Refreshes the current episode's cache record with its file size and update time, saves it
     * and returns it; null off caching devices, without an episode, backend or record, or on
     * error.
     */
    private VideoPlayerCacheData savePreCacheStatus(boolean isUpdate) {
        if (!AbsMediaPlayer.isWeboxDevice()) {
            return null;
        }
        Logger.info(TAG, "savePreCacheStatus -----");
        EpisodeInfo episodeInfo = getCurrentEpisode();
        if (episodeInfo == null || mBackendService == null) {
            Logger.info(TAG, "episode == null : " + (episodeInfo == null) + "; mBackendService == null : " + (mBackendService == null));
            return null;
        }
        try {
            VideoPlayerCacheData cacheData = mBackendService.getCacheData(mProgram.id, episodeInfo.id);
            if (cacheData != null) {
                cacheData.fileSize = FileUtils.getFileSize(cacheData.storePath);
                Logger.info(TAG, "data.store_path = " + cacheData.storePath + "; data.file_size = " + cacheData.fileSize + "; data.priority = " + cacheData.priority);
                if (cacheData.priority == 3 || cacheData.fileSize > VideoPlayerCacheManager.cacheFileSize) {//缓存完成或超过缓存大小才记录更新时间
                    cacheData.updateTime = SystemUtil.getCurrentTime();
                }
                cacheData.updateTime = SystemUtil.getCurrentTime();
                if (isUpdate) {
                    cacheData.downloadState = 1;
                }
                mBackendService.updateCacheData(cacheData);
            } else {
                Logger.info(TAG, "data is null");
            }
            return cacheData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new cache record for the episode and source; it takes mCurrentPlaying as the player
     * URL, so that field must already hold the URL being played.
     */
    private VideoPlayerCacheData getCurrentEpisodeCacheData(int episode, Sources sources) {
        VideoPlayerCacheData cacheData = VideoPlayerCacheManager.getCacheData(mProgram.id, episode, sources);
        cacheData.providerPlayerUrl = mCurrentPlaying;
        cacheData.providerParseMethod = sources.episode_parse_method;

        cacheData.startTime = SystemUtil.getCurrentTime();
        cacheData.updateTime = SystemUtil.getCurrentTime();
        cacheData.updateTime = SystemUtil.getCurrentTime();
        return cacheData;
    }

    /**
     * Deletes the episode's cache file and record once watched past
     * VideoPlayerCacheManager.deletedPlayerProgress percent: with a value of 90 and a 3,000,000 ms
     * duration, positions from 2,700,000 qualify. Skipped when position or duration is 0 or less,
     * or the position is past the end.
     */
    private void deleteProCacheData() {
        if (!AbsMediaPlayer.isWeboxDevice()) {
            return;
        }
        Logger.info(TAG, "deleteProCacheData : mCurrentPosition = " + mCurrentPosition + "; mDuration = " + mDuration);
        if (mCurrentPosition <= 0 || mDuration <= 0 || mCurrentPosition > mDuration) {
            Logger.info(TAG, "currentPosition or duration is 0");
            return;
        }
        boolean isDeleted = false;
        if (mCurrentPosition >= (mDuration * VideoPlayerCacheManager.deletedPlayerProgress / 100)) {
            isDeleted = true;
        }
        Logger.info(TAG, "isDeleted = " + isDeleted);
        if (!isDeleted) {
            return;
        }
        EpisodeInfo episodeInfo = getCurrentEpisode();
        if (episodeInfo == null || mBackendService == null) {
            Logger.info(TAG, "episode or mBackendService is null");
            return;
        }
        try {
            VideoPlayerCacheData cacheData = mBackendService.getCacheData(mProgram.id, episodeInfo.id);
            if (cacheData != null) {
                FileUtils.deleteFile(cacheData.storePath);
                mBackendService.deleteCacheData(cacheData);
                Logger.info(TAG, "deleteProCacheData done... program.id : " + mProgram.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates menu data and the source list's title and entries; series titles join the episode
     * title and the first source's intro. With no sources, the no-source tip appears only after
     * initData has loaded the program.
     */
    private void refreshSourceLayout() {
        refreshEpisodeHoldData();
        if (mCurrEpisodeSources != null && mCurrEpisodeSources.size() > 0) {
            String summary = "";
            if (mProgram != null) {
                if (!mIsMovie) {
                    Sources sources = mCurrEpisodeSources.get(0);
                    if (sources != null) {
                        summary = getCurrEpisodeTitle() + " " + sources.intro;
                    } else {
                        summary = mProgram.title;
                    }
                } else {
                    summary = mProgram.title;
                }
            }
            mMainView.setSourceLayoutTitle(summary);
            mMainView.setVideoSource(mCurrEpisodeSources, mCurrSourcesIndex);
        } else if (mIsLoadDone) {
            mMainView.showNotSourceTip();
        }

    }

    /**
     * Opens the failure screen with current and next titles and the episode count; onResume moves
     * on afterwards.
     */
    private void displayFailedPlayUI() {
        Intent videoFailIntent = new Intent(this, VideoPlayFailActivity.class);
        videoFailIntent.putExtra("episodeCurrentIndex", getCurrEpisodeTitle());
        videoFailIntent.putExtra("episodeNextIndex", getNextEpisodeTitle());
        videoFailIntent.putExtra("episodeTotalCount", mEpisodeList.size());
        startActivity(videoFailIntent);
    }

    /**
     * Loads the current episode's source list and picks the active source. On caching devices, the
     * first source matching the cached site and definition, with a creation time and a store path,
     * is selected directly and keeps its cache fields. Sources checked before it have their cache
     * fields cleared. Otherwise getSourcesIndex chooses, and it returns 0 for an empty list. The
     * provider and definition are then taken from that source only when the list is not empty.
     */
    private void updateCurrentEpisodeSources() {
        if (mProgram == null || mEpisodeList == null) {
            return;
        }
        EpisodeInfo episodeInfo = getCurrentEpisode();
        if (episodeInfo == null) {
            return;
        }
        mCurrEpisodeSources = episodeInfo.sources;
        int episode = episodeInfo.id;
        if (AbsMediaPlayer.isWeboxDevice() && AbsMediaPlayer.isOpenVideoCaching(this)) {
            try {
                VideoPlayerCacheData cacheData = mBackendService.getCacheData(mProgram.id, episode);
                if (cacheData != null) {
                    // The record's update time is refreshed on each load, even when no source
                    // matches.
                    cacheData.updateTime = SystemUtil.getCurrentTime();
                    mBackendService.updateCacheData(cacheData);
                    for (int i = 0; i < mCurrEpisodeSources.size(); ++i) {
                        Sources source = mCurrEpisodeSources.get(i);
                        if (StringUtil.isEqual(source.site, cacheData.provider) && cacheData.startTime > 0 && source.alvilin_definition == cacheData.definition && !StringUtil.isEmpty(cacheData.storePath)) {
                            source.cachePath = cacheData.storePath;
                            source.cacheUrl = cacheData.providerPlayerUrl;
                            source.isPromptCache = cacheData.isPromptCache();
                            mCurrSourcesIndex = i;
                            mCurrentProvider = source.site;
                            mDefinition = source.alvilin_definition;
                            return;
                        }
                        source.cachePath = null;
                        source.cacheUrl = null;
                        source.isPromptCache = false;
                    }
                } else {
                    Logger.info(TAG, "data is null programid : " + mProgram.id + "; episode : " + episode);
                    for (Sources source : mCurrEpisodeSources) {
                        source.cachePath = null;
                        source.cacheUrl = null;
                        source.isPromptCache = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCurrSourcesIndex = getSourcesIndex();
        if (mCurrEpisodeSources != null && !mCurrEpisodeSources.isEmpty()) {
            Sources source = mCurrEpisodeSources.get(mCurrSourcesIndex);
            mCurrentProvider = source.site;
            mDefinition = source.alvilin_definition;
        }
    }

    /**
     * First source matching both site and definition, or null when site is empty or nothing
     * matches.
     */
    private Sources getEpisodeSources(String site, int definition) {
        if (mCurrEpisodeSources == null) {
            return null;
        }
        int mCurrentSourcesIndex = -1;
        if (!StringUtil.isEmpty(site)) {
            for (int i = 0; i < mCurrEpisodeSources.size(); i++) {
                Sources source = mCurrEpisodeSources.get(i);
                if (source != null && site.equals(source.site) && definition == source.alvilin_definition) {
                    mCurrentSourcesIndex = i;
                    break;
                }
            }
        }
        return mCurrEpisodeSources.size() > mCurrentSourcesIndex && mCurrentSourcesIndex >= 0 ? mCurrEpisodeSources
                .get(mCurrentSourcesIndex) : null;
    }

    /**
     * Target definition is the setting, or the retry count when the setting is 0; with a known
     * provider, mDefinition above 0 wins. Example: no provider, setting 0, retry count 3, so the
     * search starts at 3 and goes down.
     */
    private int getSourcesIndex() {
        int definition = LauncherSettings.getVideoSmartDefinition(this);
        String provider = null;
        if (StringUtil.isEmpty(mCurrentProvider)) {
            Log.i(TAG, "defintion -- " + definition);
            if (definition == 0) {
                definition = ConfigurationCache.getInstance().getRetryCount();
            }
        } else {
            provider = mCurrentProvider;
            if (mDefinition > 0) {
                definition = mDefinition;
            } else if (definition == 0) {
                definition = ConfigurationCache.getInstance().getRetryCount();
            }
        }
        return getSourcesIndexByDefinition(provider, definition);
    }

    // 从指定清晰度开始逐级降低查找，优先匹配同一来源
    private int getSourcesIndexByDefinition(String provider, int definition) {
        // Searches from the given definition downward. Example: sources (A,2), (B,3), (C,3) with
        // provider C and definition 3: B is remembered as index 1 and C returns 2; with provider D
        // the result is 1. An empty list, a definition of 0 or less, or no match gives 0.
        if (mCurrEpisodeSources == null || mCurrEpisodeSources.isEmpty()) {
            return 0;
        }
        int same = -1;
        while (definition > 0) {
            for (int i = 0; i < mCurrEpisodeSources.size(); i++) {
                Sources source = mCurrEpisodeSources.get(i);
                if (source.alvilin_definition == definition) {
                    if (StringUtil.isEmpty(provider) || StringUtil.isEqual(provider, source.site)) {
                        return i;
                    }
                    if (same < 0) {
                        same = i;
                    }
                }
            }
            if (same > 0) {
                return same;
            }
            definition--;
        }
        return 0;
    }

    /**
     * Toast anchored on the main view.
     */
    private void showToast(int mesage) {
        ToastUtil.show(mMainView, mesage);
    }
}
