/*
 * Focusable search bar whose focus changes drive an animation of five child views found by id
 * after inflation. Gaining focus shows the shadow and plays an entry animation on each of the
 * green background, white background, shadow, icon and label. Losing focus hides the shadow at
 * once and plays the matching exit animations. Left and right D-pad keys are consumed at dispatch,
 * so they reach neither the bar's children nor default focus handling.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.animation.AnimatorHelper;
import com.alvilin.common.animation.action.GreenBgIn;
import com.alvilin.common.animation.action.GreenBgOut;
import com.alvilin.common.animation.action.IconIn;
import com.alvilin.common.animation.action.IconOut;
import com.alvilin.common.animation.action.ShadowIn;
import com.alvilin.common.animation.action.ShadowOut;
import com.alvilin.common.animation.action.TextIn;
import com.alvilin.common.animation.action.TextOut;
import com.alvilin.common.animation.action.WhiteBgIn;
import com.alvilin.common.animation.action.WhiteBgOut;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class SearchBar extends ScaleLayoutParentRelativeLayout {
    /**
     * Duration passed to every one of the ten AnimatorHelper calls, so all five parts enter or
     * leave over the same span.
     */
    private static final int ANIM_ACTION_DURATION = 250;

    private TextView mText;
    private ImageView mIconBgGreen;
    private ImageView mIconBgWhite;
    private ImageView mShadow;
    private ImageView mIcon;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All five ids must exist in the inflated layout, because onFocusChanged uses these fields
        // without null checks.
        mText = (TextView) findViewById(R.id.search_label);
        mIconBgGreen = (ImageView) findViewById(R.id.search_bg_green);
        mIconBgWhite = (ImageView) findViewById(R.id.search_bg_white);
        mShadow = (ImageView) findViewById(R.id.search_shadow);
        mIcon = (ImageView) findViewById(R.id.search_icon);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // The label colour and icon switch only while the green background is INVISIBLE. This
            // class never sets it back to INVISIBLE, so this code makes that switch at most once.
            if (mIconBgGreen.getVisibility() == View.INVISIBLE) {
                mIconBgGreen.setVisibility(View.VISIBLE);
                mText.setTextColor(0xFFFFFFFF);
                mIcon.setImageResource(R.drawable.metro_search_icon_100);
            }
            // The shadow is made visible before ShadowIn is started, so its entry animation plays
            // on a shown view.
            mShadow.setVisibility(View.VISIBLE);
            // Each call builds its own DecelerateInterpolator, and the five entry animations are
            // started one after another within this call.
            AnimatorHelper.with(GreenBgIn.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimatorHelper.with(WhiteBgIn.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimatorHelper.with(ShadowIn.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mShadow);
            AnimatorHelper.with(IconIn.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIcon);
            AnimatorHelper.with(TextIn.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mText);
        } else {
            // On losing focus the shadow is hidden immediately, before ShadowOut is started. The
            // other four parts keep their visibility and only get exit animations.
            mShadow.setVisibility(View.INVISIBLE);
            AnimatorHelper.with(GreenBgOut.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimatorHelper.with(WhiteBgOut.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimatorHelper.with(ShadowOut.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mShadow);
            AnimatorHelper.with(IconOut.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mIcon);
            AnimatorHelper.with(TextOut.class).setDuration(ANIM_ACTION_DURATION).setInterpolator(new DecelerateInterpolator()).playOn(mText);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // swallow left/right keys, dispatch all others
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Returning true marks the event handled, both down and up, so super.dispatchKeyEvent
            // never sees it and focus cannot be moved sideways by these keys.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
