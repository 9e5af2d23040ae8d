/*
 * A focusable, clickable tile frame that holds one child view built by its ItemData. Gaining focus
 * zooms the tile in and losing it zooms out, and each time the child is told. A TvData child view
 * gets onFocusChanged, and any other child implementing LabelVisibility gets showLabel. Pressing
 * lays a foreground overlay over the tile, and a click plays the click sound and hands off to the
 * data's linkTo.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alvilin.common.util.ViewAnimator;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.TvData;
import com.alvilin.livevideo.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 视图元素
 */
public class ItemView extends FrameLayout {

    private static final String TAG = "ItemView";

    protected ItemData mData;
    
    /**
     * Shared by every instance and read from resources only once, by the first constructor.
     */
    static int CONTENT_PADDING_X = -1;
    static int CONTENT_PADDING_Y = -1;
    
    private static final FrameLayout.LayoutParams PARAMS = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    /**
     * Left empty so the pressed state stays on this frame and is not passed down to the child.
     */
    protected void dispatchSetPressed(boolean pressed) {
    }
    
    public ItemView(Context context) {
        this(context, null);
    }
    
    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(getContext());
    }
    
    /**
     * Only TvData items have a TvDataView, which has to hear about focus changes; getView must
     * return that same view instance. Other tiles show or hide their label.
     */
    private final void changeTvChildFocusState(boolean focus) {
        if (mData != null && mData instanceof TvData) {
            TvDataView view = (TvDataView) mData.getView(getContext());
            view.onFocusChanged(focus);
        } else if (getChildAt(0) instanceof ItemData.LabelVisibility) {
            ((ItemData.LabelVisibility) getChildAt(0)).showLabel(focus);
        }
    }
    
    private void initView(Context context) {
        if (CONTENT_PADDING_X < 0 || CONTENT_PADDING_Y < 0) {
            final Resources res = context.getResources();
            CONTENT_PADDING_X = res.getDimensionPixelSize(R.dimen.ItemContentPaddingX);
            CONTENT_PADDING_Y = res.getDimensionPixelSize(R.dimen.ItemContentPaddingY);
        }
        setClickable(true);
        setFocusable(true);
        setPadding(CONTENT_PADDING_X, CONTENT_PADDING_Y, CONTENT_PADDING_X, CONTENT_PADDING_Y);
        setWillNotDraw(true);
    }
    
    /**
     * Returns false when no data is set, and performClick passes that back as its result.
     */
    private boolean linkTo() {
        boolean result = false;
        if (mData != null) {
            mData.linkTo(getContext());
            result = true;
        }
        return result;
    }

    private final void press(ItemView itemView, boolean pressed) {
        if (pressed) {
            // Pressing shows an overlay through the foreground instead of changing the child.
            setForeground(getResources().getDrawable(R.drawable.launcher_item_pressed));
        } else {
            setForeground(null);
        }
        if (getParent() != null) {
            ((View) getParent()).invalidate();
        }
    }

    private final void zoom(ItemView itemView, boolean in) {
        if (in) {
            ViewAnimator.playZoomIn(itemView.getContext(), itemView);
        } else {
            Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.launcher_zoom_out);
            itemView.startAnimation(anim);
        }
    }
    
    @Override
    public void addView(View view) {
        // A copy of the shared params is used so that children never share one mutable object;
        // each child fills the frame.
        addView(view, -1, new LayoutParams(PARAMS));
    }

    public void clear() {
        // The child is told about the focus loss before the data is dropped, because
        // changeTvChildFocusState needs mData to find a TV view.
        changeTvChildFocusState(false);
        mData = null;
    }

    public void focusClear() {
        // A zoom played as an animator keeps its scale on the view until it is set back.
        ViewHelper.setScaleX(this, 1f);
        ViewHelper.setScaleY(this, 1f);
        // Zooming out uses a view animation loaded from resources, unlike the animator zoom of
        // focusGain(listener).
        zoom(this, false);
        changeTvChildFocusState(false);
    }

    public void focusGain() {
        zoom(this, true);
        changeTvChildFocusState(true);
    }

    /**
     * The zoom of a focused tile as an animator (1.1 times), for pages that wait for its end.
     */
    public void focusGain(Animator.AnimatorListener listener) {
        AnimatorSet zoom = new AnimatorSet();
        zoom.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.1f));
        zoom.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        zoom.addListener(listener);
        zoom.start();
        changeTvChildFocusState(true);
    }

    public ItemData getItemData() {
        return mData;
    }

    public boolean performClick() {
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        return linkTo();
    }
    
    public void setItemData(ItemData data) {
        // Any previous child is removed without a layout pass; data must be non-null, because its
        // view is asked for right away.
        this.removeAllViewsInLayout();
        mData = data;
        View child = data.getView(getContext());
        this.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        press(this, pressed);
    }
}
