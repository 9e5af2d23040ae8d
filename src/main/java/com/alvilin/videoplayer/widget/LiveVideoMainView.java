/*
 * Drives a full-screen video player screen: it wires a VideoViewLayout's playback, ad, caching and
 * error callbacks into overlay widgets (top and bottom bars, center play-state icon, loading
 * panel, notices, countdown, episode grid, source picker, volume panel, popup menu) and into outer
 * listeners that the activity sets. Player callbacks and key, touch and seekbar input mostly post
 * messages to the single MessageHandler, so overlay timing, seek settling and the buffering
 * refresh all run as queued messages. Progress flows from onPositionChanged through
 * MSG_PROGRESS_CHANGED into progressChange, which sizes the seekbar, throttles position reports
 * and releases timed chat overlays. Child views are looked up in onFinishInflate, and most methods
 * use them afterwards. onStop and onDestroy clear every pending message.
 */
package com.alvilin.videoplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlaybackState;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.LoadingSpeed;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.VolumeViewVertical;
import com.alvilin.common.widget.WindowUtils;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.VideoActivity;
import com.alvilin.livevideo.widget.EpisodesGridView;
import com.alvilin.livevideo.widget.VideoSourceLayout;
import com.alvilin.livevideo.widget.VideoViewLayout;
import com.alvilin.mediacenter.DecoderManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.MediaCachingServer.OnCachingListener;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer.OnAdChangeCallback;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer.OnPositionChangeListener;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer.OnPreAdPreparedListener;
import com.alvilin.plugincenter.livevideo.videoplayer.AbstractVideoPlayer.OnSkipVideoHeaderAndTailerListener;
import com.alvilin.videoplayer.widget.CenterView.PlayIcon;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;

import java.util.List;

