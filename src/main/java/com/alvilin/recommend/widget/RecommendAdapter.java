/*
 * Binds a list of ProgramItem2 entries to fixed-size cells. Each cell has a header with the title
 * and start time, and a footer with the programId, subtitle, a progress bar and a MarkView.
 * setItems swaps in a new list and tells observers whether it differs from the current one.
 * getView inflates each cell once, caches its child views in a ViewHolder tag, and refills them
 * for each position. Items with status 100 get a header background that cycles by position and
 * show live progress; all others get the first background, zero progress and a remaining-time
 * text.
 */
package com.alvilin.recommend.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.recommend.data.ProgramItem2;

import java.util.ArrayList;

public final class RecommendAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProgramItem2> items;
    
    /**
     * Cell size in pixels, computed once in the constructor from the dimension resources passed
     * through ScaleUtil.scale, and applied to every newly inflated cell.
     */
    private int itemWidth;
    private int itemHeight;
    
    /**
     * Header backgrounds; getView picks one by position modulo the array length, so adding or
     * removing entries changes the cycle.
     */
    private final static int[] backgroundIds = new int[]{
        R.drawable.recommend_top_bg1,
        R.drawable.recommend_top_bg2,
        R.drawable.recommend_top_bg3,
        R.drawable.recommend_top_bg4
    };
    
    public RecommendAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ProgramItem2>();
        itemWidth = ScaleUtil.scale(this.context.getResources().
                getDimensionPixelSize(R.dimen.world_item_width_padding));
        itemHeight = ScaleUtil.scale(this.context.getResources().
                getDimensionPixelSize(R.dimen.world_item_height_padding));
    }
    
    // returns 0 when the item is not in the list
    public int indexOf(ProgramItem2 programItem) {
        int count = items.size();
        int index = 0;
        for (index = 0; index < count; index++) {
            // Matching uses ProgramItem2.equals, and the first equal entry wins.
            if (items.get(index).equals(programItem)) {
                return index;
            }
        }
        return 0;
    }
    
    public void setItems(ArrayList<ProgramItem2> items) {
        if (items == null) {
            return;
        }
        // A list that is not equal to the current one (ArrayList.equals compares element by
        // element) triggers notifyDataSetInvalidated. An equal list is still adopted but only
        // sends notifyDataSetChanged. A null argument is ignored and the old list stays.
        if (this.items == null || this.items!= null && !this.items.equals(items)) {
            this.items = items;
            notifyDataSetInvalidated();
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when setItems changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout is inflated without a parent, so the root's XML layout params are not
            // applied; the explicit AbsListView.LayoutParams below give the cell its size.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.recommend_item_layout, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    itemWidth, itemHeight));
            holder = new ViewHolder();
            
            holder.topView = convertView.findViewById(R.id.top_view);
            holder.gameTitle = (TextView) convertView.findViewById(R.id.game_title);
            holder.gameStartTime = (TextView) convertView.findViewById(R.id.game_start_time);
            
            holder.bottomView = convertView.findViewById(R.id.bottom_view);
            holder.heatView = (MarkView) convertView.findViewById(R.id.heat_view);
            holder.epgTitle = (TextView) convertView.findViewById(R.id.epg_title);
            holder.highlightInfo = (TextView) convertView.findViewById(R.id.highlight_info);
            holder.progressView = (ProgressView) convertView.findViewById(R.id.program_progress);
            
            holder.shadowLayer = convertView.findViewById(R.id.shadow_layer);
            // Touch mode is checked only when a cell is first created; recycled cells keep the
            // backgrounds chosen at that time.
            if(convertView.isInTouchMode()){
                // in touch mode the pressed state is drawn on the shadow layer
                convertView.setBackgroundResource(R.color.transparent);
                if(holder.shadowLayer != null){
                    holder.shadowLayer.setBackgroundResource(R.drawable.pressed_drawable);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProgramItem2 entity = items.get(position);
        
        //推荐项头部
        holder.gameTitle.setText(entity.title);
        holder.gameStartTime.setText(context.getResources().getString(R.string.worldCup_game_start_time, entity.startTimeText));
        
        //推荐项底部
        holder.epgTitle.setText(entity.programId);
        holder.highlightInfo.setText(entity.subtitle);
        
        if(entity.status == 100){
            // Example: position 5 with four backgrounds gives index 1, which is recommend_top_bg2.
            int index = position % backgroundIds.length;
            holder.topView.setBackgroundDrawable(context.getResources().getDrawable(backgroundIds[index]));
            
            holder.progressView.setProgress(entity.progress);
            holder.progressView.setProgressDrawable(position);
            
            // A non-empty imageUrl is handed to setInfoText; otherwise tag, heat and description
            // go to setStarInfo.
            if(!StringUtil.isEmpty(entity.imageUrl)){
                holder.heatView.setInfoText(entity.imageUrl);
            } else{
                holder.heatView.setStarInfo(entity.tag, entity.heat, entity.description);
            }
        } else {
            // Background, progress and MarkView text are overwritten here, so a recycled cell does
            // not keep values from a status-100 item.
            holder.topView.setBackgroundDrawable(context.getResources().getDrawable(backgroundIds[0]));
            
            holder.progressView.setProgress(0);
            holder.heatView.setInfoText(context.getResources().getString(R.string.program_begin_offset_info, entity.remainingText));
        }
        return convertView;
    }
    
    /**
     * Cached child views of one cell, stored as the cell's tag so findViewById runs only when the
     * cell is inflated.
     */
    class ViewHolder{
        View topView;
        TextView gameTitle;
        TextView gameStartTime;
        
        View bottomView;
        TextView epgTitle;
        TextView highlightInfo;
        ProgressView progressView;
        MarkView heatView;
        
        View shadowLayer;
    }
}
