/*
 * Shows a movie's details screen with its poster, blurred backdrop, play/intro/favorite buttons
 * and a row of recommended programs. A ProgramInfoController started in onCreate loads the movie
 * and recommendations, and it loads the watch history once the backend service is bound. It
 * reports results through onNotifyData and onResponseError, which switch to the UI thread before
 * touching views. Clicks on play, favorite, artists and recommendations are forwarded to the
 * controller. A recommendation click opens a fresh copy of this activity and finishes the current
 * one.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.MainActivity;
import com.alvilin.livevideo.adapter.RecommendProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.MovieInfo;
import com.alvilin.livevideo.widget.ProgramInfoView;

import java.util.Collection;

public class MovieInfoActivity extends AlvilinActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ProgramInfoController.ProgramInfoListener, MovieInfo.ArtistClickListener {
    private static final String TAG = "MovieInfoActivity";
    
    private ViewGroup mMainLayout;
    private MovieInfo mMovieInfo;
    private ImageBlurView mBlurView;
    private ProgramHScrollView mRecommendList;
    private RecommendProgramAdapter mRecommendAdapter;
    private TextView mRecommemtTitle;
    
    private RecycleSafeImageView mPosterImageView;
    private String mPosterImageUrl = "";
    
    private TextView mPlayBtn;
    private TextView mIntroBtn;
    private TextView mFavBtn;
    
    private PopupWindow mIntroDetailWindow;
    private ProgramInfoView mIntroDetailView;
    
    private ProgramInfoController mController;
    
    private ImageFetcher mImageFetcher;
    
    private String mImageFetcherType = "";
    
    /**
     * Read from the OPEN_FROM_ARTIST_PROGRAM extra; when true, an artist click also finishes this
     * screen after the controller opens the artist's programs.
     */
    private boolean mKillWhenLeave = false;
    
    /**
     * Comes from the "created_type" extra. Values 0, 1 and 2 pick a funnel statistics event in
     * onCreate, and 3 changes back-key handling in onBackPressed.
     */
    private int mCreatedType = 0;
    
    /**
     * Builds the intro popup once with a 0x0 size; showIntroDetailWindow sizes it on first
     * display, when the main layout has real dimensions.
     */
    private void initIntroDetaiWindow() {
        mIntroDetailView = (ProgramInfoView) LayoutInflater.from(this).inflate(R.layout.program_info_list, null);
        
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        // A background drawable is set so the outside-touch and focus settings take effect and the
        // popup can be dismissed by touching outside it.
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
        mIntroDetailWindow.setTouchInterceptor(new View.OnTouchListener() {
            
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    return true;
                }
                
                return false;
            }
        });
    }
    
    private void showIntroDetailWindow() {
        // A width of 0 means the popup has never been sized, so this runs only on the first show.
        // For a 1920x1080 main layout the popup becomes 1920x540 and is centered, then shifted
        // down by 360 px.
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, mMainLayout.getHeight() / 3);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programinfo_movie);
        
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so this screen expects to be launched with extras
        // present.
        mCreatedType = bundle.getInt("created_type");
        
        mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG,"image fetcher type: "+mImageFetcherType);
        // The "program_info_image_fetcher" type selects the small-image fetcher; any other value,
        // including null, selects the default fetcher.
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getSmallImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }
        
        mKillWhenLeave = getIntent().getBooleanExtra("intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);
        mBlurView = (ImageBlurView)findViewById(R.id.blur_background);
        
        mMovieInfo = (MovieInfo) findViewById(R.id.program_info_layout);
        mRecommendList = (ProgramHScrollView) findViewById(R.id.recommend_programs);
        
        mPlayBtn = (TextView) findViewById(R.id.play);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView)findViewById(R.id.fav);
        
        mPlayBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        
        mMovieInfo.setOnArtistItemClickListener(this);
        
        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mRecommemtTitle = (TextView)findViewById(R.id.recommend_title);
        
        mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
        // If the caller passed a poster URL it is shown at once; otherwise the poster and blur are
        // filled when the program arrives in onNotifyData.
        if (!StringUtil.isEmpty(mPosterImageUrl)) {
            mImageFetcher.displayImage (mPosterImageUrl, mPosterImageView, R.drawable.artist_program_loading_bg);
            mImageFetcher.displayImageSimple(mPosterImageUrl, mBlurView);
        }
        
        mRecommendAdapter = new RecommendProgramAdapter(this, ImageFetcher.getSmallImageFetcher(MovieInfoActivity.this));
        // The divider dimension is scaled through ScaleUtil before it is applied, so spacing
        // follows the app's screen scaling.
        int dividerWidth = ScaleUtil.scale(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.setDividerWidth(dividerWidth);
        mRecommendList.setDrawShadow(true);
        mRecommendList.setShadowView(R.id.program_poster);
        mRecommendList.setOnItemClickListener(this);
        
        mMainLayout = (ViewGroup)findViewById(R.id.main_layout);
        // The main layout must be found before the popup is used, because showIntroDetailWindow
        // anchors and sizes the popup from it.
        initIntroDetaiWindow();
        
        // The controller reads its own arguments from the launching intent. Its listener must be
        // set before the loads start so that their results reach onNotifyData.
        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);
        mController.loadMovie(); 
        mController.loadRecommend2();
        // created_type 1 logs event 2002, 2 logs 2005, and 0 logs 1003; any other value logs
        // nothing.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(2002));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(1003));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open intro popup and consumes the key; only when the popup
                // is closed does the key reach the default handling.
                if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
                    mIntroDetailWindow.dismiss();
                    consume = true;
                    break;
                }
                // falls through to the default handling when the intro window is not showing
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The controller is released and nulled, which makes later onNotifyData calls skip their
        // UI updates.
        if (mController != null) {
            mController.release();
            mController = null;
        }
        
        // The blur view is released only when the activity is really finishing, not when it is
        // destroyed and recreated.
        if (isFinishing()) {
            mBlurView.release();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return the newest launch
        // intent.
        setIntent(intent);
    } 
    
    private void updatePlayAndFavButton (Bookmark bookmark) {
        if (bookmark != null) {
            // The bookmark's episode title, when present, replaces the play button label.
            if (!StringUtil.isEmpty(bookmark.episodeTitle)) {
                mPlayBtn.setText(bookmark.episodeTitle);
            }
            
            // The favorite state shown comes from the bookmark's completion flag, and the progress
            // display comes from its last position and duration.
            mMovieInfo.setFaved(bookmark.isCompleted());
            mMovieInfo.setProgramProgress(bookmark.lastPosition, bookmark.duration);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is handled. The returned bookmark updates both the
        // controller's history and the buttons.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bookmark video = (Bookmark) data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (video != null && video instanceof Bookmark) {
                mController.setHistory(video);
                updatePlayAndFavButton(video);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            mController.playDefaultEpisode();
            mController.reportPushPlay(this, mBackendService);
        } else if (id == R.id.intro) {
            showIntroDetailWindow();
        } else if (id == R.id.fav) {
            // The button's current selected state decides the direction of the toggle: selected
            // turns favorite off, unselected turns it on.
            if (v.isSelected()) {
                mMovieInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mMovieInfo.setFaved(true);
                mController.setFavorite(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent check limits this handler to clicks coming from the recommendation list.
        if (parent != null && parent.equals(mRecommendList)) {
            Program program = (Program) parent.getItemAtPosition(position);
            if (program != null) {
                Log.d(TAG, "onItemClick:" + program.id);
                // The guid joins the program id with the current time, for example id "88" at time
                // 1000 gives "881000". The same guid goes into the new screen's arguments and into
                // the click report, so the two can be matched.
                String guid = program.id + SystemUtil.getCurrentTime();
                Intent intent = new Intent(this, MovieInfoActivity.class);
                Bundle intentExtras = ProgramInfoController.buildRecommendArgs(program, guid, position);
                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                }
                SystemUtil.startActivitySafely(this, intent);
                
                mController.reportRecommendClick(mBackendService, program, guid, position);
            }
            // This screen finishes after a recommendation click, so the newly opened details
            // screen replaces it.
            finish();
        }
    }

    @Override
    public void onNotifyData(final int type, final Object data) {
        // Callbacks are ignored once onDestroy has nulled the controller. The view updates are
        // posted to the UI thread.
        if (mController != null) {
            runOnUiThread(new Runnable() {
                
                @Override
                public final void run() {
                    // Type 1 carries a Program (null means the load failed), type 3 an EpisodeList
                    // of recommendations, and type 2 a Bookmark.
                    if (type == 1) {
                        Program program = (Program) data;
                        if (program == null) {
                            mMovieInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                        } else {
                            mMovieInfo.setProgramInfo(program);
                            mIntroDetailView.setData(program);
                            
                            if (StringUtil.isEmpty(mPosterImageUrl)) {
                                mImageFetcher.displayImageSimple(program.getPosterUrl(), mBlurView);
                                mImageFetcher.displayImage(program.getPosterUrl(), mPosterImageView,
                                        R.drawable.artist_program_loading_bg);
                            }
                        }
                    } else if (type == 3) {
                        EpisodeList categorys = (EpisodeList) data;
                        // An empty or null recommendation list leaves the adapter and the hidden
                        // title unchanged.
                        if (!CollectionUtil.isEmpty((Collection) categorys)) {
                            mRecommendAdapter.clear();
                            mRecommendAdapter.setData(categorys);
                            
                            mRecommemtTitle.setVisibility(View.VISIBLE);
                        }
                    } else if (type == 2) {
                        Bookmark history = (Bookmark) data;
                        updatePlayAndFavButton(history);
                    }
                }
            });
        }
    }
    
    @Override
    public void onResponseError(final int errorCode) {
        runOnUiThread(new Runnable() {
            
            @Override
            public final void run() {
                // Error code 1 shows the load-failure message and 5 shows the program-disabled
                // message; other codes show nothing.
                if (errorCode == 1) {
                    mMovieInfo.showErrorMessage(getString(R.string.pi_loadding_failure));                   
                } else if (errorCode == 5) {
                    mMovieInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }
            }
        });
    }

    @Override
    protected void onBindBackendService() {
        if (mController != null) {
            // The history can only be loaded once the backend service is bound, which is why it is
            // requested here rather than in onCreate.
            mController.loadHistory(mBackendService);
            mController.setService(mBackendService);
        }
    }
    
    @Override
    public void onArtistItemClick(String globalId, int counter) {
        Logger.info(TAG, "artist item clicked, artistType: " + globalId + ", position: " + counter);
        
        mController.openArtistProgram(globalId, counter, mKillWhenLeave);
        
        if (mKillWhenLeave) {
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        // In created_type 3 with a push still pending, back opens MainActivity instead of running
        // the default back behavior.
        if (mCreatedType == 3) {
            if (mController.isPushPending()) {
                Logger.warn(TAG, "isDirectlyCreatedWithoutMainAcitivity");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
