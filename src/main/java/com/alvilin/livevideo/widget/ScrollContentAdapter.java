/*
 * Adapter over SubjectList entries that grows through addItems and is emptied by clear, each
 * change notifying attached views. Each row is a ScrollContentItemView filled with its entry, and
 * getItemNames returns the image URLs of a range.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public final class ScrollContentAdapter extends BaseAdapter {

    /**
     * Owned list that starts empty, so getCount never sees null.
     */
    private List<SubjectList> items = new ArrayList<SubjectList>();
    private Context context;
    boolean enabled = true;

    public ScrollContentAdapter(Context c) {
        context = c;
    }

    /**
     * Image URLs for [start, end) clamped to [0, count), in order when dir is 0 and reversed
     * otherwise.
     */
    public final List<String> getItemNames(int start, int end, int dir) {
        int count = getCount();
        List<String> list = new ArrayList<String>();
        int minIndex = (start < 0) ? 0 : start;
        int maxIndex = (end > count) ? count : end;
        if (dir == 0) {
            for (int i = minIndex; i < maxIndex; i++) {
                list.add(((SubjectList)getItem(i)).imageUrl);
            }
        } else {
            for (int i = maxIndex - 1; i >= minIndex; i--) {
                list.add(((SubjectList)getItem(i)).imageUrl);
            }
        }
        return list;
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public final void addItems(List<SubjectList> items) {
        // Null or empty input is ignored without notifying.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The inflated root must be a ScrollContentItemView for the cast below.
            view = View.inflate(context, R.layout.scroll_content_item, null);
        }
        ScrollContentItemView itemView = (ScrollContentItemView) view;
        itemView.setData(items.get(position));
        return view;
    }
}
