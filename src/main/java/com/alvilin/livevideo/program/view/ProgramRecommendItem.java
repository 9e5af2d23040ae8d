/*
 * A scaled tile that shows one program's cover image, title, episode text, recommend mark and
 * coloured corner tag. The setItemData overloads pass model fields to updateView, updateTag and
 * setEpisodeGravityRight. The cover goes through an ImageFetcher, which must be set with
 * setImageFetcher before any data is bound. Child views are looked up in onFinishInflate, so the
 * tile must be inflated from a layout that holds those ids. Selection changes the title size and
 * swaps the mark with the episode text, while refreshImg and drawChild load, drop or reload the
 * cover.
 */
package com.alvilin.livevideo.program.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.livevideo.program.model.ProgramInfo;

public class ProgramRecommendItem extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "ProgramItem";

    public static final int NORMAL_MODE = 0;
    public static final int FAST_FORWARD_MODE = 1;

    /**
     * Unscaled tile size, handed to ScaleUtil in onFinishInflate.
     */
    private final int WIDTH = 340;
    private final int HEIGHT = 315;
    /**
     * Handler message codes. refreshImg clears the queue before posting either one, so at most one
     * of them is pending at a time.
     */
    private static final int MSG_LOAD_IMG = 1;
    private static final int MSG_RECYCLE_IMG = 2;

    protected TextView mEpisode;
    protected TextView mTitle;
    protected TextView mMark;
    protected TextView mProgramTag;
    protected ImageView mImage;
    protected RelativeLayout mImagePanel;

    /**
     * Title sizes in pixels, read from dimension resources in init and applied on selection.
     */
    protected float mDefaultTextSize;
    protected float mSelectedTextSize;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    /**
     * Last cover URL passed to updateView. It is kept even in fast-forward mode so the Handler and
     * drawChild can fetch it again later.
     */
    private String mImageUrl;

    protected ImageFetcher mImageFetcher;
    private boolean mIsShowAnim = false;
    /**
     * True while the placeholder rather than the cover is assumed shown. Only the Handler messages
     * change it, so updateView alone leaves it true.
     */
    private boolean mIsDefImg = true;

    public ProgramRecommendItem(Context context) {
        this(context, null, 0);
    }

    public ProgramRecommendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramRecommendItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the three-argument constructor, which the other two call, so both sizes are set
     * before any selection change.
     */
    protected void init() {
        Resources res = getResources();
        mDefaultTextSize = res.getDimension(R.dimen.program_nomal);
        mSelectedTextSize = res.getDimension(R.dimen.program_focused);
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    public ImageView getImageView() {
        return mImage;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImagePanel = (RelativeLayout) findViewById(R.id.program_image_panel);
        mImage = (ImageView) findViewById(R.id.program_image);
        mEpisode = (TextView) findViewById(R.id.program_eps);
        mTitle = (TextView) findViewById(R.id.program_title);
        mProgramTag = (TextView) findViewById(R.id.program_tag);
        mMark = (TextView) findViewById(R.id.program_mark);
        mBottomInAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_zoom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_zoom_out);

        // Assumes the parent hands out LinearLayout.LayoutParams, and any other type makes this
        // cast throw. When params exist, the tile is resized to 340 by 315, scaled through
        // ScaleUtil.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (null != params) {
            params.width = ScaleUtil.scaleWidth(WIDTH);
            params.height = ScaleUtil.scaleHeight(HEIGHT);
            setLayoutParams(params);
        }

    }

    protected void setTitle(String title) {
        mTitle.setText(title);
    }

    protected void updateView(String pictureUrl, String title, String eps) {
        updateView(pictureUrl, title, eps, "");
    }

    /**
     * Shows the corner tag only when title is non-empty, and otherwise hides it with GONE so it
     * takes no space. The type is matched ignoring case, so "Green" and "GREEN" both pick the
     * green background, while "orange" uses the yellow-named drawable.
     */
    protected void updateTag(String type, String title) {
        if (null != mProgramTag && !StringUtil.isEmpty(title)) {
            mProgramTag.setVisibility(View.VISIBLE);
            // A missing type is treated as unknown, so it falls back to the red background.
            if (null == type) {
                type = "";
            }
            if (type.equalsIgnoreCase("green")) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_green_bg);
            } else if (type.equalsIgnoreCase("red")) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            } else if (type.equalsIgnoreCase("blue")) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_blue_bg);
            } else if (type.equalsIgnoreCase("orange")) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
            } else if (type.equalsIgnoreCase("purple")) {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_purple_bg);
            } else {
                mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
            }

            mProgramTag.setText(title);
            // A single character gets wider side padding (16, scaled) than longer text (7,
            // scaled), so a one-letter tag does not shrink to a sliver.
            if (title.length() == 1) {
                mProgramTag.setPadding(ScaleUtil.scaleWidth(16), 0, ScaleUtil.scaleWidth(16), 0);
            } else {
                mProgramTag.setPadding(ScaleUtil.scaleWidth(7), 0, ScaleUtil.scaleWidth(7), 0);
            }
        } else if (null != mProgramTag) {
            mProgramTag.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the cover at once and remembers its URL. The mark text is set here but stays hidden
     * until the tile is selected.
     */
    protected void updateView(String pictureUrl, String title, String eps,
            String mark) {
        mImageFetcher.displayImage(pictureUrl, mImage, getLoadingBgId());
        mImageUrl = pictureUrl;
        setTitle(title);
        showInfo(eps, mark);
    }

    /**
     * Any state other than NORMAL_MODE, such as FAST_FORWARD_MODE, hands the fetcher an empty URL
     * instead of the cover, yet still stores pictureUrl for a later load.
     */
    protected void updateView(String pictureUrl, String title, String eps,
            String mark, int state) {
        if (state == NORMAL_MODE) {
            mImageFetcher.displayImage(pictureUrl, mImage, getLoadingBgId());
        } else {
            mImageFetcher.displayImage("", mImage, getLoadingBgId());
        }
        mImageUrl = pictureUrl;
        setTitle(title);
        showInfo(eps, mark);
    }

    protected int getLoadingBgId() {
        return R.drawable.program_fetcher_item_loading_bg;
    }

    /**
     * The null checks let layouts that lack the mark or episode view still bind. A null or empty
     * eps is shown as an empty string.
     */
    private void showInfo(String eps, String mark) {
        if (null != mMark) {
            mMark.setText(mark);
        }
        if (null != mEpisode) {
            mEpisode.setText(StringUtil.isEmpty(eps) ? "" : eps);
        }
    }

    /**
     * Right-aligned when setItemData finds a full-screen category and left-aligned otherwise,
     * bottom-aligned in both cases.
     */
    private void setEpisodeGravityRight(boolean bRight) {
        if (null != mEpisode) {
            if (bRight) {
                mEpisode.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            } else {
                mEpisode.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            }
        }
    }

    /**
     * Mark and episode share one slot, so a non-empty mark becomes visible and hides the episode
     * view. An empty mark leaves both as they are.
     */
    private void showMark() {
        if (null != mMark) {
            if (mMark.getText().length() > 0) {
                mMark.setVisibility(View.VISIBLE);
                if (null != mEpisode && mEpisode.isShown()) {
                    mEpisode.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses showMark, using INVISIBLE so the mark keeps its space, and restores the episode
     * view. Since isShown also checks ancestors, nothing changes while the tile itself is not on
     * screen.
     */
    private void hideMark() {
        if (null != mMark) {
            if (mMark.isShown()) {
                mMark.setVisibility(View.INVISIBLE);
                if (null != mEpisode && !mEpisode.isShown()) {
                    mEpisode.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Off by default. When true, selection changes play the bottom zoom animations on the image
     * panel.
     */
    public void setIsShowAnimation(boolean isShowAnim) {
        mIsShowAnim = isShowAnim;
    }

    @Override
    public void setSelected(boolean selected) {
        // The helper runs before super.setSelected, so the title size and the mark swap are
        // applied before the framework records the selected state.
        setSelected(this, selected);
        super.setSelected(selected);
    }

    /**
     * Text sizes come from v, while the animation flag, image panel and mark views belong to this
     * item, and callers pass this. COMPLEX_UNIT_PX is used because getDimension already returns
     * pixels.
     */
    protected void setSelected(ProgramRecommendItem v, boolean selected) {
        TextView text = (TextView) v.findViewById(R.id.program_title);

        if (selected) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.mSelectedTextSize);
            if (mIsShowAnim) {
                mImagePanel.startAnimation(mBottomInAnim);
            }
            showMark();
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.mDefaultTextSize);
            if (mIsShowAnim) {
                mImagePanel.startAnimation(mBottomOutAnim);
            }
            hideMark();
        }
    }

    /**
     * Created with the view, so it runs on that thread's looper and the delayed fetcher calls from
     * refreshImg happen there. Load shows mImageUrl and clears mIsDefImg, while recycle passes an
     * empty URL and sets mIsDefImg back to true.
     */
    Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_IMG:
                    mImageFetcher.displayImage(mImageUrl, mImage,
                            getLoadingBgId());
                    mIsDefImg = false;
                    break;
                case MSG_RECYCLE_IMG:
                    mImageFetcher.displayImage("", mImage, getLoadingBgId());
                    mIsDefImg = true;
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Decides from screen position whether to load or drop the cover, debounced by 100 ms. The
     * bounds use the x coordinate and the width. For example, x 500, width 340, listBottom 1000
     * and offset 0 give viewTop 1840 and viewBottom 160, so with listTop 200 the cover is
     * scheduled to load.
     */
    public void refreshImg(int listTop, int listBottom, int listVerticalOffset) {
        if (StringUtil.isEmpty(mImageUrl) || null == mImage) {
            return;
        }

        int[] location = new int[2];
        getLocationOnScreen(location);
        int viewTop = location[0] + getWidth() + listBottom + listVerticalOffset;
        int viewBottom = location[0] - getWidth();

        if ((viewTop >= 0 && viewBottom <= listTop)) {
            if (mIsDefImg && !mHandler.hasMessages(MSG_LOAD_IMG)) {
                // Clearing all messages first drops a pending recycle, so only the latest decision
                // runs. A pending load is left alone by the hasMessages check, which keeps its
                // timer from restarting.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_LOAD_IMG, 100);
            }
        } else {
            // Only a tile currently showing its cover is recycled, and a pending recycle is not
            // posted again.
            if (!mIsDefImg && !mHandler.hasMessages(MSG_RECYCLE_IMG)) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_IMG, 100);
            }
        }
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setItemData(Bookmark bookmark) {
        updateView(bookmark.imgUrl, bookmark.title, bookmark.episodeInfo, "");
    }

    /**
     * Binds the cover, title, info text and recommend mark, then the corner tag. It then aligns
     * the episode text right when the cached category for categoryId exists and
     * PlayerUtils.isValueOne accepts its flag, and an uncached category means left alignment.
     */
    public void setItemData(ProgramInfo info) {
        updateView(info.coverImage, info.title,
                info.infoText, info.recommendMark);
        updateTag(info.cornerTagType, info.cornerTagText);
        Category category =
                CategoryCache.getInstance().getCategory(getContext(),
                        info.categoryId);

        boolean isFullScreenTag = false;
        if (null != category) {
            isFullScreenTag = PlayerUtils.isValueOne(category.flag);
        }
        setEpisodeGravityRight(isFullScreenTag);

    }

    /**
     * Binds exactly as setItemData(ProgramInfo) does.
     */
    public void setItemData(ProgramInfo info, int index) {
        updateView(info.coverImage, info.title,
                info.infoText, info.recommendMark);
        updateTag(info.cornerTagType, info.cornerTagText);
        Category category =
                CategoryCache.getInstance().getCategory(getContext(),
                        info.categoryId);

        boolean isFullScreenTag = false;
        if (null != category) {
            isFullScreenTag = PlayerUtils.isValueOne(category.flag);
        }
        setEpisodeGravityRight(isFullScreenTag);

    }

    public boolean hasImageFetcher() {
        return mImageFetcher != null ? true : false;
    }

    /**
     * The check runs before each child draw, so a cover recycled elsewhere is requested again,
     * here with program_loading_bg as the placeholder instead of getLoadingBgId. Any exception or
     * error from the check or the drawing is printed and absorbed, and true is returned, so a
     * failing draw does not propagate out of the layout's draw pass.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            // 检测DrawableWrapper里的bitmap是否已经回收,重新设置BitmapDrawableWrapper
            Drawable drawable = mImage.getDrawable();
            if (drawable instanceof BitmapDrawableWrapper) {
                if (((BitmapDrawableWrapper) drawable).getBitmap().isRecycled()) {
                    Log.v(TAG, "bitmap: "
                            + ((BitmapDrawableWrapper) drawable).getBitmap()
                            + " is recycled");
                    mImageFetcher.displayImage(mImageUrl, mImage,
                            R.drawable.program_loading_bg);
                }
            }
            return super.drawChild(canvas, child, drawingTime);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Focus goes to the image panel rather than the tile, and nothing happens before
     * onFinishInflate has found the panel.
     */
    public void requestImageFocus() {
        if (mImagePanel != null) {
            mImagePanel.requestFocus();
        }
    }
}
