package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ProgramListParser;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.ProgramLinkInfo;

import java.util.List;

/**
 * The program list's left column: the category's logo and name over its labels, one CategoryText
 * per ProgramLinkInfo (the label's tag). A label click goes to the listener with the label as the
 * view; the first label starts checked.
 */
public class CommendList extends LinearLayout {

    private ImageView mLogo;
    private TextView mTitle;
    private LinearLayout mLabels;
    private List<ProgramLinkInfo> mItems;
    private View.OnClickListener mListener;

    public CommendList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogo = (ImageView) findViewById(R.id.logo);
        mTitle = (TextView) findViewById(R.id.top_title);
        mLabels = (LinearLayout) findViewById(R.id.category);
    }

    /**
     * A null icon and default icon keep the logo shown; a null label keeps the name.
     */
    public void initLogo(String icon, String defIcon, String label) {
        if (icon != null || defIcon != null) {
            ImageFetcher.getMetroFetcher(getContext()).displayImageWithDefault(icon, defIcon, mLogo, true);
        }
        if (label != null) {
            mTitle.setText(label);
        }
    }

    public void setContent(ProgramListParser parser) {
        mItems = parser.getPrograms();
        mLabels.removeAllViews();
        for (ProgramLinkInfo info : mItems) {
            CategoryText label = (CategoryText) inflate(getContext(), R.layout.commend_label_item, null);
            label.setText(info.title);
            label.setTag(info);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(v);
                    }
                }
            });
            mLabels.addView(label);
        }
        if (mLabels.getChildCount() > 0) {
            ((CategoryText) mLabels.getChildAt(0)).setChecked(true);
        }
    }

    public ProgramLinkInfo getFirstLabelListItem() {
        return mItems == null || mItems.isEmpty() ? null : mItems.get(0);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
