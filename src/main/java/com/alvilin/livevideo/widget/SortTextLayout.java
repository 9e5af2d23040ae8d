/*
 * Shows a row of selectable sort labels fetched from the server. onFinishInflate builds the shared
 * child layout params and starts an AsyncTask for the sort list. Its result goes through setData,
 * which rebuilds one TextView per LinkInfo and selects the first entry. Tapping a label makes its
 * tag the current sort, updates the highlights and notifies the listener. mSort is the only
 * selection state, and it is compared against each child's tag.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.LinkInfo;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.List;

public class SortTextLayout extends ScaleLayoutParamsLinearLayout implements
        OnClickListener {
    private static final boolean DEBUG = false;

    private static final String TAG = "OptionsTextLayout";

    private List<LinkInfo> mData;

    private String mSort;

    private LoadOptionsTask mLoadOptionsTask;

    private SortClickListener mListener;

    private LinearLayout.LayoutParams mParams;

    public SortTextLayout(Context context) {
        super(context);
    }

    public SortTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag set here is what refreshSortLayout compares and what onClick reads back.
     */
    private TextView createText(LinkInfo info) {

        View view = View.inflate(getContext(), R.layout.sort_text, null);

        TextView t = (TextView) view.findViewById(R.id.sort_text);
        // The url field holds the label text and the sort field is stored as the tag used as the
        // sort key.
        t.setText(info.url);
        t.setTag(info.sort);
        t.setOnClickListener(this);

        return t;
    }

    /**
     * Starts a new fetch when there is no task, the last one finished, or the running one can be
     * cancelled. cancel(true) is called inside the condition, so a running task is interrupted
     * before its replacement starts. It is only tried when the task exists and is not finished.
     */
    private void executeLoadOptionsTask() {
        if (mLoadOptionsTask == null
                || mLoadOptionsTask.getStatus() == Status.FINISHED
                || mLoadOptionsTask.cancel(true)
                || mLoadOptionsTask.isCancelled()) {
            mLoadOptionsTask = new LoadOptionsTask();
            mLoadOptionsTask.execute();
        }
    }

    /**
     * Selects the first entry by default; an empty list keeps the previous mSort.
     */
    private void initSort() {
        if (mData == null || mData.size() == 0) {
            return;
        }
        mSort = mData.get(0).sort;
        refreshSortLayout();
    }

    private void loadOptions() {
        executeLoadOptionsTask();
    }

    private void putOptionsResultInAdapter(List<LinkInfo> arg0) {
        setData(arg0);
    }

    /**
     * Rebuilds every child with mParams, so onFinishInflate must already have created them.
     */
    private void updateLayout() {
        if (mData == null) {
            return;
        }
        removeAllViews();

        for (LinkInfo data : mData) {
            addView(createText(data), mParams);
        }
    }

    public List<LinkInfo> getData() {
        return mData;
    }

    public String getSort() {
        return mSort;
    }

    /**
     * While no listener is set, clicks are ignored completely and the selection does not change.
     */
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        mSort = (String) v.getTag();
        refreshSortLayout();
        mListener.onClickSort();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Width, height and left margin come from dimens and are then scaled by ScaleUtil.
        mParams = new LinearLayout.LayoutParams(ScaleUtil.scale(getContext()
                .getResources().getDimensionPixelSize(R.dimen.sort_text_width)),
                ScaleUtil.scale(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.sort_text_height)));
        mParams.leftMargin = ScaleUtil
                .scale(getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.sort_text_left_margint));
        // Started after mParams exists, because the result handler adds children with it.
        loadOptions();
    }

    /**
     * Highlights the child whose tag equals mSort and clears all others.
     */
    public void refreshSortLayout() {
        int s = getChildCount();
        for (int a = 0; a < s; a++) {
            View child = getChildAt(a);
            if (child != null) {
                child.setSelected(mSort.equals(child.getTag()));
            }
        }
    }

    /**
     * The first call keeps the caller's list itself. Later calls clear it and copy into it, so the
     * first list passed in is changed by later calls.
     */
    public void setData(List<LinkInfo> arg0) {
        if (mData == null) {
            mData = arg0;
        } else {
            mData.clear();
            mData.addAll(arg0);
        }
        updateLayout();
        initSort();
    }

    public void setOnClickSortListener(SortClickListener listener) {
        mListener = listener;
    }

    public interface SortClickListener {
        public void onClickSort();
    }

    private class LoadOptionsTask extends AsyncTask<Void, Void, List<LinkInfo>> {

        /**
         * Returns the EpisodeList from the API as a list of LinkInfo. Any exception is printed and
         * null is returned, which onPostExecute ignores.
         */
        private List<LinkInfo> fetchOptions() {
            List<LinkInfo> result = null;

            VideoHttpApi httpApi = VideoHttpApi.getInstance();
            try {
                EpisodeList ismodel = httpApi.getSubjectSort();
                return ismodel;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected List<LinkInfo> doInBackground(Void... arg0) {
            return fetchOptions();
        }

        @Override
        protected void onPostExecute(List<LinkInfo> result) {
            super.onPostExecute(result);
            if (result != null) {
                putOptionsResultInAdapter(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
