/*
 * Shows every program in one category as a paged grid. A left label list, a top recommend strip
 * and a filter popup change what the grid holds. ProgramListController does the requests and
 * reports back through onNotifyDatas and onResponseError, which post messages to mHandler so views
 * change on the main thread; image prefetching runs on a shared background thread through
 * mPreloadHandler. Pages of 100 are appended as the user nears the end, with allowRequest letting
 * only one next-page request run at a time. Filter choices live in ProgramHolder, are saved to
 * DataCache on pause and are restored when the filter label is chosen.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.ProgramListParser;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.livevideo.ads.DataCache;
import com.alvilin.livevideo.ads.PageRequest;
import com.alvilin.livevideo.ads.PreloadRange;
import com.alvilin.livevideo.controller.ProgramListController;
import com.alvilin.livevideo.program.ProgramScorllView;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.livevideo.program.model.ProgramLinkInfo;
import com.alvilin.livevideo.widget.CategoryList;
import com.alvilin.livevideo.widget.CategoryText;
import com.alvilin.livevideo.widget.ChoiceGridView;
import com.alvilin.livevideo.widget.CommendList;
import com.alvilin.livevideo.widget.DeleteChoiceTextView;
import com.alvilin.livevideo.widget.ProgramGridAdapter;
import com.alvilin.livevideo.widget.ProgramListTopLinear;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ProgramListActivity
 * 分类列表展示界面
 * 该界面展示某一分类下的所有节目列表的界面
 * 同时允许用户选择多个搜索条件，对列表节目内容进行过滤
 */
