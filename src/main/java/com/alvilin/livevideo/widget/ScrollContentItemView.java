/*
 * Grid cell for one subject: it shows the title and loads the image through the shared subject
 * image fetcher. Selection plays a bottom zoom animation on the image area and enlarges the title.
 * When the cell has no layout parameters yet, it sizes itself from scaled dimensions.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ScrollContentItemView extends ScaleLayoutParamsRelativeLayout {
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    private SubjectList mData;
    private int mHeight;
    private View mImgLayout;
    private RecycleSafeImageView mImgView;
    private float mTitleSize;
    private TextView mTitleView;
    private int mWidth;
    private float mZoomTitleSize;
    /**
     * Factor for the selected title size: a 20 px title becomes 22 px.
     */
    private static final double ZOOM_NUMBER = 1.1;

    public ScrollContentItemView(Context context) {
        super(context);
    }

    public ScrollContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollContentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateImage() {
        if (mData != null) {
            ImageFetcher.getSubjectFetcher(getContext()).displayImage(mData.imageUrl,
                    mImgView, R.drawable.episode_loading_bg);
        }
    }
    
    /**
     * Each selection change restarts the matching animation and switches between the two title
     * sizes set in onFinishInflate.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (selected) {
            mImgLayout.startAnimation(mBottomInAnim);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mZoomTitleSize);
        } else {
            mImgLayout.startAnimation(mBottomOutAnim);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        }
    }

    public SubjectList getData() {
        return mData;
    }

    public Drawable getImgDrawable() {
        return mImgView.getDrawable();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mImgLayout = findViewById(R.id.img_layout);
        mImgView = (RecycleSafeImageView) findViewById(R.id.img_view);
        mTitleView = (TextView) findViewById(R.id.title_view);
        mBottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_zoom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_zoom_out);

        // scale
        int originWidth = getResources().getDimensionPixelSize(
                R.dimen.subject_list_column_width);
        // Only the width goes through ScaleUtil, and the height keeps the designed ratio. With
        // width 200, height 301 and a scaled width of 150, the integer expression 301 * 150 / 200
        // gives 225, truncated before Math.round sees it.
        mWidth = ScaleUtil.scaleWidth(originWidth);
        mHeight = Math.round(getResources().getDimensionPixelSize(
                R.dimen.subject_list_column_height) * mWidth / originWidth);
        mTitleSize = getResources().getDimension(R.dimen.subject_list_text_size);
        // getDimension returns pixels, so the title size is applied to the text view in pixel
        // units.
        mZoomTitleSize = (float) (mTitleSize * ZOOM_NUMBER);
    }

    public void setData(SubjectList subject) {
        mData = subject;
        mTitleView.setText(subject.title);

        // Parameters are created only when the view has none; existing ones are kept as they are
        // and must be AbsListView.LayoutParams, or the cast throws. subject must be non-null.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(mWidth, mHeight);
            setLayoutParams(lp);
        }

        updateImage();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Invalidating the parent makes it redraw along with this cell each time the pressed state
        // is set.
        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }
}
