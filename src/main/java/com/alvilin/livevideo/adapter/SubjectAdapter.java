package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramDetail;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ItemClickListener;
import com.alvilin.livevideo.widget.ProgramListAdapter;
import com.alvilin.livevideo.widget.SmallSubjectItemListView;
import com.alvilin.livevideo.widget.SmallSubjectMarqueeTextView;

/**
 * The small subjects' rows: each a title over a horizontal list of the subject's programs (filled
 * in when the activity has loaded them); a program click opens its detail page. The selected
 * row's title runs as a marquee. Rows are bound again when a scroll comes to rest.
 */
public class SubjectAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private final Context mContext;
    private final ImageFetcher mImageFetcher;
    private EpisodeList<ProgramDetail> mData;
    private int mSelectedPosition = -1;

    public SubjectAdapter(Context context) {
        mContext = context;
        mImageFetcher = ImageFetcher.getImageFetcher(context);
    }

    public void setData(EpisodeList<ProgramDetail> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Puts a subject's loaded programs in its row.
     */
    public void updateItem(ProgramDetail detail, int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            detail.loaded = true;
            mData.set(position, detail);
            notifyDataSetChanged();
        }
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.small_subject_item, parent, false);
        ProgramDetail detail = mData.get(position);
        SmallSubjectMarqueeTextView title = (SmallSubjectMarqueeTextView) row.findViewById(R.id.title_view);
        title.setText(detail.name);
        title.setSelected(position == mSelectedPosition);
        SmallSubjectItemListView list = (SmallSubjectItemListView) row.findViewById(R.id.list_view);
        // A row is bound again on every layout pass; its list is rebuilt only for other programs.
        if (list.getTag() != detail.episodes) {
            list.setTag(detail.episodes);
            ProgramListAdapter programs = new ProgramListAdapter(mContext, mImageFetcher, false);
            programs.setData(detail.episodes);
            list.setAdapter(programs);
            list.setOnItemClickListener(new ItemClickListener(mContext));
        }
        return row;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