public class ProgramListActivity extends AlvilinActivity implements OnScrollListener,
        OnItemClickListener, OnItemSelectedListener,ProgramListController.DataListener, ProgramTopRecommendView.RecommendItemClickListener {

    private static final String TAG = "ProgramListActivity";

    /**
     * Sent as the page size and used to count loaded pages; next-page loading starts only once the
     * grid holds at least this many items.
     */
    private static final int _PAGE_SIZE = 100;
	/**
	 * How close to the end, in items, a keyboard selection must be to ask for the next page; e.g.
	 * with 100 items, selecting position 71 leaves 29, which is under 30, so the next page is
	 * requested.
	 */
	private static final int SEARCH_NEXT_PAGE_INDEX = 30;

    /**
     * The first two codes go to mPreloadHandler; the rest go to mHandler.
     */
    private static final int MSG_PRELOAD_IMAGE = 0;
    private static final int MSG_PRELOAD_DATA = 1;
    private static final int MSG_HIDE_OTHER_INFO = 2;
    private static final int MSG_UPDATE_SEARCH_RESULT = 3;
    private static final int MSG_UPDATE_VIDEO_COUNT = 4;
    private static final int MSG_REFRESH_SEARCH_UI = 5;
    private static final int MSG_REFRESH_COMMEND_LABEL = 6;
    private static final int MSG_REFRESH_ALL_GRIDVIEW = 7;
    private static final int MSG_REFESH_FETCHER = 8;

    /**
     * How many items past the visible range onItemSelected asks the image fetcher to prefetch.
     */
    private static final int PRELOAD_NUM = 6;
    /**
     * Offset used to restart paging at the first page.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * One background thread shared by every instance of this activity; it is started once when the
     * class loads and is not quit here, so each instance's mPreloadHandler reuses its looper.
     */
    private static HandlerThread mPreloadThread = new HandlerThread("PreloadThread");
	static {
		mPreloadThread.start();
	}

	private CommendList mCommendList;

    protected SlideGridView mProgramList;

	/**
	 * listview的adapter
	 */
    private ProgramGridAdapter mProgramAdapter;
    
    protected ImageFetcher mImageFetcher;

    private ProgramScorllView mProgramScrollView;

    private ProgramTopRecommendView mRecommendView;

    private ProgramListController mController;

    /**
     * mHandler is bound to the thread that constructs the activity, the main thread, and applies
     * controller results to views; mPreloadHandler runs on mPreloadThread.
     */
    private Handler mHandler;
    private Handler mPreloadHandler;

    private LoadIcon mLoading;
    private TextView mEmptyResult;
    
	protected ProgramListTopLinear mTopLinear;
	private RelativeLayout mProgramMainView;

	private static final boolean DEBUG = false;
    public int getPreviewMode() {
        return mPreviewMode;
    }

    /**
     * Set when a label with count -2 is loaded, so that the size of the first result list is shown
     * as the item count.
     */
    private boolean mNeedUpdateCount;
	/**
	 * Cleared by searchNextPage and set again in putSearchResultInAdapter, so a second next-page
	 * request waits for the first result.
	 */
	private Boolean allowRequest;

	/**
     * preview mode for fast forward or fast backward
     * 0 : normal mode
     * 1 : fast forward mode
     */
    private int mPreviewMode = 0;
    
    /**
     * True while the grid shows a label's programs paged through mTagHolder, false after a
     * category or filter load; searchNextPage uses it to choose which page counter to advance.
     */
    private boolean mIsInCommendStatus;

    /**
     * Copied from the scroll view in initProgramList. In touch mode the empty-text layout is left
     * alone, paging follows onScroll and the label refresh skips its extra category load.
     */
    private boolean mIsTouchMode;
    
    /**
     * preload direction
     */
    private int mPreloadDirection;

	/**
	 * Last selected grid position, compared with the new one to tell forward movement from
	 * backward.
	 */
	private int mPreviousSelectPosition;

	private ProgramHolder mHolder;

    private TagHolder mTagHolder;

	/**
	 * PopupWindow
	 */
    private PopupWindow mChoicePop;

	/**
	 * PopupWindow show
	 */
    private View mPopView;

	/**
	 * PopupWindow show
	 */
    private CategoryList mCategoryList;
    
    private DeleteChoiceTextView mDeleteChoice;

    /**
     * The handlers are built here, before onCreate creates the controller, so results reported
     * through onNotifyDatas always have a handler to post to.
     */
    public ProgramListActivity() {
		mPreviewMode = 0;
        mPreloadDirection = 0;
        mPreviousSelectPosition = 0;
		mIsInCommendStatus = false;
        mIsTouchMode = false;
        mNeedUpdateCount = false;
		mHolder = new ProgramHolder();
        mTagHolder = new TagHolder();

		mHandler = new Handler() {

			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
                // Results of both category loads and label loads arrive here; obj is null when
                // onResponseError posted the message.
                case MSG_UPDATE_SEARCH_RESULT:
                    try {
                        updateSearchResult((EpisodeList<Program>) msg.obj);
                        // Only the first result after a count -2 label supplies the count shown at
                        // the top; clearing the flag keeps later pages from overwriting it.
                        if (mNeedUpdateCount) {
                            mNeedUpdateCount = false;
                            int num = ((EpisodeList<Program>) msg.obj).size();
                            Log.d(TAG, "update source count by result msg. num:" + num);
                            mTopLinear.setOtherInfo(num);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					break;

                case MSG_UPDATE_VIDEO_COUNT:
                    try {
                        // obj is the count from the controller, expected as an Integer; any other
                        // type throws and is only logged.
                        int num = (Integer)msg.obj;
                        mTopLinear.setOtherInfo(num);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					break;

                case MSG_HIDE_OTHER_INFO:
                    mTopLinear.hideOtherInfo();
                    break;
                case MSG_REFRESH_SEARCH_UI:
                    try {
                        refreshSearchUi((JSONObject)msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_REFRESH_COMMEND_LABEL:
                    try {
                        ProgramListParser parser = null;
    					// A non-null obj is a fresh label array from the network and is stored
    					// through the controller for this uid; null means the refresh failed, so
    					// the stored array is used instead.
    					if (msg.obj != null) {
    					    //使用网络请求的内容
                            Log.d(TAG, "Label list is refreshed by network content and save to local file");
                            isShieldSearch();
    					    parser = new ProgramListParser((JSONArray)msg.obj);
    					    mController.updateLabelData(ProgramListActivity.this, mHolder.uid, (JSONArray)msg.obj);
    					} else {
    					    //请求不成功，使用本地存取的内容
                            Log.d(TAG, "Label list is refreshed by local content");
    					    JSONArray jsonArray = mController.getLabelData(ProgramListActivity.this, mHolder.uid);
                            isShieldSearch();
    					    parser = new ProgramListParser(jsonArray);
    					}
                        mCommendList.setContent(parser);
                        // The first label sets the starting content: its url becomes the filter
                        // name, its visited flag sets the label state and its action chooses
                        // between the full list and a label list.
                        ProgramLinkInfo info = mCommendList.getFirstLabelListItem();
                        if (info != null) {
                            if (mController != null) {
                                mController.setFilterName(info.url);
                            }
                            if(info.visited && mProgramScrollView!= null){
                            	mProgramScrollView.setLableState(false);
							} else {
                            	mProgramScrollView.setLableState(true);
							}

							// Outside touch mode the full category list is requested here as well.
							if (!mIsTouchMode) {
                                mController.loadProgramsForCategory(mHolder.uid);
								changeEmptyTextLayout();
							}
							// For total or filter the full list is shown, with the label's count
							// shown only when positive. For other labels, count -2 means the total
							// is unknown and comes from the first result; any other count is shown
							// before the label loads.
							if (info.action != null && (info.action.equals("total")
									|| info.action.equals("filter"))) {
								clickTotal();
                            	if(info.count > 0){
                                	mTopLinear.setOtherInfo(info.count);
                            	}
                            } else {
                                if (-2 == info.count) {
                                    mTopLinear.hideOtherInfo();
                                    mNeedUpdateCount = true;
                                    mTagHolder.setTag(info.url);
                                    loadClassifyLablePrograms(info.url);
                                } else {
                                    mNeedUpdateCount = false;
                                    mTopLinear.setOtherInfo(info.count);
                                    executeTagTasks(info.url);
                                }
                            }
                        } else {
                            // With no first label, the full list is loaded.
                            clickTotal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_REFRESH_ALL_GRIDVIEW:
                    try {
                        // Each key repeat removes and reposts this message with a 300 ms delay, so
                        // it fires only after repeats stop for 300 ms.
                        endFastForwardMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                     break;
                case MSG_REFESH_FETCHER:
                    try {
                        // setData reports whether it accepted the list; only then is the strip
                        // shown and the loading icon hidden.
                        if (mRecommendView != null && mRecommendView.setData(mImageFetcher,(List<ProgramInfo>)msg.obj)) {
                            mRecommendView.setVisible(true);
                            mLoading.hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
				}
			}
		};
        
        mPreloadHandler = new Handler(mPreloadThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PRELOAD_IMAGE:
                        // range comes from onItemSelected; the first url is passed to prefetchList
                        // separately along with the whole list.
                        PreloadRange range = (PreloadRange)msg.obj;
                        List<String> urls = mProgramAdapter.getItemNames(range.start, range.end, range.direction);
                        if (urls != null && urls.size() > 0) {
                        	mImageFetcher.prefetchList(urls.get(0), urls);
                        }
                        Log.v(TAG, "handle MSG_PRELOAD message");
                        break;

                    case MSG_PRELOAD_DATA:
                        try {
                            //preFetch the item data for next page
                            VideoHttpApi.getInstance().getPrograms(Integer.valueOf(mHolder.uid), mHolder.query.getPageIndex(),
                                    mHolder.query.getOffset() + 1, mHolder.query.getStep(), mHolder.query.getExtras(),
                                    isSports(), mIsTouchMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        Log.w(TAG, "unknown message: " + msg.what);
                }
            }
        };

		allowRequest = true;

	}

	/**
	 * Empties the grid and hides the chosen-filter text; callers start a new load afterwards.
	 */
	private void changeToDefaultStatus() {
		mProgramAdapter.clear();
        mTopLinear.hideChoicedText();
	}

	/**
	 * The delete-choice view becomes the category list's left view before the popup is built and
	 * its listeners attached.
	 */
	private void initPopView() {
		LayoutInflater inflater = getLayoutInflater();
		mPopView = inflater.inflate(R.layout.programlist_pop_layout, null);
		mCategoryList = (CategoryList) mPopView.findViewById(R.id.category_list);
        mDeleteChoice = (DeleteChoiceTextView) mPopView.findViewById(R.id.delete_choice_title);
        mCategoryList.setLeftView(mDeleteChoice);
		mChoicePop = createPopupWindow(mPopView);
		addListenerForPop();

	}

    /**
     * mImageFetcher must already be set, because the adapter is built with it; onCreate assigns it
     * before initView.
     */
    private void initProgramList() {
    	mProgramScrollView = (ProgramScorllView) findViewById(R.id.program_scrollview);
		mIsTouchMode =  mProgramScrollView.isInTouchMode();
        mProgramScrollView.setLableState(false);
    	mRecommendView =(ProgramTopRecommendView)findViewById(R.id.fetcher);
    	mRecommendView.setRecommendItemClickListener(this);
        mProgramList = (SlideGridView)findViewById(R.id.program_list);
		// Spacing dimensions are scaled for the screen through ScaleUtil before they are applied.
		int verticalSpacing =  ScaleUtil.scaleHeight((int)getResources().getDimension(R.dimen.lpl_grid_vertical_spacing));
		int horizontalSpacing = ScaleUtil.scaleWidth((int)(getResources().getDimension(R.dimen.lpl_grid_horizontal_spacing)));
		mProgramList.setHorizontalSpacing(horizontalSpacing);
		mProgramList.setVerticalSpacing(verticalSpacing);
        mProgramAdapter = new ProgramGridAdapter(this, mImageFetcher);
        mProgramList.setOnItemClickListener(this);
        mProgramList.setOnScrollListener(this);
        mProgramList.setOnItemSelectedListener(this);
        mProgramList.setAdapter(mProgramAdapter);
    }

	/**
	 * The loading prompt shows only for an empty grid, so a next-page load does not cover items
	 * already shown; any visible empty-result text is hidden.
	 */
	protected void onSearchPreExecute() {
        if (mProgramList.getCount() == 0) {
        	mLoading.show(getString(R.string.program_list_load_prompt));
        }
        if (mEmptyResult.getVisibility() == View.VISIBLE) {
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
	}

    /**
     * Requests page mTagHolder.page of the label at labelUrl and enters label mode for paging;
     * results come back through onNotifyDatas.
     */
    private void loadClassifyLablePrograms(String labelUrl){
        onSearchPreExecute();
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        if (mTagHolder != null) {
			mIsInCommendStatus = true;
            mController.requestDetail(labelUrl, mTagHolder.page);
        }
    }

    /**
     * Outside touch mode, places the empty-result text below the recommend strip: centred
     * horizontally, with its top at half of Launcher.screenHeight plus 120 scaled pixels, e.g. 540
     * plus scaleHeight(120) when that height is 1080.
     */
    private void changeEmptyTextLayout() {
    	if(!mIsTouchMode){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyResult.getLayoutParams();
			if (params == null) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = (int) (Launcher.screenHeight / 2f + ScaleUtil.scaleHeight(120));
			mEmptyResult.setLayoutParams(params);
		}
    }

    /**
     * Outside touch mode, centres the empty-result text in its parent; used where the recommend
     * strip is hidden.
     */
    private void resetEmptyTextLayout () {
		if(!mIsTouchMode){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyResult.getLayoutParams();
			if (params == null) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mEmptyResult.setLayoutParams(params);
		}
	}
    
    /**
     * setTag restarts at page 1 before loading; a null url loads nothing.
     */
    private void executeTagTasks(String labelUrl) {
        if(labelUrl != null){
            mTagHolder.setTag(labelUrl);
            loadClassifyLablePrograms(labelUrl);
        }
    }
    /**
     * Applies the category config from the controller. The title is kept both for the logo and for
     * the search screen, and the filter fields of the popup and the top bar are built from the
     * same JSON.
     */
    private void refreshSearchUi(JSONObject jsonObject) {
    	try {
    		mHolder.title = jsonObject.optString("title");

    		mCommendList.initLogo(null, null, mHolder.title);

			//解析categoryList
			mCategoryList.setContent(jsonObject);
			mTopLinear.initFieldList(mCategoryList);
			mCategoryList.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the count and asks the controller for the number of programs that match the current
     * filters; the answer arrives as MSG_UPDATE_VIDEO_COUNT.
     */
    private void executeSearchVideoCountTask(String moduleId) {
    	mTopLinear.hideOtherInfo();
        if (mHolder != null) {
        	//execute search video count task
			mHolder.query.getStep();
			mController.requestCount(moduleId, mHolder.uid, mHolder.query.getExtras());
        }
    }

    /**
     * Used after filter changes: asks for the matching count, then loads from the current query.
     */
    private void loadProgramsTask() {
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        executeSearchVideoCountTask(null);
        onSearchPreExecute();
        loadPrograms();
    }

    /**
     * Same as loadProgramsTask without the count request; for the full list the count comes from
     * the label instead.
     */
    private void loadTotalTask() {
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        onSearchPreExecute();
        loadPrograms();
    }

    /**
     * First requests for this uid: the label list and the category config. The query starts at
     * offset 0 with page size 100, the current filters and a step seeded with the uid.
     */
    private void loadDefaultData() {
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        if (mHolder != null) {
            mController.requestLabelRefresh(mHolder.uid);
            mController.requestConfig(mHolder.uid);
            mHolder.query = new PageRequest.Builder().withStep(mHolder.uid).withOffset(0).resetPageIndex()
                .withPageSize(_PAGE_SIZE).withExtras(mHolder.filters).build();
        }
    }

    /**
     * Sends the current query and leaves label mode, so the next searchNextPage advances the query
     * offset.
     */
    private void loadPrograms() {
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        if (mHolder != null) {
            if (mHolder.query != null) {
				mIsInCommendStatus = false;
                mController.requestPrograms(mHolder.uid, mHolder.query.getPageIndex(),
                    mHolder.query.getOffset(), mHolder.query.getStep(), mHolder.query.getExtras(), mIsTouchMode);
            }
        }
    }

    /**
     * The empty text appears only when the grid and the result are both empty: a connection
     * message when offline, a server error when the result is null, and the no-content text
     * otherwise.
     */
    private void updateSearchResult(EpisodeList<Program> programs) {
		if (mLoading.getVisibility() == View.VISIBLE) {
				mLoading.hide();
        }
        if (mProgramList.getCount() == 0 && (programs == null || programs.size() == 0)) {
            mEmptyResult.setVisibility(View.VISIBLE);
			String emptyText;
			final Resources res = getContext().getResources();
			String emptyTip = res.getString(R.string.not_content_accord);

			if (!SystemUtil.isNetworkConnected(getContext())) {
				emptyText = res.getString(R.string.conn_failed);
			} else if (programs == null) {
				emptyText = res.getString(R.string.server_error);
			} else {
				emptyText = emptyTip;
			}

			mEmptyResult.setText(emptyText);
        } else {
            putSearchResultInAdapter(programs);
		}
    }

	/**
	 * Re-allows paging even when the page was null or empty.
	 */
	private void putSearchResultInAdapter(EpisodeList<Program> programs) {
		if (programs != null && !programs.isEmpty()) {
			mProgramAdapter.appendData(programs);
		}

		allowRequest = true;
    }

	/**
	 * 初始化左侧标签列表
	 */
	private void initCategoryMenu() {
        mCommendList = (CommendList) findViewById(R.id.program_list_left);
		// The logo and label come from the launching intent's extras, read under these exact keys.
		String icon = getIntent().getStringExtra("intent.extra.ICON");
        String label = getIntent().getStringExtra("intent.extra.LALEB");
        String defIcon = getIntent().getStringExtra("intent.extra.DEF_ICON");
        final Resources res = getResources();


        mCommendList.initLogo(icon, defIcon, label);
        
		// 选择标签后的点击事件
		mCommendList.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each label view carries its ProgramLinkInfo as its tag.
                ProgramLinkInfo linkInfo = (ProgramLinkInfo) v.getTag();
                if (mController != null) {
                    mController.setFilterName(linkInfo.url);
                }
                // Clearing the funnel lets the count -2 branch set its own funnel and lets a later
                // item click choose one by position.
                FunnelStatistics.chooseFunnel(null);
                boolean hasAction = false;
                if (!StringUtil.isEmpty(linkInfo.action)) {
                    // search opens the search screen and returns early, so the clicked label is
                    // not marked checked.
                    if (linkInfo.action.equals("search")) {
                        DataStatistics.recordTag(res.getString(R.string.tag_search));
                        clickSearch();
                        return;
                    } else if (linkInfo.action.equals("total")){
						hasAction = true;
						if(linkInfo.visited && mProgramScrollView!= null) {
							mProgramScrollView.setLableState(false);
						} else {
							mProgramScrollView.setLableState(true);
						}
						if(linkInfo.visited && mRecommendView != null && !mIsTouchMode) {
							mRecommendView.setScrollVisible(true);
						} else {
							mRecommendView.setScrollVisible(false);
						}
						clickTotal();
						changeEmptyTextLayout();
						if(linkInfo.count > 0){
							mTopLinear.setOtherInfo(linkInfo.count);
						}
						DataStatistics.recordTag(res.getString(R.string.tag_all));
					} else if (linkInfo.action.equals("filter")){
						hasAction = true;
						if(mProgramScrollView!= null) {
							mProgramScrollView.setLableState(true);
						}
						clickFilter();
						resetEmptyTextLayout();
						if(mRecommendView != null) {
							mRecommendView.setScrollVisible(false);
						}
						DataStatistics.recordTag(res.getString(R.string.tag_filter));
					}
                }
				// Any other label, including one with an unknown action, clears the grid and loads
				// that label's programs.
				if (!hasAction) {
					if (linkInfo.visited && mProgramScrollView != null) {
						mProgramScrollView.setLableState(false);
					} else {
						mProgramScrollView.setLableState(true);
					}
					changeToDefaultStatus();
					// count -2 means the total is unknown, so it is hidden and taken from the
					// first result through mNeedUpdateCount.
					if (-2 == linkInfo.count) {
						mTopLinear.hideOtherInfo();
						mNeedUpdateCount = true;
						mTagHolder.setTag(linkInfo.url);
						loadClassifyLablePrograms(linkInfo.url);
						FunnelStatistics.chooseFunnel("fun_tag_guess_like");
						FunnelStatistics.onEvent(getContext(), FunnelStatistics.getFunnelEvent(3000));
					} else {
						mNeedUpdateCount = false;
						if (linkInfo.count > 0) {
							mTopLinear.setOtherInfo(linkInfo.count);
						}
						executeTagTasks(linkInfo.url);
					}

					if(linkInfo.visited && mRecommendView != null
							&& !mIsTouchMode){
						mRecommendView.setScrollVisible(true);
						changeEmptyTextLayout();
					} else {
						mRecommendView.setScrollVisible(false);
						resetEmptyTextLayout();
					}
					// The clicked view is cast to CategoryText, so label views must be that type.
					CategoryText label = (CategoryText) v;
					CharSequence description = label.getText();
					if (description != null) {
						DataStatistics.recordTag(description.toString());
					}
                }
                ((CategoryText) v).setChecked(true);
            }
        });
        
        // The list starts from a parser with no array; the label refresh requested in
        // loadDefaultData later replaces its content through MSG_REFRESH_COMMEND_LABEL.
        JSONArray jsonArray = null;

        isShieldSearch();
        ProgramListParser parser = new ProgramListParser(jsonArray);
        mCommendList.setContent(parser);
        DataStatistics.recordTag(res.getString(R.string.tag_all));
	}

	/**
	 * Shows every program: first page, step 0, no extras. A new map is set, so mHolder.filters
	 * keeps its entries for a later filter click.
	 */
	private void clickTotal() {
		resetPageParams();
		mHolder.query.setExtras(new HashMap<String, Object>());
		changeToDefaultStatus();
        loadTotalTask();
	}

    protected boolean isSports() {
        return false;
    }

	/**
	 * 选择filter时的点击时间
	 */
	private void clickFilter() {
		// choiceClicked runs first, so any restored filters are the ones the query uses.
		choiceClicked();
		mHolder.query.setExtras(mHolder.filters);
		// The step comes from the orderBy filter, or 0 when that filter is missing or not a
		// number.
		mHolder.query.setStep(getFilterOrderBy());
		mHolder.query.setOffset(FIRST_PAGE);
        mProgramAdapter.clear();
        loadProgramsTask();
        mTopLinear.showChoicedText(mHolder.filterLabels);
		showChoiceView();
	}

    /**
     * click search button
     */
	private void clickSearch() {
		// The search screen receives the category title and uid.
		Intent intent = new Intent(getContext(), SearchActivity.class);
		intent.putExtra(Intent.EXTRA_TITLE, mHolder.title);
		intent.putExtra(Intent.EXTRA_UID, mHolder.uid);
		SystemUtil.startActivitySafely(this, intent);
	}

	/**
	 * 点击选中选择项时的点击事件，再次点击为取消选项，重新寻找节目列表
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 */
    private void onCategoryItemOnClick(AdapterView<?> parent, View v, int position) {
        // The grid's tag is the filter key and the clicked text view's tag its value. For orderBy
        // the value is a String array whose first entry is the step, e.g. "2" sets step 2 and
        // stores "2" as the filter. For other keys, position 0 removes the key. The checked
        // position is kept for every key so the popup can restore it.
        mProgramAdapter.clear();
        String key = (String) ((GridView) parent).getTag();
        Object value =  ((TextView) v).getTag();
        String description = (String) ((TextView) v).getText();
        Log.v(TAG, "category choice add: " + key + " " + description);
        if ("orderBy".equals(key)) {
            String[] data = (String[]) value;
            int queryStep = Integer.parseInt(data[0]);
            mHolder.query.setStep(queryStep);
            mHolder.filters.put(key, data[0]);
            mTopLinear.setChoiceTextInfo(key, description);
           
            mHolder.filterLabels.put(key, description);
        } else if (position == 0) {   
            mHolder.filters.remove(key);
            mTopLinear.setChoiceTextGone(key);
            mHolder.filterLabels.remove(key);
        } else {
            mHolder.filters.put(key, value);
            mTopLinear.setChoiceTextInfo(key, description);            
            mHolder.filterLabels.put(key, description);
        }
        mHolder.checkedPositions.put(key, position);


        // Paging restarts at the first page with the new filters.
        mHolder.query.setExtras(mHolder.filters);
        mHolder.query.setOffset(FIRST_PAGE);
        mTopLinear.setChoiceTipVisible();
        loadProgramsTask();
    }

	/**
	 * 准备好PopWindow
	 * 
	 * @param contentView
	 * @return PopupWindow
	 */
	protected PopupWindow createPopupWindow(final View contentView) {
		// Width and height start at 0; showChoiceView sizes the popup on its first show.
		return createPopupWindow(contentView, 0, 0);
	}

	protected PopupWindow createPopupWindow(final View contentView, final int width,
			final int height) {
		final PopupWindow popupWindow = new PopupWindow(contentView, width, height);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationBottom);

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// A touch outside the popup dismisses it and is consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Holding up or down produces repeated key-downs. The first repeat enters preview mode 1
        // and reschedules the image refresh 300 ms later; key-up ends the mode at once. The event
        // always goes on to the normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() > 0) {
                        mPreviewMode = 1;
                        mHandler.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALL_GRIDVIEW, 300);
					} else {
                        mPreviewMode = 0;
					}
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mPreviewMode == 1) {
                        endFastForwardMode();
                    }
                }

                break;
        }
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Query state for one category: the current page request, title and uid, and the filter
	 * values, their display labels and checked positions, each map keyed by filter key.
	 */
	private static class ProgramHolder {
		PageRequest query = new PageRequest.Builder().build();
		String title;
		int uid;
		/** *重要变量，放点击item时的value* */
		HashMap<String, Object> filters = new HashMap<String, Object>();
		HashMap<String, String> filterLabels = new HashMap<String, String>();
		HashMap<String, Integer> checkedPositions = new HashMap<String, Integer>();
	}


    /**
     * Current label url and its page; setTag always restarts at page 1.
     */
    static class TagHolder {
        String tag;
        int page = 1;
		public final void setTag(String tag) {
			this.tag = tag;
			this.page = 1;
		}
    }

	/**
	 * A missing, non-String or non-numeric orderBy gives 0.
	 */
	private int getFilterOrderBy() {
		Object order = mHolder.filters.get("orderBy");
		int queryStep = 0;
		if (order != null && order instanceof String) {
        	try {
				queryStep = Integer.parseInt((String)order);
        	} catch (NumberFormatException e) {
            	e.printStackTrace();
        	}			
		}
		return queryStep;
	}

	private void choiceClicked() {
		// The three saved maps for this uid replace the current ones only when all three are
		// non-null; otherwise the current maps stay.
		DataCache cache = DataCache.getInstance();
		HashMap<String, Object> list = cache.takeObjectMap(mHolder.uid);
		HashMap<String, String> labels = cache.takeStringMap(mHolder.uid);
		HashMap<String, Integer> l = cache.takeIntMap(Integer.valueOf(mHolder.uid));
        if (list != null && labels != null && l != null) {
			mHolder.filters = list;
			mHolder.checkedPositions = l;
			mHolder.filterLabels = labels;
			mCategoryList.setCheckedPositions(mHolder.checkedPositions);
        }
	}

	/**
	 * 清除记忆的选择项
	 */
	private void clearChoiceHistory() {
		// Clears only the in-memory choices; what DataCache holds is not touched here.
		mHolder.filters.clear();
		mHolder.checkedPositions.clear();
		mHolder.filterLabels.clear();
	}

	/**
	 * Back to the first page with step 0; filters are left as they are.
	 */
	private void resetPageParams() {
		mHolder.query.setOffset(FIRST_PAGE);
		mHolder.query.setStep(0);
	}

	/**
	 * 显示筛选PopWindow
	 */
	private void showChoiceView() {
		// Width 0 means the popup has not been sized. It is sized once to the main view's width
		// and 3/7 of its height, then shown with its top at 4/7 of the height, e.g. for a
		// 700-pixel main view it is 300 high at y 400, filling the bottom.
		if (mChoicePop.getWidth() == 0) {

			mChoicePop.setWidth(mProgramMainView.getWidth());
			mChoicePop.setHeight( 3 * mProgramMainView.getHeight() / 7);
		}
		mChoicePop.showAtLocation(mProgramMainView, Gravity.TOP, 0,
				4 * mProgramMainView.getHeight() / 7);
		mCategoryList.requestFocus();
	}

    /**
     * 储存历史选择项，之后再进本界面显示相同选择项
     */
    private void saveChoiceHistory() {
		// Saves only when all three maps are non-empty, so clearing every choice leaves any
		// earlier saved set in place.
		if (!mHolder.checkedPositions.isEmpty() && !mHolder.filterLabels.isEmpty()
				&& !mHolder.filters.isEmpty()) {
			DataCache.getInstance().store(mHolder.uid, mHolder.checkedPositions, mHolder.filters,
					mHolder.filterLabels);
		}
	}

    protected Context getContext() {
        return this;
    }

    /**
     * Leaves preview mode, cancels any pending delayed refresh and asks the adapter to refresh the
     * grid's images.
     */
    private void endFastForwardMode() {
        mHandler.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
        mPreviewMode = 0;
        mProgramAdapter.refreshImages(mProgramList);
        Log.v(TAG, "finish fast forward preview mode");
    }

    /**
     *  this function must be implemented by sub class to
     * handle the shield search features
     *
     * @return
     *      return true if need shield("搜索") label in the page
     *      return false if don't need shield
     */
    protected boolean isShieldSearch() {
        return false;
    }

    /**
     * initProgramList creates mProgramAdapter, which later loads use, and initPopView creates
     * mCategoryList, which refreshSearchUi fills.
     */
    protected void initView() {

		mProgramMainView = (RelativeLayout) findViewById(R.id.program_list_main);
		mLoading = (LoadIcon) findViewById(R.id.ap_progress_bar);
        mEmptyResult = (TextView) findViewById(R.id.empty_result);
        // 标签选择
		mTopLinear = (ProgramListTopLinear) findViewById(R.id.top_linear);
        initCategoryMenu();
        initProgramList();
        initPopView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_program_list);
        // mImageFetcher is set before initView because initProgramList passes it to the adapter.
        mImageFetcher = ImageFetcher.getImageFetcher(ProgramListActivity.this);
        Intent srcIntent = getIntent();
		// The uid defaults to 1 when the intent carries none.
		mHolder.uid = srcIntent.getIntExtra(Intent.EXTRA_UID, 1);
        mController = new ProgramListController(this, mHolder.uid);
        // The listener is set before loadDefaultData starts any request, so its results reach
        // onNotifyDatas.
        mController.setListener(this);
        initView();
        loadDefaultData();
    }

	@Override
	protected void onPause() {
		// save the data history before activity on pause.
		saveChoiceHistory();
		super.onPause();
	}

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mController != null) {
            mController.destroy();
            mController = null;
        }
        mImageFetcher.clearMemory();
        CategoryText.releaseResource();
		//Destroy back the analytics tag.
		DataStatistics.recordTag(null);
        // mHandler's messages are removed before it is nulled; the preload handler only has its
        // messages removed, since its thread is shared.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mPreloadHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // In normal mode, moving forward prefetches from the last visible item to PRELOAD_NUM past
        // it, e.g. visible 10 to 19 gives range (19, 25, 0); moving back gives (4, 10, 1). Older
        // pending prefetches are removed, so only the latest range runs.
        if (mPreviewMode == 0) {
            int first = mProgramList.getFirstVisiblePosition();
            int last = mProgramList.getLastVisiblePosition();
            Logger.verboseIfLauncherDebug(TAG, "first visible position :" + first + " last visible position :" + last);
            if (position >= mPreviousSelectPosition) {
                mPreloadDirection = 0;
                first = last + PRELOAD_NUM;
            } else {
                mPreloadDirection = 1;
                last = first - PRELOAD_NUM;
            }
            mPreviousSelectPosition = position;
            Message msg = mPreloadHandler.obtainMessage(MSG_PRELOAD_IMAGE,
                    new PreloadRange(last, first, mPreloadDirection));
            mPreloadHandler.removeMessages(MSG_PRELOAD_IMAGE);
            mPreloadHandler.sendMessage(msg);
        }
		// Paging needs at least one full page loaded and the selection within 30 items of the end;
		// allowRequest keeps it to one request at a time.
		int totalNum = adapterView.getCount();
        //if need to search next page
		if (allowRequest && totalNum >= _PAGE_SIZE
				&& (totalNum - position < SEARCH_NEXT_PAGE_INDEX)) {//load next page data.
            searchNextPage(totalNum);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		final Program program = (Program) parent.getItemAtPosition(position);
		// Only programs with a non-zero category open the detail screen; a position-based funnel
		// is chosen only when none is active.
		if (program.categoryId != 0) {
            SystemUtil.startDetailActivity(this, program.categoryId, program.id, program.getPosterUrl(), program.title);
            //统计下载、播放来源
            if (FunnelStatistics.getCurFunnelName() == null) {
                FunnelStatistics.chooseFunnel(FunnelStatistics.getPosFunnelName(this, position, program.categoryId));
                FunnelStatistics.onEvent(this, FunnelStatistics.getFunnelEvent(1001));
            }
        }
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
		// In touch mode, reaching the last item of a list of at least 100 items loads the next
		// page.
		if (view.isInTouchMode()) {
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount >= _PAGE_SIZE) {
                Log.d(TAG, "========================00this"+firstVisibleItem+":"+visibleItemCount+":"+totalItemCount);
				if (allowRequest) {
                    searchNextPage(totalItemCount);
                }
            }
        }
    }

    private void searchNextPage(int totalItemCount){

		allowRequest = false;

        // pageNumber is how many pages the grid holds, e.g. 250 items gives ceil(2.5) = 3. The
        // active counter, the tag page in label mode or the query offset otherwise, is capped at
        // that number and then incremented, so with 250 items and a counter of 5 the next request
        // is page 4.
        int pageNumber = (int) Math.ceil(totalItemCount / (float) _PAGE_SIZE);
		if(mIsInCommendStatus){
			if (pageNumber > 0 && mTagHolder.page > pageNumber) {
                mTagHolder.page = pageNumber;
            }
            mTagHolder.page ++;
            loadClassifyLablePrograms(mTagHolder.tag);
        }else{
            if (pageNumber > 0 && mHolder.query.getOffset() > pageNumber) {
                mHolder.query.setOffset(pageNumber);
            }
            mHolder.query.setOffset(mHolder.query.getOffset() + 1);
            onSearchPreExecute();

            loadPrograms();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // extras_status 1 hands the intent to startActivity and closes this screen; other intents
        // are ignored.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getInt("extras_status",0) == 1) {
            startActivity(intent);
        	finish();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "release all bitmaps that used by program info activity in onResume() function");
        // Frees the small-image fetcher's memory each time this screen comes back to the front.
        ImageFetcher imageFetcher = ImageFetcher.getSmallImageFetcher(this);
        if (imageFetcher != null) {
        	imageFetcher.clearMemory();
        }
    }
    
    private void sendTopRecommendEvent(ProgramInfo info, String sessionId, int position) {
    	try {
			// Sends the same fields as the detail extras plus if_play 0 and a time stamp; nothing
			// is sent when info or mBackendService is null, and any exception is only logged.
			if (info != null && mBackendService != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("session_id", sessionId);
				map.put("session_type", "recommend");
				map.put("position_type", "program_list");
				map.put("category", info.categoryId);
				map.put("device_id", AccountApi.getUuid(this));
				map.put("program_id", info.programId);
				map.put("program_title", info.title);
				// position_no is "1-" followed by the 1-based slot, e.g. position 2 gives "1-3".
				map.put("position_no", "1" + "-" + (position + 1));
				map.put("if_play", 0);
				map.put("time_stamp", SystemUtil.getCurrentTime());
				mBackendService.sendStatistic(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(ViewGroup parent, View view, int position, final ProgramInfo info) {
		if (info != null && info.categoryId != 0) {
			// The session id is the program id followed by the current time, shared by the detail
			// extras and the statistic.
			String sessionId = info.programId + SystemUtil.getCurrentTime();
			Bundle bundle = new Bundle();
			bundle.putString("session_id", sessionId);
			bundle.putString("session_type", "recommend");
			bundle.putString("position_type", "program_list");
			bundle.putInt("category", info.categoryId);
			bundle.putString("device_id", AccountApi.getUuid(this));
			bundle.putString("program_id", info.programId);
			bundle.putString("program_title", info.title);
			bundle.putString("position_no", "1" + "-" + (position + 1));
			SystemUtil.startDetailActivityWithExtras(this, info.categoryId,
					info.linkItemId, info.poster, info.title, bundle);
			sendTopRecommendEvent(info, sessionId, position);
			//统计下载、播放来源
			if (FunnelStatistics.getCurFunnelName() == null) {
				FunnelStatistics.chooseFunnel(FunnelStatistics.getRecommendPosFunnelName(this, info.categoryId));
				FunnelStatistics.onEvent(this, FunnelStatistics.getFunnelEvent(1001));
			}
		}
	}

	@Override
	public void onNotifyDatas(int type, Object data) {
        // Each result is posted to mHandler so views are updated on the main thread. Types 1 and 6
        // are program lists, 2 the recommend list, 3 a count, 4 the label array and 5 the config
        // JSON; null data is dropped.
        if (data != null) {
            Message message;
            switch (type) {
                case 1:
                    message = new Message();
                    message.what = MSG_UPDATE_SEARCH_RESULT;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
                case 2:
                    message = new Message();
                    message.what = MSG_REFESH_FETCHER;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
               case 3:
                    message = mHandler.obtainMessage(MSG_UPDATE_VIDEO_COUNT, data);
                    mHandler.sendMessage(message);
                    break;
                case 4:
                    message = new Message();
                    message.what = MSG_REFRESH_COMMEND_LABEL;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
                case 5:
                    message = new Message();
                    message.what = MSG_REFRESH_SEARCH_UI;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
                case 6:
                    message = new Message();
                    message.what = MSG_UPDATE_SEARCH_RESULT;
                    message.obj = data;
                    mHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
	}

	@Override
	public void onResponseError(int type) {
		Log.e("ProgramListActivity", "onResponseError   type = " + type);
        // Failed program loads post an empty result so the error text can show; a failed label
        // refresh posts null so the stored labels are used. Other types are only logged.
        switch (type) {
            case 1:
                mHandler.sendEmptyMessage(MSG_UPDATE_SEARCH_RESULT);
                break;
            case 6:
                mHandler.sendEmptyMessage(MSG_UPDATE_SEARCH_RESULT);
                break;
            case 4:
            	mHandler.sendEmptyMessage(MSG_REFRESH_COMMEND_LABEL);
                break;
        }
	}

	/**
	 * 添加PopupWindow的"选择筛选"的监听器方法
	 */
	private void addListenerForPop() {

        mChoicePop.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // Dismissing the popup resets ChoiceGridView through a static call.
                ChoiceGridView.changeToDefaultStatus();
            }
        });
        mCategoryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCategoryItemOnClick(parent, view, position);
            }
        });
		mDeleteChoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all choices resets paging, forgets the in-memory choices, unchecks the
				// popup, empties the grid and reloads along with a new count.
				Log.v(TAG, "category choice clear");
				resetPageParams();
				clearChoiceHistory();
                mCategoryList.changeToDefaultStatus();
				changeToDefaultStatus();
				loadProgramsTask();
			}
		});
	}
}
