/*
 * Shows one tile in a bookmark grid. The tile has three contents: a bookmark through setData, an
 * ad through setAdData, or a Weixin binding QR code through either setWeixinData. setData writes
 * owner and device fields back into the Bookmark it is given, then fills in avatar, poster, title
 * lines, tag, progress ring and like icon. Selection and press state drive a shadow layer and a
 * zoom-in animation, but only outside touch mode. Delete mode only shows or hides the delete icon.
 * The poster's original layout params are saved at init, so setData can undo the QR layout that
 * setWeixinData(String) installs.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoOption;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.qrcode.QrcodeUtil;
import com.alvilin.common.qrcode.QrCodeException;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.weixin.WeixinManager;
import com.alvilin.weixin.data.WeixinUser;

import java.util.List;

public class MyFavItemView extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "MyFavItemView";

    private ImageView mPoster;

    /**
     * Captured in initView, before anything replaces the poster's params, and put back by setData.
     */
    private ViewGroup.LayoutParams mPosterParams;

    private ImageView mTag;

    private ImageView mUsrIcon;

    private ImageView mLikeIcon;

    private RelativeLayout mUsrLayout;
    private MarqueeTextView mProgramTitle;

    private ScaleTextView mProgramInfo;

    private CircleProgressView mProgress;

    private MarqueeTextView mUsrName;

    private View mDeleteIcon;

    private View mShadowLayer;

    private RelativeLayout mBottomLayout;

    private boolean mIsInDeleteMode = false;

    public MyFavItemView(Context context) {
        this(context, null);
    }

    public MyFavItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFavItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Formats the resource string with appendString as its argument.
     */
    private String getString(int resId, String appendString) {
        return getContext().getString(resId, appendString);
    }

    private void handleTitle(Bookmark item, boolean showTime) {
        // A null description becomes "", so the info line never reads "null".
        String episodeTitle = item.description == null ? "" : item.description;
        mProgramTitle.setText(item.title);
        if (!StringUtil.isEmpty(item.episodeTitle)) {
            mProgramInfo.setText(getString(R.string.mf_play_history, item.episodeTitle) + "/" + episodeTitle);
        } else {
            mProgramInfo.setText(episodeTitle);
        }

        // When the category asks for it, the line is replaced by position and total time, e.g.
        // "pos/total"; the total is left out when duration is 0 or less.
        if (showTime) {
            // lastPosition and duration are divided by 1000 and cast to int before formatting, so
            // 95000 becomes 95.
            String info = getString(R.string.mf_play_history, TimeFormatter
                    .format((int) (item.lastPosition / 1000)));
            if (item.duration > 0) {
                String time = TimeFormatter.format((int) (item.duration / 1000));
                info += "/" + time;
            }
            mProgramInfo.setText(info);
        }
    }

    private void initView() {
        mTag = (ImageView) findViewById(R.id.tag);
        mPoster = (ImageView) findViewById(R.id.poster);
        mPosterParams = mPoster.getLayoutParams();
        mUsrIcon = (ImageView) findViewById(R.id.usr_icon);
        mUsrLayout = (RelativeLayout) findViewById(R.id.usr_icon_layout);
        mLikeIcon = (ImageView) findViewById(R.id.like_icon);
        mUsrName = (MarqueeTextView) findViewById(R.id.usr_name);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mProgramTitle = (MarqueeTextView) findViewById(R.id.program_title);
        mProgramInfo = (ScaleTextView) findViewById(R.id.program_info);
        // 选中的效果，有滚动的文字需要自己刷新
        mUsrName.setIsRefreshRootView(true);
        mProgramTitle.setIsRefreshRootView(true);
        mProgress = (CircleProgressView) findViewById(R.id.progress);
        mDeleteIcon = findViewById(R.id.delete_icon);

        mShadowLayer = findViewById(R.id.shadow_layer);
        // Outside touch mode every tile starts shaded; setSelected removes the shade from the
        // selected tile.
        if (!isInTouchMode()) {
            mShadowLayer.setVisibility(View.VISIBLE);
        }

        // Alpha
        Drawable d = mDeleteIcon.getBackground();
        // Alpha runs from 0 to 255, so the delete icon background stays mostly opaque and the
        // shadow background partly see-through.
        if (d != null) {
            d.setAlpha(200);
        }
        d = mShadowLayer.getBackground();
        if (d != null) {
            d.setAlpha(150);
        }
    }

    public boolean isDeleteMode() {
        return mIsInDeleteMode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initView runs after inflation, so the child lookups find the layout's views.
        ScaleUtil.scaleView(this);
        initView();
    }

    public void setAdData(VideoOption ad, Bitmap qrcode) {
        // Missing ad fields fall back to the default ad strings. A recycled bitmap is not drawn,
        // because drawing one throws, and the ad background is shown instead. Any exception is
        // printed, and the tile is enabled in every case.
        try {
            mUsrIcon.setImageResource(R.drawable.default_user_icon_webox);
            mProgress.setVisibility(View.GONE);
            if (ad != null && !StringUtil.isEmpty(ad.sourceLink)) {
                mProgramTitle.setText(ad.sourceLink);
            } else {
                mProgramTitle.setText(getContext().getString(R.string.webox_ad_title));
            }
            if (ad != null && !StringUtil.isEmpty(ad.format)) {
                mProgramInfo.setText(ad.format);
            } else {
                mProgramInfo.setText(getContext().getString(R.string.webox_ad_message));
            }

            if (qrcode != null && !qrcode.isRecycled()) {
                mPoster.setImageBitmap(qrcode);
            } else {
                mPoster.setImageResource(R.drawable.ad_welcome_bg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setEnabled(true);
    }

    public void setData(Bookmark item, ImageFetcher fetcher, List<WeixinUser> users) {
        // item is changed in place. With type -1 and no Weixin id, the device values fill type,
        // typeId, name and avatarUrl. With a Weixin id, name and avatar come from the matching
        // user if one is found, and type and typeId come from the device. Any other item is left
        // as given.
        Log.i(TAG, "setData title : " + item.title + "; type : " + item.type);
        if(item.type == -1 && StringUtil.isEmpty(item.wxOpenId)) {
            getContext();
            item.type = PlayerUtils.getDeviceType();
            getContext();
            item.typeId = PlayerUtils.getDeviceCode();
            getContext();
            item.name = PlayerUtils.getWeboxLabel();
            getContext();
            item.avatarUrl = PlayerUtils.getDeviceName();
        } else if(!StringUtil.isEmpty(item.wxOpenId)) {
            WeixinUser user = WeixinManager.findUser(users, item.wxOpenId);
            if(user != null) {
                item.name = user.nickName;
                item.avatarUrl = user.userImg;
            }
            getContext();
            item.type = PlayerUtils.getDeviceType();
            getContext();
            item.typeId = PlayerUtils.getDeviceCode();
        }

        // avatarUrl must be non-null here. "tv" and "webox" select built-in icons, and anything
        // else is fetched with the Weixin head image as placeholder.
        if(item.avatarUrl.equals("tv")) {
            mUsrIcon.setImageResource(R.drawable.default_user_icon);
        } else if(item.avatarUrl.equals("webox")) {
            mUsrIcon.setImageResource(R.drawable.default_user_icon_webox);
        } else {
            fetcher.displayImage(item.avatarUrl, mUsrIcon, R.drawable.ic_weixin_head_img);
        }
        // These are re-shown because setWeixinData(Bitmap) hides them.
        mUsrLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // Restores the poster layout replaced by setWeixinData(String) when this view is reused
        // for a bookmark.
        if (mPoster.getLayoutParams() != mPosterParams) {
            mPoster.setLayoutParams(mPosterParams);
        }
        fetcher.displayImage(item.imgUrl, mPoster, R.drawable.my_fav_loading_bg);
        // usrName
        mUsrName.setText(item.name);

        Category category = CategoryCache.getInstance().getCategory(getContext(), item.category);
        // The time line is used only when the bookmark's category is cached and its flag passes
        // isValueOne; otherwise showTime is false.
        boolean showTime = category != null ? PlayerUtils.isValueOne(category.flag) : false;

        handleTitle(item, showTime);

        // tag icon
        mTag.setVisibility(View.GONE);
        if (item.isNew) {
            mTag.setImageResource(R.drawable.updated_icon);
            mTag.setVisibility(View.VISIBLE);
        }

        if (item.isRecommend == 1) {
            mTag.setImageResource(R.drawable.like_tag_icon);
            mTag.setVisibility(View.VISIBLE);
        }

        if (!item.isVisible()) {
            mTag.setImageResource(R.drawable.invalid_icon);
            mTag.setVisibility(View.VISIBLE);
        }

        // progress
        float p = 0.0f;
        // Progress is lastPosition / duration as a percent; for example 30 of 120 gives 25. It
        // is raised to at least 1 so the ring always shows something.
        if (item.duration > 0) {
            p = ((float) item.lastPosition / (float) item.duration) * 100;
        }

        if (p < 1.0F) {
            p = 1.0F;
        }
        // The cast truncates, so 25.9 shows as 25.
        mProgress.setProgress((int) p);

        // The like icon shows only for favourites whose type equals the device type; everything
        // else hides it.
        if(item.isFav == 1) {
            getContext();
            if(item.type == PlayerUtils.getDeviceType()) {
                mLikeIcon.setVisibility(View.VISIBLE);
                mLikeIcon.setImageResource(R.drawable.fav_icon);
            } else {
                mLikeIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            mLikeIcon.setVisibility(View.INVISIBLE);
        }
        setEnabled(true);
    }

    public void setDeleteMode(boolean deletable) {
        // Only the flag and the delete icon change; nothing here deletes anything.
        mIsInDeleteMode = deletable;
        if(deletable) {
            mDeleteIcon.setVisibility(VISIBLE);
        } else {
            mDeleteIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a selected tile reacts: the shade shows while it is enabled and pressed and hides
        // otherwise. The parent is invalidated so the change is redrawn. The pressed state is not
        // passed to the superclass.
        if (isSelected()) {
            if (isEnabled() && pressed) {
                mShadowLayer.setVisibility(VISIBLE);
            } else {
                mShadowLayer.setVisibility(INVISIBLE);
            }
            if (getParent() != null) {
                View parent = (View) getParent();
                parent.invalidate();
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // In touch mode only the base selected state changes. Otherwise selecting removes the
        // shade and plays the zoom-in animation, and deselecting restores the shade and clears the
        // animation.
        if (selected) {
            if (!isInTouchMode()) {
                // 遮罩层
                mShadowLayer.setVisibility(INVISIBLE);
                // 动画直接在这里实现
                Context context = getContext();
                setVisibility(VISIBLE);
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.my_fav_zoom_in));
            }
        } else {
            if (!isInTouchMode()) {
                mShadowLayer.setVisibility(VISIBLE);
                getContext();
                this.clearAnimation();
            }
        }
    }

    public void setWeixinData(Bitmap qrcode) {
        // Only the QR image stays; setData later shows the hidden parts again. The tile is
        // disabled, so pressing does not shade it.
        mUsrLayout.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);

        if (qrcode != null && !qrcode.isRecycled()) {
            mPoster.setImageBitmap(qrcode);
        } else {
            mPoster.setImageResource(R.drawable.weixin_welcome_bg);
        }

        setEnabled(false);
    }

    public void setWeixinData(String qrcode) {
        // An empty code is logged but the binding texts are still set and the poster keeps its
        // image. A non-empty code gets a square, horizontally centred poster with a scaled top
        // margin, and setData later restores the saved params. A QR failure is printed and the
        // tile is still disabled.
        if(StringUtil.isEmpty(qrcode)) {
            Log.e("weixin", "qrcode isEmptyString-------------------------");
        }
        mUsrIcon.setImageResource(R.drawable.weixin_def_icon);
        mProgress.setVisibility(View.GONE);
        mProgramTitle.setText(getContext().getString(R.string.weixin_bind_title));
        mProgramInfo.setText(getContext().getString(R.string.weixin_bind_info));

        try {
            if(!StringUtil.isEmpty(qrcode)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ScaleUtil.scale(getContext().getResources().getDimensionPixelSize(R.dimen.weixin_qrview_width)),
                        ScaleUtil.scale(getContext().getResources().getDimensionPixelSize(R.dimen.weixin_qrview_width)));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.topMargin = ScaleUtil.scale(getContext().getResources().getDimensionPixelSize(R.dimen.weixin_qrview_magin_top));
                mPoster.setLayoutParams(params);
                mPoster.setImageBitmap(QrcodeUtil.createQrcodeBitmap(qrcode, 300));
            }
        } catch (QrCodeException e) {
            e.printStackTrace();
        }

        setEnabled(false);
    }

    public void updateFocus(boolean selected, boolean canDelete) {
        // Delete mode is on only when the tile is both selected and allowed to delete.
        setDeleteMode(selected && canDelete);
    }
}
