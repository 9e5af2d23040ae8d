/*
 * Drives a music screen that shows a category grid, song details and an embedded video player, and
 * switches that player between a framed layout and full screen. Callers supply albums, data
 * sources, song info and listeners. Playback calls are forwarded to MusicVideoView, which reports
 * position and buffering back through PositionChangeCallback. A MainHandler runs the delayed UI
 * work on the view's thread: the center play-state overlay, auto-hiding of the top and bottom
 * bars, debounced seek-bar seeks and background loading. mIsFullScreen gates key, tap and bar
 * handling, and mIsSeek stops position updates from moving the progress while a seek is pending.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.OnStateChangeCallback;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.music.model.Playlist;
import com.alvilin.music.model.Song;
import com.alvilin.music.model.SongGroup;
import com.alvilin.music.widget.MusicVideoView.PositionChangeCallback;
import com.alvilin.music.widget.MusicVideoView.SurfaceCreatedCallback;
import com.alvilin.videoplayer.widget.CenterView;
import com.alvilin.videoplayer.widget.CenterView.PlayIcon;

/**
 * Acts as the click, key, seek-bar and position listener for its own child views, so most of its
 * input arrives through the overridden callbacks below.
 */
public class MusicMainView extends ScaleLayoutParamsRelativeLayout implements OnClickListener, 
	OnKeyListener, PositionChangeCallback, OnSeekBarChangeListener {
	
	private static final String TAG = "MusicMainView";

	/**
	 * Message ids handled by MainHandler; each sender removes pending messages of the same id
	 * first, so at most one of each is queued.
	 */
	private static final int MSG_HIDE_TOP_BOTTOM_VIEW = 1;
	private static final int MSG_MOVE_SEEKBAR_SEEKTO = 3;
    private static final int MSG_SHOW_CENTER_VIEW = 12292;
    private static final int MSG_HIDE_CENTER_VIEW = 12293;
    private static final int MSG_SET_BACKGROUND = 12294;
    
    /**
     * Delay before the center overlay is shown or hidden; a burst of key presses within it
     * collapses into one update.
     */
    private static final int DELAY_50_MS = 50;
    
    /**
     * How long a seek-back or seek-forward overlay stays up before it is hidden automatically.
     */
    private static final int DELAY_2_S = 2000;
    
    /**
     * How long the top and bottom bars stay visible after being shown or touched before they
     * auto-hide.
     */
    private static final int DELAY_5_S = 5000;
    /**
     * Debounce for seek-bar drags: only the last position, held for this long, is actually sought.
     */
    private static final int DELAY_500_MS = 500;

    private boolean mIsFullScreen = false;
    /**
     * True from the moment a seek is requested until setIsSeeking(false) or setDataSource clears
     * it; while set, onPositionChanged does not move the progress displays.
     */
    private boolean mIsSeek = false;
    
    /**
     * Grid spacing in pixels, read from a dimension resource and then passed through ScaleUtil.
     */
    private int mSpace;
    /**
     * Duration in ms from the last setProgress call; seekTo, slideSeek, onProgressChanged and the
     * seek label all use this cached value, not getDuration().
     */
    private int mDuration;
    
    private TextView mTitle;
    private TextView mGameTitle;
    private TextView mSingerName;
    
    private MusicBottomView mBottomView;
    private MusicTopView mTopView;
    private ImageBlurView mBgView;
    private MusicGridView mCategoryView;
    private MusicLoadView mLoadView;
    private MusicBufferingView mBufferingView;
    
    private PlayPauseCallback mPlayPauseCallback;
    private CenterView mCenterView;
    private ImageView mPlayPauseView;
    private ImageView mFavView;
    private View mNextView;
    private View mControlView;
    private View mShawView;
    private View mTopline;
    
    /**
     * Framed size and margins of mVideoLayout as inflated, captured in initView so
     * originVideoLayout can restore them after full screen.
     */
    private int mOriginWidth;
    private int mOriginHeight;
    
    private int mOriginLeftMargin;
    private int mOriginRightMargin;
    private int mOriginBottomMargin;
    private int mOriginTopMargin;
    
    private View mVideoLayout;
    private MusicVideoView mVideoView;
    private ProgressBar mProgressBar;
    private MainHandler mHandler;
    private ImageFetcher mFetcher;
   
    /**
     * Runs on the looper of the thread that constructs the view; any exception thrown by a message
     * is caught and printed, so one bad message cannot break the others.
     */
    class MainHandler extends Handler {
    	@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case MSG_HIDE_CENTER_VIEW:{
						// Besides hiding the overlay, a paused player gets its overlay reset to a
						// bare pause icon, so that is what appears the next time it is made
						// visible.
						if (null != mCenterView) {
							mCenterView.setVisibility(View.GONE);
							if (isPause()) {
								mCenterView.setSeekPosition("");
								mCenterView.showCurrentPlayState(PlayIcon.PAUSING);
							}
						}
					}break;
					case MSG_SHOW_CENTER_VIEW:{
						PlayIcon playIcon = (PlayIcon) msg.obj;
						dealShowPlayStateMessage(playIcon);
					}break;
					
					case MSG_HIDE_TOP_BOTTOM_VIEW: {
						showTopAndBottom(false);
					}break;
					
		            case MSG_MOVE_SEEKBAR_SEEKTO:{
		            	// The payload is the target time in ms computed by onProgressChanged.
		            	int seekTo = (Integer) msg.obj;
		                seekTo(seekTo);
		            }break;
		            
		            case MSG_SET_BACKGROUND:
		            	// Non-string payloads are ignored, and so is everything once destroy has
		            	// cleared the fetcher's memory but the fetcher is still held.
		            	if(msg.obj instanceof String && mFetcher != null) {
		            		mFetcher.displayImageSimple((String)msg.obj, mBgView);		            		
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
    
    public MusicMainView(Context context) {
        this(context, null);
    }

    public MusicMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicMainView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);

        // Created with no looper argument, so it binds to the constructing thread's looper.
        mHandler = new MainHandler();
        mSpace = getResources().getDimensionPixelSize(R.dimen.dip_12);        
        mSpace = ScaleUtil.scale(mSpace);
        mFetcher = ImageFetcher.getImageFetcher(context);
    }

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
        // Child lookups have to wait until inflation finishes, since the children do not exist in
        // the constructor.
        initView();
    }
    
    private void initView() {
    	mTitle = (TextView) findViewById(R.id.title);

        mVideoLayout = findViewById(R.id.video_layout);
        mVideoLayout.setOnKeyListener(this);
        // The transport icons and the video frame start out unfocusable; focusableViews enables
        // them once an album list exists.
        mVideoLayout.setFocusable(false);
        
        mVideoView = (MusicVideoView) findViewById(R.id.music_videoview);
        mVideoView.setOnPositionChangeCallback(this);
        
        mProgressBar = (ProgressBar) findViewById(R.id.music_processbar);
        mLoadView = (MusicLoadView) findViewById(R.id.music_load_layout);
        mBufferingView = (MusicBufferingView) findViewById(R.id.buffering_view);
        
        mGameTitle = (TextView) findViewById(R.id.mv_title);
        mSingerName = (TextView) findViewById(R.id.singer_name);
        
        mBgView = (ImageBlurView) findViewById(R.id.music_bg);
        
        Resources res = getContext().getResources();
        mBgView.setImageDrawable(res.getDrawable(R.drawable.music_defult_bg));
        
        mControlView = findViewById(R.id.control_layout);
        mCategoryView = (MusicGridView) findViewById(R.id.music_categories);
        mCategoryView.setHorizontalSpacing(mSpace);
        mCategoryView.setVerticalSpacing(mSpace);

        mPlayPauseView = (ImageView) findViewById(R.id.pause_play_icon);
        mPlayPauseView.setFocusable(false);
        
        mFavView = (ImageView) findViewById(R.id.fav_icon);
        mFavView.setFocusable(false);
        
        mNextView = findViewById(R.id.next_icon);
        mNextView.setFocusable(false);
        
        mTopView = (MusicTopView) findViewById(R.id.music_top);
        mBottomView = (MusicBottomView) findViewById(R.id.music_bottom);
        mBottomView.setOnSeekBarChangeListener(this);
        
        mCenterView = (CenterView) findViewById(R.id.overlay_center);
        // The center overlay reports clicks here; onClick only reacts to its middle play button.
        mCenterView.setListener(this);
        
        mShawView = findViewById(R.id.shadow_view);
        mTopline = findViewById(R.id.top_line);
        
        // Records the framed geometry. A MATCH_PARENT or WRAP_CONTENT size is negative, which
        // leaves mOriginWidth or mOriginHeight at or below zero, and both layout toggles then
        // return without doing anything.
        ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
        if (null != params) {
        	mOriginWidth = params.width;
        	mOriginHeight = params.height;
        	
        	if (params instanceof MarginLayoutParams) {
        		MarginLayoutParams margins = (MarginLayoutParams) params;
        		mOriginLeftMargin = margins.leftMargin;
        		mOriginRightMargin = margins.rightMargin;
        		mOriginBottomMargin = margins.bottomMargin;
        		mOriginTopMargin = margins.topMargin;
        	}
        }
    }
    
    public boolean isFullScreen() {
    	return mIsFullScreen;
    }

    /**
     * A null group, or one without playlists, is ignored, leaving the title and the grid as they
     * were.
     */
    public void setAlbumList(SongGroup albumGroup) {
    	if (null != albumGroup && albumGroup.hasPlaylists()) {
	        mTitle.setText(albumGroup.title);
	        MusicCategoryAdapter adapter = new MusicCategoryAdapter(getContext(), albumGroup.playlists);
			mCategoryView.setMusicAdapter(adapter);
			// Focus is switched on only after a non-empty adapter is set.
			focusableViews();
    	}
    }

	public void setOnClickListenerForChilds(OnClickListener listener) {
		mPlayPauseView.setOnClickListener(listener);
		mFavView.setOnClickListener(listener);
		mNextView.setOnClickListener(listener);
		
		mVideoView.setOnClickListener(listener);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mCategoryView.setOnItemClickListener(listener);
	}
	
	/**
	 * Marks the album as checked, moves focus to the grid and scrolls the selection to it; the
	 * index must be valid for the adapter.
	 */
	public void selectAlbum(int albumIndex) {
		mCategoryView.setCheckedPosition(albumIndex);
		mCategoryView.requestFocus();
		mCategoryView.setSelection(albumIndex);
	}
	
	private void focusableViews() {
		// Posted, so focus is enabled after the pending layout pass for the new adapter.
		this.post(new Runnable() {
			@Override
			public void run() {
				mPlayPauseView.setFocusable(true);
				mFavView.setFocusable(true);
				mNextView.setFocusable(true);
				mVideoLayout.setFocusable(true);
			}
		});
	}
	
    public void clearSongTitle() {
        // Posted to the view's queue, so it can be called from a non-UI thread and runs after work
        // already queued.
        post(new Runnable() {
			@Override
			public void run() {
				mGameTitle.setText("");
				mSingerName.setText("");
			}
		});
    }
	
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    	mVideoView.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    	mVideoView.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    	mVideoView.setOnErrorListener(listener);
    }
    
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
    	mVideoView.setOnSeekCompleteListener(listener);
    }

    public void setOnSurfaceCreatedCallback(SurfaceCreatedCallback callback) {
    	mVideoView.setOnSurfaceCreatedCallback(callback);
    }
    
    public void setOnPlayPauseCallback(PlayPauseCallback callback) {
    	mPlayPauseCallback = callback;
    }
    
    public void setOnStateChangeCallback(OnStateChangeCallback callback) {
    	mVideoView.setOnStateChangeCallback(callback);
    }
    
    public void setHistoryPlayPostion(int position) {
    	mVideoView.setHistoryPlayPostion(position);
    }
    
    public void setVideoViewVisibility(int visibility) {
    	mVideoView.setVisibility(visibility);
    }
    
    public void setFavViewState(boolean isFaved) {
    	if (isFaved) {
    		mFavView.setImageResource(R.drawable.music_faved_src);
    	} else {
    		mFavView.setImageResource(R.drawable.music_fav_selector);
    	}
    }
    
    public void resetProgress() {
    	mProgressBar.setProgress(0);
    }

    /**
     * Maps a ms position onto the progress bar's scale. Example: progress 30000, duration 120000,
     * max 1000 gives 250. A position of zero or less, or one past the duration, sets the bar to 0,
     * while the raw values still go to the bottom seek bar.
     */
    public void setProgress(int progress, int duration) {    
        int tmp = 0;
        mDuration = duration;
        
        if (progress > 0 && progress <= duration) {
        	tmp = progress * mProgressBar.getMax() / duration;
        }

        mProgressBar.setProgress(tmp);
        mBottomView.setSeekbarPosition(progress, duration);
    }

    public void setBackground(String url) {
    	sendChangeBgMessage(url);
    }
    
    /**
     * Removing the pending message first means only the most recent URL is loaded when calls
     * arrive in quick succession; an empty or null URL leaves the current background unchanged.
     */
    private void sendChangeBgMessage(String url) {
    	try {
	    	if(!TextUtils.isEmpty(url)) {
	    		mHandler.removeMessages(MSG_SET_BACKGROUND);
	    		Message message = mHandler.obtainMessage(MSG_SET_BACKGROUND, url);
	    		mHandler.sendMessage(message);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Each load animation first hides the buffering indicator so that the two never show together.
     */
    public void startNoFavAnimation() {
    	mBufferingView.hide();
    	mLoadView.startNoFavMusicAnimation();
    }
    
    public void startLoadAnimation() {
    	mBufferingView.hide();
    	mLoadView.startLoadAnimation();
    }
    
    public void stopAnimations() {
    	mBufferingView.hide();
    	mLoadView.stopAnimations();
    }
    
    /**
     * A null song leaves every field unchanged; a missing title or artist clears that text instead
     * of keeping the previous song's.
     */
    public void setSongInfo(Song song){
    	if (song != null){
    	    mTopView.setSongInfo(song);
    	    
    		if(!TextUtils.isEmpty(song.songTitle)) {
        		mGameTitle.setText(song.songTitle);
        	}else {
        		mGameTitle.setText("");
        	}
        	
        	if(!TextUtils.isEmpty(song.artist)) {
        		mSingerName.setText(song.artist);
        	} else {
        		mSingerName.setText("");
        	}
    	}
    }
    
    /**
     * Keeps seeks at least 10 s before the end once the duration exceeds 10 s. Example: mDuration
     * 180000 and pos 175000 gives 170000. Shorter or unknown durations are passed through
     * unclamped.
     */
    public void seekTo(int pos) {
		int duration = mDuration - 10000;

		if (mDuration > 10000 && pos >= duration) {
			pos = duration;
		}
		
        // Set before the seek is issued so that position callbacks arriving meanwhile do not pull
        // the bar back to the old time.
        mIsSeek = true;
        mVideoView.seek(pos);
    }

    /**
     * Swaps the transport icon and tells the PlayPauseCallback, if any, that playback is now
     * paused (false); start() does the reverse with true.
     */
    public void pause() {
    	mVideoView.pause();
        mPlayPauseView.setImageResource(R.drawable.music_pause_selector);
        
        if (null != mPlayPauseCallback) {
        	mPlayPauseCallback.onPlayOrPause(false);
        }
    }

    public void setIsSeeking(boolean isSeeking) {
        mIsSeek = isSeeking;
    }

    public void start() {
    	mVideoView.start();
        mPlayPauseView.setImageResource(R.drawable.music_play_selector);
        
        if (null != mPlayPauseCallback) {
        	mPlayPauseCallback.onPlayOrPause(true);
        }
    }

    public void stop() {
    	mVideoView.stop();
    }
    
    /**
     * A new source clears any pending seek state, so progress updates resume immediately.
     */
    public void setDataSource(String url) {
    	this.mIsSeek = false;
    	mVideoView.setDataSource(url);
    	// Posted so that the visibility checks in showBufferingView run after the data source call
    	// has returned.
    	this.post(new Runnable() {
			@Override
			public void run() {
				showBufferingView();
			}
		});
    }
    
    /**
     * The buffering indicator is suppressed while the load animation or the center overlay is
     * visible, so only one status element is shown at a time.
     */
    public void showBufferingView() {
		if (mLoadView.getVisibility() != View.VISIBLE
				&& mCenterView.getVisibility() != View.VISIBLE) {
			mBufferingView.show();
		}
    }
    
	public Playlist getAlbum(int position) {
		return mCategoryView.getAlbum(position);
	}
	
	public Playlist getAlbumById(String albumId) {
		return mCategoryView.getAlbumById(albumId);
	}
	
	public int getAlbumPosition(String albumId) {
		return mCategoryView.getAlbumPosition(albumId);
	}
	
	public int getCheckedPosition(){
		return mCategoryView.getCheckedPosition();
	}
    
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}
	
	public int getDecoder() {
		return mVideoView.getDecoderType();
	}
	
	public int getDuration() {
		return mVideoView.getDuration();
	}

	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}
	
	public boolean isPause(){
		return mVideoView.isPaused();
	}

	@Override
	public void onPositionChanged(int position, int duration) {
		// While a seek is pending, position reports would show the pre-seek time, so they are
		// dropped.
		if (!mIsSeek) {
			setProgress(position, duration);
		}
	}

	@Override
	public void onBufferingStateChanged(int cacheState, int cachePercent) {
        // 2: buffering finished, 1: buffering started
        if (cacheState == 2) {
        	stopAnimations();
        } else if(cacheState == 1){
        	showBufferingView();
        }
	}

	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}

		// Only the center overlay's middle play button is handled; every other id is ignored.
		switch (v.getId()) {
			case R.id.middle_play:{
				playOrPause();
			}break;
		}
	}

	/**
	 * A click on the item that is already checked opens the player full screen; a click on any
	 * other item only moves the check mark.
	 */
	public void onItemClicked(int position) {
		if (getCheckedPosition() == position) {
			fullOfVideoLayout();
		}
		mCategoryView.setCheckedPosition(position);
	}
	
    /**
     * Installed on mVideoLayout: a confirm key pressed while framed enlarges the video. Key-up and
     * every other key are left unhandled.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	if (null == event) {
    		return false;
    	}
    	
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:{
    			if (KeyEvent.ACTION_DOWN == event.getAction() && !isFullScreen()) {
	    			fullOfVideoLayout();
					return true;
    			}
			}break;
		}

		return false;
    }

	/**
	 * Playback controls apply only once the player is playing or paused, which keeps keys inert
	 * while media is still loading.
	 */
	private boolean isLoadedState () {
		return (this.isPlaying() == true || this.isPause() == true);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// view loading, don't response event
    	if (mIsFullScreen && isLoadedState()) {
	        // Left and rewind seek back through the bottom bar and reveal the bars if they are
	        // hidden; if the bar does not consume the key it goes to the superclass.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_DPAD_LEFT: 
	            case KeyEvent.KEYCODE_MEDIA_REWIND:
	            	sendShowPlayStateMessage(PlayIcon.SEEK_BACK);
	            	if (mBottomView.onKeyDown(keyCode, event)) {
	            		if (!mBottomView.isShown()) {
		            		showTopAndBottom(true);			            					
	            		}
	            		return true;
	            	}

	            	break;
	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
	            	sendShowPlayStateMessage(PlayIcon.SEEK_FORWARD);
	            	// Right and fast-forward behave the same way, except that a key the bar does
	            	// not consume falls through and toggles playback.
	            	if (mBottomView.onKeyDown(keyCode, event)) {
	            		if (!mBottomView.isShown()) {
		            		showTopAndBottom(true);			            					
	            		}
	            		return true;
	            	}
	            	// falls through to toggle playback
				case KeyEvent.KEYCODE_ENTER:
		        case KeyEvent.KEYCODE_DPAD_CENTER:
		        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		        	playOrPause();
		        	return true;
	        }
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Key-up events go to the bottom bar only when the key-down handling above was also
    	// active.
    	if (mIsFullScreen && isLoadedState() && mBottomView.onKeyUp(keyCode, event)) {
    		return true;
    	}
    	
        return super.onKeyUp(keyCode, event);
    }

	/**
	 * Restores the framed layout captured in initView and shows all the surrounding views again.
	 */
	public void originVideoLayout() {
		if (mOriginWidth <= 0 || mOriginHeight <= 0) {
			return;
		}
		mVideoLayout.setFocusable(true);
		
    	ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
    	if (null != params) {
    		params.width = mOriginWidth;
    		params.height = mOriginHeight;
    		
    		if (params instanceof MarginLayoutParams) {
    			MarginLayoutParams margin = (MarginLayoutParams) params;
    			margin.leftMargin = mOriginLeftMargin;
    			margin.rightMargin = mOriginRightMargin;
    			margin.bottomMargin = mOriginBottomMargin;
    			margin.topMargin = mOriginTopMargin;
    		}
    		mVideoLayout.setLayoutParams(params);
    		mLoadView.changeLoadIcon2NormalModel();
    		mBufferingView.changeLoadIcon2NormalModel();
    	}
    	
    	mVideoView.setRatio(0);

    	mCenterView.disableLoadText();
		mCenterView.setVisibility(View.GONE);

    	// Must run before mIsFullScreen is cleared, because showTopAndBottom does nothing outside
    	// full screen and the bars would otherwise stay visible.
    	showTopAndBottom(false);
    	mTitle.setVisibility(View.VISIBLE);
    	mGameTitle.setVisibility(View.VISIBLE);
        mSingerName.setVisibility(View.VISIBLE);
    	mControlView.setVisibility(View.VISIBLE);
    	mCategoryView.setVisibility(View.VISIBLE);
    	mProgressBar.setVisibility(View.VISIBLE);
        mShawView.setVisibility(View.VISIBLE);
        mTopline.setVisibility(View.VISIBLE);
        mBgView.setVisibility(View.VISIBLE);
        
        mIsFullScreen = false;
        mVideoView.setIsFullScreen(mIsFullScreen);
	}
	
	/**
	 * Stretches the video layout to fill the parent with zero margins, hides the surrounding views
	 * and shows a pause overlay if playback is paused.
	 */
	public void fullOfVideoLayout() {
		if (mOriginWidth <= 0 || mOriginHeight <= 0) {
			return;
		}
		
		mVideoLayout.setFocusable(false);
		mTitle.setVisibility(View.GONE);
		mGameTitle.setVisibility(View.GONE);
        mSingerName.setVisibility(View.GONE);
		mControlView.setVisibility(View.GONE);
		mCategoryView.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
    	// The progress bar, shadow, top line and background are hidden only when layout params
    	// exist, whereas originVideoLayout shows them unconditionally.
    	if (null != params) {    		
    		if (params instanceof MarginLayoutParams) {
    			MarginLayoutParams margin = (MarginLayoutParams) params;
    			margin.leftMargin = 0;
    			margin.rightMargin = 0;
    			margin.bottomMargin = 0;
    			margin.topMargin = 0;
    		}
    		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    		mVideoLayout.setLayoutParams(params);
    		mLoadView.changeLoadIcon2FullModel();
    		mBufferingView.changeLoadIcon2FullModel();
    		mProgressBar.setVisibility(View.GONE);
            mShawView.setVisibility(View.GONE);
            mTopline.setVisibility(View.GONE);
            mBgView.setVisibility(View.GONE);
            mVideoView.setRatio(1);
            
            if (isPause()) {
            	sendShowPlayStateMessage(PlayIcon.PAUSING);
            }
    	}

    	// Set last, so showTopAndBottom calls made during the switch still see the framed state.
    	mIsFullScreen = true;
    	mVideoView.setIsFullScreen(mIsFullScreen);
	}

	/**
	 * Cancels the pending bar auto-hide first, so a pause keeps the bars up and a resume hides
	 * them now rather than on the old timer.
	 */
	public void playOrPause() {
		mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
		if (isPlaying()) {
			pause();
			showPauseLayout();
		} else {
			start();
			hidePauseLayout();
		}
	}

	/**
	 * In full screen this shows the pause icon and the bars, then cancels the 5 s auto-hide that
	 * showTopAndBottom(true) queued, so the bars stay up while paused.
	 */
	private void showPauseLayout() {
		if (!isFullScreen()) {
			return;
		}
		
		sendShowPlayStateMessage(PlayIcon.PAUSING);
    	if (!mBottomView.isShown()) {
    		showTopAndBottom(true);
    	}
		mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
	}

	/**
	 * Hides the overlay after the short delay and drops the bars right away.
	 */
	private void hidePauseLayout() {
		sendHidePlayStateMessage(DELAY_50_MS);
    	if (mBottomView.isShown()) {
    		showTopAndBottom(false);			            					
    	}
	}
	
    /**
     * Clears any old seek label before showing the icon, so non-seek icons never show a stale
     * time.
     */
    private void dealShowPlayStateMessage(PlayIcon playicon) {
        if (mCenterView == null || playicon == null) {
        	return;
        }
        
        mCenterView.setSeekPosition("");
    	mCenterView.showCurrentPlayState(playicon);
    	
        switch (playicon) {
        	case SEEK_BACK: {
        		updateSeekPositionState(playicon, R.string.seek_back_to_pos);
        	}break;
        	case SEEK_FORWARD: {
        		updateSeekPositionState(playicon, R.string.seek_forward_to_pos);
        	}break;
			default:break;
		}
    }
    
    /**
     * Uses the icon's own label when it has one; otherwise falls back to the time derived from the
     * bottom seek bar. If both are empty the label stays blank.
     */
    private void updateSeekPositionState(PlayIcon playicon, int resId) {
    	String currentPosition = playicon.getLabel();
    	
    	if(TextUtils.isEmpty(currentPosition)) {
    		currentPosition = getCurrentPositionAfterFormat();
    	}
    	
    	if(!TextUtils.isEmpty(currentPosition)) {
    		mCenterView.setSeekPosition(getResources().getString(resId, currentPosition));
    	}
    }
    
    /**
     * Replaces any pending show or hide with a single show 50 ms later. Seek icons also queue a
     * hide after 2 s; other icons, such as the pause icon, stay until something sends a hide.
     */
    private void sendShowPlayStateMessage(PlayIcon playicon) {
        mHandler.removeMessages(MSG_HIDE_CENTER_VIEW);
        mHandler.removeMessages(MSG_SHOW_CENTER_VIEW);
        Message msg = mHandler.obtainMessage(MSG_SHOW_CENTER_VIEW);
        msg.obj = playicon;
        mHandler.sendMessageDelayed(msg, DELAY_50_MS);
        
        if (playicon == PlayIcon.SEEK_BACK || playicon == PlayIcon.SEEK_FORWARD) {
            sendHidePlayStateMessage(DELAY_2_S);
        }
    }

    private void sendHidePlayStateMessage(int delay) {
        mHandler.removeMessages(MSG_HIDE_CENTER_VIEW);
        Message msg = mHandler.obtainMessage(MSG_HIDE_CENTER_VIEW);
        mHandler.sendMessageDelayed(msg, delay);
    }
	
	/**
	 * Steps 10 s backward or forward. Backward stops at 0 and forward stops at the duration, and
	 * seekTo then clamps further. Example: duration 200000 and position 195000 moving forward
	 * gives a delta of 5000, so newpos is 200000 and seekTo turns it into 190000. It returns
	 * false, without seeking, at the relevant end or when the duration or seek-bar max is unknown.
	 */
	public boolean slideSeek(boolean isNext) {
		long duration = mDuration;
        long pos = getCurrentPosition();
        
        if (mBottomView.getSeekbarMax() <= 0 || duration <= 0) {
            return false;
        }
		
        long delta = 0;
        
        if (!isNext && pos > 0) {
            delta = -Math.min(10000L, pos);
        } else if (isNext && duration > pos) {
            delta = Math.min(10000L, duration - pos);
        }

        if (delta != 0) {
            long newpos = pos + delta;
            seekTo((int) newpos);
            if(isNext) {
            	sendShowPlayStateMessage(PlayIcon.SEEK_FORWARD);
            } else {
            	sendShowPlayStateMessage(PlayIcon.SEEK_BACK);
            }
            return true;
        }
        
        return false;
	}

	private String getCurrentPositionAfterFormat() {
        long tmp = 0;
        String currentPosition = "";

        if (mBottomView != null && mBottomView.getSeekbarMax() != 0) {
            // Scales the bar position back to ms, with 1L keeping the product in long arithmetic.
            // Example: mDuration 240000, progress 500 and max 1000 give 120000 ms, which is
            // formatted as 120 s.
            tmp = 1L * mDuration * mBottomView.getProgress() / mBottomView.getSeekbarMax();
            currentPosition = TimeFormatter.format((int) tmp / 1000);
        }

        return currentPosition;
    }

	/**
	 * Outside full screen it does nothing, not even cancel the timer. Showing the bars restarts
	 * the 5 s auto-hide; hiding them cancels it.
	 */
	public void showTopAndBottom(boolean isShow) {
		if (!mIsFullScreen) {
			return;
		}
		
		mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
		if (isShow) {
			mBottomView.setVisibility(View.VISIBLE);
			mTopView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_BOTTOM_VIEW, DELAY_5_S);
		} else {
			mBottomView.setVisibility(View.GONE);
			mTopView.setVisibility(View.GONE);
		}
	}

    /**
     * Restarts the 5 s auto-hide whenever the user drags the bar, keeping the bars visible during
     * interaction.
     */
    private void hideTopAndBottomDelayed() {
		mHandler.removeMessages(MSG_HIDE_TOP_BOTTOM_VIEW);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_BOTTOM_VIEW,
				DELAY_5_S);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from setSeekbarPosition arrive with fromUser false and are ignored,
        // so they cannot start a seek.
        if (fromUser) {
    		this.mIsSeek = true;
	        hideTopAndBottomDelayed();

	        int duration = mDuration;
			// Converts bar progress to ms. Example: progress 250 of max 1000 with mDuration 120000
			// gives 30000. A result of 0 schedules no seek, though mIsSeek stays set.
			int progresstoTime = progress * duration / seekBar.getMax();
			if (progresstoTime > 0) {
				// Each drag step replaces the queued seek, so only the position held for 500 ms is
				// sent to seekTo.
				mHandler.removeMessages(MSG_MOVE_SEEKBAR_SEEKTO);
				Message msg = mHandler.obtainMessage(
						MSG_MOVE_SEEKBAR_SEEKTO,
						Integer.valueOf(progresstoTime));
				mHandler.sendMessageDelayed(msg, DELAY_500_MS);
			}
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Only acts in full screen. In touch mode a tap toggles playback; otherwise it toggles the
	 * bars, but only while the center overlay is hidden.
	 */
	public void onSingleTapConfirmed() {
		if (!mIsFullScreen) {
			return;
		}
		
		if (mBottomView.isInTouchMode()) {
			playOrPause();
		} else if (!mCenterView.isShown()) {
			if (!mBottomView.isShown()) {
        		showTopAndBottom(true);
        	} else {
        		showTopAndBottom(false);			            					
        	}
        }
	}
	
	/**
	 * Receives true after start() and false after pause().
	 */
	public interface PlayPauseCallback {
		public void onPlayOrPause(boolean isPlay);
	}

	/**
	 * Releases the player, animations, grid, background and image cache, then clears all handler
	 * messages and drops the handler. It must be the last call on this view, since the methods
	 * that queue messages expect mHandler to be non-null.
	 */
	public void destroy() {
		this.stop();
		mVideoView.onDestroy();
		mBufferingView.exit();
		mLoadView.stopAnimations();
		mCategoryView.release();
		mBgView.release();
		
		if(mFetcher != null) {
			mFetcher.clearMemory();
		}
		
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
