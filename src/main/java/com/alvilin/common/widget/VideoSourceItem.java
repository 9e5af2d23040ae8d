package com.alvilin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.PlayerUtils;

/**
 * A source of the player's source list (layout video_source_item): the site's name, and a line of
 * information under it while the source is being switched to or fails.
 */
public class VideoSourceItem extends ScaleLayoutParamsRelativeLayout {

    private TextView nameView;
    private TextView infoView;

    public VideoSourceItem(Context context) {
        super(context);
    }

    public VideoSourceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSourceItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.source_name);
        infoView = (TextView) findViewById(R.id.source_info);
    }

    public void setData(Sources sources, ImageFetcher fetcher) {
        nameView.setText(PlayerUtils.getSiteName(getContext(), sources));
        hideInfo();
    }

    /** The line under the name; error marks it as a failure. */
    public void showInfo(String text, boolean error) {
        infoView.setText(text);
        infoView.setSelected(error);
        infoView.setVisibility(View.VISIBLE);
    }

    public void hideInfo() {
        infoView.setVisibility(View.GONE);
    }
}
