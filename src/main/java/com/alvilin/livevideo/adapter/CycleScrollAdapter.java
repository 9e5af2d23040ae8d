/*
 * Feeds item views to a CycleScrollView, which the constructor configures with the item size and a
 * cap on views shown at once before filling it from index 0. At most maxItemCount views exist:
 * addData appends data and creates views only up to the cap, and relayout rebuilds the window from
 * a new start. Both set scrolling by comparing counts with the cap and then call createIndex,
 * while subclasses supply createView and bindView.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.alvilin.livevideo.widget.CycleScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class CycleScrollAdapter<T> {
    
    private List<T> items = new ArrayList<T>();
    protected Context context;
    private CycleScrollView<T> cycleView;    
    protected LayoutInflater inflater;
    
    /**
     * 
     * @param items     显示的项
     * @param cycleView         Item所在的View
     * @param con               上下文
     * @param itemWidth         Item的宽度
     * @param itemHeight        Item的高度
     * @param maxItemCount      初始化时加载Item的数量
     */
    public CycleScrollAdapter(List<T> items, CycleScrollView<T> cycleView, 
            Context con, int itemWidth, int itemHeight, int maxItemCount) { 
        this.items = items;
        this.context = con;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cycleView = cycleView;        
        this.cycleView.setAdapter(this);        
        this.cycleView.setItemWidth(itemWidth);
        this.cycleView.setItemHeight(itemHeight);
        this.cycleView.setMaxItemCount(maxItemCount);
        layoutItems(items, 0, 0);
    }
    
    /**
     * 添加Items
     * 
     * @param datas             待添加Item数据
     * 
     */
    public final void addData(Object datas){
        // A non-list argument throws ClassCastException here; a null or empty list changes
        // nothing.
        List<T> items = (List<T>)datas;
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }

        int count = items.size();
        for (int i = 0; i < count; i++) {
            this.items.add(items.get(i));
            int totalChild = this.items.size();
            // With a cap of 5 and 3 items, adding 4 creates views for indices 3 and 4 only, and
            // the last two stay data only.
            if(totalChild <= cycleView.getMaxItemCount() ) {
                addItemView(this.items.get(totalChild-1), totalChild-1, false);
            }
        }
        if(this.items.size()>=cycleView.getMaxItemCount()){
            cycleView.setCanScroll(true);
        }else{
            cycleView.setCanScroll(false);
        }
        cycleView.createIndex(false);
    }
    
    private void addItemView(T item, int index, boolean selected) {
        
        View view = createView(item, cycleView);
        // A zero width or height means no size is set yet, so the first view's natural size is
        // measured and kept for all later views.
        if (cycleView.getItemWidth() == 0 || cycleView.getItemHeight() == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            cycleView.setItemHeight(height);
            cycleView.setItemWidth(width);
        }

        // createView must return a view that already has layout params, since they are read and
        // overwritten here.
        LayoutParams params = view.getLayoutParams();
        params.width = cycleView.getItemWidth();
        params.height = cycleView.getItemHeight();
        cycleView.addView(view);
        view.setTag(index);
        view.setSelected(selected);
    }    
    /**
     * 数据重新排列
     * @param items     项的集合
     * @param start     重新排列的起始偏移
     * @param selectedIndex      排列后的选中索引
     */
    private void layoutItems(List<T> items, int start, int selectedIndex) {
        if (items == null || items.size() == 0) {
            return;
        }
        cycleView.removeAllViewsInLayout();
        int j = 0;
        // The window does not wrap: with 10 items, a cap of 4 and start 8, only items 8 and 9 get
        // views and scrolling is turned off.
        for (int i = start; i < items.size() && j != cycleView.getMaxItemCount(); i++, j++) {
            // The x position is reset and a relayout flagged before the window's last view is
            // added.
            if (i == items.size()-1 || j == cycleView.getMaxItemCount() - 1) {
                cycleView.setItemX(cycleView.getInitItemX());
                cycleView.setReLayout(true);
            }
            // selectedIndex counts views in the window, so start 3 with selectedIndex 1 selects
            // the view for item 4.
            addItemView(items.get(i), i, j==selectedIndex);
        }
        if (cycleView.getChildCount() >= cycleView.getMaxItemCount())
            cycleView.setCanScroll(true);
        else
            cycleView.setCanScroll(false); 
        cycleView.createIndex(true);
    }
    
    /**
     * 创建ItemView
     * @param t                 数据项
     * @param viewParent        Item所在的View
     * @return                  返回创建好的View
     */
    public abstract View createView(T t, ViewGroup viewParent);
    
    /**
     * 安排ItemView的数据
     * @param view          待排列的ItemView
     * @param t             待安排数据项
     */
    public abstract void bindView(View view, T t);

    public final int getCount() {
        return items.size();
    }

    public final T getItem(int pos) {
        return items.get(pos);
    }
    
    /**
     * 数据重新排列
     * @param start         重新排列的起始偏移
     * @param selectedIdx    排列后的选中索引
     */
    public final void relayout(int start, int selectedIdx){
        // Exceptions are printed and swallowed, and views removed at the start of the rebuild are
        // not restored.
        try {
            layoutItems(items, start, selectedIdx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
