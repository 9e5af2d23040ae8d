/*
 * A launcher tile for a CombData item. setData arranges the inner panel by gravity, loads the
 * background and icon through the metro image fetcher with fallback images, and shows the label
 * and hint only when they are non-empty. As a page-state listener, a play-history tile whose page
 * has content asks the activity's backend service for the history count and shows it as the hint.
 * On each onDraw, a background whose bitmap is missing or recycled is swapped for a placeholder
 * and reloaded from mData instead of drawing.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alvilin.common.activity.EntranceActivity;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.CombData;
import com.alvilin.launcher.model.PlayHistoryData;
import com.alvilin.livevideo.R;

public class CombDataView extends ScaleLayoutParamsRelativeLayout implements
        PageView.PageStateListener {

    protected ImageView mIcon;
    protected TextView mLabel;
    protected TextView mHint;
    protected LinearLayout mPanel;
    /**
     * Last non-null data passed to setData; retryDrawBackground reloads the background from it.
     */
    protected CombData mData;

    public CombDataView(Context context) {
        this(context, null);
    }

    public CombDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPanel = (LinearLayout) findViewById(R.id.panel);
        mIcon = (ImageView) findViewById(R.id.icon);
        mLabel = (TextView) findViewById(R.id.label);
        mHint = (TextView) findViewById(R.id.hint);
    }

    @Override
    public void onPageStateChanged(boolean hasContent) {
        // Only play-history tiles react. The context must be an EntranceActivity; any failure,
        // including a failed cast, leaves the count at 0, so the hint reads "(0)".
        if (hasContent && mData instanceof PlayHistoryData) {
            int size = 0;
            try {
                size = ((EntranceActivity) getContext())
                        .getBackendService().getHistoryCount();
            } catch (Exception e) {
                // 获取失败时显示 0
            }
            autoShow(mHint, "(" + size + ")");
        }
    }

    public void setData(CombData data) {
        // Null data is ignored, and the previous mData and view contents are kept.
        if (data != null) {
            mData = data;
            // These are RelativeLayout params, so the panel must sit directly inside this
            // RelativeLayout.
            LayoutParams params = (LayoutParams) mPanel.getLayoutParams();
            LinearLayout panel = mPanel;
            // left/right give a vertical strip of full height at that side; top/bottom give a
            // horizontal strip of full width, with a backdrop only for bottom; other values make
            // the panel fill the tile, centered.
            switch (data.gravity) {
            case left:
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                panel.setLayoutParams(params);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundDrawable(null);
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case right:
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                panel.setLayoutParams(params);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundDrawable(null);
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case top:
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                panel.setLayoutParams(params);
                panel.setOrientation(LinearLayout.HORIZONTAL);
                panel.setBackgroundDrawable(null);
                setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case bottom:
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                panel.setLayoutParams(params);
                panel.setOrientation(LinearLayout.HORIZONTAL);
                panel.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
                setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            default:
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                panel.setLayoutParams(params);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundDrawable(null);
                setGravity(Gravity.CENTER);
                break;
            }
            ImageFetcher.getMetroFetcher(getContext())
                    .displayImageInternal(data.background, data.defBackground,
                            this, R.drawable.launcher_bg_blue, false, false);
            ImageFetcher.getMetroFetcher(getContext())
                    .displayImageWithDefault(data.icon, data.defIcon, mIcon,
                            false);

            // An empty label or hint is hidden rather than shown as a blank row.
            autoShow(mLabel, data.label);
            autoShow(mHint, data.hint);
        }
    }

    private void autoShow(TextView v, String text) {
        // GONE removes the view from layout so it leaves no gap; clearing the text stops stale
        // text from showing if the view is made visible again.
        if (text == null || text.length() == 0) {
            v.setVisibility(GONE);
            v.setText("");
        } else {
            v.setVisibility(VISIBLE);
            v.setText(text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable background = getBackground();
        if (null != background) {
            // 背景位图可能已被回收，此时需要重新绘制背景
            if (background instanceof BitmapDrawableWrapper
                    || background instanceof BitmapDrawable) {
                // BitmapDrawableWrapper is cast to BitmapDrawable as well, which assumes the
                // wrapper extends it.
                final Bitmap b = ((BitmapDrawable) background).getBitmap();
                if (b == null || b.isRecycled()) {
                    // This frame's own drawing is skipped, and a new background is requested
                    // instead.
                    retryDrawBackground();
                    return;
                }
            }
            super.onDraw(canvas);
        } else {
            retryDrawBackground();
            return;
        }
    }

    private void retryDrawBackground() {
        // 先设置一个默认背景
        setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(getContext())
                    .displayImageInternal(
                            mData.background, mData.defBackground,
                            CombDataView.this,
                            R.drawable.launcher_bg_blue,
                            false, false);
        }
    }
}
