/*
 * Binds Program entries to recommendation item views. getView inflates a recommend program item
 * for each new view and hands it the shared image fetcher and animation flag. It then sets the
 * item at the given position on the view. clear empties the current list in place.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.DataListAdapter;
import com.alvilin.livevideo.widget.RecommendProgramItem;

public final class RecommendProgramAdapter extends DataListAdapter<Program> {

    protected LayoutInflater inflater;

    protected Context context;

    protected ImageFetcher imageFetcher;

    protected boolean showAnimation;
    
    private long lastGetViewTime = 0;
    
    
    public RecommendProgramAdapter(Context context, ImageFetcher imageFetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        showAnimation = true;
    }
    
    public void clear() {
        // With no data set, nothing is cleared and observers are not notified.
        if (null != data) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setData(EpisodeList<Program> data) {
        super.setData(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
            // Inflating without a parent means layout params from the item's root XML element are
            // not applied.
            view = inflater.inflate(R.layout.recommend_program_item, null);
            RecommendProgramItem programItem = (RecommendProgramItem) view;
            programItem.setImageFetcher(imageFetcher);
            programItem.setIsShowAnimation(showAnimation);
        }
        Program item = getItem(position);
        RecommendProgramItem rProgramItem = (RecommendProgramItem) view;
        rProgramItem.setItemData(item);
        return view;
    }
}
