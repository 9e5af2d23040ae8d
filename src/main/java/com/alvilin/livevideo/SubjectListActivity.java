/*
 * Lists subjects page by page in a scrolling content view, ordered by a sort chosen in a tab
 * layout. Each page of PAGE_SIZE items is fetched by an AsyncTask using the current sort and
 * appended to the adapter. Each selection posts an image-preload range to a background
 * HandlerThread and may trigger loading the next page. Picking a sort resets the page counter,
 * clears the list and reloads. A click or the Enter key opens the chosen subject. mPageNo,
 * mIsAllData and mIsFirstIn are shared between the selection, paging and task callbacks, and
 * decide which loading views appear.
 */
package com.alvilin.livevideo;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.LinkInfo;
import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.livevideo.ads.PreloadRange;
import com.alvilin.livevideo.widget.ScrollContentAdapter;
import com.alvilin.livevideo.widget.ScrollContentItemView;
import com.alvilin.livevideo.widget.ScrollContentView;
import com.alvilin.livevideo.widget.SortTextLayout;

import java.util.List;

public class SubjectListActivity extends AlvilinActivity implements
        View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        SortTextLayout.SortClickListener {

	private static final String TAG = "SubjectListActivity";
    private static final boolean DEBUG = false;

    /**
     * MSG_PRELOAD asks the preload handler to fetch images; PRELOAD_NUM is the size of each
     * preload block.
     */
    private static final int MSG_PRELOAD = 0;
    private static final int PRELOAD_NUM = 6;// Num of items to be preloaded

    private ScrollContentAdapter mContentAdapter;
    
    private ScrollContentView mContentView;

    private SortTextLayout mSortLayout;

    private TextView mLoadText;

    private TextView mConnectText;

    private LoadIcon mLoadIcon;

    private LoadSubjectsTask mLoadSubjectsTask;

    private ImageFetcher mImageFetcher;

    /**
     * mIsAllData becomes true after a later page returns empty, and then the loading indicators
     * stay hidden. mIsFirstIn lets only the first load request focus.
     */
    private boolean mIsAllData = false;
    private boolean mIsFirstIn = true;

    /**
     * Page numbers start at 1; mPageNo moves forward before each next-page request and back when
     * that page fails or is empty.
     */
    private int mPageNo = 1;
    private static final int INIT_PAGE_NO = 1;
    private static final int PAGE_SIZE = 100;

    /**
     * Static, so one preload thread is shared by all instances of this activity; the static block
     * starts it once, when the class loads.
     */
    private static HandlerThread mPreloadThread = new HandlerThread(
            "PreloadThread");

    static {
        mPreloadThread.start();
    }

    /**
     * Bound to the preload thread's looper, so handleMessage runs off the UI thread.
     */
    private Handler mHandler = new Handler(mPreloadThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRELOAD: {
                    Log.v(TAG, "handle MSG_PRELOAD message");
                    PreloadRange range = (PreloadRange) msg.obj;

                    // there may be a bit conflict between this thread and UI
                    // thread,
                    // but it is ok, even if items indexed in "range" don't
                    // exist any more
                    List contents = mContentAdapter.getItemNames(range.start, range.end, range.direction);
                    // Only a non-empty list of item names for the range is handed to the fetcher
                    // for preloading.
                    if (contents != null && contents.size() > 0) {
                        contents.get(0);
                        mImageFetcher.preloadImages(contents);
                    }
                    break;
                }
                default: {
                    Log.w(TAG, "unknown message: " + msg.what);
                    break;
                }
            }
        }
    };

    /**
     * The last selected position; comparing against it tells whether the selection moved forward
     * or back.
     */
    private int mPreviousSelectPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subject_collections);

        init();
    }

    private void init() {
        mSortLayout = (SortTextLayout) findViewById(R.id.sort_layout);
        // set content layout
        mContentView = (ScrollContentView) findViewById(R.id.content_view);
        // show load image
        mLoadIcon = (LoadIcon) findViewById(R.id.load_icon);
        // show load text
        mLoadText = (TextView) findViewById(R.id.loading_text);
        // show connect text
        mConnectText = (TextView) findViewById(R.id.connect_text);
        // set adapter
        mContentAdapter = new ScrollContentAdapter(this);
        mContentView.setAdapter(mContentAdapter);
        // listener
        mSortLayout.setOnClickSortListener(this);
        mContentView.setOnItemClickListener(this);
        mContentView.setOnKeyListener(this);
        mContentView.setOnItemSelectedListener(this);
        // imageFatcher
        mImageFetcher = ImageFetcher.getSubjectFetcher(this);
        // loadData
        loadData(mPageNo);
    }

    /**
     * Loads data for the specified page number.
     *
     * @param pageNo
     *            the page number.
     */
    private void loadData(int pageNo) {
        Logger.debug(TAG, "loadData pageNo = " + pageNo);
        executeLoadDataTask(String.valueOf(pageNo));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.pause();
        mHandler.removeCallbacks(null);
        ImageFetcher.getImageFetcher(this).clearMemory();
        System.gc();
    }

    private void executeLoadDataTask(String pageNo) {
        if (mLoadSubjectsTask == null
                || mLoadSubjectsTask.getStatus() == AsyncTask.Status.FINISHED
                || mLoadSubjectsTask.cancel(true)
                || mLoadSubjectsTask.isCancelled()) {
            mLoadSubjectsTask = (LoadSubjectsTask) new LoadSubjectsTask().execute(pageNo);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    ScrollContentItemView itemView = (ScrollContentItemView) mContentView.getSelectedView();
                    if (itemView != null) {
                        toSubjectInfo(itemView.getData());
                        ret = true;
                    }
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        int start = 0;
        int end = 0;
        int loadLeft = 0;
        // Moving forward preloads the next block, and moving back preloads the previous one. For
        // example, moving to position 8 gives start (8/6+1)*6 = 12 and end 18 with loadLeft 0.
        // Moving back from 9 to 8 gives end 6 and start 0 with loadLeft 1.
        if (position >= mPreviousSelectPosition) {
            start = ((position / PRELOAD_NUM) + 1) * PRELOAD_NUM;
            end = start + PRELOAD_NUM;
            loadLeft = 0;
        } else {
            start = (position / PRELOAD_NUM) * PRELOAD_NUM;
            end = start;
            start = end - PRELOAD_NUM;
            loadLeft = 1;
        }

        mPreviousSelectPosition = position;

        PreloadRange range = new PreloadRange(start, end, loadLeft);

        Message msg = mHandler.obtainMessage(MSG_PRELOAD, range);
        // Pending preload messages are dropped before the new one is sent, so only the latest
        // range is handled.
        mHandler.removeMessages(MSG_PRELOAD);
        mHandler.sendMessage(msg);
        
        // For loading next page data
        int sum = PAGE_SIZE + 1;
        List<LinkInfo> subjectNums =  mSortLayout.getData();
        if(subjectNums != null){
        	for(LinkInfo linkInfo : subjectNums){
        		if(linkInfo != null
        			&& StringUtil.isEqual(linkInfo.sort, mSortLayout.getSort())){
        			sum = linkInfo.total;
        		}
        	}
        }
        
        if(mContentView.isNeedLoadData(sum)){
        	onLoadNextPageData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        toSubjectInfo(((ScrollContentItemView) view).getData());
    }

    /**
     * A null subject is ignored; otherwise the subject opens with its id, background and
     * foreground URLs, and title.
     */
    public void toSubjectInfo(SubjectList SubjectList) {
        if (SubjectList != null) {
            ItemLinkUtil.openSubject(SubjectListActivity.this, SubjectList.id, SubjectList.backgroundUrl, SubjectList.foregroundUrl, SubjectList.title);
        }
    }

    @Override
    public void onClickSort() {
    	// The page resets to the first and the list is cleared before reloading.
    	// executeLoadDataTask cancels any running task, and AsyncTask skips onPostExecute for a
    	// cancelled task, so a page for the old sort is not appended.
    	mPageNo = INIT_PAGE_NO;
    	mContentAdapter.clear();
        loadData(mPageNo);
    }

    public void onLoadNextPageData() {
        // The next page is requested only when no unfinished task exists. The counter moves
        // forward first and onPostExecute moves it back if the page fails or is empty.
        if (mLoadSubjectsTask != null
                && mLoadSubjectsTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        mPageNo += 1;// move to next page
        loadData(mPageNo);
    }

    private class LoadSubjectsTask extends AsyncTask<String, Void, List<SubjectList>> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showLoadView();
        }

        private List<SubjectList> loadInBackground(String... params) {
            VideoHttpApi api = VideoHttpApi.getInstance();
            List<SubjectList> programs = null;
            // params[0] is the page number as text; the sort is read from the layout while the
            // task runs.
            String pageNo = params[0];
            try {
                Logger.debug(TAG, "doInBackground pageNo = " + pageNo);
                EpisodeList episodes = api.getSubjectList(String.valueOf(PAGE_SIZE), pageNo, mSortLayout.getSort());
                programs = episodes;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return programs;
        }

        @Override
        protected final List<SubjectList> doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected final void onPostExecute(List<SubjectList> result) {
            super.onPostExecute(result);
            hideLoadView();
            
            // A null result with items already listed rolls the page counter back so that the
            // page is requested again.
            if (result == null && mContentAdapter.getCount() == 0) {
            	Logger.debug(TAG, "result is null");
                showConnectText();
            } else if (result == null) {
            	if (mPageNo > 1) {
            		mPageNo -= 1;
            	}
            } else if (result != null && result.size() == 0) {
            	Logger.debug(TAG, "result size : " + 0);
            	if (mPageNo <= 1) {
            		showConnectText();
            	} else {
            		mPageNo -= 1;
            		mIsAllData = true;
            	}
            } else {
            	mIsAllData = false;
            	putSubjectResultInAdapter(result);
            }
            // From here on, appended results no longer request focus.
            mIsFirstIn = false;
        }
    }

    private void putSubjectResultInAdapter(List<SubjectList> result) {

        mContentAdapter.addItems(result);

        if (mIsFirstIn) {
            mContentView.requestFocus();
        }
    }

    public void showLoadView() {
        // With an empty list, the full loading icon shows; once items exist, only the small
        // loading text appears.
        if (!mIsAllData) {
            if (mContentAdapter.getCount() == 0) {
                mLoadIcon.show(getString(R.string.program_list_load_prompt));
            } else {
                mLoadText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideLoadView() {
        if (!mIsAllData) {
            if (mContentAdapter.getCount() == 0) {
                mLoadIcon.hide();
            } else {
                mLoadText.setVisibility(View.INVISIBLE);
            }
        }

        // The connect text is hidden after every load, even when mIsAllData suppresses the other
        // indicators.
        mConnectText.setVisibility(View.INVISIBLE);
    }

    public void showConnectText() {
        mConnectText.setVisibility(View.VISIBLE);

        Resources resource = getResources();
        // The default tip is always replaced: conn_failed when the device is offline, otherwise
        // server_error.
        String tip = resource.getString(R.string.not_content_accord);
        if (!SystemUtil.isNetworkConnected(SubjectListActivity.this)) {
            tip = resource.getString(R.string.conn_failed);
        } else {
            tip = resource.getString(R.string.server_error);
        }
        mConnectText.setText(tip);
    }
}
