/*
 * Renders one recommended program as a poster, a title and episode and mark text, and zooms itself
 * when its selected state changes. A caller first sets an image fetcher and then calls
 * setItemData, which loads the poster and fills the text through updateView. Selection changes go
 * to the protected setSelected overload. It builds the zoom animations once and plays them only
 * when setIsShowAnimation has enabled them.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.animation.AnimatorHelper;
import com.alvilin.common.animation.effects.ZoomInAnimation;
import com.alvilin.common.animation.effects.ZoomOutAnimation;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class RecommendProgramItem extends ScaleLayoutParentRelativeLayout {

    /**
     * Only the excess over 1 enters the zoom distance, split over the two sides.
     */
    private static final float SCALE_RATIO = 1.106f;
    
    private static final String TAG = "RecommendProgramItem";

    private TextView mEpisode;
    private ImageView mImage;
    protected ImageFetcher mImageFetcher;
    private String mImageUrl;
    private RelativeLayout mImagePanel;
    protected boolean mIsShowAnim = false;
    private TextView mMark;
    private TextView mTitle;
    private ZoomInAnimation mZoomInAnim;
    private ZoomOutAnimation mZoomOutAnim;

    public RecommendProgramItem(Context context) {
        this(context, null, 0);
    }

    public RecommendProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * An empty episode shows as empty text; the mark text is set but the mark stays invisible.
     */
    private void showInfo(String episode, String mark) {
        if (mMark != null) {
            mMark.setVisibility(View.INVISIBLE);
            mMark.setText(mark);
        }

        if (mEpisode != null) {
            mEpisode.setText(StringUtil.isEmpty(episode) ? "" : episode);
            mEpisode.setVisibility(View.VISIBLE);
        }

    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public ImageView getImageView() {
        return this.mImage;
    }
    
    /**
     * Subclasses may override this to change the placeholder drawable passed to displayImage.
     */
    protected int getLoadingBgId() {
        return R.drawable.program_loading_bg;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImagePanel = (RelativeLayout) findViewById(R.id.variety_program_item_panel);
        mImage = (ImageView) findViewById(R.id.program_poster);
        mTitle = (TextView) findViewById(R.id.recommend_item_title);
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

    public void setIsShowAnimation(boolean show) {
        this.mIsShowAnim = show;
    }

    public void setItemData(Program data) {
        updateView(data.getPosterUrl(),data.title, data.episodeText, data.markText);
    }

    protected void setSelected(RecommendProgramItem item, boolean select) {
        // Built on the first selection change and then kept, so the distance uses the sizes of
        // that moment. For a 300 px item with a 200 px image panel it is (300 - 200) * 0.106 / 2 =
        // 5.3 px, and later resizes do not change it. mImagePanel must have been found by
        // onFinishInflate.
        if (mZoomOutAnim == null || mZoomInAnim == null) {
            mZoomOutAnim = new ZoomOutAnimation();
            mZoomInAnim = new ZoomInAnimation();

            mZoomOutAnim.initialize();
            mZoomOutAnim.prepare();

            mZoomInAnim.initialize();
            mZoomInAnim.prepare();

            float distance = (getHeight() - mImagePanel.getHeight()) * (SCALE_RATIO - 1) / 2.0f;

            mZoomInAnim.setDistance(distance);
            mZoomOutAnim.setDistance(distance);
        }

        // Zoom-in runs 100 ms with deceleration and zoom-out runs 80 ms; with mIsShowAnim false,
        // the state changes with no animation.
        if (select) {
            if (mIsShowAnim) {
                AnimatorHelper.Builder builder = AnimatorHelper.with(mZoomInAnim).setDuration(100L);
                builder.setInterpolator(new DecelerateInterpolator());
                builder.playOn(this);
    
            }
        } else {
            if (mIsShowAnim) {
                AnimatorHelper.Builder builder = AnimatorHelper.with(mZoomOutAnim).setDuration(80L);
                builder.setInterpolator(new AccelerateDecelerateInterpolator());
                builder.playOn(this);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Compared before super stores the new state, so setting the current state again plays
        // nothing.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }
    
    protected void setTitle(String title) {
        mTitle.setText(title);
    }

    protected void updateView(String imageUrl, String title, String episode, String mark) {
        // mImageFetcher is used without a null check, so setImageFetcher must come first, and
        // setItemData needs non-null data.
        mImageFetcher.displayImage(imageUrl, mImage, getLoadingBgId());
        this.mImageUrl = imageUrl;
        setTitle(title);
        showInfo(episode, mark);
    }

}
