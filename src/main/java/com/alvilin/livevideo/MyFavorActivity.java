/*
 * Shows the user's saved video bookmarks, one tab per bookmark type, in a horizontal list. On the
 * first tab, an ad entry and a Weixin entry can sit at the head of the list. Setup runs once the
 * backend service is bound: params, then FavorManager data, then views. Every list position is
 * shifted by the head entries, so the adapter, the click handlers and the selection logic all map
 * positions to bookmarks from isShowAD and isShowWeixin. Each selection change sends an image
 * prefetch range to a shared background thread. Menu or long-press toggles delete mode, and
 * database-change broadcasts received between onResume and onPause reload the list.
 */
package com.alvilin.livevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Action;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoOption;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.ads.AdManager;
import com.alvilin.livevideo.ads.FavorManager;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.livevideo.ads.PreloadRange;
import com.alvilin.livevideo.widget.EmptyHintHolder;
import com.alvilin.livevideo.widget.MyFavItemView;
import com.alvilin.livevideo.widget.ProgramInvalidDialog;
import com.alvilin.livevideo.widget.TabLayout;
import com.alvilin.weixin.BindWeixinActivity;
import com.alvilin.weixin.data.WeixinSession;
import com.alvilin.weixin.data.WeixinUser;

import java.util.ArrayList;
import java.util.List;

