/*
 * Shows EpisodeInfo entries as variety program item views. The list is swapped wholesale through
 * setItems or updateItems, and each item's id is offset by startId. getView inflates a view when
 * none is recycled, gives it the image fetcher and animation flag, and binds the item at the
 * position.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VarietyProgramItem;

import java.util.ArrayList;
import java.util.List;

public final class VarietyProgramAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    protected Context context;

    protected ImageFetcher imageFetcher;

    protected boolean showAnimation;
    
    /**
     * Held by reference, so the caller's list is used directly.
     */
    List<EpisodeInfo> items = new ArrayList<EpisodeInfo>();
    
    private long lastGetViewTime = 0;
    
    private int startId = 0;
    
    @Override
    public final int getCount() {
        // A null list, which setItems and updateItems accept, counts as zero items.
        return items == null ? 0 : items.size();
    }
    
    public VarietyProgramAdapter(Context context, ImageFetcher imageFetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        showAnimation = true;
    }
    
    public final int getStartId() {
    	return startId;
    }

    public final void setStartId(int startId) {
       this.startId = startId;
    }
    
    public final void setItems(List<EpisodeInfo> infoList) {
       items = infoList;
       // Invalidation tells observers the old data is gone, while updateItems only reports a
       // change to the same set.
       notifyDataSetInvalidated();
    }
    
    public final void updateItems(List<EpisodeInfo> infoList) {
        items = infoList;
        notifyDataSetChanged();
    }
    
    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // With startId 20, position 3 gets id 23.
        return position + startId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // 短时间内重复请求第0项时直接复用已有的View
        if( position == 0 ) {
            long now = System.currentTimeMillis();
            if( now - lastGetViewTime < 100 && null != convertView ) {
                lastGetViewTime = now;
                return convertView;
            }
            lastGetViewTime = now;
        }
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.variety_program_item, null);
            VarietyProgramItem programItem = (VarietyProgramItem) view;
            programItem.setImageFetcher(imageFetcher);
            programItem.setIsShowAnimation(showAnimation);
        }
        EpisodeInfo item = (EpisodeInfo) getItem(position);
        VarietyProgramItem aProgramItem = (VarietyProgramItem) view;
        aProgramItem.setItemData(item);
        return view;
    }
}
