/*
 * Runs a music-video screen on Android. On create it asks MusicController for the label list and
 * keeps each pending request in mRequests, keyed by "label_list" or by album title. Responses are
 * parsed with MusicParser and posted to a main-looper Handler through sendTaskMessage, which
 * selects the last saved label and starts playback. Each song goes through execteParseTask, which
 * starts a UrlParseThread to resolve a playable URL through PluginParser; only the thread still
 * stored in mUrlParseThread may apply its result. Player callbacks move on to a random next song,
 * MusicStatistic gets timing and event reports, and gestures toggle the navigation bar or seek in
 * full screen.
 */
package com.alvilin.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.music.controller.MusicController;
import com.alvilin.music.controller.MusicParser;
import com.alvilin.music.controller.MusicStatistic;
import com.alvilin.music.db.AlbumDao;
import com.alvilin.music.model.Playlist;
import com.alvilin.music.model.Song;
import com.alvilin.music.model.SongGroup;
import com.alvilin.music.widget.MusicMainView;
import com.alvilin.music.widget.MusicVideoView;
import com.alvilin.plugincenter.parsers.AbstractParser;
import com.alvilin.plugincenter.parsers.PluginParser;
import com.alvilin.pluginservice.IPluginService;
import com.alvilin.pluginservice.PluginService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Music activity, show music view . extend {@link AlvilinActivity}
 *
 * @Title: MusicActivity.java
 */
