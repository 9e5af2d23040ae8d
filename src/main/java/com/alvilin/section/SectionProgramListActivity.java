/*
 * Shows a paged grid of programs fetched from an API path given by the launching intent. A
 * per-instance work thread fetches each page, and the main-thread handler puts results into the
 * adapter or shows an empty-state message. A shared preload thread both requests the following
 * page ahead of time and prefetches images around the selection. Paging is triggered when the
 * selection nears the end of the grid or, in touch mode, by scrolling to the last item, and
 * mAllowRequest keeps a single page request in flight. Holding the up or down key switches to a
 * preview mode that pauses image preloading until the key is released or repeats stop for 300 ms.
 */
package com.alvilin.section;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.PageRequest;
import com.alvilin.livevideo.ads.PreloadRange;
import com.alvilin.livevideo.widget.ItemClickListener;
import com.alvilin.livevideo.widget.ProgramListAdapter;

import java.util.HashMap;
import java.util.List;

public class SectionProgramListActivity extends AlvilinActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = "SectionProgramListActivity";

    /**
     * Number of items beyond the visible edge whose images are prefetched on each selection
     * change.
     */
    private static final int PRELOAD_NUM = 6;

    private TextView mTextView;

    private GridView mProgramList;

    private TextView mEmptyResult;

    private LoadIcon mLoadIcon;

    private ProgramListAdapter mProgramAdapter;

    /**
     * Placeholder replaced in init; its offset is advanced by loadNextPage and read by both
     * loadData and preloadData.
     */
    private PageRequest mPageParams = new PageRequest.Builder().build();

    private static final int FIRST_PAGE = 1;

    /**
     * Requested page size, and also the minimum grid count before onScroll may request another
     * page.
     */
    private static final int _PAGE_SIZE = 96;

    private static final int SEARCH_NEXT_PAGE_INDEX = 36;// 剩余不足36个时加载下一页

    private int mCategoryId;

    private String mTitle;

    /**
     * 0 when the selection moves forward or stays put, 1 when it moves back; sent with each
     * preload range.
     */
    private int mPreloadDirection = 0;

    /**
     * Cleared when a page request starts and set again only when a non-empty page is appended, so
     * an empty or failed page stops further paging.
     */
    private Boolean mAllowRequest = true;

    private ImageFetcher mImageFetcher;

    private LoadDataHandler mWorkHandler;

    private HandlerThread mWorkThread;

    /**
     * Extras sent with every request; nothing here adds to the map, so requests carry it empty.
     */
    HashMap<String, Object> mLocalParams = new HashMap<String, Object>();

    /**
     * Message codes are split across three handlers: MSG_LOAD_DATA on mWorkHandler,
     * MSG_PRELOAD_DATA and MSG_PRELOAD_IMAGE on mHandler, and the other two on mMainHander.
     */
    private static final int MSG_LOAD_DATA = 545;

    private static final int MSG_PRELOAD_DATA = 546;

    private static final int MSG_UPDATE_SEARCH_RESULT = 547;

    private static final int MSG_REFRESH_ALL_GRIDVIEW = 548;

    private static final int MSG_PRELOAD_IMAGE = 549;

    private Handler mHandler;

    private Handler mMainHander;

    /**
     * Started once when the class loads and shared by all instances; onDestroy clears this
     * instance's messages from it but does not quit it.
     */
    private static HandlerThread mPreloadThread;

    private String mApiUrl;
    static {
        mPreloadThread = new HandlerThread("SectionPreloadThread");
        mPreloadThread.start();
    }

    // 当前模式：0 正常浏览，1 快进快退预览
    private int mPreviewMode = 0;

    private int mPreviousSelectPosition = 0;

    /**
     * Called on key up or when the delayed refresh fires; removing the pending message keeps the
     * refresh from running a second time.
     */
    private void endFastForwardMode() {
        mMainHander.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
        mPreviewMode = 0;
        mProgramAdapter.refreshImages(mProgramList);
        Log.v(TAG, "finish fast forward preview mode");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Each auto-repeat reschedules the refresh, so it fires only 300 ms after the
                    // last repeat; a first press, with repeat count 0, leaves preview mode.
                    if (event.getRepeatCount() > 0) {
                        mPreviewMode = 1;
                        mMainHander.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
                        mMainHander.sendEmptyMessageDelayed(MSG_REFRESH_ALL_GRIDVIEW, 300);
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
        }
        // The event always goes on to the default dispatch, so focus movement is never consumed
        // here.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_section_program_list);
        mImageFetcher = ImageFetcher.getImageFetcher(this);
        Intent i = getIntent();
        // Defaults to category id 1 if the extra is missing; this value becomes the request step.
        mCategoryId = i.getIntExtra(Intent.EXTRA_UID, 1);
        mTitle = i.getStringExtra("intent.extra.LALEB");
        mApiUrl = i.getStringExtra("intent.extra.api_url");

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.clearMemory();
        // The work thread belongs to this instance and is quit, while the preload thread is
        // shared, so only its queued messages are removed.
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mWorkThread != null)
            mWorkThread.quit();
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    private void init() {
        initView();

        mWorkThread = new HandlerThread("section_loaddata_thread");
        mWorkThread.start();
        mWorkHandler = new LoadDataHandler(mWorkThread.getLooper());

        showLoadPrompt();
        // The step is the category id, the offset starts at 0 and each page holds 96 items.
        mPageParams = new PageRequest.Builder().withStep(mCategoryId).withOffset(0).resetPageIndex()
                .withPageSize(_PAGE_SIZE).withExtras(mLocalParams).build();

        // The first page is fetched on the work thread, and the load icon is already showing
        // because the grid is empty.
        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    private void initView() {
        mTextView = (TextView) findViewById(R.id.top_title);
        mEmptyResult = (TextView) findViewById(R.id.empty_result);
        mProgramList = (GridView) findViewById(R.id.program_list);
        mLoadIcon = (LoadIcon) findViewById(R.id.load_icon);

        mProgramAdapter = new ProgramAdapter(this, mImageFetcher);

        mProgramList.setAdapter(mProgramAdapter);
        mProgramList.setOnItemClickListener(new ItemClickListener(this));
        mProgramList.setOnItemSelectedListener(this);
        mProgramList.setOnScrollListener(this);

        int verticalSpacing = (int) getResources().getDimension(R.dimen.spl_item_spacing_v);
        verticalSpacing = ScaleUtil.scaleHeight(verticalSpacing);
        int horizontalSpacing = (int) getResources().getDimension(R.dimen.spl_item_spacing_h);
        horizontalSpacing = ScaleUtil.scaleWidth(horizontalSpacing);
        mProgramList.setHorizontalSpacing(horizontalSpacing);
        mProgramList.setVerticalSpacing(verticalSpacing);

        mTextView.setText(mTitle);
    }

    private boolean isSports() {
        return false;
    }

    /**
     * Runs on the work thread through MSG_LOAD_DATA. A result is always posted to the main
     * handler, null when the call throws or returns null, so the load icon is always hidden
     * afterwards.
     */
    public void loadData() {
        Message msg;
        VideoHttpApi api = VideoHttpApi.getInstance();

        EpisodeList<Program> episodeList = null;
        try {
            episodeList = api.getProgramsByPath(mApiUrl, mPageParams
                    .getPageIndex(), mPageParams.getOffset(), mPageParams.getStep(), mPageParams
                    .getExtras(), isSports());
            if (episodeList != null && episodeList.size() > 0) {
                // Only a non-empty page schedules a preload, and any pending one is dropped first
                // so at most one waits.
                mHandler.removeMessages(MSG_PRELOAD_DATA);
                mHandler.sendEmptyMessage(MSG_PRELOAD_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg = new Message();
        msg.what = MSG_UPDATE_SEARCH_RESULT;
        msg.obj = episodeList;
        mMainHander.sendMessage(msg);
    }

    private void updateSearchResult(EpisodeList<Program> result) {
        if (mLoadIcon.getVisibility() == View.VISIBLE) {
            mLoadIcon.hide();
        }
        // The empty state shows only while the grid has no items; with items already shown, a null
        // or empty page goes to putSearchResultInAdapter, which ignores it and leaves
        // mAllowRequest false.
        if (mProgramList.getCount() == 0 && (result == null || result.size() == 0)) {
            mEmptyResult.setVisibility(View.VISIBLE);
            String prompt = null;
            Resources res = getResources();
            // Checks run in order: no network takes precedence over a null result, which takes
            // precedence over an empty list.
            if (!SystemUtil.isNetworkConnected(this)) {
                prompt = res.getString(R.string.conn_failed);
            } else if (result == null) {
                prompt = res.getString(R.string.server_error);
            } else {
                prompt = res.getString(R.string.not_content_accord);
            }
            mEmptyResult.setText(prompt);
        } else {
            putSearchResultInAdapter(result);
        }
    }

    private void loadNextPage() {
        // Set on the UI thread before posting, which blocks repeated triggers from selection or
        // scrolling until the result arrives.
        mAllowRequest = false;
        // The offset moves by one per request, for example 0, 1, 2; preloadData asks ahead of time
        // for this offset plus one.
        mPageParams.setOffset(mPageParams.getOffset() + FIRST_PAGE);
        showLoadPrompt();
        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    protected void showLoadPrompt() {
        // The load icon shows only for an empty grid, so paging in more items does not cover
        // existing ones.
        if (mProgramList.getCount() == 0) {
            mLoadIcon.show(getString(R.string.program_list_load_prompt));
        }
        if (mEmptyResult.getVisibility() == View.VISIBLE) {
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
    }

    private class LoadDataHandler extends Handler {
        public LoadDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadData();
                    break;
            }
        }
    }

    private void putSearchResultInAdapter(EpisodeList<Program> datas) {
        if (datas != null && !datas.isEmpty()) {
            if (datas.size() > 0) {
                mProgramAdapter.appendData(datas);
                mAllowRequest = true;
            } else {
                mAllowRequest = false;
            }
        }
    }

    class ProgramAdapter extends ProgramListAdapter {
        public ProgramAdapter(Context context, ImageFetcher imageLoader) {
            super(context, imageLoader, false);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.section_program_item;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Preview mode skips image preloading but still allows the paging check below.
        if (mPreviewMode == 0) {
            int first = mProgramList.getFirstVisiblePosition();
            int last = mProgramList.getLastVisiblePosition();
            int preloadhead, preloadtail;
            // Example: with items 10 to 21 visible, moving down preloads the range 21 to 27 and
            // moving up preloads 4 to 10; near the top the head can be negative.
            if (position >= mPreviousSelectPosition) {
                mPreloadDirection = 0;
                preloadhead = last;
                preloadtail = last + PRELOAD_NUM;
            } else {
                mPreloadDirection = 1;
                preloadhead = first - PRELOAD_NUM;
                preloadtail = first;
            }
            mPreviousSelectPosition = position;
            Message msg = mHandler.obtainMessage(MSG_PRELOAD_IMAGE, new PreloadRange(preloadhead,
                    preloadtail, mPreloadDirection));
            // Any older range still waiting is dropped, so only the latest selection is
            // prefetched.
            mHandler.removeMessages(MSG_PRELOAD_IMAGE);
            mHandler.sendMessage(msg);
        }
        int count = parent.getCount();
        // Example: with 96 items, selecting position 61 leaves 35, which is below 36, and requests
        // the next page; position 60 leaves 36 and does not.
        if (mAllowRequest && (count - position) < SEARCH_NEXT_PAGE_INDEX) {
            loadNextPage();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisible, int visibleCount, int totalCount) {
        // Touch mode only, since key navigation pages through onItemSelected; the last item must
        // be visible and at least one full page of 96 must be loaded.
        if (listView.isInTouchMode()
                && ((firstVisible + visibleCount) == totalCount)
                && (totalCount >= _PAGE_SIZE)) {

            Log.d(TAG, "========================00this" + firstVisible + ":" + visibleCount
                    + ":" + totalCount);
            if (mAllowRequest) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Runs on the preload thread; it fetches the page after the current offset with the same
     * parameters and ignores the returned list.
     */
    public void preloadData() {
        VideoHttpApi api = VideoHttpApi.getInstance();

        try {
            api.getProgramsByPath(mApiUrl, mPageParams.getPageIndex(), mPageParams
                    .getOffset() + 1, mPageParams.getStep(), mPageParams.getExtras(), isSports());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getPreviewMode() {
        return mPreviewMode;
    }


    {
        // Created in the instance initializer during construction, so the no-argument constructor
        // binds it to the constructing thread's looper, while mHandler below is bound to the
        // shared preload thread.
        mMainHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_SEARCH_RESULT: {
                        updateSearchResult((EpisodeList<Program>) msg.obj);
                        break;
                    }
                    case MSG_REFRESH_ALL_GRIDVIEW: {
                        endFastForwardMode();
                        break;
                    }
                }
            }
        };

        mHandler = new Handler(mPreloadThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PRELOAD_DATA: {
                        preloadData();
                        break;
                    }
                    case MSG_PRELOAD_IMAGE: {
                        PreloadRange range = (PreloadRange) msg.obj;
                        // Range and direction go to the adapter, and its first name plus the whole
                        // list are handed to the image fetcher.
                        List<String> preloadnames = mProgramAdapter.getItemNames(range.start, range.end,
                                range.direction);
                        if (null != preloadnames && preloadnames.size() > 0) {
                            mImageFetcher.prefetchList(preloadnames.get(0), preloadnames);
                        }
                        Log.v(TAG, "handle MSG_PRELOAD message");
                        break;
                    }
                    default:
                        Log.w(TAG, "unknown message: " + msg.what);
                        break;
                }
            }
        };
    }
}
