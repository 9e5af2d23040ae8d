/*
 * A focusable popup that wraps a LiveVideoMenuLayout inflated from video_menu_layout. Its size
 * comes from dimension resources scaled by ScaleUtil. Data, the key listener, the option change
 * listener and teardown are all passed straight to that layout.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.common.entity.livevideo.VideoPlaybackState;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

/**
 * 视频菜单弹出的PopWindow界面
 * 
 */
public final class VideoMenuWindow extends PopupWindow {

    private LiveVideoMenuLayout menuLayout;
    private Context context;

    public VideoMenuWindow(Context context) {
        super(context);
        this.context = context;
        final int MENU_WIDTH = (int) this.context.getResources().getDimension(
                R.dimen.video_menu_width);
        final int MENU_HEIGHT = (int) this.context.getResources().getDimension(
                R.dimen.video_menu_height);
        // Inflated with no parent, so the popup size comes from setWidth and setHeight below.
        menuLayout = (LiveVideoMenuLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.video_menu_layout, null);
        setContentView(menuLayout);
        // 设置Popwindow的宽高
        int width = ScaleUtil.scaleWidth(MENU_WIDTH);
        int height = ScaleUtil.scaleHeight(MENU_HEIGHT);
        setWidth(width);
        setHeight(height);
        // 设置背景
        setBackgroundDrawable(new BitmapDrawable());
        // 设置可获取焦点及外部触摸
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Only forwards teardown to the layout; the popup itself is not dismissed here.
     */
    public final void destroy() {
        menuLayout.onDestory();
    }

    public final void setKeyListener(View.OnKeyListener keyListener) {
        menuLayout.setOnKeyListener(keyListener);
    }

    public final void showAtCenter(View parent) {
        // The popup is centered in the parent's window with no offset, and focus then moves to the
        // layout, where the key listener set by setKeyListener is attached.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        menuLayout.requestFocus();

    }

    public final void setData(VideoPlaybackState videoItems) {
        menuLayout.setData(videoItems);
    }

    public final void setOptionMenuChangeListener(
            LiveVideoMenuLayout.OptionMenuDataChangeListener optionMenuDataChangeListener) {
        menuLayout.setOptionMenuDataChangeListener(optionMenuDataChangeListener);
    }

    public final boolean isProviderSwitchedByUser() {
        return menuLayout.isProviderSwitchByUser();
    }
}
