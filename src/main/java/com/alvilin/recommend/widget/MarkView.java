/*
 * Shows either a line of info text or a heat rating made of a title and a row of star images
 * loaded through ImageFetcher. The star row is a LinearLayout whose children are the title view
 * plus star ImageViews. setStarInfo adds or removes stars to reach the requested count and reuses
 * the existing ones. The two modes toggle visibility with INVISIBLE, so the view keeps its size
 * when switching.
 */
package com.alvilin.recommend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class MarkView extends ScaleLayoutParamsRelativeLayout {

    private TextView mInfoTextView;
    private LinearLayout mStarLinearView;
    private TextView mMarkTitleView;
    private ImageFetcher mFetcher;

    /**
     * Star size and margin are shared by all instances once the first scaled lookup has filled
     * them; -1 marks a value not yet computed.
     */
    private static int sStarSize = -1;
    private static int sStarMargin = -1;

    private RecycleSafeImageView createStarImageView() {
        RecycleSafeImageView imageView = new RecycleSafeImageView(getContext());
        if (sStarSize <= 0) {
            sStarSize = ScaleUtil.scaleHeight(getResources().getDimensionPixelSize(R.dimen.star_view_size));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sStarSize, sStarSize);
        if (sStarMargin <= 0) {
            sStarMargin = ScaleUtil
                    .scaleHeight(getResources().getDimensionPixelSize(R.dimen.star_view_margin));
        }
        // Margin applies to the left and right only, spacing the stars horizontally.
        lp.setMargins(sStarMargin, 0, sStarMargin, 0);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInfoTextView = (TextView) findViewById(R.id.info_text);
        mStarLinearView = (LinearLayout) findViewById(R.id.heat_star_list);
        // The title is looked up inside the star row, so it counts as one of that row's children.
        mMarkTitleView = (TextView) mStarLinearView.findViewById(R.id.heat_title);
        mFetcher = ImageFetcher.getImageFetcher(getContext());
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkView(Context context) {
        super(context);
    }

    public void setInfoText(String text) {
        mInfoTextView.setVisibility(VISIBLE);
        mInfoTextView.setText(text);
        mStarLinearView.setVisibility(INVISIBLE);
    }

    public void setStarInfo(String title, int count, String starImageUrl) {
        mInfoTextView.setVisibility(INVISIBLE);
        mStarLinearView.setVisibility(VISIBLE);
        if (!StringUtil.isEmpty(title)) {
            mMarkTitleView.setText(title);
        }
        // 1 for title
        int diff = count + 1 - mStarLinearView.getChildCount();
        if (diff > 0) { // 添加图片
            for (int i = 0; i < diff; i++) {
                RecycleSafeImageView imageView = createStarImageView();
                mStarLinearView.addView(imageView);
            }
        } else if (0 > diff) { // 移除图片
            // Removal walks down from childCount-2 to count and removes only ImageView children.
            // E.g. with five children and count 2, diff is -2, then indices 3 and 2 are visited in
            // that order. Going from the top down means a removal never shifts an index still to
            // be visited.
            diff = mStarLinearView.getChildCount() - 2;
            for (int i = diff; i >= count; i--) {
                View childView = mStarLinearView.getChildAt(i);
                if (childView instanceof ImageView) {
                    mStarLinearView.removeView(childView);
                }
            }
        }
        // Every ImageView in the row, old or new, gets the same star URL, with R.drawable.star
        // passed to the fetcher.
        for (int i = 0; i < mStarLinearView.getChildCount(); i++) {
            View childView = mStarLinearView.getChildAt(i);
            if (childView instanceof ImageView) {
                mFetcher.displayImage(starImageUrl, childView, R.drawable.star);
            }
        }
    }

}
