/*
 * Text view that can draw an update badge in its top-right corner on top of the normal text
 * drawing. The badge drawable and its size are static, computed once by the first instance and
 * then shared. setHasNotification only stores the flag; the view is not redrawn until something
 * else invalidates it.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

/**
 * 作用：可以添加是否标记是否具有更新功能的视图
 */
public class NewIconTextView extends ScaleTextView {

    private static final String TAG = "SlideTabView";

    private static Drawable sUpdateIcon;
    private static int sIconWidth;
    private static int sIconHeight;

    private boolean mHasNotification;

    public NewIconTextView(Context context) {
        this(context, null);
    }

    public NewIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 绘制更新图标
     * 
     * @param canvas
     */
    private void drawUpdateIcon(Canvas canvas) {
        if (mHasNotification) {
            int width = getWidth();
            // Pins the badge to the top-right corner at the shared scaled size.
            sUpdateIcon.setBounds(width - sIconWidth, 0, width, sIconHeight);
            sUpdateIcon.draw(canvas);
        }
    }

    private void init() {
        if (sUpdateIcon == null) {
            sUpdateIcon = getResources().getDrawable(R.drawable.update_icon);

            // 根据比例放大到指定尺寸
            if (((Launcher.screenWidth / 1280F) >= (Launcher.screenHeight / 720F))) {
                sIconHeight = ScaleUtil.scaleHeight(sUpdateIcon.getIntrinsicHeight());
                sIconWidth = Math.round(((1f * sIconHeight * sUpdateIcon.getIntrinsicWidth()) / sUpdateIcon
                        .getIntrinsicHeight()));
            }
            else {
                sIconWidth = ScaleUtil.scaleWidth(sUpdateIcon.getIntrinsicWidth());
                sIconHeight = Math.round(((1f * sIconWidth * sUpdateIcon.getIntrinsicHeight()) / sUpdateIcon
                        .getIntrinsicWidth()));
            }
        }
    }

    public boolean hasNotification() {
        return mHasNotification;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawUpdateIcon(canvas);
    }

    /**
     * Does not invalidate; call invalidate to show or hide the badge at once.
     */
    public void setHasNotification(boolean hasNotification) {
        mHasNotification = hasNotification;
    }
}
