/*
 * Renders one program tile: a poster loaded through an ImageFetcher, a title, a rating or
 * show-info label and a buy-ticket label, and zooms the tile when its selection changes.
 * setImageFetcher and inflation must come before setItemData, which fills the views and records
 * whether tickets can be bought. setSelected then uses that flag to show the buy label on
 * selection outside touch mode, and plays the zoom animations when setIsShowAnimation enabled
 * them. Inside a tile, selectPoster and selectBuyTicketButton keep one of the poster group and the
 * buy label selected and clear the other.
 */
package com.alvilin.prevue.widget;

import android.content.Context;
import android.text.TextUtils;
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
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;
import com.alvilin.prevue.model.PrevueItem;

public class PrevueItemView extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "PrevueItemView";
    
    /**
     * Zoom factor for a selected tile: 1.106 enlarges it by 10.6 percent, and the excess over 1
     * drives the zoom distance computed in setSelected(PrevueItemView, boolean).
     */
    private static final float SCALE_RATIO = 1.106F;

    protected ImageFetcher mImageFetcher;
    
    private RelativeLayout mImagePanel;
    private ImageView mPoster;
    private View mMaskBlack;
    private View mWhiteBorder;
    private View mPlayIcon;
    private TextView mRating;
    private TextView mTitle;
    private TextView mBuyButton;
    
    private ZoomOutAnimation mZoomOutAnim;
    private ZoomInAnimation mZoomInAnim;
    
    private String mImageUrl;
    /**
     * When false, selection changes still update state but play no zoom animation.
     */
    protected boolean mIsShowAnim = false;
    
    /**
     * Holds the last bound item's availability, read by setSelected to decide whether the buy
     * label follows selection outside touch mode.
     */
    private boolean mIsTitcketBuyable = false;

    public PrevueItemView(Context context) {
        this(context, null, 0);
    }

    public PrevueItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrevueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Renders the tile into a hardware layer, so the zoom animations can transform it without
        // redrawing each child every frame.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setText(TextView textView, String text) {
        if (null != textView) {
            textView.setText(text);
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ImageView getImageView() {
        return mPoster;
    }

    /**
     * Placeholder shown while the poster loads; subclasses may return another drawable.
     */
    protected int getLoadingBgId() {
        return R.drawable.artist_program_loading_bg;
    }

    public boolean isBuyTickedButtonSelected() {
        return null != mBuyButton && mBuyButton.isSelected();
    }

    public boolean isBuyTicketVisible() {
        return null != mBuyButton && View.VISIBLE == mBuyButton.getVisibility();
    }

    public boolean isPosterSelected() {
        return null != mPoster && mPoster.isSelected();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once here; methods that use mBuyButton, mPoster or the poster
        // overlays without a null check rely on the inflated layout containing these ids.
        mImagePanel = (RelativeLayout) findViewById(R.id.item_panel);
        mPoster = (ImageView) findViewById(R.id.poster);
        mMaskBlack = findViewById(R.id.mask_black);
        mWhiteBorder = findViewById(R.id.white_border);
        mPlayIcon = findViewById(R.id.play);
        mRating = (TextView) findViewById(R.id.rating);
        mTitle = (TextView) findViewById(R.id.title);
        mBuyButton = (TextView) findViewById(R.id.buy_ticket);
    }

    /**
     * Moves selection inside the tile to the buy label and clears the poster group; selectPoster
     * does the reverse.
     */
    public void selectBuyTicketButton() {
        setPosterSelected(false);
        setBuyButtonSelected(true);
    }

    public void selectPoster() {
        setPosterSelected(true);
        setBuyButtonSelected(false);
    }

    public void setBuyButtonSelected(boolean selected) {
        mBuyButton.setSelected(selected);
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public void setIsShowAnimation(boolean isShowAnim) {
        mIsShowAnim = isShowAnim;
    }

    public void setItemData(PrevueItem item) {
        if (null != item) {
            // mImageFetcher is used directly, so setImageFetcher must have been called before the
            // first item is bound.
            mImageFetcher.displayImage(item.getPoster(), mPoster, this.getLoadingBgId());
            setTitle(item.getTitle());

            // Status 0 shows the rating and any other status shows the show info, both in the same
            // text view. An empty value leaves the view cleared and hidden.
            this.setText(mRating, "");
            if (null != mRating) {
                mRating.setVisibility(View.INVISIBLE);
            }
            if (0 == item.getShowStatus()) {
                if (!TextUtils.isEmpty(item.getRating())) {
                    this.setText(mRating, item.getRating());
                    if (null != mRating) {
                        mRating.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(item.getShowInfo())) {
                    this.setText(mRating, item.getShowInfo());
                    if (null != mRating) {
                        mRating.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The buy label shows the item's status text and starts hidden; in touch mode it
            // appears at once for an available item, while with key navigation setSelected reveals
            // it only while the tile is selected.
            mBuyButton.setVisibility(View.INVISIBLE);
            this.setText(mBuyButton, item.getShowStatusText());
            
            if (mPoster.isInTouchMode()) {
                if (item.isAvailable())
                    mBuyButton.setVisibility(View.VISIBLE);
            }
            
            mIsTitcketBuyable = item.isAvailable();
        }
    }
    
    /**
     * The poster, black mask, play icon and white border share one selected state so their
     * selectors switch together.
     */
    public void setPosterSelected(boolean selected) {
        mPoster.setSelected(selected);
        mMaskBlack.setSelected(selected);
        mPlayIcon.setSelected(selected);
        mWhiteBorder.setSelected(selected);
    }

    protected void setSelected(PrevueItemView view, boolean selected) {
        // Animations are built on first use, after layout, so the distance reflects real sizes,
        // and it is not recomputed later. Example: tile height 400 and panel height 340 give (60 ×
        // 0.106) / 2 = 3.18 pixels.
        if (null == mZoomOutAnim || null == mZoomInAnim) {
            mZoomOutAnim = new ZoomOutAnimation();
            mZoomInAnim = new ZoomInAnimation();
            mZoomOutAnim.initialize();
            mZoomOutAnim.prepare();
            mZoomInAnim.initialize();
            mZoomInAnim.prepare();
            float mZoomOutDistance = (getHeight() - mImagePanel.getHeight()) * (SCALE_RATIO - 1) / 2.0F;
            mZoomInAnim.setDistance(mZoomOutDistance);
            mZoomOutAnim.setDistance(mZoomOutDistance);
        }
        
        if (selected) {
            if (mIsShowAnim) {
                // Selecting zooms in over 100 ms with deceleration; deselecting zooms out over 80
                // ms with accelerate-decelerate easing.
                AnimatorHelper.Builder mBuilder = AnimatorHelper.with(mZoomInAnim).setDuration(100L);
                mBuilder.setInterpolator(new DecelerateInterpolator());
                mBuilder.playOn(this);
            }
        } else {
            if (mIsShowAnim) {
                AnimatorHelper.Builder mBuilder = AnimatorHelper.with(mZoomOutAnim).setDuration(80L);
                mBuilder.setInterpolator(new AccelerateDecelerateInterpolator());
                mBuilder.playOn(this);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The state is compared before super.setSelected updates it, so the animation plays only
        // on a real change and repeated calls with the same value do not restart it.
        if (selected != isSelected()) {
            setSelected(this, selected);
        }
        
        // With key navigation an available item's buy label is shown while selected and hidden
        // otherwise; unavailable items leave it as setItemData set it.
        if (!mPoster.isInTouchMode()) {
            if (mIsTitcketBuyable)
            {
                if (selected) {
                    mBuyButton.setVisibility(View.VISIBLE);
                } else {
                    mBuyButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        super.setSelected(selected);
        // Every selection change, in either direction, leaves the buy label unselected.
        this.setBuyButtonSelected(false);
    }

    protected void setTitle(String title) {
        this.setText(mTitle, title);
    }
}
