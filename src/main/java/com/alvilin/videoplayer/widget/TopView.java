/*
 * A top bar for playback that shows the video name, an extra info line, a menu button and a source
 * label. onFinishInflate loads the slide animations and looks up the child views, so it must run,
 * through XML inflation, before any setter. Clicking the source label opens the stored URL through
 * ItemLinkUtil and falls back to WebViewActivity when that returns false. setVisibility plays the
 * out animation when a shown bar is hidden and the in animation whenever it is made visible.
 */
package com.alvilin.videoplayer.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.livevideo.R;
import com.alvilin.launcher.WebViewActivity;

public class TopView extends ScaleLayoutParamsRelativeLayout implements
        View.OnClickListener {
    private TextView mSourceUrl;
    private TextView mVideoName;
    private TextView mViewSize;
    private ImageView mMenu;
    private String mUrl;
    private Animation mAnimIn;
    private Animation mAnimOut;

    /**
     * This is the only constructor, so the bar can only be created by inflation, which is what
     * triggers onFinishInflate.
     */
    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initAnimation() {
        mAnimIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.top_inwindow);
        mAnimOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.top_outwindow);
    }


    private void startInAnimation() {
        startAnimation(mAnimIn);
    }

    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setSource has stored a non-empty URL.
        if (!StringUtil.isEmpty(mUrl)) {
            // 先尝试直接打开链接，失败时用网页界面打开

            if (!ItemLinkUtil.openUri(getContext(), mUrl)) {
                Intent impl = new Intent(getContext(), WebViewActivity.class);
                // The URL travels to WebViewActivity in the "intent.extra.source_url" extra.
                impl.putExtra("intent.extra.source_url", mUrl);
                SystemUtil.startActivitySafely(
                        getContext(), impl);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAnimation();
        
        mVideoName = (TextView) findViewById(R.id.textview_videoname);
        mViewSize = (TextView) findViewById(R.id.textview_videosize);
        mMenu = (ImageView) findViewById(R.id.button_menu);
        // Only the name and size views are required here; the menu and source views are not
        // checked.
        if (mVideoName == null || mViewSize == null) {
            throw new InflateException("do you miss a child ?");
        }
        mSourceUrl = (TextView) findViewById(R.id.textview_source);
        mSourceUrl.setOnClickListener(this);
    }

    public void setExtInfo(String sub) {
        mViewSize.setText(sub);
    }
    
    public void setListener(android.view.View.OnClickListener l) {
        mMenu.setOnClickListener(l);
    }

    public void setSource(String url) {
        // A null URL is ignored and keeps the previous URL and label. An empty one is stored, but
        // onClick then ignores it.
        if (url != null) {
            mUrl = url;
            mSourceUrl.setText(getResources().getString(
                    R.string.source_url, url));
        }
    }

    public void setTitleName(String name) {
        mVideoName.setText(name);
    }

    @Override
    public void setVisibility(int visibility) {
        // The out animation starts before the view is hidden, and only if it is currently shown,
        // so hiding an already hidden bar does not animate.
        if (isShown() && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            startOutAnimation();
        }
        super.setVisibility(visibility);
        
        if (visibility == View.VISIBLE) {
            // The in animation starts after the view is made visible, and it replays even if the
            // bar was already visible.
            startInAnimation();
        }
    }

}
