/*
 * Draws one episode tile with a poster, title and episode text, and zooms it when selection
 * changes. onFinishInflate binds the child views, and setItemData passes the episode's image URL,
 * title and episode string to updateView. updateView loads the poster through the ImageFetcher, so
 * setImageFetcher must be called first. Selection changes run the zoom animations only when
 * setIsShowAnimation(true) was set. Subclasses can override the loading background, title
 * handling, updateView and the selection animation.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.animation.AnimatorHelper;
import com.alvilin.common.animation.effects.ZoomInAnimation;
import com.alvilin.common.animation.effects.ZoomOutAnimation;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class VarietyProgramItem extends ScaleLayoutParentRelativeLayout {
    private final static String TAG = "VarietyProgramItem";
    private static final float ANIM_SCALE_RATIO = 1.106F;
    
    private ImageView mImage;
    private TextView mTitle;
    private TextView mIntro;
    private String mImageUrl;
    protected ImageFetcher mImageFetcher;
    
    private ZoomInAnimation mZoomInAnim;
    private ZoomOutAnimation mZoomOutAnim;
    protected boolean mIsShowAnim = false;
    
    public VarietyProgramItem(Context context) {
        this(context, null);;
    }
    
    public VarietyProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VarietyProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A hardware layer lets the scale animations redraw the tile without re-rendering its
        // children each frame.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setEpisode(String episode) {
        mIntro.setText(episode);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ImageView getImageView() {
        return mImage;
    }
    
    protected int getLoadingBgId() {
        return R.drawable.episode_loading_bg;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.program_poster);
        mTitle = (TextView) findViewById(R.id.variety_episode_title);
        mIntro = (TextView) findViewById(R.id.variety_episode_intro);
    }
    
    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public void setIsShowAnimation(boolean isShow) {
        mIsShowAnim = isShow;
    }
    
    public void setItemData(EpisodeInfo info) {
        String url = info.getImageUrl(null);
        // The episode string is passed for both info values; updateView shows only the first.
        updateView(url, info.title, info.getEpisode(null), info.getEpisode(null));
    }

    protected void setSelected(VarietyProgramItem item, boolean selected) {
        // Both animations are built and prepared once, on the first selection change, and reused
        // afterwards.
        if (mZoomInAnim == null || mZoomOutAnim == null) {
            mZoomOutAnim = new ZoomOutAnimation();
            mZoomInAnim = new ZoomInAnimation();
            mZoomOutAnim.initialize();
            mZoomOutAnim.prepare();
            mZoomInAnim.initialize();
            mZoomInAnim.prepare();
        }
        if (selected) {
            if (mIsShowAnim) {
                // Zooming in takes 100 ms with a decelerate curve and zooming out 80 ms with
                // accelerate-decelerate, so deselection settles slightly faster.
                AnimatorHelper.Builder mAnimBuilder = AnimatorHelper.with(mZoomInAnim)
                    .setDuration(100L);
                mAnimBuilder.setInterpolator(new DecelerateInterpolator());
                mAnimBuilder.playOn(this);
            }
        } else {
            if (mIsShowAnim) {
                AnimatorHelper.Builder mAnimBuilder = AnimatorHelper.with(mZoomOutAnim).setDuration(80L);
                mAnimBuilder.setInterpolator(new AccelerateDecelerateInterpolator());
                mAnimBuilder.playOn(this);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The comparison runs before super updates the state, so repeated calls with the same
        // value do not replay the animation.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        super.setSelected(selected);
    }

    protected void setTitle(String title) {
        mTitle.setText(title);
    }
    
    protected void updateView(String url, String title, String info1,
            String info2) {
        // The loading background from getLoadingBgId shows until the poster arrives, and the URL
        // is kept for getImageUrl.
        mImageFetcher.displayImage(url, mImage, getLoadingBgId());
        mImageUrl = url;
        setTitle(title);
        setEpisode(info1);
    }
}
