/*
 * Drives a cartoon program's detail screen. It shows the poster over a blurred background, play,
 * episode-selection, intro and favorite buttons, a strip of recommended programs, and two popups:
 * a paged episode grid with tabs and an intro panel. onCreate builds the views and popups, then
 * starts a ProgramInfoController. The controller reports back through onNotifyData and
 * onResponseError with numeric type codes, and both hop to the UI thread to update views. Paging
 * state (current tab, saved grid position, turn direction, page-turn and animation flags) is
 * shared between tab changes, key and fling handling and the grid refill. A type-1 program result
 * must set mEpisodeCount before a type-4 episode list can fill the grid.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.entity.livevideo.Bookmark;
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
import com.alvilin.livevideo.widget.SoapDramaInfo;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CartoonInfoActivity extends AlvilinActivity implements OnClickListener,
	AdapterView.OnItemClickListener, BaseGridView.OnTouchFlingListener, ProgramInfoController.ProgramInfoListener,  TabLayout.OnTabChangedListener {
	
	private static final String TAG = "CartoonInfoActivity";
	
	private ProgramInfoController mController;
	
	private TextView mRecommemtTitle;
	
	private TextView mPlayBtn;
	private TextView mSelectionBtn;
	private TextView mIntroBtn;
	private TextView mFavBtn;
	private RecycleSafeImageView mPosterImageView;
	
	private LoadIcon mLoadIcon;
	private PopupWindow mSelectionWindow;
	private PopupWindow mIntroDetailWindow;
	private ProgramInfoView mIntroDetailView;
	private LinearLayout mTabList;
	private TextView mSelectionInfoText;
	
	private TabLayout mTabLayout;
	private ProgramHScrollView mRecommendList;
	private RecommendProgramAdapter mRecommendAdapter;
	private EpisodeAdapter mEpisodeAdaper;
	private BaseGridView mEpisodeGrid;
	private String mPosterImageUrl = "";
	
	private Animation mAnimLeftIn;
	private Animation mAnimRightIn;
	
	private ViewGroup mMainLayout;
	//每页的集数
	private int mEpisodesPerPage = 30;
	/**
	 * Grid column count as the paging code sees it: position % mColumPerPage is treated as the
	 * column, which decides when left/right keys turn the page.
	 */
	private int mColumPerPage = 6;
	
	/**
	 * Taken from program.episodeCount in updateProgramInfoView; while it is still 0,
	 * updateEpisodeSelectionView shows the load-failure text instead of episodes.
	 */
	private int mEpisodeCount = 0;
	
	
	/**
	 * Number of page tabs, set from the built tab list; it bounds nextEpisodePage and the fling
	 * handlers.
	 */
	private int mTabCount = 1;
	private int mCurrentTabIndex;
	
	/**
	 * Set when a D-pad key turns the page, so the next grid refill moves the selection to the
	 * matching edge of the new page; cleared after that refill.
	 */
	private boolean mIsTurnPage = false;
	/**
	 * Position within the current page to restore when the selection window reopens; -1 means
	 * nothing saved yet.
	 */
	private int mSelectedEpisodePosition = -1;
	/**
	 * Direction of the last tab change, true when moving to the same or a higher tab; picks the
	 * slide animation and how the selection is moved after a page turn.
	 */
	private boolean mIsLeft2Right = true;
	/**
	 * False for the first refill after the window opens, so that page appears without sliding; the
	 * dismiss listener resets it.
	 */
	private boolean mShowEpisodeAnim = false;
	
	private ImageFetcher mImageFetcher;
	private ImageBlurView mBlurView;
	private SoapDramaInfo mCartoonInfo;
	/**
	 * From the "created_type" extra (Bundle.getInt gives 0 when it is absent); picks the funnel
	 * event in onCreate and the back behavior in onBackPressed.
	 */
	private int mCreatedType = 0;
	private String mImageFetcherType = "";
	
	
	
	/**
	 * 构建tabList
	 */
	private List<String> getTabList(int episodeCount) {
		List<String> tabList = new ArrayList<String>();
		if (episodeCount <= 0) {
			return tabList;
		}
		
		int tabCount = 1;
		if (episodeCount > mEpisodesPerPage) {
			tabCount = episodeCount / mEpisodesPerPage + (episodeCount % mEpisodesPerPage > 0? 1: 0);
		}
			
		tabList.clear();
		
		for(int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
			int startEpisodeIndex = tabIndex * mEpisodesPerPage + 1;
			int endEpisodeIndex = (tabIndex + 1) * mEpisodesPerPage; 
			
			// The last page is clipped to the real episode count.
			if (endEpisodeIndex > episodeCount) {
				endEpisodeIndex = episodeCount;
			}
			
			if (startEpisodeIndex == endEpisodeIndex) {
				tabList.add(String.valueOf(startEpisodeIndex));
			} else {
				tabList.add(startEpisodeIndex + "-" + endEpisodeIndex);
			}
		}

		return tabList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_programinfo_cartoon);
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "created_type" is missing, which selects the 1003 funnel
		// event below.
		mCreatedType = bundle.getInt("created_type");
		
		mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
		Log.v(TAG,"image fetcher type: "+mImageFetcherType);
		// Only this exact extra value selects the small-image fetcher; any other value or null
		// uses the regular one.
		if ("program_info_image_fetcher".equals(mImageFetcherType)) {
			mImageFetcher = ImageFetcher.getSmallImageFetcher(this);
		}else {
			mImageFetcher = ImageFetcher.getImageFetcher(this);
		}
		
		mBlurView = (ImageBlurView) findViewById(R.id.blur_background);
		mCartoonInfo = (SoapDramaInfo) findViewById(R.id.program_info_layout);
		mRecommendList = (ProgramHScrollView) findViewById(R.id.recommend_programs);
		
		mPlayBtn = (TextView) findViewById(R.id.play);
		mSelectionBtn = (TextView) findViewById(R.id.episode_selection);
		mIntroBtn = (TextView) findViewById(R.id.intro);
		mFavBtn = (TextView) findViewById(R.id.fav);
		mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
		mRecommemtTitle = (TextView) findViewById(R.id.recommend_title);
		
		mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
		
		// A poster URL passed in the intent is shown at once; when it is empty,
		// updateProgramInfoView loads the poster from the program data later.
		if (!StringUtil.isEmpty(mPosterImageUrl)) {
			mImageFetcher.displayImage(mPosterImageUrl, mPosterImageView, R.drawable.artist_program_loading_bg);
			mImageFetcher.displayImageSimple(mPosterImageUrl, mBlurView);
		}
		
		mPlayBtn.setOnClickListener(this);
		mSelectionBtn.setOnClickListener(this);
		mIntroBtn.setOnClickListener(this);
		mFavBtn.setOnClickListener(this);
		
		mRecommendAdapter = new RecommendProgramAdapter(this, ImageFetcher.getSmallImageFetcher(this));
		
		int dividerWidth = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
		mRecommendList.setAdapter(mRecommendAdapter);
		mRecommendList.setDividerWidth(dividerWidth);
		mRecommendList.setDrawShadow(true);
		mRecommendList.setShadowView(R.id.program_poster);
		mRecommendList.setOnItemClickListener(this);
		
		mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
		
		// The controller callbacks touch mLoadIcon, mTabLayout, mEpisodeGrid and mIntroDetailView,
		// which these two calls create, so both run before the controller is built.
		initSelectionWindow();
		initIntroDetaiWindow();
		
		mController = new ProgramInfoController(this, getIntent());
		mController.setListener(this);
		mController.loadCartoonFirstPage();
		mController.loadRecommend2();
		
		// Only types 0, 1 and 2 record a funnel event; type 3 records none.
		if (mCreatedType == 1) {
			FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(2001));
		} else if(mCreatedType == 2){
			FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(2005));
		} else if(mCreatedType == 0){
			FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics.getFunnelEvent(1003));
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void initIntroDetaiWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		mIntroDetailView = (ProgramInfoView) layoutInflater.inflate(R.layout.program_info_list, null);
		// Created with zero size; showIntroDetailWindow gives it its real size on first display.
		mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
		mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
		mIntroDetailWindow.setTouchable(true);  
		mIntroDetailWindow.setOutsideTouchable(true);
		mIntroDetailWindow.setFocusable(true);
		mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
		mIntroDetailWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isConsumed = false;
				
				// A touch outside the panel closes it and is consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mIntroDetailWindow.dismiss();
					isConsumed = true;
				}
				return isConsumed;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initSelectionWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View  view = layoutInflater.inflate(R.layout.layout_episode_selection, null);
		// Full-screen, focusable popup that holds the tabs, the episode grid, the loading icon and
		// the summary text.
		mSelectionWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mSelectionWindow.setBackgroundDrawable(new BitmapDrawable());
		
		mTabList = (LinearLayout) view.findViewById(R.id.tab_linear);
		mTabLayout = (TabLayout)view.findViewById(R.id.episode_tab);
		mEpisodeGrid = (BaseGridView) view.findViewById(R.id.episode_grid);
		mLoadIcon = (LoadIcon) view.findViewById(R.id.progress_bar);
		mSelectionInfoText = (TextView)view.findViewById(R.id.episode_selection_info_text);
		
		mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_left_in);
		mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_right_in);
		
		mEpisodeGrid.setOnItemClickListener(this);
		mEpisodeGrid.setOnTouchFlingListener(this);
		
		int episodeGridSpacing = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.pi_episode_selection_item_spacing));
		int verticalSpacing = ScaleUtil.scaleHeight(getResources().getDimensionPixelSize(R.dimen.pi_episode_selection_item_spacing));
		mEpisodeGrid.setHorizontalSpacing(episodeGridSpacing);
		mEpisodeGrid.setVerticalSpacing(verticalSpacing);
		
		// Left/right keys at a row edge turn the page instead of moving inside the grid; this only
		// applies on key-down while the window is shown.
		mEpisodeGrid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				Log.i("key_event", "onKey >>>>> " + keyCode);
				boolean isConsumed = false;
				if (mSelectionWindow != null && mSelectionWindow.isShowing() && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch(keyCode) {
						case KeyEvent.KEYCODE_DPAD_LEFT:
							isConsumed = preEpisodePage();
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							isConsumed = nextEpisodePage();
							break;
					}
				}
				return isConsumed;
			}
		});
	
		mEpisodeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Clears the grid selection when focus leaves the grid while the window is open.
				if (!hasFocus && mSelectionWindow.isShowing()) {
					mEpisodeGrid.setSelection(-1);
				}
			}
		});
		
		mSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Saves the grid position so showSelectionWindow can restore it on reopen, and
				// resets the animation flag so the reopened page does not slide in.
				mSelectedEpisodePosition = mEpisodeGrid.getSelectedItemPosition();
				mShowEpisodeAnim = false;
			}
		});
	}
	
	/**
	 * Consumes the key only when the selected item is in the first column (positions 0, 6, 12 with
	 * 6 columns). In Java -1 % 6 is -1, so with no selection the key is not consumed. On tab 0 the
	 * index clamps to 0, and the key is still consumed.
	 */
	private boolean preEpisodePage() {
		boolean isConsumed = false;
		if(mEpisodeGrid.getSelectedItemPosition() % mColumPerPage == 0) {
			isConsumed = true;
		}
		if (isConsumed) {
			int preTabIndex = mCurrentTabIndex - 1 >= 0 ? mCurrentTabIndex - 1 : 0;
			mIsTurnPage = true;
			mTabLayout.setCurrentTab(preTabIndex);
		}
		return isConsumed;
	}
		
	/**
	 * Consumes the key only in the last column (positions 5, 11, 17 with 6 columns). A short final
	 * row does not count: in a page of 26 items, position 25 gives 26 % 6 = 2. With no selection,
	 * -1 + 1 = 0, so the key is consumed. The target tab stays on the current one when it is
	 * already the last.
	 */
	private boolean nextEpisodePage() {
		boolean isConsumed = false;
		if( (mEpisodeGrid.getSelectedItemPosition() + 1) % mColumPerPage == 0) {
			isConsumed = true;
		}
		
		if(isConsumed) {
			int nextTabIndex = mCurrentTabIndex + 1 < mTabCount ? mCurrentTabIndex + 1 : mCurrentTabIndex;
			mIsTurnPage = true;
			mTabLayout.setCurrentTab(nextTabIndex);
		}
		return isConsumed;
	}
  
	/**
	 * The controller is released on every destroy; the blur view is released only when the
	 * activity is really finishing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mController != null) {
			mController.release();
			mController = null;
		}
		if (isFinishing()) {
			mBlurView.release();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent; the controller keeps the intent it was given
		// in onCreate.
		setIntent(intent);
	}
	
	@Override
	protected void onBindBackendService() {
		// Skipped once onDestroy has cleared the controller; otherwise the history load and
		// service hand-off wait for the backend binding.
		if (mController != null) {
			mController.loadHistory(mBackendService);
			mController.setService(mBackendService);
		}
	}
	
	/**
	 * Shows the window first, then a loading icon if no episodes are there yet. On the first open
	 * (no tabs built) it takes the tab index from the controller. Every open asks the controller
	 * for that page; the answer arrives as a type-4 notification.
	 */
	private void showSelectionWindow() {
		mSelectionWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
		if (mEpisodeAdaper == null || mEpisodeAdaper.getCount() == 0) {
			mLoadIcon.show(getString(R.string.loading));
		}

		if (mTabList.getChildCount() == 0) {
			mCurrentTabIndex = mController.getTabIndex();
		}
		mController.onTabSelected(mCurrentTabIndex);
		if (mSelectedEpisodePosition >= 0) {
			mEpisodeGrid.requestFocus();
			mEpisodeGrid.setSelection(mSelectedEpisodePosition);
		}
	}
	
	private void showIntroDetailWindow() {
		// Sized once, when first shown: full main-layout width and half its height, placed a third
		// of the height below center.
		if (mIntroDetailWindow.getWidth() == 0) {
			mIntroDetailWindow.setWidth(mMainLayout.getWidth());
			mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
		}
  		mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, mMainLayout.getHeight() / 3);
	} 

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.play) {
			mController.playDefaultEpisode();
			mController.reportPushPlay(this, mBackendService);
		} else if (id == R.id.episode_selection) {
			showSelectionWindow();
		} else if (id == R.id.intro) {
			showIntroDetailWindow();
		} else if (id == R.id.fav) {
			// The favorite state toggles from the button's current selected state, updating both
			// the info view and the controller.
			if (view.isSelected()) {
				mCartoonInfo.setFaved(false);
				mController.setFavorite(false);
			} else {
				mCartoonInfo.setFaved(true);
				mController.setFavorite(true);
			}
		}
	}
	
	@Override
	public void onNotifyData(final int type, final Object data) {
		if (mController == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Type codes: 3 is the recommendation list, 2 is the watch bookmark, 4 is one page
				// of episodes, 1 is the program info; any other code is ignored.
				if (type == 3) {
					EpisodeList<Program> episodeList = (EpisodeList<Program>) data;
					updateRecommendProgram(episodeList);
				} else if (type == 2) {
					Bookmark vh = (Bookmark) data;
					updateHistoryRelativeView(vh);
				} else if (type == 4) {
					List<EpisodeInfo> list = (List<EpisodeInfo>) data;
					updateEpisodeSelectionView(list);
				} else if (type == 1) {
					updateProgramInfoView(data);
				}

			}
		});
	}
	
	@Override
	public void onResponseError(int failedType) {
		final int errorType = failedType;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Error 4 concerns the episode page and shows on the popup's loading icon; 1 and 5
				// show on the info view; other codes are ignored.
				if (errorType == 4) {
					mLoadIcon.show(getString(R.string.loading_program_failed));
				} else if (errorType == 1) {
					mCartoonInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
				}else if(errorType == 5){
					mCartoonInfo.showErrorMessage(getString(R.string.pi_program_diable));
				}
			}
		});
	}
	
	private void updateHistoryRelativeView(Bookmark vh) {
		if (vh == null) {
			return;
		}
		mCartoonInfo.setFaved(vh.isCompleted());
		mCartoonInfo.setProgramProgress(vh.lastPosition, vh.duration);
		mCurrentTabIndex = mController.getTabIndex();
		mTabLayout.setCurrentTab(mCurrentTabIndex);
		// The saved position is the bookmark's index within its page, e.g. episodesIndex 47 at 30
		// per page gives position 17.
		mSelectedEpisodePosition = vh.episodesIndex % mEpisodesPerPage;
		mEpisodeGrid.setSelection(mSelectedEpisodePosition);
	}
	
	private void updateEpisodeSelectionView(List<EpisodeInfo> episodeList) {
		// An empty page or a still-unknown episode count is shown as a load failure.
		if (CollectionUtil.isEmpty((Collection<?>) episodeList) || mEpisodeCount == 0) {
			mLoadIcon.show(getString(R.string.loading_program_failed));
			return;
		}
		
		// Pages that arrive while the window is hidden are dropped; showSelectionWindow requests
		// them again.
		if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
			mLoadIcon.hide();
			
			// Tabs are built only once, on the first page shown; the listener is attached after
			// setCurrentTab.
			if (mTabList.getChildCount() == 0) {
				List<String> tabList = getTabList(mEpisodeCount);
				mTabCount = tabList.size();
				mTabLayout.setTabs(tabList, R.layout.episode_selection_tab_item);
				mTabLayout.setCurrentTab(mCurrentTabIndex);
				mTabLayout.setOnTabChangedListener(this);
			}
		
			// On the first fill, with no bookmark, the first item is selected; with a bookmark,
			// its in-page position is saved instead.
			if (mEpisodeAdaper == null) {
				mEpisodeAdaper = new EpisodeAdapter();
				mEpisodeGrid.setAdapter(mEpisodeAdaper);
				mEpisodeAdaper.updateEpisodes(episodeList);
				Bookmark vh = mController.getHistory();
				if (vh == null) {
					mEpisodeGrid.setSelection(0);
				} else {
					mSelectedEpisodePosition = vh.episodesIndex % mEpisodesPerPage;
				}
			} else {
				mEpisodeAdaper.updateEpisodes(episodeList);
			}
			
			// Undoes the alpha 0 set in onTabChange.
			mEpisodeGrid.setAlpha(1.0f);
			if (mShowEpisodeAnim) {
				if (mIsLeft2Right) {
					mEpisodeGrid.startAnimation(mAnimRightIn);
				} else {
					mEpisodeGrid.startAnimation(mAnimLeftIn);
				}
			}
			mShowEpisodeAnim = true;
			
			// After a page turn the selection jumps to the opposite edge of the same row. Going
			// forward from position 11 with 6 columns gives 11 - 6 + 1 = 6. If the new page holds
			// only 4 items, the loop steps up a row to 0, and it selects nothing once dest drops
			// below 0. Going back from 12 gives 12 + 6 - 1 = 17; earlier pages hold a full 30
			// items, so the target exists.
			if (mIsTurnPage && mEpisodeGrid.getSelectedItemPosition() >= 0) {
				if (mIsLeft2Right) {
					int dest = mEpisodeGrid.getSelectedItemPosition() - mColumPerPage + 1;
					while (dest >= 0) {
						if (dest < episodeList.size()) {
							mEpisodeGrid.setSelection(dest);
							break;
						} else {
							dest -= mColumPerPage;
						}
					}
				} else {
					int dest = mEpisodeGrid.getSelectedItemPosition() + mColumPerPage - 1;
					mEpisodeGrid.setSelection(dest);
				}
				mIsTurnPage = false;
			}
		}
	}
	
	private void updateProgramInfoView(Object data) {
		Program program = (Program) data;
		if (program == null) {
			mLoadIcon.show(getString(R.string.loading_program_failed));
			return;
		}
		
		updatePlayButton(program, mController.getHistory());
		mCartoonInfo.setProgramInfo(program);
		// Setting the count here is what lets later episode pages fill the grid.
		mEpisodeCount = program.episodeCount;
		mIntroDetailView.setData(program);
		// The poster from the program is used only when the intent supplied none.
		if (StringUtil.isEmpty(mPosterImageUrl)) {
			mImageFetcher.displayImageSimple(program.getPosterUrl(), mBlurView);
			mImageFetcher.displayImage(program.getPosterUrl(), mPosterImageView, R.drawable.artist_program_loading_bg);
		}
		
		if (mSelectionInfoText != null && !StringUtil.isEmpty(program.episodeSummary)) {
			mSelectionInfoText.setText(String.format("(%s)", program.episodeSummary));
		}
		
	}
	
	private void updateRecommendProgram(EpisodeList<Program> episodeList) {
		if (CollectionUtil.isEmpty((Collection<?>) episodeList)) {
			return;
		}
		
		// An empty or null list leaves the current items as they are and the title visibility
		// unchanged.
		mRecommendAdapter.clear();
		mRecommendAdapter.setData(episodeList);
		mRecommemtTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The bookmark's episodesIndex is used directly as an index into program.episodes; an
	 * out-of-range index or an empty title keeps the current label.
	 */
	private void updatePlayButton(Program program, Bookmark vh) {
		if (vh == null || program == null || program.episodes == null) {
			return;
		}
		
		int index = vh.episodesIndex;
		if (index >= program.episodes.size()) {
			return;
		}
		
		String title = program.episodes.get(index).title;
		if (!StringUtil.isEmpty(title)) {
			mPlayBtn.setText(title);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On resume the selection window is closed; its dismiss listener saves the grid position
		// first.
		if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
			mSelectionWindow.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a request-code-0 OK result carries the bookmark; it updates the controller's
		// history, the selection position and the play label.
		if (resultCode == RESULT_OK && requestCode == 0) {
			Bookmark vh = (Bookmark)data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
			if (vh == null || !(vh instanceof Bookmark)) {
				return;
			}
			
			mController.setHistory(vh);
			updateHistoryRelativeView(vh);
			if (mPlayBtn != null && !StringUtil.isEmpty(vh.episodeTitle)) {
				mPlayBtn.setText(vh.episodeTitle);
			}
			
		}
		
	}
	
	/**
	 * Holds its own list: updateEpisodes replaces the contents and notifies the grid, so the
	 * caller's list is not kept.
	 */
	private class EpisodeAdapter extends BaseAdapter {
		
		List<EpisodeInfo> episodes = new ArrayList<EpisodeInfo>();

		public final void updateEpisodes(List<EpisodeInfo> wall) {
			episodes.clear();
			episodes.addAll(wall);
			notifyDataSetChanged();
		}
		
		@Override
		public final int getCount() {
			return episodes.size();
		}

		@Override
		public final Object getItem(int index) {
			return episodes.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		/**
		 * Reuses the recycled row view when there is one. The label shows the episode's number
		 * field, not its position; a null entry keeps whatever text the recycled view had.
		 */
		@Override
		public final View getView(int index, View container, ViewGroup parent) {
			
			if (container == null) {
				container = LayoutInflater.from(CartoonInfoActivity.this).inflate(R.layout.episode_selection_episode_item, null);
			}
			
			TextView label = (TextView) container.findViewById(R.id.episode_num);
			if (episodes.get(index) != null) {
				label.setText(String.valueOf(episodes.get(index).number));
			}
			
			return container;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onTabChange(TabLayout widget, View tabWidget, int index) { 
		Logger.info(TAG, "onTabChange, tabIndex: " + index + " mCurrentTabIndex: " + mCurrentTabIndex);
		mEpisodeGrid.setAlpha(0f);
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
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
		// A recommendation click opens a new detail screen for that program and finishes this one;
		// finish runs even when the item is null.
		if (parent.equals(mRecommendList)) {
			Program program = (Program) parent.getItemAtPosition(arg2);
			if(program != null) {
				Log.d(TAG, "onItemClick:" + program.id);
				String eventId = program.id + SystemUtil.getCurrentTime();
				Intent intent = new Intent(this,CartoonInfoActivity.class);
				Bundle bundle = ProgramInfoController.buildRecommendArgs(program, eventId, arg2);
				if (bundle != null) {
					intent.putExtras(bundle);
				}
				SystemUtil.startActivitySafely(this, intent);
				mController.reportRecommendClick(mBackendService, program, eventId, arg2);
			}
			finish();
		} else if (parent.equals(mEpisodeGrid)) {
			// getItemId returns the adapter index, so this is the position within the current
			// page.
			mController.playEpisodeAt((int)arg3);
		}
	}

	@Override
	public void onFlingRight(View v) {
		// Moves to the next tab only when one exists. It first focuses the current tab through the
		// tab layout's first child; any exception there is printed and the tab change still
		// happens.
		if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mTabCount - 1) {
			try {
			((ViewGroup)mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex).requestFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTabLayout.setCurrentTab(mCurrentTabIndex + 1);
		}
	}

	@Override
	public void onFlingLeft(View v) {
		// Mirror of onFlingRight: moves to the previous tab only when the current one is not the
		// first.
		if (mCurrentTabIndex > 0 && mCurrentTabIndex <= mTabCount - 1) {
			try {
			((ViewGroup)mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex).requestFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mTabLayout.setCurrentTab(mCurrentTabIndex - 1);
		}
	}
	
	@Override
	public void onBackPressed() {
		// For created type 3 with a push still pending, the main screen is opened and super is not
		// called, so this activity is not finished here.
		if (mCreatedType == 3 && mController.isPushPending()) {
			Logger.warn(TAG, "isDirectlyCreatedWithoutMainAcitivity");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG,"mEpisodeGrid.getSelectedItemPosition(): "+mEpisodeGrid.getSelectedItemPosition());
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the intro panel first, then the selection window, consuming the key.
			// When neither is showing, the case falls through to default and the system handles
			// it.
			if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
				mIntroDetailWindow.dismiss();
				break;
			} else if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
				mSelectionWindow.dismiss();
				break;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
