package com.alvilin.launcher.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

/**
 * The live TV tile: its label, and while it has focus a preview of its stream (the tile's url).
 */
public class TvDataView extends RelativeLayout {

    private VideoView mPreview;
    private TextView mLabel;
    private String mUrl;

    public TvDataView(Context context) {
        super(context);
    }

    public TvDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPreview = (VideoView) findViewById(R.id.tv_preview);
        mLabel = (TextView) findViewById(R.id.label);
    }

    public void setData(ItemData data) {
        mUrl = data.url;
        mLabel.setText(data.label);
        // its background, as every tile shows its own
        ImageFetcher.getMetroFetcher(getContext()).displayImageInternal(data.background, data.defBackground, this,
                R.drawable.launcher_bg_blue, false, false);
    }

    public void onFocusChanged(boolean focus) {
        if (focus && !StringUtil.isEmpty(mUrl)) {
            mPreview.setVisibility(View.VISIBLE);
            mPreview.setVideoURI(Uri.parse(mUrl));
            mPreview.start();
        } else {
            mPreview.stopPlayback();
            mPreview.setVisibility(View.INVISIBLE);
        }
    }
}
