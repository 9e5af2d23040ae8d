/*
 * Binds Program entries to grid item views. getView inflates an artist program item only when no
 * view is recycled, and gives it the shared image fetcher and animation flag. It then pushes the
 * item at the requested position into the view. Data arrives through the inherited setData, and
 * clear drops it.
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
import com.alvilin.livevideo.widget.ProgramGridItem;
import com.alvilin.livevideo.widget.DataListAdapter;

public final class ArtistProgramAdapter extends DataListAdapter<Program> {

    protected LayoutInflater inflater;

    protected Context context;

    protected ImageFetcher imageFetcher;

    protected boolean showAnimation;
    
    /**
     * Time in milliseconds of the last getView call for position 0, read by the reuse shortcut
     * below.
     */
    private long lastGetViewTime = 0;
    
    
    public ArtistProgramAdapter(Context context, ImageFetcher imageFetcher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        showAnimation = true;
    }
    
    public void clear() {
        this.data = null;
        notifyDataSetChanged();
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
            view = inflater.inflate(R.layout.artist_program_item, null);
            ProgramGridItem programItem = (ProgramGridItem) view;
            programItem.setImageFetcher(imageFetcher);
            programItem.setIsShowAnimation(showAnimation);
        }
        Program item = getItem(position);
        ProgramGridItem aProgramItem = (ProgramGridItem) view;
        aProgramItem.setItemData(item);
        return view;
    }
}
