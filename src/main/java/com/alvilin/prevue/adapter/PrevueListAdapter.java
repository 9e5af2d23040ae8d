/*
 * Supplies PrevueItemView rows for a list of PrevueItem, reporting zero rows and empty while no
 * list is set. A newly inflated row gets the image fetcher and animation flag once, and every row
 * then gets its item through setItemData.
 */
package com.alvilin.prevue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.prevue.model.PrevueItem;
import com.alvilin.prevue.widget.PrevueItemView;

import java.util.List;

public final class PrevueListAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected boolean showAnimation;
    protected ImageFetcher imageFetcher;
    private List<PrevueItem> prevues;
    /**
     * Time of the last getView call for position 0, which the 100 ms shortcut compares against.
     */
    private long lastGetViewTime = 0;
    public PrevueListAdapter(Context context, ImageFetcher vodCoverImageFetcher) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = vodCoverImageFetcher;
        this.showAnimation = true;
    }

    public final void setPrevues(List<PrevueItem> list) {
        // The list is kept by reference, and notifyDataSetChanged makes the attached list view ask
        // for its rows again.
        prevues = list;
        notifyDataSetChanged();
    }

    public final int getCount() {
        return null == prevues ? 0 : prevues.size();
    }

    public final Object getItem(int position) {
        // With a list set, the position must be within its size, or List.get throws.
        return null == prevues ? null : prevues.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuse the first row as-is when it is requested again within 100 ms
        if (position == 0) {
            long ct = System.currentTimeMillis();
            // The shortcut skips setItemData, so the returned row keeps whatever item it was last
            // bound to.
            if (ct - lastGetViewTime < 100 && null != convertView) {
                lastGetViewTime = ct;
                return convertView;
            }
            lastGetViewTime = ct;
        }
        View view = null != convertView ? convertView : inflater.inflate(R.layout.prevue_item, null);
        // The cast requires the root of R.layout.prevue_item to be a PrevueItemView.
        PrevueItemView prevueItemView = (PrevueItemView) view;
        // Only freshly inflated rows get these settings; recycled rows keep the ones from their
        // first bind.
        if (null == convertView) {
            prevueItemView.setImageFetcher(imageFetcher);
            prevueItemView.setIsShowAnimation(showAnimation);
        }
        PrevueItem info = (PrevueItem) getItem(position);
        prevueItemView.setItemData(info);
        return view;
    }

    public final boolean isEmpty() {
        return null == prevues ? true : prevues.isEmpty();
    }

    public final boolean hasStableIds() {
        return true;
    }
}