public class MyFavorActivity extends AlvilinActivity
	implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
	AdapterView.OnItemSelectedListener, FavorManager.TypeDataListener, ProgramInvalidDialog.ConfirmListener,
	TabLayout.OnTabChangedListener {

	public static final String TAG = "MyFavActivity";
	/**
	 * Number of adapter positions covered by one prefetch request, ahead of or behind the
	 * selection.
	 */
	private static final int PRELOAD_NUM = 8;
	/**
	 * Direction value for ascending order; onItemSelected uses 1 for the descending direction.
	 */
	public static final int PRELOAD_FORWARD = 0;
	private ProgramHScrollView mListView;
	/**
	 * Read once, on the first initView, and used only to pick the notice texts in setDeleteMode.
	 */
	private boolean isInTouchMode;
	private MyFavAdapter mMyFavItemAdapter;
	private TabLayout mTabLayout;
	/**
	 * Index of the bookmark type passed to FavorManager; only tab 0 can turn on the ad and Weixin
	 * head entries.
	 */
	private int mCurrentTab = 0;
	private ImageFetcher mImageFetcher;
	/**
	 * The item size and spacing are computed in initParams and used for the divider and each
	 * item's layout params.
	 */
	private int mItemHeight;
	private int mItemWidth;
	private int mSpacing;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LayoutInflater mLayoutInflater;
	private EmptyHintHolder mEmptyManager;
	private FavorManager mDataHelper;
	private ProgramInvalidDialog mInvalidDialog;
	private List<Bookmark> mDataList;

	/**
	 * Adapter position of the selected item, counting head entries; -1 means nothing is selected,
	 * as after the list loses focus.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Last selected position, kept so onItemSelected can tell the scroll direction.
	 */
	private int mPreviousSelectPosition = 0;
	private boolean mIsInDeleteMode = false;
	/**
	 * Becomes true after the first initView; until then computeFocusedDataPosition leaves the
	 * selection alone.
	 */
	private boolean mIsInit = false;
	/**
	 * Both flags are set by switchTab and decide how many head entries (0, 1 or 2) come before the
	 * first bookmark.
	 */
	private boolean isShowAD = false;
	private boolean isShowWeixin = false;

	/**
	 * First bookmark seen in onPause; on resume, a different first bookmark moves the selection
	 * back to the start.
	 */
	private Bookmark mFirstData;
	/**
	 * The unplayable bookmark and its adapter position, held until the user confirms the
	 * invalid-program dialog.
	 */
	private Bookmark mCurrentInvalidData;

	private int mInvalidPosition;
	private TextView mNotice;

	private static final int MSG_PRELOAD = 0;

	private Handler mHandler;
	/**
	 * Created and started once per process in the static initializer and shared by every instance
	 * of this activity.
	 */
	private static HandlerThread mPreloadThread;
	static {
		mPreloadThread = new HandlerThread("PreloadThread");
		mPreloadThread.start();
	}
	private boolean mStartFromLauncher;

	/**
	 * The handler runs on the preload thread, so handleMessage reads the adapter and the fetcher
	 * off the UI thread.
	 */
	public MyFavorActivity() {
		mHandler = new Handler(mPreloadThread.getLooper()) {

			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PRELOAD:
					PreloadRange range = (PreloadRange) msg.obj;
					List<String> urls = mMyFavItemAdapter.getImageUrls(
							range.start, range.end, range.direction);
					// An empty range, such as one lying wholly past the end of the list, sends no
					// prefetch call.
					if (urls != null && urls.size() > 0) {
						mImageFetcher.prefetchList(urls.get(0), urls);
					}
					break;
				default:
					Log.w(TAG, "unknown message: " + msg.what);
					break;
				}
			}
		};
	}

	/**
	 * Reloads the bookmarks of the current tab into the adapter and then fixes the selection.
	 * Returns early while no backend service is bound, because onResume can run before binding and
	 * mDataHelper is created only after it.
	 */
	private void computeFocusedDataPosition() {
		if (mBackendService == null) {
			return;
		}
		boolean update = false;
		mDataHelper.reloadBookmarks();
		mDataList = mDataHelper.getBookmarksForType(mCurrentTab);
		mMyFavItemAdapter.updateItems(mDataList);
		// If the first bookmark differs from the one remembered in onPause, the selection jumps to
		// the first bookmark. For example, with both head entries shown that is position 2.
		if (mFirstData != null && mDataList.size() > 0) {
			if (!mDataList.get(0).id.equals(mFirstData.id)) {
				update = true;
			}
			mFirstData = null;
		}
		if (mIsInit) {
			// The selection is changed only when the list has focus or the tabs do not, so a
			// focused tab bar keeps its focus.
			if (mListView.isFocused() || !mTabLayout.isFocused()) {
				if (!update && mSelectedPosition != -1) {
					mListView.setSelection(mSelectedPosition);
				} else {
					if (isShowAD && isShowWeixin) {
						mListView.setSelection(2);
					} else if ((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) {
						mListView.setSelection(1);
					} else {
						mListView.setSelection(0);
					}
					mListView.scrollToNoDuration(0);
				}
			}
		}
	}

	private void initData() {
		mMyFavItemAdapter = new MyFavAdapter(this);
		mEmptyManager = new EmptyHintHolder(this);
		mDataHelper = new FavorManager(this, this, mBackendService);
		mDataHelper.reload();
	}

	/**
	 * The item width keeps the ratio of the two dimensions at the scaled height. For example,
	 * origin height 300, width dimension 200 and scaled height 450 give 450*200/300 = 300; the
	 * integer division truncates before Math.round.
	 */
	private void initParams() {
		mSpacing = getResources().getDimensionPixelSize(
				R.dimen.hlv_spacing);
		int originHeight = getResources().getDimensionPixelSize(
				R.dimen.hlv_item_height_padding);
		mItemHeight = ScaleUtil.scaleHeight(
				originHeight);
		mItemWidth = Math
				.round(mItemHeight
						* getResources()
								.getDimensionPixelSize(
										R.dimen.hlv_item_width_padding) / originHeight);
		// The raw spacing is read first and scaled to the screen width here.
		mSpacing = ScaleUtil.scaleWidth(mSpacing);
	}

	/**
	 * The receiver is only built here; onResume registers it and onPause unregisters it.
	 */
	private void initReceiver() {
		mFilter = new IntentFilter();
		mFilter.addAction("alvilin.intent.action.DATABASE_CHANGE");
		mReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context arg0, Intent arg1) {
				onDatabaseChanged();
			}
		};
	}

	/**
	 * Moves to the UI thread and returns if a broadcast comes before the views exist. The
	 * selection shifts by the change in bookmark count, so an item added at the front keeps the
	 * same item selected. For example, 5 bookmarks with selection 3 becoming 6 bookmarks gives
	 * selection 4.
	 */
	private void onDatabaseChanged() {
		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				Log.i(TAG, "onDatabaseChanged ------ ");
				if (mMyFavItemAdapter == null || mDataHelper == null
						|| mTabLayout == null || mListView == null) {
					return;
				}
				int count = mMyFavItemAdapter.items == null ? 0 : mMyFavItemAdapter.items.size();
				mDataHelper.reloadBookmarks();
				List<Bookmark> currentBookmarks = mDataHelper
						.getBookmarksForType(mCurrentTab);
				int offset = currentBookmarks.size() - count;
				Log.i(TAG, "offset : " + offset);
				mSelectedPosition += offset;
				mMyFavItemAdapter.setItems(currentBookmarks);
				mTabLayout.setCurrentTab(mCurrentTab);
				if (mListView.isFocused()) {
					if (!isShowAD && !isShowWeixin) {
						mNotice.setVisibility(View.VISIBLE);
					} else if ((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) {
						// With head entries shown, a selection at or before position 0 is moved
						// onto the first bookmark.
						if (mSelectedPosition <= 0) {
							mSelectedPosition = 1;
						}
						mListView.setSelection(mSelectedPosition);
					} else {
						if (mSelectedPosition <= 0) {
							mSelectedPosition = 2;
						}
						mListView.setSelection(mSelectedPosition);
					}
				}
			}
		});
	}

	/**
	 * Needs initParams and initData to have run, for the sizes, the adapter and FavorManager.
	 * computeFocusedDataPosition runs while mIsInit is still false, so the first pass selects
	 * position 0 here instead.
	 */
	private void initView() {
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (ProgramHScrollView) findViewById(R.id.list_view);
		mTabLayout = (TabLayout) this.findViewById(R.id.tab);
		mNotice = (TextView) findViewById(R.id.top_notice);
		TextView titleView = (TextView) findViewById(R.id.top_title);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});
		mListView.setDividerWidth(mSpacing);
		mListView.setAdapter(mMyFavItemAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemSelectedListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnFocusChangeListener(this);
		mListView.requestFocus();
		mTabLayout.setTabs(mDataHelper.getTypeNames());
		mTabLayout.setOnTabChangedListener(this);
		mTabLayout.setCurrentTab(mCurrentTab);
		computeFocusedDataPosition();
		if (!mIsInit) {
			mListView.setSelection(0);
			mListView.requestFocus();
			isInTouchMode = mListView.isInTouchMode();
			mIsInit = true;
		}
	}

	/**
	 * The favorite flag extra is added only when the category is found in CategoryCache.
	 */
	private void play(String id, int categoryId) {
		Intent playIntent = new Intent(this, PlayLoadActivity.class);
		playIntent.putExtra("intent.extra.PROGRAM_ID", id);
		playIntent.putExtra("intent.extra.CATEGORY_ID", categoryId);
		playIntent.putExtra("intent.extra.is_show_fav", 0);
		Category category = CategoryCache.getInstance().getCategory(this,
				categoryId);
		if (category != null) {
			playIntent.putExtra("intent.extra.is_fav", category.favoriteFlag);
		}
		SystemUtil.startActivitySafely(this, playIntent);
		DataStatistics.playTimesStatistics(this, categoryId);
	}

	/**
	 * The notice text depends on touch mode and on whether delete mode is active with an item
	 * selected.
	 */
	private void setDeleteMode(boolean isDeleteMode) {
		if (mNotice == null) {
			return;
		}
		mIsInDeleteMode = isDeleteMode;
		if (!isInTouchMode) {
			if (mIsInDeleteMode && (mSelectedPosition != -1)) {
				mNotice.setText(R.string.mf_notice_ok);
			} else {
				mNotice.setText(R.string.mf_notice_menu);
			}
		} else {
			if (mIsInDeleteMode && (mSelectedPosition != -1)) {
				mNotice.setText(R.string.mf_notice_itemclick);
			} else {
				mNotice.setText(R.string.mf_notice_longclick);
			}
		}
	}

	private void setNoticeVisible(boolean isVisible) {
		if (mNotice == null) {
			return;
		}
		if (isVisible) {
			mNotice.setVisibility(View.VISIBLE);
		} else {
			mNotice.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Redraws the child view for the given position with the current delete flag; a missing child
	 * is ignored.
	 */
	private void updateDeleteMode(int selection) {
		if (mListView == null) {
			return;
		}
		View selected = mListView.getChild(selection);
		if (selected != null) {
			((MyFavItemView) selected).updateFocus(true, mIsInDeleteMode);
		}
	}

	/**
	 * Each of the two calls catches its own exceptions, so a failure in the history sync still
	 * lets the favorite sync run.
	 */
	public void deleteDataInCloud(Bookmark data) {
		deleteHistoryInCloud(data);
		deleteFavInCloud(data);
	}

	/**
	 * Only bookmarks with isFav set to 1 are synced. A category among the visible ids goes to
	 * "video_favorite"; any other goes to "video_chase_drama".
	 */
	public void deleteFavInCloud(Bookmark data) {
		try {
			if (mBackendService == null || data == null) {
				return;
			}
			if (data.isFav == 1) {
				List<Integer> showId = CategoryCache.getInstance().getVisibleIds(this);
				if (showId.contains(data.category)) {
					mBackendService.syncBookmark("video_favorite",
							"discard", data, false);
				} else {
					mBackendService.syncBookmark(
							"video_chase_drama",
							"discard", data, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteHistoryInCloud(Bookmark data) {
		try {
			if (mBackendService == null || data == null) {
				return;
			}
			// Bookmarks whose lastPosition is -1 send no history discard.
			if (data.lastPosition != -1L) {
				mBackendService.syncBookmark("video_history",
						"discard", data, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadDataSync() {
		if (mBackendService != null) {
			try {
				mBackendService.uploadData();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Menu is consumed on both down and up but toggles delete mode only on up, and never while a
	 * head entry is selected. For example, with both head entries shown, selection 1 does not
	 * toggle. Back, while in delete mode, only leaves delete mode and is consumed, so the activity
	 * stays open.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// the ad and weixin entries at the head of the list can't be deleted
			if (event.getAction() == KeyEvent.ACTION_UP
					&& !((isShowAD && isShowWeixin) && (mSelectedPosition == 0 || mSelectedPosition == 1))
					&& !(((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) && mSelectedPosition == 0)) {
				setDeleteMode(!mIsInDeleteMode);
				updateDeleteMode(mSelectedPosition);
			}
			result = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& mIsInDeleteMode) {
			setDeleteMode(false);
			updateDeleteMode(mSelectedPosition);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Hides chase-drama notifications, then runs setup on the UI thread. The order params, data,
	 * view is required. An exception from either remote call skips the setup, because
	 * runOnUiThread is inside the same try.
	 */
	@Override
	protected void onBindBackendService() {
		try {
			List<String> intentList = new ArrayList<String>();
			intentList
					.add("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION");
			mBackendService.hideNotifications(intentList);
			if (mStartFromLauncher && mBackendService != null) {
				mBackendService.notifyLauncherStart();
			}
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					initParams();
					initData();
					initView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the bookmark chosen in onItemClick and removes the row at the position saved with
	 * it.
	 */
	@Override
	public void onConfirm() {
		mDataHelper.deleteBookmarkAtType(mCurrentInvalidData, mCurrentTab);
		mMyFavItemAdapter.removeItem(mInvalidPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = ImageFetcher.getImageFetcher(this);
		Intent intent = getIntent();
		// A missing extra counts as a launch from the launcher.
		mStartFromLauncher = intent.getBooleanExtra("from_launcher", true);
		setContentView(R.layout.layout_my_fav);
		initReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image fetcher's memory cache.
		mImageFetcher.clearMemory();
		System.gc();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (!(isShowAD || isShowWeixin)) {
				mNotice.setVisibility(View.VISIBLE);
			} else if ((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) {
				if (mSelectedPosition <= 0) {
					mSelectedPosition = 1;
				}
				mListView.setSelection(mSelectedPosition);
			} else {
				if (mSelectedPosition <= 0) {
					mSelectedPosition = 2;
				}
				mListView.setSelection(mSelectedPosition);
			}
		} else {
			mNotice.setVisibility(View.INVISIBLE);
			setDeleteMode(false);
			updateDeleteMode(mSelectedPosition);
			mSelectedPosition = -1;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {
		// View type 0 is a bookmark, 1 opens the ad screen and 2 opens Weixin binding. For a
		// bookmark, the item view's own delete flag decides between deleting and opening. A
		// visible bookmark whose type matches the device type opens its detail page, any other
		// visible bookmark plays, and an invisible one shows the invalid dialog.
		Object item = mMyFavItemAdapter.getItem(position);
		int type = mMyFavItemAdapter.getItemViewType(position);
		if (type == 0) {
			final Bookmark data = (Bookmark) item;
			if (((MyFavItemView) view).isDeleteMode()) {
				setDeleteMode(false);
				mDataHelper.deleteBookmarkAtType(data,
						mCurrentTab);
				mMyFavItemAdapter.removeItem(position);
			} else {
				if (data.isVisible()) {
					if (data.type == PlayerUtils
							.getDeviceType()) {
						SystemUtil.startDetailActivity(this,
								data.category, data.id,
								data.imgUrl,
								data.title);
					} else {
						play(data.id, data.category);
					}
				} else {
					mCurrentInvalidData = data;
					mInvalidPosition = position;
					showInvalidDialog();
				}
			}
			mSelectedPosition = position;
		} else if (type == 1) {
			startActivity(new Intent(this, AdActivity.class));
		} else if (type ==2) {
			startActivity(new Intent(this, BindWeixinActivity.class));
		}

	}

	/**
	 * Head entries refuse the long press. If delete mode is already on, it is first turned off and
	 * the old selection redrawn, then turned on for the new position. Every path returns false.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if ((isShowAD && isShowWeixin) && position <= 1) {
			return false;
		} else if (((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) && position == 0) {
			return false;
		}
		if (view != null && view instanceof MyFavItemView) {
			parent.setSelection(position);
			if (mIsInDeleteMode) {
				setDeleteMode(!mIsInDeleteMode);
				updateDeleteMode(mSelectedPosition);
			}
			setDeleteMode(!mIsInDeleteMode);
			mSelectedPosition = position;
			((MyFavItemView) view).updateFocus(true, mIsInDeleteMode);
		}
		return false;
	}

	/**
	 * Moving forward from 3 to 4 asks for positions 4 to 12 in ascending order. Moving back from 3
	 * to 2 asks for -6 to 2 in descending order, and getImageUrls clamps the start. Removing
	 * queued messages first leaves only the newest range pending. Any selection change also ends
	 * delete mode on the old item.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent,
			final View view, int position, long id) {
		int from, to, direction;
		if (position >= mPreviousSelectPosition) {
			from = position;
			to = position + PRELOAD_NUM;
			direction = PRELOAD_FORWARD;
		} else {
			from = position - PRELOAD_NUM;
			to = position;
			direction = 1;
		}
		mPreviousSelectPosition = position;
		PreloadRange range = new PreloadRange(from, to, direction);
		Message msg = mHandler.obtainMessage(MSG_PRELOAD, range);
		mHandler.removeMessages(MSG_PRELOAD);
		mHandler.sendMessage(msg);
		setDeleteMode(false);
		updateDeleteMode(mSelectedPosition);
		mSelectedPosition = position;

		// The delete notice is hidden while a head entry is selected.
		if (isShowAD && isShowWeixin && position <= 1) {
			setNoticeVisible(false);
		} else if (((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) && position == 0) {
			setNoticeVisible(false);
		} else {
			setNoticeVisible(true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {

	}

	/**
	 * Remembers the first bookmark after the head entries for the check in
	 * computeFocusedDataPosition. The unregister pairs with the register in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mMyFavItemAdapter != null && mMyFavItemAdapter.getCount() > 0) {
			Object obj = null;
			if (isShowAD && isShowWeixin) {
				obj = mListView.getItemAtPosition(2);
			} else if ((!isShowAD && isShowWeixin) || (isShowAD && !isShowWeixin)) {
				obj = mListView.getItemAtPosition(1);
			} else {
				obj = mListView.getItemAtPosition(0);
			}
			if (obj instanceof Bookmark) {
				mFirstData = (Bookmark) obj;
			}
		}
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationDispatcher
				.broadcastFromClient(this,
						"alvilin.intent.action.CHASE_DRAMA_NOTIFICATION");
		Log.i(TAG, "onResume");
		computeFocusedDataPosition();
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onTabChange(TabLayout tab, View item, int position) {
		Log.i(TAG, "onTabChange " + position);
		switchTab(position);
	}

	/**
	 * Tab 0 turns on each head entry only when AdManager allows it; every other tab clears both.
	 * If the list has focus, a selection of 0 with the ad shown moves to 1. Otherwise the
	 * selection is cleared to -1.
	 */
	private void switchTab(int newTab) {
		mCurrentTab = newTab;
		if (mCurrentTab == 0) {
			if (AdManager.isAdEnabled(this)) {
				isShowAD = true;
				mMyFavItemAdapter.setAdEnabled(true);
			}
			if (AdManager.isShowInMyFav()) {
				isShowWeixin = true;
				mMyFavItemAdapter.setWeixinEnabled(true);
			}
		} else {
			isShowAD = false;
			isShowWeixin = false;
			mMyFavItemAdapter.setAdEnabled(false);
			mMyFavItemAdapter.setWeixinEnabled(false);
		}

		mMyFavItemAdapter.setItems(mDataHelper.getBookmarksForType(mCurrentTab));
		mTabLayout.setCurrentTab(mCurrentTab);
		if (mListView.isFocused()) {
			if (mSelectedPosition == 0 && isShowAD) {
				mSelectedPosition = 1;
			}
			mListView.setSelection(mSelectedPosition);
		} else {
			mSelectedPosition = -1;
		}
	}

	/**
	 * FavorManager callback with the type names; re-applies the current tab after the tabs are
	 * rebuilt.
	 */
	@Override
	public void onTypeDataUpdate(List<String> typeNames) {
		mTabLayout.setTabs(typeNames);
		mTabLayout.setCurrentTab(mCurrentTab);
	}

	/**
	 * Lists the head entries first, then the bookmarks. With both entries on, position 0 is
	 * Weixin, 1 is the ad and 2 onward are bookmarks; getCount adds the number of head entries to
	 * the bookmark count.
	 */
	private class MyFavAdapter extends BaseAdapter {
		boolean adEnabled = false;
		Bitmap adBitmap = null;
		VideoOption adInfo;

		boolean weixinEnabled = false;
		Bitmap weixinBitmap = null;
		String weixinImageUrl;
		List<WeixinUser> weixinUsers = null;

		List<Bookmark> items;

		public MyFavAdapter(Context context) {
			weixinUsers = WeixinDbManager.getInstance(context).getAllUsers();
		}

		/**
		 * Head positions are skipped, then the range is clamped to 0 and getCount. For example,
		 * from -6, to 2, backward: from stays -6, is clamped to 0, and the loop visits positions 1
		 * then 0. Positions that are not bookmarks add no URL.
		 */
		public final List<String> getImageUrls(int from, int to, int direction) {
			if ((isShowAD && weixinEnabled) && (from == 0 || from == 1)) {
				from = 2;
			} else if (((!isShowAD && weixinEnabled) || (isShowAD && !weixinEnabled)) && from == 0) {
				from = 1;
			}
			final int count = this.getCount();
			List<String> result = new ArrayList<String>();
			if (from < 0) {
				from = 0;
			}
			if (to > count) {
				to = count;
			}
			if (direction == PRELOAD_FORWARD) {
				for (int i = from; i < to; i++) {
					if (this.getItem(i) instanceof Bookmark) {
						result.add(((Bookmark) this.getItem(i)).imgUrl);
					}
				}
			} else {
				for (int i = to - 1; i >= from; i--) {
					if (this.getItem(i) instanceof Bookmark) {
						result.add(((Bookmark) this.getItem(i)).imgUrl);
					}
				}
			}

			return result;
		}

		/**
		 * Changes the adapter position into a bookmark index. For example, with both head entries
		 * shown, position 5 becomes index 3. The list given by setItems or updateItems is changed
		 * in place.
		 */
		public final void removeItem(int position) {
			if (position >= 0 && position < getCount()) {
				List<Bookmark> items = this.items;
				if (isShowAD && weixinEnabled && position >= 2) {
					position -= 2;
				} else if (((!isShowAD && weixinEnabled) || (isShowAD && !weixinEnabled)) && position > 0) {
					position -= 1;
				}
				items.remove(position);
				notifyDataSetChanged();
				showEmptyHint(getCount() == 0);
			}
		}

		/**
		 * Invalidates the whole list, unlike updateItems, which only reports changed data. The
		 * empty hint appears only when getCount is 0, which means no head entries and no
		 * bookmarks.
		 */
		public final void setItems(List<Bookmark> items) {
			this.items = items;
			notifyDataSetInvalidated();
			showEmptyHint(getCount() == 0);
		}

		/**
		 * Loads the ad info and reads its bitmap from the metro fetcher when the ad has a source
		 * id.
		 */
		public final void setAdEnabled(boolean adEnabled) {
			this.adEnabled = adEnabled;
			adInfo = AdManager.getAdInfo(MyFavorActivity.this);

			if (adInfo != null && !StringUtil.isEmpty(adInfo.sourceId)) {
				adBitmap = ImageFetcher.getMetroFetcher(MyFavorActivity.this)
						.getBitmap2(adInfo.sourceId, true);
				if (adBitmap != null && !adBitmap.isRecycled()) {
					preloadAdImage(adInfo.sourceId);
				}
			}
		}

		public final void updateItems(List<Bookmark> items) {
			this.items = items;
			this.notifyDataSetChanged();
			showEmptyHint(getCount() == 0);
		}

		/**
		 * The Weixin config id is used as the image URL; with no config, no bitmap is loaded.
		 */
		public final void setWeixinEnabled(boolean weixinEnabled) {
			this.weixinEnabled = weixinEnabled;
			WeixinSession weixin = AdManager.getWeixinConfig();
			if (weixin == null) {
				weixinImageUrl = null;
			} else {
				weixinImageUrl = weixin.id;
			}
			if (!StringUtil.isEmpty(weixinImageUrl)) {
				weixinBitmap = ImageFetcher.getMetroFetcher(MyFavorActivity.this).getBitmap2(weixinImageUrl, true);
				if (weixinBitmap == null || weixinBitmap.isRecycled()) {
					preloadAdImage(weixinImageUrl);
				}
			}
		}

		@Override
		public final int getCount() {
			if (adEnabled && weixinEnabled) {
				return items == null ? 2 : items.size() + 2;
			} else if ((adEnabled && !weixinEnabled) || (!adEnabled && weixinEnabled)) {
				return items == null ? 1 : items.size() + 1;
			} else {
				return items == null ? 0 : items.size();
			}
		}

		/**
		 * Head positions return null, and an index out of range is caught and returns null. For
		 * example, with one head entry, position 0 asks for index -1 and gets null.
		 */
		@Override
		public final Object getItem(int position) {
			try {
				if (adEnabled && weixinEnabled) {
					if (position <= 1) {
						return null;
					}
					return items == null || items.size() == 0 ? null : items
							.get(position - 2);
				} else if ((!adEnabled && weixinEnabled) || (adEnabled && !weixinEnabled)) {
					return items == null || items.size() == 0 ? null : items
							.get(position -1);
				} else {
					return items == null || items.size() == 0 ? null : items
							.get(position);
				}
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * The id is just the position, so ids shift when items are removed.
		 */
		@Override
		public final long getItemId(int position) {
			return position;
		}

		// 0: bookmark, 1: ad entry, 2: weixin entry
		@Override
		public final int getItemViewType(int position) {
			int result = 0;
			if (weixinEnabled && isShowAD) {
				if (position == 0) {
					result = 2;
				} else if (position == 1) {
					result = 1;
				} else {
					result = 0;
				}
			} else if (weixinEnabled && !isShowAD) {
				if (position == 0) {
					result = 2;
				} else {
					result = 0;
				}
			} else if (!weixinEnabled && isShowAD) {
				if (position == 0) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = 0;
			}
			return result;
		}

		/**
		 * New views are inflated at the computed item size, and reused views are assumed to be
		 * MyFavItemView. Any position other than mSelectedPosition has its selected state cleared.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			MyFavItemView holder = null;
			View mView = convertView;
			if (convertView == null) {
				mView = mLayoutInflater.inflate(R.layout.layout_my_fav_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(mItemWidth, mItemHeight);
				mView.setLayoutParams(params);
			}
			holder = (MyFavItemView) mView;
			if (getItemViewType(position) == 1) {
				holder.setAdData(adInfo, adBitmap);
			} else if (getItemViewType(position) == 2) {
				holder.setWeixinData(weixinBitmap);
			} else if (isShowAD && weixinEnabled) {
				holder.setData(items.get(position - 2), mImageFetcher, weixinUsers);
			} else if ((!isShowAD && weixinEnabled) || (isShowAD && !weixinEnabled)) {
				holder.setData(items.get(position - 1), mImageFetcher, weixinUsers);
			} else {
				holder.setData(items.get(position), mImageFetcher, weixinUsers);
			}
			if (position != mSelectedPosition) {
				mView.setSelected(false);
			}
			return mView;
		}
	}

	/**
	 * The hint comes from EmptyHintHolder, using the current tab's type and whether FavorManager
	 * counts it as a like type.
	 */
	private void showEmptyHint(boolean showHint) {
		if (showHint) {
			Action type = mDataHelper.getType(mCurrentTab);
			boolean isLike = FavorManager.isLikeType(type);
			mEmptyManager.showHint(type, isLike);
		} else {
			mEmptyManager.hide();
		}
	}

	/**
	 * The dialog is created once and reused; confirming it calls onConfirm.
	 */
	private void showInvalidDialog() {
		if (mInvalidDialog == null) {
			mInvalidDialog = new ProgramInvalidDialog(this);
			mInvalidDialog.setTitle(R.string.invalid_dialog_title);
			mInvalidDialog.setContent(R.string.invalid_dialog_tips);
			mInvalidDialog.setOkListener(this);
		}
		mInvalidDialog.show();
	}

	/**
	 * On a new thread, removes the given URL from the metro fetcher's disk cache; exceptions are
	 * only printed.
	 */
	private void preloadAdImage(final String url) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					ImageFetcher mFetcher = ImageFetcher.getMetroFetcher(MyFavorActivity.this);
					mFetcher.removeFromDisk(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
