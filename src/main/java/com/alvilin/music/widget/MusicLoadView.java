/*
 * Placeholder shown while music loads or when there is nothing favourited. The icon either rotates
 * a static loading drawable or plays a frame-animated empty-state drawable, each with its own
 * caption, and stopAnimations hides the view. The drawables and the rotation are static and shared
 * by all instances. mIsLoadAnimRunning tracks the rotation so that resizing the icon can restart
 * it.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class MusicLoadView extends ScaleLayoutParamsLinearLayout{
    /**
     * These are loaded once and shared by every instance, so starting or stopping the frame
     * animation affects all of them.
     */
    private static Drawable sLoadDrawable;
    private static Animation sLoadAnim;
    private static AnimationDrawable sNoFavMusicDrawable;
    
    private ImageView mIconView;
    private TextView mInfoView;
    /**
     * True from startLoadAnimation until startNoFavMusicAnimation or stopAnimations runs.
     */
    private boolean mIsLoadAnimRunning = false;
    
    private int mFullSize;
    private int mNormalSize;

    public MusicLoadView(Context context) {
        super(context, null);
    }
    
    public MusicLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MusicLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The scaled size is cached. It stays 0, and is tried again, while the resource lookup fails.
     */
    private int getFullSize() {
        try {
            if (mFullSize <= 0)
                mFullSize = ScaleUtil.scale(getResources().
                        getDimensionPixelSize(R.dimen.dip_185));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFullSize;
    }
    
    private Animation getLoadAnimation() {
        try {
            if (sLoadAnim == null) {
                sLoadAnim = AnimationUtils.loadAnimation(getContext(), 
                        R.anim.load_rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sLoadAnim;
    }
    
    private Drawable getLoadDrawable() {
        try {
            if (sLoadDrawable == null) {
                sLoadDrawable = getResources().getDrawable(R.drawable.music_loading_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sLoadDrawable;
    }
    
    /**
     * The cast expects a frame animation resource. Any failure is caught and returns null, and
     * then startNoFavMusicAnimation only changes visibility.
     */
    private AnimationDrawable getNoFavMusicAminDrawable() {
        try {
            if (sNoFavMusicDrawable == null) {
                sNoFavMusicDrawable = (AnimationDrawable)getResources().
                        getDrawable(R.drawable.music_fav_amin_drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sNoFavMusicDrawable;
    }
    
    private int getNormalSize() {
        try {
            if (mNormalSize <= 0) 
                mNormalSize = ScaleUtil.scale(getResources().
                    getDimensionPixelSize(R.dimen.dip_112));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mNormalSize;
    }
    
    /**
     * Restarts the rotation after the icon's layout changes, but only while the loading rotation
     * is active.
     */
    private void refreshLoadAnim() {
        if (mIsLoadAnimRunning) {
            mIconView.clearAnimation();
            Animation animation = getLoadAnimation();
            if (animation != null) {
                mIconView.startAnimation(animation);
            }
        }
    }
    
    private void stopNoFavMusicAnimation() {
        try {
            if (sNoFavMusicDrawable != null) {
                sNoFavMusicDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Squares the icon to the full size. If that size is unresolved, the params are set again
     * unchanged.
     */
    public void changeLoadIcon2FullModel() {
        try {
            ViewGroup.LayoutParams layout = mIconView.getLayoutParams();
            if (layout != null) {
                int fullSize = getFullSize();
                if (fullSize > 0) {
                    layout.width = fullSize;
                    layout.height = fullSize;
                }
                mIconView.setLayoutParams(layout);
                refreshLoadAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void changeLoadIcon2NormalModel() {
        try {
            ViewGroup.LayoutParams layout = mIconView.getLayoutParams();
            if (layout != null) {
                int normalSize = getNormalSize();
                if (normalSize > 0) {
                    layout.width = normalSize;
                    layout.height = normalSize;
                }
                mIconView.setLayoutParams(layout);
                refreshLoadAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = (ImageView)findViewById(R.id.icon_view);
        mInfoView = (TextView)findViewById(R.id.load_info);
    }
    
    /**
     * The view becomes visible first. If the drawable cannot be loaded, nothing else changes. The
     * frame animation is stopped because it would otherwise keep running on the shared drawable.
     */
    public void startLoadAnimation() {
        try {
            setVisibility(View.VISIBLE);
            Drawable drawable = getLoadDrawable();
            if (drawable != null) {
                stopNoFavMusicAnimation();
                mIconView.setImageDrawable(drawable);
                mInfoView.setText(R.string.music_load_info);
                Animation animation = getLoadAnimation();
                if (animation != null) {
                    mIconView.startAnimation(animation);
                    mIsLoadAnimRunning = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The rotation is cleared and its flag reset before the drawable is swapped, so a later resize
     * does not restart the rotation.
     */
    public void startNoFavMusicAnimation() {
        try {
            setVisibility(View.VISIBLE);
            AnimationDrawable animation = getNoFavMusicAminDrawable();
            if (animation != null) {
                mIconView.clearAnimation();
                mIsLoadAnimRunning = false;
                mInfoView.setText(R.string.music_not_faved);
                mIconView.setImageDrawable(animation);
                animation.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hides the view and stops both kinds of animation, resetting the rotation flag.
     */
    public void stopAnimations() {
        try {
            setVisibility(View.GONE);
            stopNoFavMusicAnimation();
            mIconView.clearAnimation();
            mIsLoadAnimRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