public class LiveVideoMainView extends ScaleLayoutParamsRelativeLayout 
    implements android.media.MediaPlayer.OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnPreparedListener,
        OnSeekCompleteListener, OnClickListener, OnKeyListener, 
        OnTouchListener, OnDismissListener, OnSeekBarChangeListener,
        OnCachingListener, OnAdChangeCallback, OnPositionChangeListener,
        OnPreAdPreparedListener {
    private static final String TAG = "LiveVideoMainView";
    /**
     * onError reconnects silently while the post-incremented mErrorCount is below this value. That
     * allows three reconnects, and the external callback runs on the fourth consecutive failure.
     * onPrepared resets the count.
     */
    private static final int MAX_ERROR_TIMES = 3; // 最多出错的次数
    /**
     * A bookmark must be past 60000 ms (one minute) before setHistoryPosition arms the
     * restart-from-head countdown.
     */
    private static final long REPLAY_TIME_INDEX = 60000;
    /**
     * progressChange forwards a position to mOnPositionChangeListener only after it has moved more
     * than this many ms past mPreviousUpdatedPosition.
     */
    private static final int UPDATE_POSITION_INTERVAL = 10000; // 当前播放时间同步的间隔（暂定10秒同步一次）
    /**
     * Subtracted from the reported duration when the seekbar is sized and kept back from the end
     * on the last second of progress. Ten times this value (10 s) is also the closest seekTo may
     * land to the end.
     */
    private static final int BORDER_BUFFER_MILLIS = 1000; // 缓冲一秒，当播放到最后1s时
    /**
     * User drags on the seekbar are debounced by this delay, so only the last position within 500
     * ms triggers a seek.
     */
    private static final int SEEK_DELAY = 500; // seek的延迟时间
    /**
     * mIsSeek stays true this long after onSeekComplete, so stale progress ticks cannot pull the
     * seekbar back to the old position.
     */
    private static final int SEEK_COMPLETE = 5000; // seek到最后复位标志的延迟时间
    private static final int VIEW_AUTO_HIDE_DELAY = 5000;
    /** 暂停标记 */
    private static final int PLAY_STATE_NOT = 0; // 正常播放中
    /**
     * Only PAUSE is turned into SAVE_PAUSE by onStop. onPrepared re-enters the pause layout when
     * it finds SAVE_PAUSE.
     */
    private static final int PLAY_STATE_PAUSE = 1; // 点击了暂停
    private static final int PLAY_STATE_SAVE_PAUSE = 2; // 从后台挂起
    /**
     * After the no-display error is handled once, further ones are swallowed for this long before
     * MSG_RESET_DISPLAY_ERROR re-arms the handling.
     */
    private static final int RESET_DISPLAY_ERROR_DELAY = 3000;
    /**
     * Delay between a confirming key or touch and the MSG_RESTART_VIDEO seek to the head.
     */
    private static final int RESTART_VIDEO_DELAY = 1000;
    private static final int HIDE_PLAY_STATE_DELAY = 2000;
    private static final int SHOW_PLAY_INTERRUPT_DELAY = 5000;
    /**
     * Short delay used both to post the center icon and, for the PLAYING icon, to hide it again
     * almost at once.
     */
    private static final int SHOW_PLAY_STAE_DELAY = 50;
    /**
     * The what-codes of MessageHandler. Each must stay distinct, because removeMessages(what)
     * cancels by code. onPositionChanged posts the literal 2, which matches MSG_PROGRESS_CHANGED.
     */
    private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 1;
    private static final int MSG_PROGRESS_CHANGED = 2;
    private static final int MSG_MOVE_SEEKBAR_SEEKTO = 3;
    private static final int MSG_START_COUNTDOWN = 4;
    private static final int MSG_CANCEL_COUNTDOWN = 5;
    private static final int MSG_SHOW_LOADING = 6;
    private static final int MSG_HIDE_LOADING = 7;
    private static final int MSG_SEEK_COMPLETE = 8;
    private static final int MSG_RESTART_VIDEO = 9;
    private static final int MSG_UPDATE_BUFFERING_PERCENTAGE = 11;
    private static final int MSG_RESET_DISPLAY_ERROR = 12;
    private static final int MSG_SHOW_WEIXIN_CHAT = 12291;
    private static final int MSG_SHOW_CENTER_VIEW = 12292;
    private static final int MSG_HIDE_CENTER_VIEW = 12293;
    private static final int MSG_HIDE_MENU = 12289;

    /**
     * Set by a cast in initEnv, so the view only works inside a VideoActivity; any other Context
     * throws ClassCastException at construction.
     */
    private VideoActivity mContext;
    /**
     * Every delayed UI action and every callback relay goes through this handler. onStop and
     * onDestroy empty its queue.
     */
    private MessageHandler mHandler;
    // frame rate .
    private DecoderManager mFrameRateManager;
    // video status of loading info view
    private LoadingSpeed mLoadingView;
    // video player view
    private VideoViewLayout mVideoLayout;
    private VolumeViewVertical mVolumeView;
    // title top layout
    private TopView mTopView;
    // video control layout
    private BottomView mBottomView;
    private CenterView mCenterView;
    private NoticeView mNoticeView;
    private TextView mAdView;
    private CountdownView mCountdownView;
    private EpisodesGridView mEpisodeGridView;
    private VideoMenuWindow mMenu; // 菜单
    private VideoSourceLayout mSourceLayout; // 换源界面
    /**
     * Created lazily by progressChange or addWeixinChats, or replaced by setWeixinChats.
     */
    private WeixinChatDatas mWeixinChats;

    /** 当前的缓冲百分比 */
    private int mCurrentBufferingPercent = 0;
    /**
     * Consecutive playback errors since the last successful prepare.
     */
    private int mErrorCount = 0;
    /**
     * Seekbar length in ms: the reported duration minus BORDER_BUFFER_MILLIS, taken on the first
     * tick while the bottom view is not initialised. Zero means unknown, which blocks seekbar
     * seeks, slideSeek and the restart seek.
     */
    private int mDuration = 0;
    private OnPlayOperateListener mOnPlayOperateListener;
    private OnPositionChangeListener mOnPositionChangeListener;
    private OnErrorListener mErrorCallback; // 暴露出错的回调接口
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnCachingListener mOnCachingListener;
    /** 当前的播放位置 */
    private int mCurrentPosition;
    /**
     * One of the PLAY_STATE_* values.
     */
    private int mPlayState = PLAY_STATE_NOT;
    /**
     * Ratio handed back to setVideoUri when an error retry or a decoder switch reloads the stream.
     */
    private int mScreenMode = 1;
    /**
     * Fallback decoder type used when the layout reports a negative one.
     */
    private int mDecoderSaveInHistory;
    /**
     * One-shot flag: set by setHistoryPosition and consumed by doRestartNotice on the next
     * prepare.
     */
    private boolean mDoRestartNotice = false;
    /**
     * Set when a key press cancels a running countdown. The following center/enter press then
     * seeks to the head instead of toggling pause.
     */
    private boolean mDismissRecorder = false;
    /** 播放是否完成 */
    private boolean mIsPlayCompleted = true;
    /**
     * True once the cache holds the whole stream. The buffering percent then starts at 100, and
     * the loading panel's interrupt prompt is suppressed.
     */
    private boolean mCachingDownloadFinish = false;
    /**
     * While true, progressChange ignores player ticks so the seekbar keeps the user's target.
     */
    private boolean mIsSeek = false;
    private String mUriPath;
    private Sources mSources;
    private int mLastAdTime;
    /**
     * Guards the no-display recovery so it runs at most once per RESET_DISPLAY_ERROR_DELAY window.
     */
    private boolean mIsHandleNoDisplay = false;
    /**
     * Chooses whether up and down keys move the episode grid (true) or drive the custom volume
     * panel (false).
     */
    private boolean mIsUpDownKeySelectEpisode = false;
    private Sources.StatisticsListener mStatisticsListener;
    private String mPId;
    /**
     * Time slot (wall-clock ms) of the most recently scheduled chat overlay. It is used to space
     * chats 10 s apart.
     */
    private long mChatTime;
    /**
     * Last progress position in whole seconds. It is used to match chats to the playback time.
     */
    private int mOffset;
    private boolean mIsVideoCaching = false;
    /**
     * Once set by onDestroy, setVideoUri ignores further loads.
     */
    private boolean mIsDestroyed = false;
    // 上一次保存的播放位置
    private int mPreviousUpdatedPosition = 0;

    /**
     * All three constructors call initEnv, so the handler and menu exist before inflation
     * finishes.
     */
    public LiveVideoMainView(Context context) {
        super(context);
        initEnv(context);
    }
    
    public LiveVideoMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEnv(context);
    }
    
    public LiveVideoMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEnv(context);
    }

    /**
     * The popup menu is built here, before the children exist. Its key events come back through
     * onKey, and its dismissal through onDismiss.
     */
    private void initEnv(Context context) {
        mContext = (VideoActivity) context;
        mHandler = new MessageHandler();
        mMenu = new VideoMenuWindow(mContext);
        mMenu.setKeyListener(this);
        mMenu.setOnDismissListener(this);
        mIsVideoCaching = false;
    }
    
    public void setOnPlayOperateListener(OnPlayOperateListener onPlayOperateListener) {
        mOnPlayOperateListener = onPlayOperateListener;
    }

    public void onActivityResume(Activity activity) {
        if (mVideoLayout != null) {
            mVideoLayout.onActivityResume(activity);
        }
    }

    public void onActivityStop(Activity activity) {
        if (mVideoLayout != null) {
            mVideoLayout.onActivityStop(activity);
        }
    }

    /**
     * Replaces any pending hide, so the last caller's delay wins.
     */
    public void sendHidePlayStateMessage(int delayMillis) {
        mHandler.removeMessages(MSG_HIDE_CENTER_VIEW);
        Message msg = mHandler.obtainMessage(MSG_HIDE_CENTER_VIEW);
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * The icon appears after 50 ms. Seek icons hide after 2 s and PLAYING after 50 ms. Other icons
     * such as PAUSING get no hide here, and dealHidePlayStateMessage re-posts PAUSING while the
     * player stays paused.
     */
    public void sendShowPlayStateMessage(CenterView.PlayIcon playState) {
        mHandler.removeMessages(MSG_HIDE_CENTER_VIEW);
        mHandler.removeMessages(MSG_SHOW_CENTER_VIEW);
        Message msg = mHandler.obtainMessage(MSG_SHOW_CENTER_VIEW);
        msg.obj = playState;
        mHandler.sendMessageDelayed(msg, SHOW_PLAY_STAE_DELAY);
        if (playState == PlayIcon.SEEK_BACK || playState == PlayIcon.SEEK_FORWARD) {
            sendHidePlayStateMessage(HIDE_PLAY_STATE_DELAY);
        } else if (playState == PlayIcon.PLAYING) {
            sendHidePlayStateMessage(SHOW_PLAY_STAE_DELAY);
        }
    }

    /**
     * Restarts the timer for a what-code: any earlier pending copy is dropped first, so repeated
     * calls push the deadline out instead of stacking messages.
     */
    private void handleMessage(int what, long delayMillis) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id looked up here must exist in the inflated layout, because the results are used
        // without null checks further down.
        mLoadingView = (LoadingSpeed) findViewById(R.id.layout_status);
        mLoadingView.setCalculateMode(false);
        mLoadingView.hide();
        mTopView = (TopView) findViewById(R.id.overlay_top);
        mBottomView = (BottomView) findViewById(R.id.overlay_bottom);
        mCenterView = (CenterView) findViewById(R.id.overlay_center);
        mCenterView.setCalculateMode(false);
        mNoticeView = (NoticeView) findViewById(R.id.notice_view);
        mAdView = (TextView) findViewById(R.id.ad_prompt_view);
        mCountdownView = (CountdownView) findViewById(R.id.countdown_view);
        mSourceLayout = (VideoSourceLayout) findViewById(R.id.video_loading_layout);
        mVolumeView = (VolumeViewVertical) findViewById(R.id.volume_view);
        mEpisodeGridView = (EpisodesGridView) findViewById(R.id.episodes);
        mVideoLayout = (VideoViewLayout) findViewById(R.id.video_layout);
        mVideoLayout.setActivity(mContext);
        
        mEpisodeGridView.setVerticalSpacing(ScaleUtil.scale(mContext.getResources().getDimensionPixelSize(R.dimen.episode_grideView_v_spacing)));

        mBottomView.setListener(this, this);
        mTopView.setListener(this);
        mCenterView.setListener(this);
        // The smart decoder is enabled when the launcher setting reads 0.
        mFrameRateManager = new DecoderManager(getDecoderType(), isSmartDecoder(getContext()));
        // With setting 0 and the custom volume panel, up and down control volume. With setting 0
        // and system volume, the setting is rewritten to 1 and up and down select episodes. Any
        // other setting selects episodes.
        if (LauncherSettings.getUpDownKeySetting(getContext()) == 0) {
            if (!mVolumeView.isUseSystemVolume()) { // 不是系统音量，则使用togic自己的音量
                mIsUpDownKeySelectEpisode = false; // 更改为默认换源
            } else {
                LauncherSettings.setUpDownKeySetting(getContext(), 1);
                mIsUpDownKeySelectEpisode = true;
            }
        } else {
            mIsUpDownKeySelectEpisode = true;
        }

        // Registers this view for every layout callback. Outer code is reached only through the
        // listener fields set by the public setters.
        initVideoViewLayout();
    }

    private void initVideoViewLayout() {
        mVideoLayout.setOnPreparedListener(this);
        mVideoLayout.setOnPreAdPreparedListener(this);
        mVideoLayout.setOnCompletionListener(this);
        mVideoLayout.setOnSeekCompleteListener(this);
        mVideoLayout.setOnAdChangeCallback(this);
        mVideoLayout.setOnPositionChangeListener(this);
        mVideoLayout.setOnBufferingUpdateListener(this);
        mVideoLayout.setOnErrorListener(this);
        mVideoLayout.setOnCachingListener(this);
    }

    /**
     * A launcher value of 0 means smart decoding is on; any other value turns it off.
     */
    private boolean isSmartDecoder(Context context) {
        if(LauncherSettings.getVideoSmartDecoder(context) == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void setScreenMode(int ratio) {
        mScreenMode = ratio;
    }

    /**
     * 展示或者隐藏视频控制菜单
     */
    public void showOrHideMenu() {
        // Toggles the popup. When opening it, the loading view is told the menu is up, a 5 s
        // auto-hide is armed, and the overlays and play-interrupt prompt are cleared. Exceptions
        // from the popup are printed and swallowed.
        try {
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            } else {
                mMenu.showAtCenter(LiveVideoMainView.this);
                mLoadingView.setIsShowMenu(true);
                handleMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
                hideAllView();
                hidePlayInterrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.middle_play) {
            changePlayOrPause();
        } else if (id == R.id.button_menu) {
            showOrHideMenu();
        }
    }

    /**
     * Ignored while an ad plays. Resuming reports onOperate(1) and pausing reports onOperate(2),
     * after the layout change.
     */
    private void changePlayOrPause() {
        mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
        Logger.info(TAG, "changePlayOrPause ==== isplaying : " + isPlaying()
                + "  isadPlaying :" + isAdPlaying());
        if (!isAdPlaying()) { // 广告播放中不支持暂停
            if (!isPlaying()) {
                hidePauseLayout();
                if (mOnPlayOperateListener != null) {
                    mOnPlayOperateListener.onOperate(1);
                }
            } else {
                showPauseLayout();
                if (mOnPlayOperateListener != null) {
                    mOnPlayOperateListener.onOperate(2);
                }
            }
        }
    }

    /**
     * mIsPlayCompleted is set first so late progress ticks are dropped and onResume will not
     * restart the stream. Clearing the queue before stopping stops delayed hides, seeks and the
     * buffering loop from touching a stopped player. savePlayState then turns a user pause into
     * SAVE_PAUSE, so the next prepare comes back paused.
     */
    public void onStop() {
        mIsPlayCompleted = true;
        showTopAndBottom(false);// on stop, hide all the layout
        mHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        mCenterView.setVisibility(View.GONE);
        savePlayState();
        if (mStatisticsListener != null) {
            mStatisticsListener.onPlayStop();
        }
    }

    /**
     * Setting mIsDestroyed first turns any later setVideoUri, such as an error retry, into a
     * no-op. Every child is null-checked here, because destroy may come before inflation.
     */
    public void onDestroy() {
        mIsDestroyed = true;
        if (mVideoLayout != null) {
            mVideoLayout.release();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadingView != null) {
            mLoadingView.hide(true, true);
            mLoadingView.exit();
        }
        if (mEpisodeGridView != null) {
            mEpisodeGridView.onDestroy();
        }
        if (mMenu != null) {
            hideMenu();
            mMenu.destroy();
        }
        if (mStatisticsListener != null) {
            mStatisticsListener.onRelease();
        }
    }

    public void setVideoSource(List<Sources> sources, int currentSource) {
        mSourceLayout.setVideoSource(sources, currentSource);
    }

    public void setVideoHeaderAndTailer(long headerTime, long tailerTime) {
        mVideoLayout.setVideoHeaderAndTailer(headerTime, tailerTime);
    }
    
    public void setIsSkipHeaderAndTailer(boolean isSkip) {
    	mVideoLayout.setIsSkipHeaderAndTailer(isSkip);
    }
    
    public void setOnSkipVideoHeaderAndTailerListener(OnSkipVideoHeaderAndTailerListener l) {
    	mVideoLayout.setOnSkipVideoHeaderAndTailerListener(l);
    }
    
    public void setEpisodeHoldData(VideoPlaybackState playState) {
        mMenu.setData(playState);
    }

    public void setEpisodes(EpisodeList<EpisodeInfo> episodes, int currentIndex, boolean reset) {
        mEpisodeGridView.setEpisodes(episodes, currentIndex, reset);
    }
    
    /**
     * 换源中
     * @param url
     */
    public void setVideoUri(Sources sources, String url, int currentPosition, int
            decoderType, int ratio) {
        // A null source does nothing. An empty url only shows the loading panel and records the
        // ratio. A real url hides the overlays, resets the center view and buffering bar, and then
        // reloads the layout.
        if (sources != null && !mIsDestroyed) {
            Log.v(TAG, "setVideoUri : screenMode = " + ratio);
            showLoadingNotice(0);
            setScreenMode(ratio);
            mAdView.setVisibility(View.GONE);
            if (url != null && url.length() > 0) {
                mBottomView.setBufferingPercentage(0);
                mTopView.setVisibility(View.GONE);
                mCenterView.setVisibility(View.GONE);
                mCenterView.reset();
                mBottomView.setVisibility(View.GONE);
                mVolumeView.setVisibility(View.GONE);

                boolean directToCache = false;
                if (sources.cacheUrl != null) {
                    Logger.verbose(TAG, "url : " + url + "; cacheUrl : " + sources.cacheUrl);
                    // The url is treated as already cached when it equals sources.cacheUrl, which
                    // is passed to the layout as mode 1; otherwise mode 0 is used.
                    directToCache = StringUtil.isEqual(url, sources.cacheUrl);
                }
                Logger.info(TAG, "setVideoUri  offsect >>>>> :" + currentPosition);
                mVideoLayout.setHistoryPlayPostion(currentPosition);
                mVideoLayout.setVideoUri(url, sources, directToCache ? 1 : 0);
                mVideoLayout.setDecoderType(decoderType);
                mVideoLayout.setHeaders(mContext.getHeaders(sources.source));
                // A fresh load re-arms the one-shot no-display recovery.
                mIsHandleNoDisplay = false;

                // The resume notice is skipped for sources with ads. Example: 125000 ms is
                // formatted from 125 seconds.
                if (currentPosition > 0 && !sources.haveAd()) {
                    mNoticeView.showNoticeText(mContext.getString(R.string.seek_to_last_pos,
                                    TimeFormatter.format(currentPosition / 1000)));
                }
                // Kept so onError and switchDecoder can reload the same stream at the current
                // position.
                mUriPath = url;
                mSources = sources;
                Logger.verbose(TAG, "in setVideoUri, url: " + sources.source
                        + "; mUriPath : " + mUriPath);
            }
        } else if (mIsDestroyed) {
            Logger.info("LiveVideoMainView",
                    "parent Activity is destroyed need do nothing >>>>>");
        }
    }

    /**
     * 切换解码方式
     *
     * @param decoderType
     * @param resId
     */
    public void switchDecoder(int decoderType, int resId) {
        // Captures the cached position before stopping, then reloads the same url with the new
        // decoder. A positive resId overrides the default notice, where type 1 announces hardware
        // decoding and any other type software decoding.
        int currentPosition = getCurrentPosition();
        stopPlayback();
        setVideoUri(mSources, mUriPath, currentPosition, decoderType, mScreenMode);
        if (resId > 0) {
            showNotice(resId);
        } else {
            if (decoderType == 1) {
                showNotice(R.string.switch_to_hardware_decode);
            } else {
                showNotice(R.string.switch_to_software_decode);
            }
        }
        mDecoderSaveInHistory = decoderType;
        mFrameRateManager.setDecoderType(decoderType);
        // The reload must not come back paused, so any saved pause is dropped.
        mPlayState = PLAY_STATE_NOT;
    }

    private boolean isPlaying() {
        return mVideoLayout.isPlaying();
    }

    public boolean isAdPlaying() {
        return mVideoLayout.isAdPlaying();
    }

    /**
     * Read-and-clear, so the countdown fires for at most one prepare per setHistoryPosition call.
     */
    private boolean doRestartNotice() {
        if (mDoRestartNotice) {
            mDoRestartNotice = false;
            return true;
        }
        return false;
    }

    /**
     * 按键监听函数
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // While the source picker is visible, only the menu key reaches the logic below; every
        // other key takes default dispatch.
        if (mSourceLayout == null) {
            return super.dispatchKeyEvent(event);
        } else if(mSourceLayout.isShown() && keyCode != KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }

        Log.v(TAG, "KeyCode:" + keyCode);
        // Cancelled events are consumed at the end without action.
        if (!event.isCanceled()) {
            boolean isResChangeInfoVisible = false;
            boolean ret = false;
            // Any key cancels a running countdown and marks that it did, so the center/enter
            // branch below can treat this press as a restart request.
            if (mCountdownView.isCounting()) {
                mHandler.sendEmptyMessage(MSG_CANCEL_COUNTDOWN);
                isResChangeInfoVisible = true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(isAdPlaying()) {
                        return super.dispatchKeyEvent(event);
                    }
                    // Up and down go to the episode grid only when configured. Otherwise they fall
                    // out of the switch and return false.
                    if (mIsUpDownKeySelectEpisode) {
                        if (mVolumeView.getVisibility() == View.VISIBLE) {
                            mVolumeView.setVisibility(View.GONE);
                        }
                        return mEpisodeGridView.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(isAdPlaying()) {
                        return super.dispatchKeyEvent(event);
                    }
                    // Left, right and center only reach the episode grid while it is on screen.
                    if (mEpisodeGridView.isShown()) {
                        return mEpisodeGridView.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if(isAdPlaying()) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (mEpisodeGridView.isShown()) {
                        return mEpisodeGridView.dispatchKeyEvent(event);
                    }
                    // The down press of a countdown-cancelling confirm schedules a seek to the
                    // head in 1 s, and its up press clears the flag. Both halves are consumed, so
                    // they do not also toggle pause.
                    if (isResChangeInfoVisible) {
                        mDismissRecorder = true;
                    }
                    if(mDismissRecorder && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.v(TAG, "state: restart video");
                        mHandler.removeMessages(MSG_RESTART_VIDEO);
                        mHandler.sendEmptyMessageDelayed(MSG_RESTART_VIDEO,RESTART_VIDEO_DELAY);
                        return true;
                    }
                    if(mDismissRecorder && event.getAction() == KeyEvent.ACTION_UP) {
                        mDismissRecorder = false;
                        return true;
                    }
                    // otherwise handled like play/pause
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The toggle runs on key up only; the down press just hides the volume panel,
                    // so one press toggles once.
                    if (!isAdPlaying()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            hideVolumeView();
                            return true;
                        }
                        changePlayOrPause();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Pauses on the down press only, and only while playing.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mediaStopKeyEvent();
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Back closes the episode grid first, then the overlay bars when no center
                    // icon is up. In every other case it returns false so the host can handle
                    // back. Up events fall through to false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mEpisodeGridView.isShown()) {
                            mEpisodeGridView.setVisibility(View.INVISIBLE);
                            return true;
                        } else if(mBottomView.isShown()) {
                            if(!mCenterView.isShown()) {
                                showTopAndBottom(false);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
            }
            return ret;
        }
        return true;
    }

    /**
     * Pauses with a notice and leaves the center view showing, with the bars hidden.
     */
    private void mediaStopKeyEvent() {
        if (isPlaying()) {
            mNoticeView.showNoticeText(R.string.pause);
            pause();
            showTopAndBottom(false);
            mCenterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mCountdownView.isCounting()) {
            mHandler.sendEmptyMessage(MSG_CANCEL_COUNTDOWN);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.v(TAG, "state: restart video");
            mHandler.removeMessages(MSG_RESTART_VIDEO);
            mHandler.sendEmptyMessageDelayed(MSG_RESTART_VIDEO, RESTART_VIDEO_DELAY);
            mDismissRecorder = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order: the source picker gets first refusal, then ads block every key except volume and
        // mute, then a loaded player lets the bottom bar seek, and only then up/down and volume
        // are handled.
        boolean ret = false;
        if (mSourceLayout == null) {
            ret = super.onKeyDown(keyCode, event);
        } else if (mSourceLayout.isShown() && mSourceLayout.onKeyDown(keyCode, event)) {
            ret = true;
        } else if (isAdPlaying() && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode!=KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_MUTE) {
            // 广告播放的时候不执行if下面的逻辑处理，直接返回false. 但是音量调大小例外
        } else {
            boolean bottomViewOnKeyEventHandled = false; // 进度条对key事件是否处理
            boolean isLoadDoneStatus = isLoadedState();
            // The seek icon is posted before the bottom bar handles the key, so the icon shows
            // even if the bar declines the key.
            if (isLoadDoneStatus) { // do seek
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    sendShowPlayStateMessage(PlayIcon.SEEK_BACK);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    sendShowPlayStateMessage(PlayIcon.SEEK_FORWARD);
                }
                bottomViewOnKeyEventHandled = mBottomView.onKeyDown(keyCode, event);
            }
            if (isLoadDoneStatus && bottomViewOnKeyEventHandled) {
                // Shows the bars if a seek key was taken while they were hidden, and always closes
                // the volume panel.
                if (!mBottomView.isShown()) {
                    // 当获取焦点（左右键操作进度条）的时候，需要隐藏音量面板
                    showTopAndBottom(true);
                }
                mVolumeView.hide();
                ret = true;
            } else {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down select episodes when configured. Otherwise they drive the custom
                    // volume panel, or return false when system volume is in use.
                    if (mIsUpDownKeySelectEpisode) {
                        ret = mEpisodeGridView.onKeyDown(keyCode, event);
                        break;
                    }
                    // 不用togic的音量控制条，直接返回false
                    if (!mVolumeView.isUseSystemVolume()) {
                        ret = mVolumeView.onKeyDown(keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                    // Opening the custom volume panel hides the episode grid so the two panels
                    // never overlap.
                    if (!mVolumeView.isUseSystemVolume()) {
                        ret = mVolumeView.onKeyDown(keyCode, event);
                        // 打开音量调节面板，隐藏换集面板
                        if(ret && mEpisodeGridView.getVisibility()==View.VISIBLE) {
                            mEpisodeGridView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Key listener for the popup menu. A null event only re-arms the 5 s auto-hide. Custom-volume
     * keys return straight from the panel without re-arming it, and other keys re-arm it and
     * return false.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event == null) {
            handleMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
            return ret;
        }
        int code = event.getKeyCode();
        int action = event.getAction();
        switch (code) {
            case KeyEvent.KEYCODE_MENU:
                // The first menu key down while the popup is open closes it.
                if (action == KeyEvent.ACTION_DOWN) {
                    hideMenu(); // 第一次按menu就消失
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MUTE:
                if (action == KeyEvent.ACTION_DOWN) {
                    // 不用togic的音量控制条，直接返回false
                    if (mVolumeView.isUseSystemVolume()) {
                        break;
                    }
                    return mVolumeView.onKeyDown(code, event);
                } else if (action == KeyEvent.ACTION_UP) {
                    // 不用togic的音量控制条，直接返回false
                    if (mVolumeView.isUseSystemVolume()) {
                        break;
                    }
                    return mVolumeView.onKeyUp(code, event);
                }
                break;
        }
        handleMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (mSourceLayout == null) {
            ret = super.onKeyUp(keyCode, event);
        } else if (mSourceLayout.isShown() && mSourceLayout.onKeyUp(keyCode, event)) {
            ret = true;
        } else if (isLoadedState() && mBottomView.onKeyUp(keyCode, event)) {
            ret = true;
        } else {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mIsUpDownKeySelectEpisode) {
                    ret = mEpisodeGridView.onKeyUp(keyCode, event);
                    break;
                }
                // 不用togic的音量控制条，直接返回false
                if (!mVolumeView.isUseSystemVolume()) {
                    ret = mVolumeView.onKeyUp(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MUTE:
                // 不用togic的音量控制条，直接返回false
                if (mVolumeView.isUseSystemVolume()) {
                    break;
                }
                ret = mVolumeView.onKeyUp(keyCode, event);
                break;
            }
        }
        return ret;
    }

    public void resetVideoHeaderAndTailer() {
        // Zero header and tailer times clear any configured skip.
        mVideoLayout.setVideoHeaderAndTailer(0, 0);
    }

    /**
     * Video的监听回调
     */
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // Negative values are control codes, not percentages. -1 shows loading at once, -2 hides
        // it, -4 disables the center load text unless caching or a Webox device, -3 makes both
        // widgets compute speed from the network, and -5 does that for the loading view only.
        if (percent == -1) {
            Log.v(TAG, "show loading notice in onBufferingUpdate()");
            showLoadingNotice(0);
        } else if(percent == -2) {
            hideLoadingNotice();
        } else if(-4 == percent) {
            if (!mIsVideoCaching && !AbsMediaPlayer.isWeboxDevice()) {
                mCenterView.disableLoadText();
            }
        } else if(-3 == percent) {
            Log.v(TAG, "calculte download speed from network interface");
            mLoadingView.setCalculateMode(true);
            mCenterView.setCalculateMode(true);
        } else if(-5 == percent) {
            mLoadingView.setCalculateMode(true);
            mCenterView.setCalculateMode(false);
        } else {
            // A real percentage is stored and pushed at once, which also restarts the 1 s refresh
            // loop.
            mCurrentBufferingPercent = percent;
            sendBufferingPercent(0);
        }
    }

    private void sendBufferingPercent(int delay) {
        // Each MSG_UPDATE_BUFFERING_PERCENTAGE re-posts itself after 1000 ms, so once started the
        // bar refresh runs until the queue is cleared. Calling with 0 restarts the loop
        // immediately.
        mHandler.removeMessages(MSG_UPDATE_BUFFERING_PERCENTAGE);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BUFFERING_PERCENTAGE, delay);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        Log.e(TAG, "onError: what = " + what + " extra = " + extra
                + "  errorcount : " + mErrorCount);

        //do something before call out错误回调
        try {
            // For code -2004, which the log names a no-display error, the view is hidden and
            // re-shown to set the display again. This is done once per 3 s window and the error is
            // always consumed.
            if (what == -2004) {
                if (!mIsHandleNoDisplay) {
                    Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                    mVideoLayout.setVideoViewVisibility(View.GONE);
                    mVideoLayout.setVideoViewVisibility(View.VISIBLE);
                    mIsHandleNoDisplay = true;
                    mHandler.sendEmptyMessageDelayed(MSG_RESET_DISPLAY_ERROR, RESET_DISPLAY_ERROR_DELAY);
                }
                return true;
            }
            // Retries while the post-incremented count is 0, 1 or 2, reloading at the cached
            // position with the current decoder. Trace: errors one to three reconnect, and the
            // fourth reaches mErrorCallback. Code -2005 skips the retries and goes straight to the
            // callback.
            if (mContext != null && mErrorCount++ < MAX_ERROR_TIMES && what != -2005) {
                showNoticeInfo(mContext.getString(R.string.reconnecting), true);
                setVideoUri(mSources, mUriPath, getCurrentPosition(), getDecoderType(), mScreenMode);
                return true;
            }
            if (mErrorCallback != null) {
                mErrorCallback.onError(player, what, extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true in every case, including when an exception is caught.
        return true;
    }

    private int getDecoderType() {
        // A negative type from the layout falls back to the last type set through setDecoder or
        // switchDecoder.
        int decoderType = mVideoLayout.getDecoderType();
        if (decoderType < 0)
            decoderType = mDecoderSaveInHistory;
        return decoderType;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Marking completion makes progressChange drop late ticks and stops onResume from
        // restarting.
        mIsPlayCompleted = true;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(player);
        }
        if (mCenterView != null) {
            mCenterView.setVisibility(View.GONE);
            Logger.debug(TAG, "play completion, hide center view");
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Resets the error count, the position throttle and the seek flag, and starts playback.
        // The outer listener gets a null player.
        if(mStatisticsListener != null) {
            mStatisticsListener.onPrepared();
        }
        Logger.info(TAG, "onPrepared --------");
        mErrorCount = 0;
        mPreviousUpdatedPosition = 0;
        mIsPlayCompleted = false;
        mIsSeek = false;
        mLoadingView.show();
        // A fully cached stream starts the bar at 100 percent; otherwise it starts at 0.
        if (mCachingDownloadFinish) {
            mCurrentBufferingPercent = 100;
        } else {
            mCurrentBufferingPercent = 0;
        }
        start();
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(null);
        }
        if (!isAdPlaying()) {
            showCountDownView();
        }
        // A pause saved by onStop pauses again right away. Any other state clears mDuration and
        // resets the bottom bar, so the next tick resizes the seekbar and calls onStart again.
        if (mPlayState == PLAY_STATE_SAVE_PAUSE) {
            showPauseLayout();
        } else {
            mDuration = 0;
            mBottomView.reset();
        }
    }

    private void showCountDownView() {
        // Runs only when a bookmark armed the flag. Touching the countdown restarts from the head,
        // and the bars are set to hide after 6 s.
        if (doRestartNotice()) {
            mCountdownView.setOnTouchListener(this);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_BOTTOM_VIEW, 6000);
            mHandler.sendEmptyMessage(MSG_START_COUNTDOWN);
        }
    }

    private void start() {
        Logger.info(TAG, "mVideoView.start()");
        mVideoLayout.start();
        if (mStatisticsListener != null) {
            mStatisticsListener.onPlayStart();
        }
    }

    public void stopPlayback() {
        mVideoLayout.stop();
    }

    private void pause() {
        // The loading panel is hidden first, so a paused player shows no buffering prompt.
        hideLoadingNotice();
        mVideoLayout.pause();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Logger.info(TAG, "onSeekComplete -----");
        // Restarts the 5 s window after which mIsSeek clears and progress ticks move the seekbar
        // again.
        mHandler.removeMessages(MSG_SEEK_COMPLETE);
        mHandler.sendEmptyMessageDelayed(MSG_SEEK_COMPLETE, SEEK_COMPLETE);
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        // Hands the tick to MessageHandler as arg1 position and arg2 duration, so progressChange
        // runs as a queued message.
        mHandler.sendMessage(mHandler.obtainMessage(2, position, duration));
    }

    @Override
    public void onPreAdPrepared(Object ad) {
        Log.v(TAG, "pre ad prepared");
        hideSourceLayout();
    }

    @Override
    public void adTimeChanged(int position) {
        // Non-negative values show the seconds left and resume playback if the pause layout is up.
        // A negative value hides the prompt and queues the loading panel after 1000 ms.
        if (position >= 0) {
            if (mLastAdTime != position) {
                if (mAdView.getVisibility() != View.VISIBLE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                // Html.fromHtml renders the font tag so the number shows in the given color.
                mAdView.setText(Html.fromHtml("广告剩余 <font color='#f35343'>" + position + "</font> 秒"));
            }
            if (mCenterView.getVisibility() == View.VISIBLE) {
                hidePauseLayout();
            }
        } else {
            mAdView.setVisibility(View.GONE);
            showLoadingNotice(1000);
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, and not after completion. The seek itself is debounced 500 ms,
        // and the bars' 5 s hide is restarted.
        if (fromUser && !mIsPlayCompleted) {
            mIsSeek = true;
            hideTopAndBottomDelayed();
            mHandler.removeMessages(MSG_MOVE_SEEKBAR_SEEKTO);
            Message msg = mHandler.obtainMessage(MSG_MOVE_SEEKBAR_SEEKTO, progress, seekBar.getMax());
            mHandler.sendMessageDelayed(msg, SEEK_DELAY);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The parameters are used as they stand: seekTo carries the seekbar progress and progress
     * carries the seekbar max. Example: mDuration 3600000 with progress 250 of max 1000 gives
     * 900000 ms. Nothing happens while the duration is unknown or the max is 0.
     */
    private void setSeekBarCurrent(int seekTo, int progress) {
        if (mDuration != 0 && progress > 0) {
            // The 1L factor forces long arithmetic, so duration times progress cannot overflow
            // int.
            seekTo = (int) (1L * mDuration * seekTo / progress);
            String info = mContext.getString(R.string.seek_to, TimeFormatter.format(seekTo / 1000));
            Logger.info(TAG, "setSeekBarCurrent >>>>>>> " + seekTo);
            seekTo(seekTo, info);
        }
    }

    /**
     * toLeft moves forward and !toLeft moves back, each by at most 10 s and never past the ends.
     * Example: position 5000 moving back gives delta -5000, landing at 0. It returns false when
     * the seekbar or duration is unknown or nothing can move.
     */
    public boolean slideSeek(boolean toLeft) {
        hideVolumeView();
        long duration = mDuration;
        long position = getCurrentPosition();
        if (mBottomView.getSeekbarMax() <= 0 || duration <= 0) {
            return false;
        }
        long delta = 0;
        if (toLeft && duration > position) {
            delta = Math.min(10 * 1000, duration - position);
        } else if (!toLeft && position > 0) {
            delta = - Math.min(10 * 1000, position);
        }

        if (delta != 0) {
            position += delta;
            String info = mContext.getString(delta > 0 ? R.string.seek_forward : R.string.seek_rewind,
                    Math.abs(delta/1000));
            Logger.info(TAG, "slideSeek >>>>>>>> " + position);
            seekTo((int)position, info);

            // The icon follows the direction of the seek, so toLeft shows SEEK_FORWARD.
            if (toLeft) {
                sendShowPlayStateMessage(PlayIcon.SEEK_FORWARD);
            } else {
                sendShowPlayStateMessage(PlayIcon.SEEK_BACK);
            }
            return true;
        }

        return false;
    }

    public void seekTo(int seek, String info) {
        mIsSeek = true;
        // Clamps targets inside the last 10 s once the duration exceeds 10 s. Example: duration
        // 100000 with seek 95000 lands at 90000.
        if (mDuration > BORDER_BUFFER_MILLIS * 10 &&
                seek >= mDuration - BORDER_BUFFER_MILLIS * 10) {
            seek = mDuration - BORDER_BUFFER_MILLIS * 10;
        }
        mVideoLayout.seekTo(seek);
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged(seek, mDuration);
        }
        // Resetting the throttle base here means the next forwarded position is measured from the
        // seek target.
        mPreviousUpdatedPosition = seek;
        mCurrentPosition = seek;
        // The info text is only logged.
        if (!StringUtil.isEmpty(info)) {
            Logger.debug(TAG, "seekTo :" + info);
        }
        mBottomView.setVideoSeekbarCurrent(seek);
    }

    /**
     *  更改播放状态
     */
    public void dealShowPlayStateMessage(CenterView.PlayIcon playState) {
        //广告播放状态不在此显示
        if (mCenterView != null && playState != null && mBottomView != null && !isAdPlaying()) {
            // Clears old seek text before showing the icon. Only the seek icons add a target-time
            // line, and nothing is shown while an ad plays.
            mCenterView.setSeekPosition("");
            mCenterView.showCurrentPlayState(playState);
            switch (playState) {
                case SEEK_BACK:
                    updateSeekPositionState(playState, R.string.seek_back_to_pos);
                    break;
                case SEEK_FORWARD:
                    updateSeekPositionState(playState, R.string.seek_forward_to_pos);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateSeekPositionState(CenterView.PlayIcon playState, int seekResId) {
        // A label carried by the icon wins; otherwise the time is derived from the seekbar. Empty
        // text leaves the line blank.
        String info = playState.getLabel();
        if (TextUtils.isEmpty(info)) {
            info = getCurrentPositionAfterFormat();
        }
        if (!TextUtils.isEmpty(info)) {
            mCenterView.setSeekPosition(getResources().getString(seekResId, info));
        }
    }

    private String getCurrentPositionAfterFormat() {
        // Example: mDuration 600000 with progress 300 of 1000 gives 180000 ms, formatted from 180
        // s. A zero max returns an empty string.
        if (mBottomView != null && mBottomView.getSeekbarMax() != 0) {
            return TimeFormatter.format((int) (1L * mDuration
                        * mBottomView.getProgress() / mBottomView.getSeekbarMax()) / 1000);
        }
        return "";
    }

    public void dealHidePlayStateMessage() {
        if (mCenterView != null) {
            mCenterView.setVisibility(View.GONE);
            // While the player stays paused, the hide re-posts the PAUSING icon, so the pause
            // indicator persists.
            if (mVideoLayout != null && mVideoLayout.isPaused() && !isAdPlaying()) {
                sendShowPlayStateMessage(PlayIcon.PAUSING);
            }
        }
    }

    private void progressChange(int position, int duration) {
        // Ticks are dropped while seeking, after completion, while an ad plays, and when the
        // position exceeds the duration.
        if (mIsSeek || (mIsPlayCompleted) || (position > duration) || isAdPlaying()) {
            Logger.info(TAG, "progressChange mIsSeek : " + mIsSeek
                    + "; position : " + position + "; duration : " + duration);
            return;
        }

        if (mWeixinChats == null) {
            mWeixinChats = new WeixinChatDatas();
        }
        // Chats for the current whole second of this pid are shown, each spaced by showWeixinChat.
        mOffset = position/1000;
        List<WeixinChat> list = mWeixinChats.filterChats(mPId, mOffset);
        if (list != null) {
            for ( int i = 0; i < list.size(); i++ ) {
                showWeixinChat(list.get(i));
            }
        }
        
        // The first tick with a real duration reports onStart. mOnPlayOperateListener is used
        // without a null check here, so it must be set before playback reports progress.
        if (mDuration <= 0 && duration > 0) {
            mOnPlayOperateListener.onStart(position, duration);
        }
        if (mBottomView.isInit()) {
            // Near the end the bar is held 1 s back. Example: mDuration 99000 at position 98500
            // shows 97500.
            if (position >= BORDER_BUFFER_MILLIS && position + BORDER_BUFFER_MILLIS >= mDuration) {
                position -= BORDER_BUFFER_MILLIS;
            }
            mBottomView.setVideoSeekbarCurrent(position);
            
            // An unchanged position returns before the throttle and frame-rate update.
            if (mCurrentPosition == position) {
                return;
            }
            // Example: previous 20000 and position 30500 forwards the position and moves the base;
            // a position of 30000 is exactly 10000 ahead and is not forwarded.
            if (position - mPreviousUpdatedPosition > UPDATE_POSITION_INTERVAL) {
                Log.v(TAG, "in progressChange(), position change: " + position);
                if (mOnPositionChangeListener != null) {
                    mOnPositionChangeListener.onPositionChanged(position, mDuration);
                }
                mPreviousUpdatedPosition = position;
            }
        } else {
            // First tick before the bar is initialised: a duration of 120000 gives mDuration
            // 119000. The bar is set up only when this is positive.
            mDuration = duration - BORDER_BUFFER_MILLIS;
            if( mDuration > 0) {
                mBottomView.initVideoProgressSeekBar(position, mDuration);
            }
        }
        mCurrentPosition = position;
        // Feeds the decoder manager the position and the layout's current frame rate on every
        // changed tick.
        mFrameRateManager.setCurrentFrameRate(position, mVideoLayout.getFrameRate());
    }
    
    /**
     * 获取当前的播放位置
     */
    public int getCurrentPosition() {
        // Returns the cached value, not a player query. It is updated by progressChange, seekTo,
        // setHistoryPosition and resetCurrentPosition.
        return mCurrentPosition;
    }
    
    /**
     * 获取总的时间长度 mes
     */
    public long getDuration() {
        // Comes from the layout, unlike mDuration, which is trimmed by BORDER_BUFFER_MILLIS.
        return mVideoLayout.getDuration();
    }

    public long getVideoTailer() {
        return mVideoLayout.getVideoTailer();
    }
    
    private void hideAllView() {
        // Closes the episode grid, the bars and the volume panel before the menu opens.
        if (mEpisodeGridView.getVisibility() == View.VISIBLE) {
            mEpisodeGridView.setVisibility(View.GONE);
        }
        if (mBottomView.getVisibility() == View.VISIBLE) {
            showTopAndBottom(false);
        }
        mVolumeView.hide();
    }

    /**
     *  重置标记
     */
    public void resetCurrentPosition() {
        // Also disarms a pending restart countdown and zeroes the bar.
        mCurrentPosition = 0;
        mDoRestartNotice = false;
        mBottomView.setVideoSeekbarCurrent(0);
    }

    public void showNotSourceTip() {
        mSourceLayout.showNotSourceTip();
    }

    public void syncSourceLocation(int currentPos) {
        // The picker is synced only while it is visible.
        if (mSourceLayout.getVisibility() == View.VISIBLE) {
            mSourceLayout.syncSourceLocation(currentPos);
        }
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        // Restarts only an unfinished stream that is not already playing, clearing the center icon
        // and bars first. An open menu gets a fresh 5 s auto-hide.
        if (!mIsPlayCompleted && !isPlaying()) {
            if(mCenterView.getVisibility() == View.VISIBLE) {
                mCenterView.setVisibility(View.GONE);
            }
            if (mBottomView.isShown()) {
                showTopAndBottom(false);
            }
            start();
        }
        if (mMenu.isShowing()) {
            handleMessage(MSG_HIDE_MENU, VIEW_AUTO_HIDE_DELAY);
        }
    }

    private void savePlayState() {
        // Only a user pause is kept across stop; playing stays PLAY_STATE_NOT.
        if (mPlayState == PLAY_STATE_PAUSE) {
            mPlayState = PLAY_STATE_SAVE_PAUSE;
        }
    }

    private void showPauseLayout() {
        // The pause icon, load prompt and bars come up, and the bars' auto-hide is cancelled so
        // they stay while paused.
        Logger.debug(TAG, "show notice in log:" + getResources().getString(R.string.pause));
        pause();

        sendShowPlayStateMessage(PlayIcon.PAUSING);
        updateLoadProgressPrompt();
        if (!mBottomView.isShown()) {
            showTopAndBottom(true);
        }
        mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
        mPlayState = PLAY_STATE_PAUSE;
        Log.v(TAG, "state: pause");
    }

    private void updateLoadProgressPrompt() {
        // The value is the load duration divided by 1000 and by 60. Example: 150000 gives 2.
        // Negative results are clamped to 0, and the prompt is updated only while the center view
        // shows.
        if (mCenterView.isShown()) {
            int seconds = (int) (mBottomView.getLoadDuration()/1000/60);
            if (seconds < 0) {
                seconds = 0;
            }
            mCenterView.setLoadProgress(seconds);
        }
    }
   
    private void hidePauseLayout() {
        // Posts PLAYING, which hides itself 50 ms later, then hides the bars and resumes.
        sendShowPlayStateMessage(PlayIcon.PLAYING);
        if (mBottomView.isShown()) {
            showTopAndBottom(false);
        }
        start();
        Logger.debug(TAG, "show notice in log:" + getResources().getString(R.string.play));
        mPlayState = PLAY_STATE_NOT;
        Log.v(TAG, "state: play");
    }

    @Override
    public void onCachingDownloadFinish() {
        // Marks the cache complete, pins the bar at 100 and pushes it at once before telling the
        // outer listener.
        mIsVideoCaching = true;
        mCurrentBufferingPercent = 100;
        sendBufferingPercent(0);
        mCachingDownloadFinish = true;
        if (mCenterView != null) {
            mCenterView.setDownloadFinish(true);
        }
        if (mOnCachingListener != null) {
            mOnCachingListener.onCachingDownloadFinish();
        }
    }

    @Override
    public void onCachingRateUpdate(float rate) {
        // The rate goes to the center view when it is visible, otherwise to a visible loading
        // panel. Exceptions are swallowed.
        Log.v(TAG, "set download speed: " + rate);
        if (mCenterView != null) {
            try {
                if (mCenterView.getVisibility() == View.VISIBLE) {
                    mCenterView.setSpeed(rate);
                } else if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mLoadingView.setSpeed(rate);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCachingProgressUpdate(int progress) {
        // The bar only moves forward: lower progress than it already shows is ignored. Exactly 100
        // marks the download finished, and any other value marks it unfinished.
        try {
            if (mCenterView != null) {
                mIsVideoCaching = true;
                if(mBottomView.getCurrentProgress() < progress) {
                    mCurrentBufferingPercent = progress;
                    sendBufferingPercent(0);
                }
                if (progress == 100) {
                    mCachingDownloadFinish = true;
                    mCenterView.setDownloadFinish(true);
                } else {
                    mCachingDownloadFinish = false;
                    mCenterView.setDownloadFinish(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 由于是多个集合源共用，如果当前的下载完了再收到数据，需要发送消息外部切换
     */
    @Override
    public void onCachingDifferentData() {
        // Forwarded so outer code can decide whether to switch streams.
        if (mOnCachingListener != null) {
            mOnCachingListener.onCachingDifferentData();
        }
    }

    /**
     * 当前的缓存位置已经用完
     */
    @Override
    public void onCachingSpaceEmpty() {
        if (mOnCachingListener != null) {
            mOnCachingListener.onCachingSpaceEmpty();
        }
    }

    @Override
    public void onCachingStatus(int percentage, int value) {
    }

    @Override
    public void onCachingPrepared(String path) {
        mIsVideoCaching = true;
    }

    private void changePlayStatusIcon(boolean reverse) {
    }

    public void showNotice(int resId) {
        mNoticeView.showNoticeText(resId);
    }

    public void showNotice(String info) {
        mNoticeView.showNoticeText(info);
    }

    public void showNoticeInfo(String info, boolean mUseCacheUrl) {
        // The source picker shows the text when it can; the notice view is the fallback when
        // showInfo returns false.
        if (!mSourceLayout.showInfo(info, mUseCacheUrl)) {
            mNoticeView.showNoticeText(info);
        }
    }

    public void showLoadingNotice(int delay) {
        // A delay of 0 still queues the show. The handler then decides whether the panel actually
        // appears.
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, delay);
    }

    public void changeRatio(int ratio) {
        // The ratio is kept so later reloads reuse it.
        mVideoLayout.setRatio(ratio);
        mScreenMode = ratio;
    }

    public void changeVolume(boolean direction, boolean isEnded) {
        if (mVolumeView != null) {
            mVolumeView.changeVolume(direction, isEnded);
        }
    }

    public void hidePlayInterrupt() {
        mLoadingView.hide(false, true);
    }

    private void hideVolumeView() {
        if (mVolumeView != null && mVolumeView.getVisibility() == View.VISIBLE) {
            mVolumeView.setVisibility(View.GONE);
        }
    }
    
    public void hideLoadingNotice() {
        // Cancels a pending show before queueing the hide, so a show queued earlier cannot re-open
        // the panel.
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 0);
    }

    public void showSourceLayout() {
        mSourceLayout.show();
    }

    public void hideSourceLayout() {
        mSourceLayout.hide();
    }

    public boolean isProviderSwitchByUser() {
        if (mMenu != null) {
            return mMenu.isProviderSwitchedByUser();
        }
        return false;
    }

    public boolean isSourceLayoutVisible() {
        return (mSourceLayout.getVisibility() == View.VISIBLE);
    }

    public void setOnMoveItemSelectedListener(VideoSourceLayout.OnMoveItemSelectedListener l) {
        mSourceLayout.setOnMoveItemSelectedListener(l);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mEpisodeGridView.setOnItemClickListener(listener);
    }

    public void setTitleName(String title, String name, String source) {
        if (mTopView != null) {
            mTopView.setTitleName(title);
            mTopView.setExtInfo(name);
            mTopView.setSource(source);
        }
    }

    public void setSourceLayoutTitle(String msg) {
        mSourceLayout.setTitle(msg);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setErrorCallback(OnErrorListener callback) {
        mErrorCallback = callback;
    }

    public void setOnCachingListener(OnCachingListener l) {
        mOnCachingListener = l;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener l) {
        mOnPositionChangeListener = l;
    }
    
    public void  setOptionMenuDataChangeListener(LiveVideoMenuLayout.OptionMenuDataChangeListener l) {
        mMenu.setOptionMenuChangeListener(l);
    }

    public void onDoubleTap() {
        hideVolumeView();
    }

    public void onSingleTapConfirmed() {
        // In touch mode a tap toggles play. Otherwise it toggles the bars, unless the center icon
        // is up. The volume panel is always closed.
        if (mBottomView.isInTouchMode()) {
            changePlayOrPause();
        } else if (!mCenterView.isShown()){
            if (!mBottomView.isShown()) {
                showTopAndBottom(true);
            } else {
                showTopAndBottom(false);
            }
        }
        hideVolumeView();
    }

    public void onDismiss() {
        // Tells the loading panel the menu is gone, pairing with setIsShowMenu(true) in
        // showOrHideMenu.
        mLoadingView.setIsShowMenu(false);
    }

    public void setDecoder(int type) {
        // Sets the fallback type and the frame-rate manager without reloading the stream, unlike
        // switchDecoder.
        mDecoderSaveInHistory = type;
        mFrameRateManager.setDecoderType(type);
    }

    public void setOnDecoderCallback(DecoderManager.FrameRateListener callback) {
        mFrameRateManager.setFrameRateListener(callback);
    }

    public boolean showTopAndBottom(boolean show) {
        // Showing arms a 5 s auto-hide; hiding also cancels any countdown. It returns true in
        // every case.
        WindowUtils.setOverlayHidden(!show);
        mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
        if (show) {
            mBottomView.setVisibility(View.VISIBLE);
            mTopView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_BOTTOM_VIEW, 5000);
        } else {
            mBottomView.setVisibility(View.INVISIBLE);
            mTopView.setVisibility(View.INVISIBLE);
            mHandler.sendEmptyMessage(MSG_CANCEL_COUNTDOWN);
        }

        return true;
    }

    private void hideTopAndBottomDelayed() {
        // Restarts the 5 s bar auto-hide.
        mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW); // 如果有的话 就先干掉
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_BOTTOM_VIEW, VIEW_AUTO_HIDE_DELAY);
    }

    private void hideMenu() {
        // Popup errors are printed and swallowed so a dismiss during teardown cannot throw.
        try {
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changePause() {
        // One-way pause that does nothing unless playing, and reports onOperate(2) like
        // changePlayOrPause.
        try {
            mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
            if (isPlaying()) {
                showPauseLayout();
                if (mOnPlayOperateListener != null) {
                    mOnPlayOperateListener.onOperate(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentPlayIndex(int index) {
        mEpisodeGridView.setCurrentPlayIndex(index);
    }

    /**
     * This view calls onOperate with 1 for resume and 2 for pause, onStart on the first valid
     * duration, and onSeek with the seekbar progress and max before a drag seek.
     */
    public interface OnPlayOperateListener {
        void onOperate(int opertor);
        void onStart(int position, int duration);
        void onSeek(int start, int duration);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed the view.
     */
    class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            int position;

            switch (msg.what) {
                case MSG_SHOW_CENTER_VIEW:
                    dealShowPlayStateMessage((PlayIcon) msg.obj);
                    // Showing a play-state icon also closes a visible loading panel.
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        mHandler.removeMessages(MSG_HIDE_LOADING);
                        mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }
                    break;

                case MSG_HIDE_CENTER_VIEW:
                    dealHidePlayStateMessage();
                    break;
                    
                case MSG_SHOW_WEIXIN_CHAT:
                    WeixinChat chat = (WeixinChat)msg.obj;
                    if (chat != null) {
                        String nickname = chat.nickname + " : " + chat.content;
                        String headImgUrl = chat.headImgUrl;
                        WindowUtils.showChat(LiveVideoMainView.this, nickname ,headImgUrl);
                    }
                    break;

                case MSG_SEEK_COMPLETE:
                    mIsSeek = false;
                    break;

                case MSG_RESTART_VIDEO:
                    // Waits until a duration is known, retrying every 1 s, then seeks to the head.
                    if (mDuration <= 0) {
                        mHandler.removeMessages(MSG_RESTART_VIDEO);
                        mHandler.sendEmptyMessageDelayed(MSG_RESTART_VIDEO, 1000);
                        Log.v(TAG, "duration is less than 0s, retry one time");
                        break;
                    }
                    seekTo(0, mContext.getString(R.string.seek_to_head));
                    break;

                case MSG_MOVE_SEEKBAR_SEEKTO:
                    // onSeek receives the raw seekbar progress and max before the seek is applied.
                    mOnPlayOperateListener.onSeek(msg.arg1, msg.arg2);
                    setSeekBarCurrent(msg.arg1, msg.arg2);
                    break;

                case MSG_HIDE_TOP_BOTTOM_VIEW:
                    showTopAndBottom(false);
                    break;

                case MSG_START_COUNTDOWN:
                    mCountdownView.countDown();
                    break;

                case MSG_CANCEL_COUNTDOWN:
                    removeMessages(MSG_START_COUNTDOWN);
                    mCountdownView.cancelCountDown();
                    break;

                case MSG_HIDE_LOADING:
                    if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
                        mLoadingView.hide(true, true);
                        if (mStatisticsListener != null) {
                            mStatisticsListener.onBufferingEnd();
                        }
                    }
                    break;

                case MSG_SHOW_LOADING:
                    // The loading panel appears only when the source picker and center icon are
                    // hidden and the player is not paused. The statistics listener then records
                    // buffering start.
                    if (mLoadingView != null && mSourceLayout != null &&
                            mSourceLayout.getVisibility() != View.VISIBLE &&
                            mCenterView != null && mCenterView.getVisibility() != View.VISIBLE
                            && !mVideoLayout.isPaused()) {
                        // The hint text depends on whether soft decoding is supported.
                        int messageId = (AbsMediaPlayer.isSupportSoftDecode() ?
                                R.string.video_switch_decode_message:
                                R.string.video_switch_decode_message_no_decode);
                        // The interrupt prompt is enabled only for an unfinished download in
                        // playback state with no menu open, and SHOW_PLAY_INTERRUPT_DELAY is
                        // passed along.
                        mLoadingView.show(!mCachingDownloadFinish && mVideoLayout.isInPlaybackState() &&
                                !mMenu.isShowing(), R.string.video_pause_message, messageId, true, SHOW_PLAY_INTERRUPT_DELAY);
                        if (mStatisticsListener != null) {
                            mStatisticsListener.onBufferingBegin();
                        }
                    }
                    break;

                case MSG_HIDE_MENU:
                    hideMenu();
                    break;

                case MSG_PROGRESS_CHANGED:
                    try {
                        position = msg.arg1;
                        int duration = msg.arg2;
                        // A NullPointerException from a tick arriving before the views exist is
                        // printed and dropped.
                        progressChange(position, duration);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_UPDATE_BUFFERING_PERCENTAGE:
                    if (mBottomView != null) {
                        mBottomView.setBufferingPercentage(mCurrentBufferingPercent);
                        updateLoadProgressPrompt();
                    }
                    // Re-posts itself, keeping the 1 s buffering refresh alive until the queue is
                    // cleared.
                    sendBufferingPercent(1000);
                    break;
                case MSG_RESET_DISPLAY_ERROR:
                    mIsHandleNoDisplay = false;
                    break;
            }
        }
    }

    /**
     * 添加微信弹幕
     * @param pid 对应电影的唯一标识id.
     * @param weixinChat 弹幕对象.
     */
    public void addWeixinChats(String pid, WeixinChat weixinChat) {
        // A chat within 60 s of the current offset is shown now, and its offset is rewritten to
        // the current second. Every chat is stored either way, even when it is only logged.
        mPId = pid;
        if (mWeixinChats == null) {
            mWeixinChats = new WeixinChatDatas();
        }
        if (Math.abs(weixinChat.offset - mOffset) <  60) {
            showWeixinChat(weixinChat);
            weixinChat.offset = mOffset;
        } else {
            Log.e("WeixinManager", "PushChat CurrOffset = " + mOffset + "weixinOffset = " + weixinChat.offset);
        }
        mWeixinChats.addChat(weixinChat);
    }
    
    /**
     * Chats are spaced 10 s apart. Example: last slot 100000 and now 104000 gives a delay of 6000
     * and a slot of 110000; a call at 105000 then gives a delay of 15000 and a slot of 120000.
     */
    private void showWeixinChat(WeixinChat weixinChat) {
        //文字消息10s
        long showTime = 10*1000;
        long currTime = System.currentTimeMillis();
        if ( currTime - mChatTime > showTime ) {
            mChatTime = currTime ;
            Message msg = SystemUtil.obtainMessage(MSG_SHOW_WEIXIN_CHAT, weixinChat, 0);
            mHandler.sendMessage(msg);
        } else {
            long delayTime = showTime - (currTime - mChatTime);
            mChatTime = currTime + delayTime;
            Message msg = SystemUtil.obtainMessage(MSG_SHOW_WEIXIN_CHAT, weixinChat, 0);
            mHandler.sendMessageDelayed(msg, delayTime);
            
        }
    }

    public void setWeixinChats(String pid ,WeixinChatDatas weixinChats){
        // Replaces the stored chat set and pid; chats are not shown until progress reaches their
        // offsets.
        mPId = pid;
        mWeixinChats = weixinChats;
    }
    
    public boolean isLoadedState() {
        // Loaded means playing or paused with the bottom bar initialised; only then do keys seek.
        return (isPlaying() || mVideoLayout.isPaused()) && mBottomView.isInit();
    }
    
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
        mVideoLayout.setOnStateChangeCallback(callback);
    }
    
    public void setStatisticsListener(Sources.StatisticsListener l) {
        // A non-null listener is told about the data source at once, with a null argument.
        mStatisticsListener = l;
        if (mStatisticsListener != null) {
            mStatisticsListener.onSetDataSource(null);
        }
    }

    public void setOnVideoSizeListener(OnVideoSizeChangedListener listener) {
        mVideoLayout.setOnVideoSizeChangedListener(listener);
    }
    
    public void setHistoryPosition(Bookmark bmark, int definition) {
        // Arms the countdown and moves the cached position only for a bookmark past 60 s with the
        // same definition. Example: 90000 arms it and sets the position to 90000, while 45000 only
        // disarms. The position is left unchanged when it does not arm.
        if (bmark != null && bmark.lastPosition > REPLAY_TIME_INDEX
                && definition == bmark.definition) {
            mDoRestartNotice = true;
            mCurrentPosition = (int) bmark.lastPosition;
        } else {
            mDoRestartNotice = false;
        }
    }
}
