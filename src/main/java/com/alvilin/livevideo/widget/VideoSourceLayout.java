/*
 * Shows a horizontally scrolling row of video source tiles and keeps the selected tile in view.
 * setVideoSource fills the adapter, widens the grid to hold every tile and stores the starting
 * index. The next layout that finds children then selects that index and flushes any info text
 * that arrived early. Clicks and key selection both go through updateSelected, which records
 * mSelectedPos and scrolls the outer HorizontalScrollView by the needed amount. show, hide and
 * showInfo post their view changes to a Handler, and ShowInfoHelper puts info text on the child at
 * mSelectedPos.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.common.widget.VideoSourceItem;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  load videoSource and show
 */
public class VideoSourceLayout extends ScaleLayoutParamsRelativeLayout implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * OnMoveItemSelectedListener
     */
    public interface OnMoveItemSelectedListener {

        /**
         * selected listener
         * @param position
         */
        void onItemSelected(int position);

        /**
         * click listener
         * @param position
         */
        void onItemClicked(int position);
    }

    private SlideGridView mSlideGridView;
    private ImageFetcher mImageFetcher;
    private LayoutInflater mLayoutInflater;
    private SourceAdapter mVideoSourceAdapter;
    private HorizontalScrollView mHorizontalScrollView;
    private OnMoveItemSelectedListener mOnMoveItemSelectedListener;

    // the display width taken from the Launcher
    private int mDisplayWidth;

    /**
     * Index of the tile that updateSelected last moved to; ShowInfoHelper also uses it as a child
     * index, and -1 means no tile.
     */
    private int mSelectedPos;
    private TextView mTipText;
    /**
     * Tile size in pixels, worked out once in init and used for the columns, the tile layout
     * params and the scroll math.
     */
    private int mItemHeight;
    private int mItemWidth;
    private Handler mHandler = new Handler();
    private TextView mTitleText;
    private int mTotalWidth;
    /**
     * Index waiting to be applied by onLayout after setVideoSource; -1 when nothing is waiting.
     */
    private int mInitPos;
    private ShowInfoHelper mShowInfo = new ShowInfoHelper();
    /**
     * Grid paddings read in onFinishInflate, used both in the total grid width and in deciding how
     * far to scroll.
     */
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mSpacing;
    /**
     * Set only inside the runnables posted by hide and show, so it changes when the Handler runs
     * them, not when those calls return.
     */
    private boolean isHide = false;

    /**
     * constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public VideoSourceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both start at -1 so onLayout applies nothing yet and updateSelected treats the first
        // position as a change.
        mInitPos = -1;
        mSelectedPos = -1;
        init(context);
    }

    /**
     * constructor
     * @param context : from caller
     */
    public VideoSourceLayout(Context context) {
        this(context, null);
    }

    /**
     * constructor
     * @param context : from caller
     * @param attrs : from caller
     */
    public VideoSourceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mDisplayWidth = (int) Launcher.screenWidth;
        int videoSourceHeight = getResources().getDimensionPixelSize(R.dimen.video_source_height);
        mItemHeight = ScaleUtil.scaleHeight(videoSourceHeight);
        // Width keeps the dimens' width-to-height ratio at the scaled height: a height dimen of
        // 100 scaled to 150 with a width dimen of 160 gives 150 * 160 / 100 = 240.
        mItemWidth = Math.round(mItemHeight
                * getResources().getDimensionPixelSize(R.dimen.video_source_width)
                / videoSourceHeight);
        mSpacing = ScaleUtil.scaleWidth(context.getResources().getDimensionPixelSize(
                R.dimen.video_source_margin_horizontal));
        mImageFetcher = ImageFetcher.getProviderFetcher(context);
    }

    /**
     * Forgets the current selection so the next updateSelected call counts as a change and
     * scrolls.
     */
    private void initIndex() {
        mSelectedPos = -1;
    }

    /**
     * Scrolls the selected item into view with scrollBy and returns
     * whether the selection changed.
     */
    private boolean updateSelected(int position) {
        boolean ret = false;
        requestLayout();
        if (mSelectedPos != position) {
            // Tiles are looked up with the adapter position as the child index, so this relies on
            // the grid holding a child for every position; with no child there, no scroll happens
            // but the position is still recorded.
            View childView = mSlideGridView.getChildAt(position);
            if (childView != null) {
                int dx = 0;
                int childViewRight = childView.getRight();
                int horizontalScrollLeft = mHorizontalScrollView.getScrollX();
                // Tile too far left: scroll back so it sits at the left padding. With scrollX 400,
                // tile width 200, left padding 30 and a right edge of 500, 630 > 500 gives dx =
                // -130, so the tile starts 30 px in.
                if (horizontalScrollLeft + mItemWidth + mPaddingLeft > childViewRight) {
                    dx = childViewRight - horizontalScrollLeft - mItemWidth - mPaddingLeft;
                } else if (horizontalScrollLeft + mDisplayWidth - mPaddingRight
                        < childViewRight) {
                    dx = childViewRight - horizontalScrollLeft - mDisplayWidth + mPaddingLeft;
                }
                mHorizontalScrollView.smoothScrollBy(dx, 0);
            }
            mSelectedPos = position;
            ret = true;
        }
        return ret;
    }

    /**
     * hide SlideGridView
     */
    public void hide() {
        // Posted to the Handler made at construction, which runs on the thread that built this
        // view; isHide stays false until the runnable runs.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
                mSlideGridView.setVisibility(View.GONE);
                isHide = true;

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are found here, after inflation, so setTitle, setVideoSource and the
        // listeners depend on this layout having been inflated from XML.
        mSlideGridView = (SlideGridView) findViewById(R.id.source_panel);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mTipText = (TextView) findViewById(R.id.null_source_text);
        mTitleText = (TextView) findViewById(R.id.title_tv);

        // One tile per column, spaced by mSpacing, to match the width math in setVideoSource.
        mSlideGridView.setColumnWidth(mItemWidth);
        mSlideGridView.setHorizontalSpacing(mSpacing);

        // set listener
        mSlideGridView.setOnItemClickListener(this);
        mSlideGridView.setOnItemSelectedListener(this);

        mPaddingLeft = mSlideGridView.getPaddingLeft();
        mPaddingRight = mSlideGridView.getPaddingRight();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener hears every click, even on the tile already selected, before the scroll
        // runs.
        if (mOnMoveItemSelectedListener != null) {
            mOnMoveItemSelectedListener.onItemClicked(position);
        }
        updateSelected(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection events without a view are ignored, and the listener is told only when the
        // position actually changed.
        if (view != null) {
            boolean changed = updateSelected(position);
            if (changed && mOnMoveItemSelectedListener != null) {
                mOnMoveItemSelectedListener.onItemSelected(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once per setVideoSource: only when an index is waiting and the grid has children,
        // and mInitPos is cleared so later layouts skip it. updateSelected runs first so
        // mSelectedPos points at the new tile before pending info is flushed to it.
        if (mInitPos >= 0 && mSlideGridView.getChildCount() > 0) {
            updateSelected(mInitPos);
            mShowInfo.flushPendingInfo();
            mSlideGridView.setSelection(mInitPos);
            mInitPos = -1;
            if (!mSlideGridView.isFocused()) {
                mSlideGridView.requestFocus();
            }
        }
    }

    /**
     * Set moveItemSelectListener
     * @param moveItemSelectedListener
     */
    public void setOnMoveItemSelectedListener(
            OnMoveItemSelectedListener moveItemSelectedListener) {
        mOnMoveItemSelectedListener = moveItemSelectedListener;
    }

    /**
     * Set the sourcelayout title name
     * @param title
     */
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setVideoSource(List<Sources> videoSource, int index) {

        mTipText.setText(R.string.source_providers_message);
        if (mVideoSourceAdapter == null) {
            mVideoSourceAdapter = new SourceAdapter(getContext());
            mSlideGridView.setAdapter(mVideoSourceAdapter);
        }
        // Grid width covers all tiles, the gaps between them and both paddings: 3 sources at width
        // 240 with spacing 20 and paddings of 30 give 3 * 260 + 60 - 20 = 820.
        mTotalWidth = videoSource.size() * (mItemWidth + mSpacing)
                + mPaddingLeft + mPaddingRight - mSpacing;
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(mTotalWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSlideGridView.setLayoutParams(layout);
        // The grid is also laid out right away at the new width, next to the new layout params
        // that later layout passes use.
        mSlideGridView.layout(mSlideGridView.getLeft(), mSlideGridView.getTop(),
                mSlideGridView.getLeft() + mTotalWidth, mSlideGridView.getBottom());

        mVideoSourceAdapter.setSources(videoSource);
        // The old selection is reset and the index stored so onLayout can select it once the new
        // children exist.
        initIndex();
        mInitPos = index;
        mSlideGridView.setSelection(index);
        requestLayout();
    }

    /**
     * show SlideGridView
     */
    public void show() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                mSlideGridView.setVisibility(View.VISIBLE);
                isHide = false;
            }
        });
    }

    /**
     * Show some information of the current video or error info
     * @param text
     * @param error
     */
    public boolean showInfo(final String text, final boolean error) {
        // Returns false and posts nothing while hidden; otherwise it returns true at once, before
        // the text is shown.
        boolean isShow = true;
        if (isHide) {
            isShow = false;
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Null or empty text only makes the panel visible again.
                    if (text != null && text.length() > 0) {
                        mShowInfo.showInfoAtSelected(text, error, true);
                    }
                    if (!isShown()) {
                        setVisibility(View.VISIBLE);
                        mSlideGridView.setVisibility(View.VISIBLE);
                    }
                }
            });
            isShow = true;
        }
        return isShow;
    }

    public void showNotSourceTip() {
        mTipText.setText(R.string.source_no_providers);
    }

    public void syncSourceLocation(int selectedPosition) {
        updateSelected(selectedPosition);
        mSlideGridView.setSelection(selectedPosition);
    }

    /**
     *description: the info may arrive before the selected item is laid out,
     *so store the info to show later..
     */
    class ShowInfoHelper {
        private String text;
        private boolean selected;
        private VideoSourceItem currentItem;

        /**
         * Called from onLayout with pending false, so text that still finds no tile stays stored
         * for a later flush.
         */
        final void flushPendingInfo() {
            if (text != null) {
                showInfoAtSelected(text, selected, false);
            }
        }

        /**
         * The selected argument carries the error flag passed to showInfo.
         */
        final void showInfoAtSelected(String text, boolean selected, boolean pending) {
            View view = mSlideGridView.getChildAt(mSelectedPos);
            if (view != null) {
                // The tile used before is hidden first, so at most one tile shows info at a time.
                if (currentItem != null) {
                    currentItem.hideInfo();
                }
                currentItem = (VideoSourceItem) view;
                currentItem.showInfo(text, selected);
                this.text = null;
            } else if (pending) {
                this.text = text;
                this.selected = selected;
            }
        }
    }

    /**
     * the implementation of gridview's adapter
     */
    private class SourceAdapter extends ArrayAdapter<Sources> {

        /**
         * Tiles are read from this list, not from ArrayAdapter's own storage; getCount and getItem
         * both use it.
         */
        List<Sources> sources = new ArrayList<Sources>();

        /**
         * the constructor
         * @param context
         */
        public SourceAdapter(Context context) {
            // Resource id 0 is never inflated by the superclass because getView is overridden.
            super(context, 0);
        }

        final void setSources(List<Sources> videoSources) {
            // Copies the given list, so later changes to the caller's list appear only after
            // setSources is called again.
            sources.clear();
            sources.addAll(videoSources);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return sources.size();
        }

        @Override
        public final Sources getItem(int position) {
            return sources.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        /**
         * 1.convertView is null; 2.convertView is not null
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView == null) {
                // New tiles get the fixed tile size as their grid layout params.
                v = mLayoutInflater.inflate(R.layout.video_source_item, null);
                v.setLayoutParams(
                        new AbsListView.LayoutParams(mItemWidth, mItemHeight));
            } else {
                v = convertView;
            }

            // Data is bound only when the position equals the grid's current child count, that is,
            // for the tile about to be appended; other calls return the view unchanged.
            if (position == mSlideGridView.getChildCount()) {
                VideoSourceItem slideItem = (VideoSourceItem) v;
                slideItem.setData(sources.get(position), mImageFetcher);
            }
            return v;
        }
    }

}
