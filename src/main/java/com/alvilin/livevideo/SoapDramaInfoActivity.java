/*
 * Shows a soap drama detail screen: poster with a blurred copy behind it, program info, play,
 * episode selection, intro and favorite buttons, and a strip of recommended programs.
 * ProgramInfoController loads the data and reports back through onNotifyData with a type code (1
 * program, 2 history, 3 recommendations, 4 one page of episodes); each result is posted to the UI
 * thread and sent to the matching update method. The episode selection popup pages episodes by
 * range tabs. Its key, fling and tab handlers share the tab index, tab count, page-turn flag,
 * direction flag and saved grid position with updateEpisodeSelectionView, which consumes these
 * fields when each page of episodes arrives.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.CollectionUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.BaseGridView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.MainActivity;
import com.alvilin.livevideo.adapter.RecommendProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.SoapDramaInfo;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SoapDramaInfoActivity extends AlvilinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseGridView.OnTouchFlingListener, SoapDramaInfo.ArtistClickListener,
        TabLayout.OnTabChangedListener, ProgramInfoController.ProgramInfoListener {

    private static final String TAG = "SoapDramaInfoActivity";

    private ProgramInfoController mController;

    private ImageFetcher mImageFetcher;

    /**
     * Read from the OPEN_FROM_ARTIST_PROGRAM extra. It is passed to the controller when an artist
     * is opened, and when true this activity also finishes afterwards.
     */
    private boolean mKillWhenLeave = false;

    private ProgramHScrollView mRecommendList;
    private RecommendProgramAdapter mRecommendAdapter;


    private TextView mPlayBtn;
    private TextView mSelectionBtn;
    private TextView mIntroBtn;
    private TextView mFavBtn;

    private PopupWindow mIntroDetailWindow;
    private ProgramInfoView mIntroDetailView;

    private PopupWindow mSelectionWindow;
    private EpisodeAdapter mEpisodeAdaper;
    /**
     * Also turns a bookmark's episode index into a position on its page by modulo, e.g. index 45
     * gives position 15.
     */
    private int mEpisodesPerPage = 30;// 每页显示剧集的个数

    /**
     * The page-turn checks treat grid positions where position % 6 is 0 as the leftmost column and
     * (position + 1) % 6 == 0 as the rightmost column.
     */
    private int mColumPerPage = 6;// 每页显示剧集的列数

    private TabLayout mTabLayout;
    private LinearLayout mTabList;
    private BaseGridView mEpisodeGrid;

    private LoadIcon mLoadIcon;
    /**
     * Taken from program.episodeCount. While it is 0, episode pages show the failure message and
     * no tabs are built.
     */
    private int mEpisodeCount = 0;
    /**
     * Number of range tabs. It stays 1 until the tabs are built, and it bounds key page turns and
     * flings.
     */
    private int mTabCount = 1;

    private TextView mRecommemtTitle;

    private SoapDramaInfo mDramaInfo;
    private Animation mAnimLeftIn;
    private Animation mAnimRightIn;
    private ViewGroup mMainLayout;

    private int mCurrentTabIndex;
    /**
     * Set by a key page turn and cleared by updateEpisodeSelectionView once the new page is shown,
     * so the selection can be placed on the matching row of that page.
     */
    private boolean mIsTurnPage = false;
    private TextView mSelectionInfoText;

    private RecycleSafeImageView mPosterImageView;
    private ImageBlurView mBlurView;
    /**
     * Grid position restored when the selection window reopens; -1 means nothing to restore.
     */
    private int mSelectedEpisodePosition = -1;

    /**
     * True when the last tab change went to the same or a higher tab. It picks the slide animation
     * and how the selection is placed after a page turn.
     */
    private boolean mIsLeft2Right = true;
    /**
     * False for the first page shown after the window opens, so that page appears without sliding.
     * It is reset on every dismiss.
     */
    private boolean mShowEpisodeAnim = false;
    /**
     * Poster passed in the intent. When it is empty, the program's own poster is used once the
     * program data arrives.
     */
    private String mPosterImageUrl = "";
    private String mImageFetcherType = "";
    /**
     * From the "created_type" extra. Values 0, 1 and 2 pick a funnel event, and 3 changes what
     * back does.
     */
    private int mCreatedType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programinfo_soap_drama);
        mCreatedType = getIntent().getIntExtra("created_type", 0);
        mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG, "image fetcher type: " + mImageFetcherType);
        // Only the "program_info_image_fetcher" type gets the small fetcher; any other value,
        // including a missing extra, gets the default one.
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getSmallImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }
        mKillWhenLeave = getIntent().getBooleanExtra("intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);

        mBlurView = (ImageBlurView) findViewById(R.id.blur_background);
        mDramaInfo = (SoapDramaInfo) findViewById(R.id.program_info_layout);
        mRecommendList = (ProgramHScrollView) findViewById(R.id.recommend_programs);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mSelectionBtn = (TextView) findViewById(R.id.episode_selection);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView) findViewById(R.id.fav);
        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mRecommemtTitle = (TextView) findViewById(R.id.recommend_title);
        mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
        // An intent poster is shown at once, before program data loads; updateProgramInfoView then
        // leaves both image views alone.
        if (!StringUtil.isEmpty(mPosterImageUrl)) {
            mImageFetcher.displayImage(mPosterImageUrl, mPosterImageView, R.drawable.artist_program_loading_bg);
            mImageFetcher.displayImageSimple(mPosterImageUrl, mBlurView);
        }
        mPlayBtn.setOnClickListener(this);
        mSelectionBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        mDramaInfo.setOnArtistItemClickListener(this);

        // Recommendations use the small fetcher whatever the intent extra says.
        mRecommendAdapter = new RecommendProgramAdapter(this, ImageFetcher.getSmallImageFetcher(this));
        int dividerWidth = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.setDividerWidth(dividerWidth);
        mRecommendList.setDrawShadow(true);
        mRecommendList.setShadowView(R.id.program_poster);
        mRecommendList.setOnItemClickListener(this);
        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // Both popups and the views inside them are built before loading starts, because the
        // update methods write into mLoadIcon, mTabLayout and mIntroDetailView.
        initSelectionWindow();
        initIntroDetaiWindow();

        // The controller reads its arguments from the intent. Program and recommendations load
        // here, while history waits for onBindBackendService.
        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);
        mController.loadSoapDrama();
        mController.loadRecommend2();

        // Any other created type, including 3, records no funnel event.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(2002));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(1003));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.release();
            mController = null;
        }

        // The blur view is released only when the activity is finishing, not when it is destroyed
        // for another reason.
        if (isFinishing()) {
            mBlurView.release();
        }
    }

    /**
     * Builds one label per page of episodes. With 65 episodes and 30 per page, 65 / 30 = 2 with
     * remainder 5, so there are 3 pages: "1-30", "31-60", "61-65". A last page holding one episode
     * gets a single number, e.g. "61" for 61 episodes, and 30 or fewer episodes give one tab such
     * as "1-12". A count of 0 or less returns an empty list.
     */
    private List<String> getTabList(int epsiodeCount) {
        int episodeNum = epsiodeCount;
        List<String> mRangList = new ArrayList<String>();
        if (episodeNum <= 0) {
            return mRangList;
        }
        int pageNumber = 1;// 展示节目编号的范围，如1-10,11-20
        if (episodeNum > mEpisodesPerPage) {
            pageNumber = episodeNum / mEpisodesPerPage;
            if (episodeNum % mEpisodesPerPage > 0) {
                pageNumber += 1;
            }
        }
        mRangList.clear();// 防止重复
        String str = "";
        int min = 0;
        int max = 0;
        for (int i = 0; i < pageNumber; i++) {
            min = i * mEpisodesPerPage + 1;
            max = i * mEpisodesPerPage + mEpisodesPerPage;
            if (max > episodeNum) {
                max = episodeNum;
            }
            if (min == max) {
                str = min + "";
            } else {
                str = min + "-" + max;
            }
            mRangList.add(str);
        }
        return mRangList;
    }

    private void initIntroDetaiWindow() {
        mIntroDetailView = (ProgramInfoView) LayoutInflater.from(this).inflate(R.layout.program_info_list, null);
        // The window starts at 0 x 0; showIntroDetailWindow sizes it on first show from the main
        // layout.
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        // A background drawable is set, which PopupWindow needs for outside touches and back to
        // dismiss it.
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
        // Touches outside the window dismiss it and are consumed; every other touch is passed on
        // unhandled.
        mIntroDetailWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean dismissed = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    dismissed = true;
                }
                return dismissed;
            }
        });

    }

    /**
     * Full-screen, focusable popup. The tab row, grid, loading icon and summary text found here
     * are the fields the episode update code writes to later.
     */
    private void initSelectionWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_episode_selection, null);
        mSelectionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mSelectionWindow.setBackgroundDrawable(new BitmapDrawable());
        mTabList = (LinearLayout) view.findViewById(R.id.tab_linear);
        mTabLayout = (TabLayout) view.findViewById(R.id.episode_tab);
        mEpisodeGrid = (BaseGridView) view.findViewById(R.id.episode_grid);
        mLoadIcon = (LoadIcon) view.findViewById(R.id.progress_bar);
        mSelectionInfoText = (TextView) view.findViewById(R.id.episode_selection_info_text);
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_left_in);
        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_right_in);
        mEpisodeGrid.setOnItemClickListener(this);
        mEpisodeGrid.setOnTouchFlingListener(this);
        int horizontalSpacing = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(
                R.dimen.pi_episode_selection_item_spacing));
        int verticalSpacing = ScaleUtil.scaleHeight(getResources().getDimensionPixelSize(
                R.dimen.pi_episode_selection_item_spacing));
        mEpisodeGrid.setHorizontalSpacing(horizontalSpacing);
        mEpisodeGrid.setVerticalSpacing(verticalSpacing);
        // Left and right key presses, while the window is showing, turn the page only from an edge
        // column. The key is consumed only when a turn happens, so the grid handles ordinary moves
        // itself.
        mEpisodeGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                Log.i("key_event", "onKey >>>>> " + keyCode);
                if (mSelectionWindow != null && mSelectionWindow.isShowing() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            consumed = preEpisodePage();
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            consumed = nextEpisodePage();
                            break;
                    }
                }
                return consumed;
            }
        });

        mEpisodeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focus) {
                if (!focus) {
                    // Losing focus while the window is showing sets the grid selection to -1.
                    if (mSelectionWindow.isShowing()) {
                        mEpisodeGrid.setSelection(-1);
                    }
                }
            }
        });

        mSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The selected position is saved so showSelectionWindow can restore it, and the
                // animation flag is cleared so the next first page appears without sliding.
                mSelectedEpisodePosition = mEpisodeGrid.getSelectedItemPosition();
                mShowEpisodeAnim = false;
            }
        });

    }

    /**
     * Turns to the next tab from the rightmost column, e.g. positions 5, 11 or 17 with 6 columns.
     * On the last tab the index stays put, but true is still returned, so the key is consumed.
     */
    private boolean nextEpisodePage() {
        boolean isTurnPage = false;
        isTurnPage = (mEpisodeGrid.getSelectedItemPosition() + 1) % mColumPerPage == 0;
        if (isTurnPage) {
            int index = mCurrentTabIndex + 1 < mTabCount ? mCurrentTabIndex + 1 : mCurrentTabIndex;
            mIsTurnPage = true;
            mTabLayout.setCurrentTab(index);
        }
        return isTurnPage;
    }

    /**
     * Turns to the previous tab from the leftmost column, e.g. positions 0, 6 or 12. On the first
     * tab the index stays at 0 and the key is still consumed.
     */
    private boolean preEpisodePage() {
        boolean isTurnPage = false;
        isTurnPage = mEpisodeGrid.getSelectedItemPosition() % mColumPerPage == 0;
        if (isTurnPage) {
            int index = mCurrentTabIndex - 1 >= 0 ? mCurrentTabIndex - 1 : 0;
            mIsTurnPage = true;
            mTabLayout.setCurrentTab(index);
        }
        return isTurnPage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen with the selection window open closes it, and its dismiss
        // listener saves the selected position.
        if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
            mSelectionWindow.dismiss();
        }
    }

    private void showIntroDetailWindow() {
        // A width of 0 means the window was never sized. It is sized once to the main layout's
        // full width and half its height. With a layout 720 high, the window is 360 high and shown
        // 240 below centre.
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, mMainLayout.getHeight() / 3);
    }

    private void showSelectionWindow() {
        // The window is shown first because updateEpisodeSelectionView drops episodes that arrive
        // while it is hidden.
        mSelectionWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
        if (mEpisodeAdaper == null || mEpisodeAdaper.getCount() == 0) {
            mLoadIcon.show(getString(R.string.loading));
        }

        // The starting tab comes from the controller only before tabs exist; after that the tab
        // the user last viewed is kept.
        if (mTabList.getChildCount() == 0) {
            mCurrentTabIndex = mController.getTabIndex();
        }
        // Requests that tab's episodes, which come back through onNotifyData with type 4.
        mController.onTabSelected(mCurrentTabIndex);
        if (mSelectedEpisodePosition >= 0) {
            mEpisodeGrid.requestFocus();
            mEpisodeGrid.setSelection(mSelectedEpisodePosition);

        }
    }

    /**
     * Applies one page of episodes to the selection window. An empty list, or a program with no
     * episode count yet, shows the failure message. Tabs and the adapter are created on the first
     * page that arrives. Later pages only replace the adapter's items, slide in from the side the
     * user moved towards, and after a key page turn place the selection on the matching row.
     */
    private void updateEpisodeSelectionView(List<EpisodeInfo> items) {
        if (CollectionUtil.isEmpty(items) || mEpisodeCount == 0) {
            mLoadIcon.show(getString(R.string.loading_program_failed));
            return;
        }

        // Pages arriving while the window is closed are ignored; reopening requests them again.
        if (mSelectionWindow == null || !mSelectionWindow.isShowing()) {
            return;
        }

        mLoadIcon.hide();
        // Tabs are built once, on the first page received. Later pages reuse them.
        if (mTabList.getChildCount() == 0) {
            List<String> tabList = getTabList(mEpisodeCount);
            mTabCount = tabList.size();
            mTabLayout.setTabs(tabList, R.layout.episode_selection_tab_item);
            mTabLayout.setCurrentTab(mCurrentTabIndex);
            mTabLayout.setOnTabChangedListener(this);
        }

        if (mEpisodeAdaper == null) {
            mEpisodeAdaper = new EpisodeAdapter();
            mEpisodeGrid.setAdapter(mEpisodeAdaper);
            mEpisodeAdaper.setItems(items);
            Bookmark history = mController.getHistory();
            // Without history the first episode is selected. With history, its position on the
            // page is saved for showSelectionWindow to restore.
            if (history == null) {
                mEpisodeGrid.setSelection(0);
            } else {
                mSelectedEpisodePosition = history.episodesIndex % mEpisodesPerPage;
            }
        } else {
            mEpisodeAdaper.setItems(items);
        }
        // Undoes the alpha 0 set in onTabChange while the page was loading.
        mEpisodeGrid.setAlpha(1);
        if (mShowEpisodeAnim) {
            if (mIsLeft2Right) {
                mEpisodeGrid.startAnimation(mAnimRightIn);
            } else {
                mEpisodeGrid.startAnimation(mAnimLeftIn);
            }
        }
        mShowEpisodeAnim = true;
        if (mIsTurnPage && mEpisodeGrid.getSelectedItemPosition() >= 0) {

            // Moving forward from the rightmost column selects the leftmost cell of the same row.
            // From position 11, i = 11 + 1 - 6 = 6. If the new page is shorter, i steps back one
            // row at a time (6, then 0) until it falls inside the list.
            if (mIsLeft2Right) {
                for (int i = mEpisodeGrid.getSelectedItemPosition() + 1 - mColumPerPage; i >= 0; i = i - mColumPerPage) {
                    if (i < items.size()) {
                        mEpisodeGrid.setSelection(i);
                        break;
                    }
                }
            } else {
                // Moving back from the leftmost column selects the rightmost cell of the same row,
                // e.g. 6 + 6 - 1 = 11.
                int i = mEpisodeGrid.getSelectedItemPosition() + mColumPerPage - 1;
                mEpisodeGrid.setSelection(i);
            }

            mIsTurnPage = false;
        }

    }

    /**
     * A null history changes nothing. Otherwise the favorite state follows isCompleted, and the
     * tab comes from the controller. The grid position is the episode index modulo the page size,
     * e.g. index 45 gives position 15.
     */
    private void updateHistoryRelativeView(Bookmark historyItem) {
        if (historyItem != null) {
            mDramaInfo.setFaved(historyItem.isCompleted());
            mDramaInfo.setProgramProgress(historyItem.lastPosition, historyItem.duration);
            mCurrentTabIndex = mController.getTabIndex();
            mTabLayout.setCurrentTab(mCurrentTabIndex);
            mSelectedEpisodePosition = historyItem.episodesIndex % mEpisodesPerPage;
            mEpisodeGrid.setSelection(mSelectedEpisodePosition);
        }
    }

    /**
     * The play button shows the bookmarked episode's title only when that index falls inside the
     * episode list and the title is not empty. Otherwise it keeps its current text.
     */
    private void updatePlayButton(Program program, Bookmark bookmark) {
        if (bookmark != null && program != null && program.episodes != null
                && bookmark.episodesIndex < program.episodes.size()) {
            String title = program.episodes.get(bookmark.episodesIndex).title;
            if (!StringUtil.isEmpty(title)) {
                mPlayBtn.setText(title);
            }
        }

    }

    /**
     * A null program shows the failure message on the selection window's loading icon. Otherwise
     * the program fills the info view, the intro popup and the play button. Its episode count is
     * saved for building tabs, and its summary is written in parentheses.
     */
    private void updateProgramInfoView(Object data) {
        Program program = (Program) data;
        if (program == null) {
            mLoadIcon.show(getString(R.string.loading_program_failed));
            return;
        }
        updatePlayButton(program, mController.getHistory());
        mDramaInfo.setProgramInfo(program);
        mEpisodeCount = program.episodeCount;
        mIntroDetailView.setData(program);
        if (StringUtil.isEmpty(mPosterImageUrl)) {
            mImageFetcher.displayImageSimple(program.getPosterUrl(), mBlurView);
            mImageFetcher.displayImage(program.getPosterUrl(), mPosterImageView, R.drawable.artist_program_loading_bg);
        }
        if (mSelectionInfoText != null && !StringUtil.isEmpty(program.episodeSummary)) {
            mSelectionInfoText.setText(String.format("(%s)", program.episodeSummary));
        }
    }

    /**
     * An empty or null list leaves the adapter and the title's visibility unchanged.
     */
    private void updateRecommendProgram(EpisodeList<Program> data) {
        EpisodeList<Program> recommemList = data;
        if (!CollectionUtil.isEmpty(recommemList)) {
            mRecommendAdapter.clear();
            mRecommendAdapter.setData(recommemList);
            mRecommemtTitle.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // When created with type 3 and a push still pending, back opens MainActivity instead of
        // the normal back handling, and this activity is not finished here.
        if (mCreatedType == 3 && mController.isPushPending()) {
            Logger.warn(TAG, "isDirectlyCreatedWithoutMainAcitivity");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            mController.playDefaultEpisode();
            mController.reportPushPlay(this, mBackendService);
        } else if (id == R.id.episode_selection) {
            showSelectionWindow();
        } else if (id == R.id.intro) {
            showIntroDetailWindow();
        } else if (id == R.id.fav) {
            // The favorite button's own selected state decides the toggle: a selected button
            // unfavorites, any other favorites.
            if (v.isSelected()) {
                mDramaInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mDramaInfo.setFaved(true);
                mController.setFavorite(true);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a new instance of this activity for the recommended program and reports the click.
        // The tag joining the program id with the current time goes both into the new intent's
        // arguments and into the report. This activity finishes even when the item is null.
        if (parent.equals(mRecommendList)) {
            Program program = (Program) parent.getItemAtPosition(position);
            if (program != null) {
                Log.d(TAG, "onItemClick:" + program.id);
                String luJinTag = program.id + SystemUtil.getCurrentTime();
                Intent intent = new Intent(this, SoapDramaInfoActivity.class);
                Bundle extras = ProgramInfoController
                        .buildRecommendArgs(program, luJinTag, position);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                SystemUtil.startActivitySafely(this, intent);
                mController.reportRecommendClick(mBackendService, program, luJinTag, position);
            }

            finish();
        } else if (parent.equals(mEpisodeGrid)) {
            // The adapter's ids equal positions, so the controller receives the tapped position
            // within the current page.
            mController.playEpisodeAt((int) id);
        }
    }

    @Override
    protected void onBindBackendService() {
        // History and the backend service are available only after binding. The controller is null
        // once onDestroy has run.
        if (mController != null) {
            mController.loadHistory(mBackendService);
            mController.setService(mBackendService);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed = false;
        Log.i(TAG, "mEpisodeGrid.getSelectedItemPosition(): " + mEpisodeGrid.getSelectedItemPosition());

        switch (keyCode) {

            // Back closes the intro popup first, then the selection window, and only when neither
            // is showing falls through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
                    mIntroDetailWindow.dismiss();
                    consumed = true;
                    break;
                }

                if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
                    mSelectionWindow.dismiss();
                    consumed = true;
                    break;
                }
                break;
        }
        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent for getIntent. The data loaded in onCreate is not reloaded
        // for it.
        setIntent(intent);
    }

    /**
     * Holds its own copy of the current page's episodes, so later changes to the list passed in do
     * not affect the grid. getItemId returns the position, which onItemClick relies on.
     */
    private class EpisodeAdapter extends BaseAdapter {

        List<EpisodeInfo> items = new ArrayList<EpisodeInfo>();

        public void setItems(List<EpisodeInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused. A null episode leaves the reused view showing its
            // previous number.
            convertView = convertView == null ? LayoutInflater.from(SoapDramaInfoActivity.this).inflate(
                    R.layout.episode_selection_episode_item, null) : convertView;
            TextView episodeNumView = (TextView) convertView.findViewById(R.id.episode_num);
            if ((items.get(position) != null)) {
                episodeNumView.setText(String.valueOf(items.get(position).number));
            }
            return convertView;
        }
    }


    @Override
    public void onTabChange(TabLayout tabLayout, View v, int index) {
        Logger.info(TAG, "onTabChange, tabIndex: " + index + " mCurrentTabIndex: " + mCurrentTabIndex);

        // The grid is hidden and the loading icon shown until the new tab's episodes arrive. The
        // direction is worked out before mCurrentTabIndex is updated, and choosing the same tab
        // counts as left to right.
        mEpisodeGrid.setAlpha(0);
        mLoadIcon.show(getString(R.string.loading));
        if (mCurrentTabIndex <= index) {
            mIsLeft2Right = true;
        } else {
            mIsLeft2Right = false;
        }
        mController.onTabSelected(index);
        mCurrentTabIndex = index;
    }

    @Override
    public void onArtistItemClick(String artistId, int type) {
        Logger.info(TAG, "artist item clicked, artistType: " + artistId + ", position: " + type);
        mController.openArtistProgram(artistId, type, mKillWhenLeave);
        // When opened from an artist's program, this screen is closed so the user does not stack
        // artist and drama screens.
        if (mKillWhenLeave) {
            finish();
        }

    }

    @Override
    public void onResponseError(final int errorOperation) {
        // Error codes are applied on the UI thread. Code 4 marks episode loading as failed in the
        // selection window, codes 1 and 5 show a message in the info view, and other codes are
        // ignored.
        runOnUiThread(new Runnable() {
            public void run() {

                if (errorOperation == 4) {
                    mLoadIcon.show(getString(R.string.loading_program_failed));
                } else if (errorOperation == 1) {
                    mDramaInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                } else if (errorOperation == 5) {
                    mDramaInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with an OK result is handled. The returned bookmark replaces the
        // controller's history, moves the tab and selection to it, and puts its episode title on
        // the play button.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bookmark historyItem = (Bookmark) data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (historyItem != null && historyItem instanceof Bookmark) {
                mController.setHistory(historyItem);
                updateHistoryRelativeView(historyItem);
                if (mPlayBtn != null && !StringUtil.isEmpty(historyItem.episodeTitle)) {
                    mPlayBtn.setText(historyItem.episodeTitle);
                }
            }
        }
    }

    @Override
    public void onFlingLeft(View view) {
        // Acts only when the current tab is between 1 and tabCount - 1. It focuses the current
        // tab's view inside the tab layout's first child and then selects the previous tab. A
        // failure to find that view is printed, and the tab still changes.
        if (mCurrentTabIndex > 0 && !(mCurrentTabIndex > mTabCount - 1)) {
            try {
                View tab = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex);
                tab.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTabLayout.setCurrentTab(mCurrentTabIndex - 1);
        }
    }

    @Override
    public void onFlingRight(View view) {
        // Acts only when the current tab is between 0 and tabCount - 2, focusing the current tab
        // before moving to the next one. As with a left fling, a lookup failure is printed and the
        // tab still changes.
        if (mCurrentTabIndex >= 0 && !(mCurrentTabIndex >= mTabCount - 1)) {
            try {
                View tab = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex);
                tab.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTabLayout.setCurrentTab(mCurrentTabIndex + 1);
        }
    }

    @Override
    public void onNotifyData(final int type, final Object data) {
        // Results arriving after onDestroy has released the controller are dropped. Each type code
        // decides how data is cast before it is handed to its update method.
        if (mController != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (type == 3) {
                        @SuppressWarnings("unchecked")
                        EpisodeList<Program> episodeList = (EpisodeList<Program>) data;
                        updateRecommendProgram(episodeList);
                    } else if (type == 2) {
                        Bookmark historyItem = (Bookmark) data;
                        updateHistoryRelativeView(historyItem);
                    } else if (type == 4) {
                        @SuppressWarnings("unchecked")
                        List<EpisodeInfo> episodeItems = (List<EpisodeInfo>) data;
                        updateEpisodeSelectionView(episodeItems);

                    } else if (type == 1) {
                        updateProgramInfoView(data);
                    }
                }
            });
        }
    }
}