public class MusicActivity extends AlvilinActivity implements OnCompletionListener,
        OnErrorListener, OnPreparedListener, OnSeekCompleteListener, OnClickListener,
        OnItemClickListener, OnStateChangeCallback, MusicController.RequestCallback,
        MusicMainView.PlayPauseCallback, MusicVideoView.SurfaceCreatedCallback,
        AbstractParser.BridgeCallback {

    private static final String TAG = "MusicActivity";

    /**
     * Milliseconds before MSG_HIDE_LOADING stops the loading animation that initView starts; the
     * no-favourites paths cancel that message early.
     */
    private static final int SHOW_LOADING_TIME = 4000;

    // handle messages
    private static final int MSG_SET_LABEL_LIST = 3;
    /**
     * What-codes for the main-looper handler. sendTaskMessage removes any queued message with the
     * same code before posting, so each code has at most one message waiting.
     */
    private static final int MSG_PLAY_SONG = 4;
    private static final int MSG_PLAY_NEXT_SONG = 5;
    private static final int MSG_SHOW_NO_FAV = 6;
    private static final int MSG_HIDE_LOADING = 7;
    private static final int MSG_HIDE_NAVIGATION = 8;
    private static final int MSG_SHOW_NAVIGATION = 9;

    /**
     * Used when the launching intent has no "intent.extra.MUSIC_CATEGORY" extra or an empty one.
     */
    private static final String DEFAULT_CATEGORY = "8";

    /**
     * Category sent with the label-list AlbumRequest built in onCreate.
     */
    private String mCategory = DEFAULT_CATEGORY;

    /**
     * Owns the player, album list and controls; every MediaPlayer and click callback it raises is
     * routed back to this activity by initView.
     */
    private MusicMainView mMainView;

    // music controller
    private MusicController mController;

    /**
     * Playlist being played. It stays null until a label is selected, so onResume, onError and
     * playNextSong do nothing before then; MSG_PLAY_SONG also compares its album against this
     * field.
     */
    private Playlist mCurrentLabel;

    /**
     * Song last passed to execteParseTask; the favourite toggle and statistic reports act on it.
     */
    private Song mCurrentSong;

    /**
     * Created lazily by getHandler on the main looper, and set to null by release after its queue
     * is cleared.
     */
    private Handler mHandler;

    // parse thread
    private UrlParseThread mUrlParseThread;

    // key = "label_list" : show label list; key = album.title show songs
    private HashMap<String, AlbumRequest> mRequests = new HashMap<String, AlbumRequest>();

    /**
     * Set after the first -2004 error makes the video view toggle, so later such errors are
     * ignored until onSurfaceCreated clears it.
     */
    private boolean mIsNoDisplay = false;

    /**
     * Created before super.onCreate and set to null in release; most callers check it for null
     * first.
     */
    private MusicStatistic mStatistic;

    /**
     * Fed by onTouchEvent; its callbacks are in GestureListener.
     */
    private GestureDetector mGestureDetector;

    // 是否支持隐藏底部导航条
    private boolean mHideNavigation = false;

    /**
     * Milliseconds a fling waits before hiding the navigation bar.
     */
    private int mHideDelayDuration = 3000;

    /**
     * 启动 activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Building the statistic before super.onCreate means it is already non-null when any
        // base-class hook, such as onBindBackendService, runs during creation.
        mStatistic = new MusicStatistic(this);
        mStatistic.init();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // A missing or empty extra keeps DEFAULT_CATEGORY.
            String category = intent.getStringExtra("intent.extra.MUSIC_CATEGORY");
            if (!TextUtils.isEmpty(category)) {
                mCategory = category;
            }
        }
        // The layout and listeners must exist before any response arrives, because responses and
        // handler messages update mMainView.
        initView();

        // Registered under "label_list"; onRequestResponse only accepts a label-list response
        // while that key is still pending.
        loadAlbumList(new AlbumRequest(mCategory));

        // bind plugin service
        bindPluginService();

        // This constructor takes no Context and uses the current thread's looper, which here is
        // the main thread.
        mGestureDetector = new GestureDetector(new GestureListener());
    }

    @Override
    protected void onResume() {
        // onStop stopped the view, so when a label is already selected, coming back starts another
        // random song from it. On first launch mCurrentLabel is still null, and playback waits for
        // MSG_SET_LABEL_LIST.
        super.onResume();
        if (null != mCurrentLabel) {
            playNextSong();
        }
    }

    @Override
    public void messageEvent(Map<String, Object> extras) {
        if (null == extras) {
            return;
        }
        try {
            Object messageType = extras.get("message_type");
            if ("parse_statistic".equals(messageType)) {
                // parse statistics are ignored

            } else if ("plugin_load_error".equals(messageType)) {
                // on plugin error
                onPluginErrorEvent(extras);

            } else if ("need_kill_process".equals(messageType)) {
                // on kill process event
                onKillProcessEvent(extras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestResponse(Object requestObject, Object response) {
        synchronized (this) {
            try {
                if (requestObject instanceof AlbumRequest) {
                    AlbumRequest request = (AlbumRequest) requestObject;
                    if (!request.isLabelList()) {
                        // request pages for one album
                        mRequests.remove(request.key);
                        if (response instanceof String) {
                            // Responses that are not Strings are dropped for album requests. A
                            // null parse result or a null album stops the chain here.
                            Playlist page = MusicParser.parseSongs(
                                    (String) response, request.album);
                            if (null != page && null != request.album) {
                                request.album.appendPage(page);

                                if (request.autoPlay) {
                                    // play song after load the first page
                                    sendTaskMessage(MSG_PLAY_SONG, request.album, 0);
                                }

                                if (request.album.hasNextPage()) {
                                    // still have more pages, load next page
                                    Log.i(TAG,
                                            "has next page start load next page : " + request.key);
                                    loadSongs(request.album, false);
                                } else {
                                    Log.i(TAG, "load finished >>> " + request.key);
                                }
                            }
                        }
                    } else if (mRequests.containsKey(request.key)) {
                        // first request for label list
                        mRequests.remove(request.key);
                        // A response that is not a String throws ClassCastException, which is
                        // caught below, and no label list is posted.
                        SongGroup songGroup = MusicParser.parseLabels((String) response);
                        if (null != songGroup) {
                            sendTaskMessage(MSG_SET_LABEL_LIST, songGroup, 0);
                        } else {
                            // When parsing yields nothing, a one-entry default group is shown
                            // instead, so the list is never left unset after a parsed response.
                            sendTaskMessage(MSG_SET_LABEL_LIST, createDefaultAlbumList(), 0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops playback and closes timing and the song report for the current label and song;
        // onResume later restarts with a random song.
        super.onStop();
        mMainView.stop();
        if (null != mStatistic) {
            mStatistic.pauseTiming(mCurrentLabel);
        }

        if (null != mStatistic) {
            mStatistic.reportSongEnd(mBackendService, mCurrentSong);
        }
    }

    @Override
    public void onStateChange(Map<String, Object> state) {
        // Forwards player state changes from the view, together with the current song, to the
        // statistic.
        if (null != mStatistic) {
            mStatistic.reportStateChange(mBackendService, mCurrentSong, state);
        }
    }

    @Override
    public void finish() {
        // Resources are released before the activity finishes: handler queue, controller,
        // statistic, view and plugin binding.
        release();
        super.finish();
    }

    // ---------------------- activity event response func ----------------//

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Clears the seeking flag and starts playback. It then counts the label as played, resumes
        // its timing and reports the duration the view now knows.
        mMainView.setIsSeeking(false);
        mMainView.start();
        if (null != mStatistic) {
            mStatistic.markLabelPlay(mCurrentLabel);
            mStatistic.resumeTiming(mCurrentLabel);
            mStatistic.reportSongPrepared(mBackendService, mCurrentSong, mMainView.getDuration());
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Ends the seeking state that onPrepared also clears.
        mMainView.setIsSeeking(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each finished song is followed by a random one from the same label; an empty liked list
        // shows the no-favourites animation instead.
        playNextSong();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError: what = " + what + " extra = " + extra + "  errorcount : ");
        try {

            // For -2004 the video view is hidden and shown again once, to make it rebuild its
            // display. The flag blocks repeats until onSurfaceCreated resets it. Any other error
            // is reported and a random song from the current label is tried.
            if (-2004 == what) {
                if (!mIsNoDisplay) {// ERROR_NO_DISPLAY
                    Log.v(TAG, "receive ERROR_NO_DISPLAY, set display again");
                    mMainView.setVideoViewVisibility(View.GONE);
                    mMainView.setVideoViewVisibility(View.VISIBLE);
                    mIsNoDisplay = true;
                }
            } else {
                if (null != mStatistic) {
                    mStatistic.reportPlayError(mBackendService, mCurrentSong, what);
                }
                // retry
                if (mCurrentLabel != null) {
                    execteParseTask(mCurrentLabel.nextRandomSong());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; clicks on unknown ids do nothing.
        if (null == view) {
            return;
        }
        switch (view.getId()) {
            // 播放、暂停
            case R.id.pause_play_icon:
                mMainView.playOrPause();
                break;
            //全屏
            case R.id.music_videoview:
                // Tapping the video only enlarges it; leaving full screen is done by back or by
                // the view itself.
                if (!mMainView.isFullScreen()) {
                    mMainView.fullOfVideoLayout();
                }
                break;
            //跳过本歌曲
            case R.id.next_icon:
                playNextSong();
                break;
            //收藏 、 取消收藏
            case R.id.fav_icon:
                // Toggles the current song in AlbumDao. A stored song is deleted and its state set
                // to 0. Any other song gets state 1 and the current time, then is inserted. Either
                // way, the icon follows the new state and the change is reported.
                if (null != mCurrentLabel && null != mCurrentSong) {
                    AlbumDao dao = AlbumDao.getInstance(this);
                    if (null != dao) {
                        if (dao.hasSong(mCurrentSong.songId)) {
                            dao.deleteBySongId(mCurrentSong.songId);
                            mCurrentSong.state = 0;
                            mMainView.setFavViewState(false);

                            // if current label is love list remove song from
                            // current albums
                            if (mCurrentLabel.isLiked()) {
                                // Inside the liked label the song is also dropped from the
                                // playlist, so it stops being offered as a next song.
                                mCurrentLabel.removeSong(mCurrentSong.songId);
                            }
                        } else {
                            mCurrentSong.state = 1;
                            mCurrentSong.updateTime = SystemUtil.getCurrentTime();
                            dao.insertSong(mCurrentSong);
                            mMainView.setFavViewState(true);
                        }
                        if (null != mStatistic) {
                            mStatistic.reportFavorite(mBackendService, mCurrentSong);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main view gets the key first; only keys it does not consume reach the activity.
        if ((null != mMainView) && (mMainView.onKeyDown(keyCode, event))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((null != mMainView) && (mMainView.onKeyUp(keyCode, event))) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //单击
        mMainView.onItemClicked(position);
        Playlist item = mMainView.getAlbum(position);
        // Clicking the label already playing, or a position with no playlist, changes nothing.
        if (item == null || item.equals(mCurrentLabel)) {
            return;
        }
        if (null != mStatistic) {
            mStatistic.reportLabelEnd(mBackendService, mCurrentLabel);
        }
        String label = item.title;
        if (!StringUtil.isEmpty(label)) {
            // The title is kept in Settings.System under "music_last_label" so MSG_SET_LABEL_LIST
            // can reselect it on the next launch; an empty title stores "".
            Settings.System.putString(this.getContentResolver(), "music_last_label",
                    label);
        } else {
            Settings.System
                    .putString(this.getContentResolver(), "music_last_label", "");
        }
        mCurrentLabel = item;
        mMainView.stop();
        //收藏
        if (item.isLiked()) {// 收藏
            ArrayList<Song> favs = getFavSongs();
            if (null != favs && !favs.isEmpty()) {
                item.setSongs(favs);
                execteParseTask(item.nextRandomSong());
            } else {
                // With no favourites there is nothing to play. The pending hide-loading message is
                // dropped, and clearing mUrlParseThread makes any running parse discard its result
                // before the no-favourites animation starts.
                getHandler().removeMessages(MSG_HIDE_LOADING);
                mUrlParseThread = null;
                mMainView.clearSongTitle();
                mMainView.startNoFavAnimation();
            }
        } else {
            mMainView.stopAnimations();
            //获取歌曲并且播放
            Song song = item.nextRandomSong();
            if (null != song) {
                execteParseTask(song);
                if (item.hasNextPage()) {
                    // Songs already on hand let playback start at once while the next page keeps
                    // loading in the background.
                    loadSongs(item, false);
                }
            } else {
                loadSongs(item, true);
            }
        }
        // This call checks mBackendService rather than mStatistic.
        if (null != mBackendService) {
            mStatistic.reportLabelStart(mBackendService, item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are handled first; unhandled touches fall through to the default handling.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen; only a second press reaches the default handling, which
        // finishes the activity.
        if (mMainView.isFullScreen()) {
            mMainView.originVideoLayout();
        } else {
            super.onBackPressed();
        }
    }

    // ---------------------- init moudle ----------------//

    @Override
    protected void onBindBackendService() {
        // Passes the backend service to the statistic once the base class has bound it, so later
        // reports can use it.
        if (null != mStatistic) {
            mStatistic.setBackendService(mBackendService);
        }
    }

    /**
     * 绑定Plugin Center 插件服务
     */
    private void bindPluginService() {
        // BIND_AUTO_CREATE starts the service if needed; mPluginConnection fills mPluginService
        // once it connects.
        Intent intent = new Intent(this, PluginService.class);
        bindService(intent, mPluginConnection, BIND_AUTO_CREATE);
    }

    private void initView() {
        // Routes every player callback from the main view to this activity, and initialises
        // PluginParser before any parse thread can call it.
        setContentView(R.layout.music_layout);
        mMainView = ((MusicMainView) findViewById(R.id.music_main_view));
        mMainView.setOnItemClickListener(this);
        mMainView.setOnClickListenerForChilds(this);
        mMainView.setOnPreparedListener(this);
        mMainView.setOnErrorListener(this);
        mMainView.setOnCompletionListener(this);
        mMainView.setOnSeekCompleteListener(this);
        mMainView.setOnStateChangeCallback(this);
        mMainView.setOnSurfaceCreatedCallback(this);
        mMainView.setOnPlayPauseCallback(this);
        PluginParser.init(this);

        mMainView.startLoadAnimation();
        // The loading animation hides itself after SHOW_LOADING_TIME even if no label list
        // arrives.
        sendTaskMessage(MSG_HIDE_LOADING, null, SHOW_LOADING_TIME);
    }

    /**
     * load album list
     */
    private void loadAlbumList(AlbumRequest request) {
        // The request is stored before it is sent, so a quick response still finds its key in
        // mRequests.
        if (request != null) {
            mRequests.put(request.key, request);
            getController().requestAlbumList(request);
        }
    }

    private void loadSongs(Playlist album, boolean autoPlay) {
        // Invalid or null albums are skipped. A request already pending for the same title is sent
        // again as is, so its own autoPlay value wins over the one passed here.
        synchronized (this) {
            if (null != album && album.isValid()) {
                AlbumRequest request = null;
                if (mRequests.containsKey(album.title)) {
                    request = mRequests.get(album.title);
                } else {
                    request = new AlbumRequest(album, autoPlay);
                    mRequests.put(album.title, request);
                }

                if (null != request && null != request.album) {
                    getController().requestSongs(request);
                }
            }
        }
    }

    // ---------------------- music controller moudle ----------------//

    private MusicController getController() {
        // Created on first use with this activity as callback; release sets it to null, so a later
        // call builds a new controller.
        if (null == mController) {
            mController = new MusicController();
            mController.setCallback(this);
        }
        return mController;
    }

    private void playNextSong() {
        if (null != mCurrentLabel) {
            // A null song ends playback only for the liked label: the view is cleared, any running
            // parse is dropped and the no-favourites animation is posted. For other labels nothing
            // happens.
            Song song = mCurrentLabel.nextRandomSong();
            if (null != song) {
                execteParseTask(song);
            } else {
                if (mCurrentLabel.isLiked()) {// love list
                    mMainView.stop();
                    mMainView.clearSongTitle();
                    mUrlParseThread = null;
                    sendTaskMessage(MSG_SHOW_NO_FAV, null, 0);
                }
            }
        }
    }

    // ----------- parse video url thread --------//
    class UrlParseThread extends Thread {

        /**
         * Song whose source this thread resolves. execteParseTask starts one thread per song and
         * stores it in mUrlParseThread; an older thread keeps running, but its result is ignored.
         */
        private Song song;

        public UrlParseThread(Song s) {
            song = s;
        }

        /**
         * Sends the plugin parser the activity, the definition (1 when the song's value is not
         * positive), source, site, id and category. It returns the first non-empty entry of the
         * result's "playlist" array; for example ["", "u2", "u3"] gives "u2". A null song, no
         * result, no array or an exception leaves "".
         */
        private String parsePlaylistUrl() {
            String playlistUrl = "";
            try {
                if (song != null) {
                    JSONObject extras = new JSONObject();
                    extras.put("context", MusicActivity.this);
                    extras.put("definition",
                            song.definition > 0 ? song.definition : 1);
                    extras.put("url", song.source);
                    extras.put("site", song.site);
                    extras.put("id", song.songId);
                    extras.put("category", song.category);

                    JSONObject result = PluginParser.parse(MusicActivity.this,
                            extras);
                    if (null != result) {
                        JSONArray playlist = result.optJSONArray("playlist");
                        if (null != playlist) {
                            for (int i = 0; i < playlist.length(); i++) {
                                String url = playlist.optString(i);
                                if (!TextUtils.isEmpty(url)) {
                                    playlistUrl = url;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playlistUrl;
        }

        @Override
        public void run() {
            try {
                String url = parsePlaylistUrl();
                // Only the newest thread may touch the view; a newer execteParseTask call or
                // cancelParseTask replaces the field, and this thread's result is then dropped.
                if (equals(mUrlParseThread)) {
                    if (!TextUtils.isEmpty(url)) {
                        mMainView.setDataSource(url);
                        mMainView.setBackground(song.poster);
                    } else {
                        // An unresolved URL skips to another song, posted through the handler so
                        // playNextSong runs on the main thread.
                        sendTaskMessage(MSG_PLAY_NEXT_SONG, null, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ----- plugin -----//

    private IPluginService mPluginService;

    /**
     * Holds the service proxy while connected and clears it on disconnect; release unbinds it and
     * sets the field to null.
     */
    private ServiceConnection mPluginConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPluginService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPluginService = IPluginService.Stub.asInterface(service);
        }
    };

    /**
     * Asks the plugin service to reload the plugin named by "plugin_tag", but only when that value
     * is a String and the service is connected.
     */
    private void onPluginErrorEvent(Map<String, Object> extras) {
        try {
            Object pluginTag = extras.get("plugin_tag");
            if ((pluginTag instanceof String) && null != mPluginService) {
                mPluginService.loadPlugin((String) pluginTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared SystemUtil.killSuppressed flag: only the String "true" sets it, and any
     * other value or a missing entry clears it.
     */
    private void onKillProcessEvent(Map<String, Object> extras) {
        try {
            Object killProcess = extras.get("kill_process");
            if ("true".equals(killProcess)) {
                SystemUtil.killSuppressed = true;
            } else {
                SystemUtil.killSuppressed = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // ----------------< music view struct > ---------------------//

    private void release() {
        // The handler queue is cleared first so no queued message runs on released objects. The
        // label end is reported before the statistic is dropped. The service is unbound once, and
        // the null field stops a second unbind. An exception at any step skips the steps after it.
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            if (null != mController) {
                mController.release();
                mController = null;
            }

            if (null != mStatistic) {
                mStatistic.reportLabelEnd(mBackendService, mCurrentLabel);
                mStatistic = null;
            }

            mCurrentLabel = null;
            mCurrentSong = null;
            mUrlParseThread = null;
            mMainView.destroy();

            if (null != mPluginConnection) {
                unbindService(mPluginConnection);
                mPluginConnection = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // -------- handler --------- //
    private void cancelParseTask() {
        // Clearing the field makes a running parse thread discard its URL, because it only applies
        // results while it is still mUrlParseThread.
        mUrlParseThread = null;
    }

    /**
     * Closes the statistic for the previous song and opens one for the new song with the view's
     * decoder. It then resets the view and favourite icon and starts a new parse thread, which
     * replaces any older one. A null song only logs.
     */
    private void execteParseTask(Song s) {
        if (s != null) {
            if (null != mStatistic) {
                mStatistic.reportSongEnd(mBackendService, mCurrentSong);
                mStatistic.reportSongStart(mBackendService, s, mMainView.getDecoder());
            }
            mCurrentSong = s;
            mMainView.setSongInfo(s);
            mMainView.stop();
            mMainView.resetProgress();
            mMainView.setHistoryPlayPostion(0);
            checkIsFavSong(s);
            mUrlParseThread = new UrlParseThread(s);
            mUrlParseThread.start();
        } else {
            Log.i(TAG, "execteParseTask s is null  do nothing >>>>>> ");
        }
    }

    /**
     * Shows the favourite icon as set when AlbumDao already stores this song id.
     */
    private void checkIsFavSong(Song s) {
        if (null != s) {
            AlbumDao dao = AlbumDao.getInstance(this);
            if (null != dao) {
                mMainView.setFavViewState(dao.hasSong(s.songId));
            }
        }
    }

    /**
     * Returns null when AlbumDao has no instance; callers treat null and an empty list alike.
     */
    private ArrayList<Song> getFavSongs() {
        ArrayList<Song> ret = null;
        AlbumDao dao = AlbumDao.getInstance(this);
        if (null != dao) {
            ret = dao.getAllAlbums();
        }
        return ret;
    }

    private Handler getHandler() {
        if (null == mHandler) {
            // Bound to the main looper, so every message, including those sent from parse threads
            // or controller callbacks, runs on the UI thread. An exception in one message is
            // printed and does not reach the looper.
            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                        case MSG_SET_LABEL_LIST:
                            //显示歌曲
                            if (msg.obj instanceof SongGroup) {
                                mMainView.setAlbumList((SongGroup) msg.obj);
                                //默认选择上一次选择
                                int position = mMainView.getAlbumPosition(Settings.System
                                        .getString(getContentResolver(),
                                                "music_last_label"));
                                Playlist album = mMainView.getAlbum(position);
                                mMainView.selectAlbum(position);
                                if (album != null) {
                                    if (null != mStatistic) {
                                        mStatistic.reportLabelStart(mBackendService, album);
                                    }

                                    if (album.isLiked()) {// 我喜欢里面是否有歌
                                        ArrayList<Song> favs = getFavSongs();
                                        if (null != favs && !favs.isEmpty()) {
                                            mCurrentLabel = album;
                                            album.setSongs(favs);
                                            execteParseTask(album.nextRandomSong());
                                        } else {
                                            mMainView.startNoFavAnimation();
                                            getHandler().removeMessages(MSG_HIDE_LOADING);
                                        }
                                    } else {
                                        mCurrentLabel = album;
                                        loadSongs(mCurrentLabel, true);
                                    }
                                }
                            }
                            break;
                        case MSG_PLAY_SONG:
                            //播放歌曲
                            if ((null != mCurrentLabel) && (mCurrentLabel.equals(msg.obj))) {
                                execteParseTask(mCurrentLabel.nextRandomSong());
                            }
                            break;
                        case MSG_PLAY_NEXT_SONG:
                            playNextSong();
                            break;
                        case MSG_SHOW_NO_FAV:
                            mMainView.startNoFavAnimation();
                            break;
                        case MSG_HIDE_LOADING:
                            mMainView.stopAnimations();
                            break;
                        case MSG_HIDE_NAVIGATION:
                            showOrHideNavigation(false);
                            break;
                        case MSG_SHOW_NAVIGATION:
                            showOrHideNavigation(true);
                            break;
                        default:
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return mHandler;
    }

    private void sendTaskMessage(int what, Object obj, int delay) {
        // Removing first means a repeated send replaces the queued one. For example, two flings
        // within 3000 ms leave only the later hide scheduled.
        getHandler().removeMessages(what);
        Message msg = getHandler().obtainMessage(what, obj);
        getHandler().sendMessageDelayed(msg, delay);
        Logger.info(TAG, "send message : " + getMessage(what) + " delay :" + delay);
    }

    private void showOrHideNavigation(boolean show) {
        try {
            if (show) {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag. The hide
                // branch sets only the hide-navigation flag and replaces any others.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                Logger.debug(TAG, "show navigation");
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                Logger.debug(TAG, "hide navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getMessage(int what) {
        // Name used only in the send log; codes not listed give "MSG_UNKNOWN".
        String message = "MSG_UNKNOWN";
        switch (what) {
        case MSG_SET_LABEL_LIST:
            message = "MSG_SET_LABEL_LIST";
            break;
        case MSG_PLAY_SONG:
            message = "MSG_PLAY_SONG";
            break;
        case MSG_PLAY_NEXT_SONG:
            message = "MSG_PLAY_NEXT_SONG";
            break;
        case MSG_SHOW_NO_FAV:
            message = "MSG_SHOW_NO_FAV";
            break;
        case MSG_HIDE_LOADING:
            message = "MSG_HIDE_LOADING";
            break;
        case MSG_HIDE_NAVIGATION:
            message = "MSG_HIDE_NAVIGATION";
            break;
        case MSG_SHOW_NAVIGATION:
            message = "MSG_SHOW_NAVIGATION";
            break;
        default:
            break;
        }
        return message;
    }

    // create default album list , if load label list failed
    private SongGroup createDefaultAlbumList() {
        // Fallback group with a single playlist whose action is "like" and whose albumId holds the
        // localised like text, so the list has at least one entry.
        SongGroup group = new SongGroup();
        group.title = getString(R.string.music_title);
        group.playlists = new ArrayList<Playlist>();

        Playlist album = new Playlist();
        album.albumId = getString(R.string.music_action_like);
        album.action = "like";
        album.title = "label_list";
        group.playlists.add(album);
        return group;
    }

    @Override
    public void onPlayOrPause(boolean isPlaying) {
        // Keeps the label's play timing in step with the user's play and pause.
        if (null != mStatistic) {
            if (isPlaying) {
                mStatistic.resumeTiming(mCurrentLabel);
            } else {
                mStatistic.pauseTiming(mCurrentLabel);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // A new surface means the display exists again, so the next -2004 error may trigger
        // another view toggle.
        mIsNoDisplay = false;
    }

    class GestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                // Navigation gestures need mHideNavigation and API 14 or later. The check compares
                // the visibility for equality, so any value other than exactly the hide flag
                // counts as visible, and a double tap hides it at once.
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    int uiSearchBar = getWindow().getDecorView().getSystemUiVisibility();
                    // View.SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002
                    if (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != uiSearchBar) {
                        sendTaskMessage(MSG_HIDE_NAVIGATION, null, 0);
                        return true;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                if (mMainView.isFullScreen()) {
                    mMainView.onSingleTapConfirmed();
                }
                // 控制显示导航条
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    // In full screen the view handles the tap first. Any non-zero visibility value
                    // then makes the tap show the navigation bar again and consume the event.
                    int uiSearchBar = getWindow().getDecorView().getSystemUiVisibility();
                    if (View.SYSTEM_UI_FLAG_VISIBLE != uiSearchBar) {
                        sendTaskMessage(MSG_SHOW_NAVIGATION, null, 0);
                        return true;
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return super.onSingleTapConfirmed(e);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                if (mHideNavigation && Build.VERSION.SDK_INT >= 14) {
                    int uiSearchBar = getWindow().getDecorView().getSystemUiVisibility();
                    // View.SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002
                    if (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != uiSearchBar) {
                        // A fling schedules the hide for mHideDelayDuration later instead of
                        // hiding at once.
                        sendTaskMessage(MSG_HIDE_NAVIGATION, null, mHideDelayDuration);
                    }
                }

                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();

                // 全屏的时候左右滑动控制快进快退
                boolean whichOne = Math.abs((int) distanceY) >= Math.abs((int) distanceX);
                if (mMainView.isFullScreen()) {
                    if (!whichOne && Math.abs((int) distanceX) > 80) {
                        mMainView.slideSeek((int) distanceX > 0);
                        return true;
                    }
                }
            } catch (Exception e3) {
            }
            return false;
        }
    }

    /**
     * Key, payload and flags for one controller call. It lives in mRequests while pending, and
     * onRequestResponse reads it back to tell label-list replies from album pages.
     */
    public class AlbumRequest {
        /**
         * Page request for one album, keyed by its title so loadSongs can find it while it is
         * pending.
         */
        AlbumRequest(Playlist album, boolean autoPlay) {
            this.key = album.title;
            this.album = album;
            this.autoPlay = autoPlay;
            this.context = MusicActivity.this;
        }

        /**
         * Label-list request; it carries the category and the fixed key "label_list".
         */
        AlbumRequest(String category) {
            this.key = "label_list";
            this.category = category;
            this.context = MusicActivity.this;
        }

        /**
         * Decided only by the key, so it holds for the category constructor and for any album
         * request whose key equals that string.
         */
        public final boolean isLabelList() {
            return "label_list".equals(key);
        }

        public Context context;
        public String category;
        public String key;
        public Playlist album;
        boolean autoPlay;
    }
}
