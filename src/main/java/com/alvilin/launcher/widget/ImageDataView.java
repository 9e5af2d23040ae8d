/*
 * Shows an ImageData tile whose background image is fetched into this layout, with a marquee label
 * that shows or hides according to the tile's label mode. setData stores the data, starts the
 * fetch and sets up the label. onDraw fetches again whenever the background is missing or its
 * bitmap has been recycled. showLabel, which ItemView calls on focus changes, reveals and restyles
 * the label.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.model.ImageData;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class ImageDataView extends RelativeLayout implements ItemData.LabelVisibility {

    private static final String TAG = "ImageDataView";

    /**
     * Label mode: -1 means no label, 0 means shown only while the tile is focused, and 1 means
     * always shown.
     */
    private int mLabelState = -1;
    private MarqueeTextView mLabel;
    private ItemData mData;
    
    public ImageDataView(Context context) {
        this(context, null);
    }
    
    public ImageDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initLabel(String label, String showLabel) {
        // An empty showLabel keeps the previous mode, and one that can't be parsed resets it to
        // -1. For example, showLabel "0" with label "News" sets the text and leaves it invisible
        // until showLabel(true); showLabel "2" or an empty label gives -1.
        if (!StringUtil.isEmpty(showLabel)) {
            try{
                mLabelState = Integer.parseInt(showLabel);
            }catch (Exception e) {
                e.printStackTrace();
                mLabelState = -1;
            }
        } 
        if ((mLabelState != 1 && mLabelState != 0) || StringUtil.isEmpty(label)) {
            mLabelState = -1;
        } else {
            mLabel.setText(label);
        }
        switch (mLabelState) {
            case -1:
            case 0:
                mLabel.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mLabel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * A placeholder resource is set first so the next draw finds a background, and then the image
     * is requested again.
     */
    private void retryDrawBackground() {
        this.setBackgroundResource(R.drawable.metro_page_background);
        if(mData != null) {
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(getContext());
            fetcher.displayImageInternal(mData.background, mData.defBackground, this,
                            R.drawable.launcher_bg_blue, false, false);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        
        Drawable d = getBackground();
        if (d != null) {
            if (d instanceof BitmapDrawableWrapper
                    || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                // A missing or recycled bitmap triggers a reload, and this frame skips drawing.
                if (bitmap == null || bitmap.isRecycled()) {
                    retryDrawBackground();
                    return;
                }
            }
            super.onDraw(canvas);
        } else {
            retryDrawBackground();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a MarqueeTextView with id label; setData relies on it,
        // so it can only be called after inflation.
        mLabel = (MarqueeTextView) this.findViewById(R.id.label);
        mLabel.setIsRefreshRootView(true);
    }
    
    public void setData(ImageData data) {
        if(data == null) {
            return;
        }
        mData = data;
        ImageFetcher fetcher = ImageFetcher.getMetroFetcher(getContext());
        fetcher.displayImageInternal(mData.background, mData.defBackground, this,
                        R.drawable.launcher_bg_blue, false, false);

        // initialize label
        initLabel(data.label, data.showLabel);
    }

    @Override
    public void showLabel(boolean show) {
        // Selecting the label lets the marquee text scroll while the tile is focused.
        if (mLabelState == 0) {
            mLabel.setSelected(show);
            mLabel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (mLabelState != -1) {
            mLabel.setBackgroundResource(show ? R.drawable.metro_label_bg_focus : R.drawable.metro_label_bg);
            // The padding is set again after the background because a background drawable with its
            // own padding replaces the view's padding.
            mLabel.setPadding(ScaleUtil.scale(9), 0, 0, ScaleUtil.scale(6));
        }
    }
}
