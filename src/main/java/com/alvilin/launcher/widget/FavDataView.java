/*
 * A favorites tile that shows a background image and a "new" badge. It registers for a fixed
 * notification action while attached, and again in setData. Each notification reads a boolean
 * "state" extra into a static flag shared by every instance and then shows or hides the badge.
 * onDraw uses a recycled-bitmap check: a missing or recycled background is replaced by a
 * placeholder and reloaded from mData.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.notify.NotifyListener;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class FavDataView extends ScaleLayoutParamsRelativeLayout implements NotifyListener{
    
    private static final String TAG = "FavDataView";
    /**
     * Static, so the flag outlives instances; a tile bound later shows the last notified state
     * when setData calls refreshIcon.
     */
    private static boolean mNewIconState = false;
    private ItemData mData;
    private ImageView mNewIcon;
    
    public FavDataView(Context context) {
        super(context);
    }
    
    public FavDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FavDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createNotification();
    };
    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyNotification();
    };

    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewIcon = (ImageView) findViewById(R.id.icon_new);
    }

    private void createNotification() {
        NotificationDispatcher.register("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION",
                this);
    }
    
    private void destroyNotification() {
        NotificationDispatcher.unregister("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION",
                this);
    }

    @Override
    public void onNotify(String type, Bundle fromExtras) {
        // Null extras count as empty, so the state read is false.
        Bundle extras = fromExtras == null ? new Bundle() : fromExtras;
        final boolean oldState = mNewIconState; 
        final boolean newState = extras.getBoolean("state" , false);
        Logger.verbose(TAG, "&&&&&&&&&&& onNotify: "+type+"  "+newState);
        // The refresh is skipped only when the flag is unchanged and the badge already matches it.
        // Example: flag true, notification true, badge INVISIBLE gives curState false, which
        // differs, so the badge is shown.
        if (newState == oldState) {
            if (null != mNewIcon) {
                final boolean curState = mNewIcon.getVisibility() == View.VISIBLE ? true:false;
                if (curState == oldState) {
                    return;
                } 
            }
        }
        // The flag is written before refreshIcon, which reads it.
        mNewIconState = newState;
        refreshIcon();
    }

    public void setData(ItemData favData) {
        if(null != favData) {
            mData = favData;
            ImageFetcher.getMetroFetcher(getContext())
                    .displayImageInternal(favData.background,
                            favData.defBackground, this,
                            R.drawable.launcher_bg_blue, false, false);
            refreshIcon();
            createNotification();
        }
    }
    
    
    public void refreshIcon() {
        if (mNewIconState) {
            // refreshIcon needs mNewIcon, which is only set in onFinishInflate, so it depends on
            // the view having been inflated from its layout.
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout.
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void onDraw(Canvas canvas) {
        final Drawable background = getBackground();
        if(null != background) {
            if (background instanceof BitmapDrawableWrapper
                    || background instanceof BitmapDrawable) {
                // BitmapDrawableWrapper is cast to BitmapDrawable as well, which assumes the
                // wrapper extends it.
                final Bitmap b = ((BitmapDrawable)background).getBitmap();
                if (b == null || b.isRecycled()) {
                    // This frame's own drawing is skipped, and a new background is requested
                    // instead.
                    retryDrawBackground();
                    return;
                }
            }
            super.onDraw(canvas);
        } else {
            // Having no background is handled the same way as a recycled bitmap.
            retryDrawBackground();
            return;
        }
    }
    
    private void retryDrawBackground() {
        // 先设置一个默认背景
        setBackgroundResource(R.drawable.metro_page_background);
        // Without data from setData, the placeholder set above is the only background.
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext())
                    .displayImageInternal(mData.background,
                            mData.defBackground, FavDataView.this,
                            R.drawable.launcher_bg_blue, false, false);
        }
    }
}
