/*
 * Wraps PrevueVideoMenuLayout in a focusable popup centered in the window, sized from dimension
 * resources scaled by ScaleUtil; its setters pass listeners and data straight to the layout.
 */
package com.alvilin.prevue.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.Map;

public final class PrevueVideoMenuPopup extends PopupWindow {
    private Context context;
    private PrevueVideoMenuLayout menuLayout;

    public PrevueVideoMenuPopup(Context context) {
        super(context);
        this.context = context;
        int menuWidth=(int)this.context.getResources().getDimension(R.dimen.prevue_video_menu_width);
        int menuHeight=(int)this.context.getResources().getDimension(R.dimen.prevue_video_menu_height);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        menuLayout = (PrevueVideoMenuLayout) inflater
                .inflate(R.layout.prevue_video_menu_layout, null);
        setContentView(menuLayout);
        // Sizes are read in resource units and then adjusted by ScaleUtil's width and height
        // factors separately.
        menuWidth = ScaleUtil.scaleWidth(menuWidth);
        menuHeight = ScaleUtil.scaleHeight(menuHeight);
        setWidth(menuWidth);
        setHeight(menuHeight);
        // A non-null background is set alongside setOutsideTouchable so that touches outside the
        // popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
    }
    
    public final void setMenuOnKeyListener(View.OnKeyListener listener) {
        menuLayout.setOnKeyListener(listener);
    }

    public final void showAtAnchor(View rootView) {
            showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // Focus moves into the layout so its dispatchKeyEvent receives key presses while the
            // popup is shown.
            menuLayout.requestFocus();
    }

    public final void setMenuListener(
            PrevueVideoMenuLayout.OptionMenuListener listener) {
        menuLayout.setOptionMenuDataChangeListener(listener);
    }

    public final void setMenuData(Map<String, Object> data) {
        menuLayout.setData(data);
    }

}
