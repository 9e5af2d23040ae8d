/*
 * Shows the programs of one subject, whose id comes from the launching intent, as a single
 * horizontal row inside a horizontal scroll view over a background and foreground image. onCreate
 * finds and sizes the views, shows any images passed in the intent, and starts an asynchronous
 * load. A successful load fills the adapter, may replace the images, and widens the grid so that
 * every item fits in one row. A delayed handler message, and every scroll change, then refresh the
 * images of the item views that exist. Selecting an item scrolls it back onto the screen and moves
 * the background to its position.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.ProgramSummary;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.widget.ItemClickListener;
import com.alvilin.livevideo.widget.ProgramGridItem;
import com.alvilin.livevideo.widget.ProgramListAdapter;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.livevideo.widget.SolidBackground;
import com.alvilin.livevideo.widget.SubjectHorizontalScrollView;

/**
 * activity class for subject program list.
 */
public class SubjectActivity extends AlvilinActivity implements AdapterView.OnItemSelectedListener,
        SubjectHorizontalScrollView.ScrollChangedListener {

    private static final String TAG = SubjectActivity.class.toString();

    // static parameters
    private static final boolean DEBUG = false;

    /**
     * MSG_REFRESH_IMG asks the handler for an image refresh; DELAYED_REFRESH is that delay in
     * milliseconds.
     */
    private static final int MSG_REFRESH_IMG = 1;
    private static final int DELAYED_REFRESH = 500;

    // resource
    private SlideGridView mProgramList;
    private LoadIcon mLoadIcon;
    private ScaleTextView mTips;
    private SubjectHorizontalScrollView mScrollView;
    private SolidBackground mBackground;
    // data
    private ProgramListAdapter mProgramAdapter;
    private ImageFetcher mImageFetcher;
    
    private LoadProgramTask mLoadTask;
    private String mSubjectId;

    /**
     * Created without a looper, so it is bound to the thread that builds the activity and can
     * touch the grid's child views.
     */
    Handler mHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH_IMG:
                refreshProgramListImg();
                break;

            default:
                break;
            }
        }

    };

    /**
     * Screen width and grid padding are captured once in init; column width and spacing are scaled
     * there too. The row width calculation and the scroll math both rely on them.
     */
    private int mDisplayWidth;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mColumnWidth;
    private int mSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subject);
        mImageFetcher = ImageFetcher.getTinyImageFetcher(this);

        mSubjectId =  getIntent().getStringExtra("intent.extra.SUBJECT_ID");   
        init();
        // Images passed in the intent show at once; a loaded result with non-null URLs replaces
        // them later.
        setBackgroundgUrl(getIntent().getStringExtra("intent.extra.SUBJECT_BG_URL"),getIntent().getStringExtra("intent.extra.SUBJECT_FG_URL"));
        executeLoadTask();
    }

    private void init() {
        // find view
        mLoadIcon = (LoadIcon) findViewById(R.id.load_icon);
        mTips = (ScaleTextView) findViewById(R.id.empty_result);
        mScrollView = (SubjectHorizontalScrollView) findViewById(R.id.scroll_view);
        mBackground = (SolidBackground) findViewById(R.id.solid_bg);

        // configure mProgramList
        mProgramList = (SlideGridView) findViewById(R.id.program_list);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;

        mPaddingLeft = mProgramList.getPaddingLeft();
        mPaddingRight = mProgramList.getPaddingRight();

        mProgramAdapter = new SubjectProgramAdapter(this, mImageFetcher);
        mProgramList.setAdapter(mProgramAdapter);

        mProgramList.setOnItemClickListener(new ItemClickListener(this));
        mProgramList.setOnItemSelectedListener(this);

        // Stored as fields as well as applied, because refreshProgramList and onItemSelected reuse
        // them.
        mColumnWidth = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.subject_program_column_width));
        mSpacing = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.subject_program_list_h_spacing));
        mProgramList.setHorizontalSpacing(mSpacing);
        mProgramList.setColumnWidth(mColumnWidth);
        
        mScrollView.setOnScrollChangedListener(this);
    }

    /**
     * Differs from the base adapter only in its item layout; it passes true to the base
     * constructor.
     */
    class SubjectProgramAdapter extends ProgramListAdapter {
        public SubjectProgramAdapter(Context context, ImageFetcher imageFetcher) {
            super(context, imageFetcher, true);
        }

        @Override
        protected final int getItemLayout() {
            return R.layout.subject_program_item;
        }
    }

    public int getPreviewMode() {
        return 1;
    }

    private void executeLoadTask() {
        // A new task starts only when none exists, the last one has finished, or the running one
        // could be cancelled or already was. Because of the short-circuit order, cancel(true) is
        // tried only on a task that is still running.
        if (mLoadTask == null
                || mLoadTask.getStatus() == AsyncTask.Status.FINISHED
                || mLoadTask.cancel(true) || mLoadTask.isCancelled()) {
            mLoadTask = (LoadProgramTask) new LoadProgramTask().execute();
        }
    }
 
    private class LoadProgramTask extends AsyncTask<Void, Void, ProgramSummary> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            mLoadIcon.show(getString(R.string.program_list_load_prompt));
        }

        private ProgramSummary loadInBackground() {
            VideoHttpApi api = VideoHttpApi.getInstance();
            ProgramSummary result = null;
            // Any exception leaves the result null, and onPostExecute treats that as a failed
            // load.
            try {
                result = api.getSubjectPrograms(mSubjectId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected final ProgramSummary doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected final void onPostExecute(ProgramSummary result) {
            super.onPostExecute(result);
            mLoadIcon.hide();
            // A tip is shown only when the grid is empty and nothing came back: conn_failed when
            // the device is offline, otherwise server_error. In every other case the result goes
            // to putSearchResultInAdapter, which ignores an empty list.
            if (mProgramList.getCount() == 0 && result == null) {
                Resources resource = getResources();
                String tip = resource.getString(R.string.not_content_accord);
                if (!SystemUtil.isNetworkConnected(SubjectActivity.this)) {
                    tip = resource.getString(R.string.conn_failed);
                } else if (result == null) {
                    tip = resource.getString(R.string.server_error);
                }
                mTips.setText(tip);
                mTips.setVisibility(View.VISIBLE);
            } else {
                putSearchResultInAdapter(result);
            }

        }

    }

    private void putSearchResultInAdapter(ProgramSummary result) {
        // A null or empty program list leaves the adapter, the images and the grid width
        // unchanged.
        if (result != null && result.programs != null && result.programs.size() > 0) {
            mProgramAdapter.setData(result.programs);
            setBackgroundgUrl(result.backgroundUrl, result.foregroundUrl);
            refreshProgramList();
        }
    }
    
    private void loadData() {
        executeLoadTask();
    }
    
    private void refreshProgramList() {
        // Each of n items takes a column plus one spacing, and the last spacing is removed because
        // n items have only n-1 gaps. For example, 5 items with a column of 200, spacing of 20 and
        // padding of 40 on each side give 5*220 + 80 - 20 = 1160.
        int width = mProgramAdapter.getCount() * (mColumnWidth + mSpacing) + mPaddingLeft + mPaddingRight - mSpacing;
        mProgramList.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The delay gives the grid time to lay out the new items before their child views are
        // walked for images.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_IMG, DELAYED_REFRESH);
    }
    
    private void refreshProgramListImg(){
        // Only child views that currently exist are visited. Each is cast to ProgramGridItem and
        // receives the screen width, left padding and spacing.
        int childCount = mProgramList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ProgramGridItem itemView = (ProgramGridItem)mProgramList.getChildAt(i);
            itemView.refreshImg(mDisplayWidth, mPaddingLeft, mSpacing);
        }
    }

    /**
     * A null URL skips that layer, keeping whatever image it already shows.
     */
    private void setBackgroundgUrl(String backgroundUrl, String forBackgroundUrl) {
        if (backgroundUrl != null) {
            mBackground.setBackgroundUrl(backgroundUrl);
        }

        if (forBackgroundUrl != null) {
            mBackground.setForegroundUrl(forBackgroundUrl);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the tiny-image fetcher and the shared fetcher, and lets the background
        // release its images.
        mImageFetcher.clearMemory();
        ImageFetcher.getImageFetcher(this).clearMemory();
        mBackground.onRecycle();
        System.gc();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        if (parent == null || view == null) {
            return;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        
        int viewWidth = view.getWidth();
        int distance = 0;
        
      //get left length of selected view
        if(viewLocation[0] < mPaddingLeft)
        {
            distance = viewLocation[0] - mPaddingLeft;
        }
        else if(viewLocation[0] + viewWidth + mSpacing > mDisplayWidth)
        {
            distance = viewLocation[0] - (mDisplayWidth - mPaddingRight - viewWidth - mSpacing);
        }
        mScrollView.smoothScrollBy(distance, 0);
        mBackground.syncLocation(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onScrollChanged() {
        // Every scroll change reloads the images of the visible item views.
        refreshProgramListImg();
    }

}
