/*
 * Builds a row of text views from a TagList: a title view showing the name followed by a colon,
 * then one view holding all values joined together. Colors, text size, spacing and single-line
 * mode come from styled attributes, with white, 20 and 10 as defaults. setData only adds views, so
 * each call appends to the views already present.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alvilin.common.api.impl.types.TagList;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

import java.util.List;

public class HighlightInfoLayout extends ScaleLayoutParamsLinearLayout {
	
	/**
	 * Defaults used when no attributes are given; the one-argument constructor skips init, so all
	 * of them apply.
	 */
	private int mTitleColor = Color.WHITE;
	private int mHighlightColor = Color.WHITE;
	private float mTextSize = 20;
	private float mSpacing = 10;
	private boolean mIsSingleLine = true;

	public HighlightInfoLayout(Context context) {
		super(context);
	}

	public HighlightInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs);
	}

	public HighlightInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray a = null;
            try{
                // The numeric indices below are positions in the highlightInfoLayoutAttrs
                // styleable array.
                a = context.obtainStyledAttributes(attrs,R.styleable.highlightInfoLayoutAttrs);

                mTitleColor = a.getColor(0, mTitleColor);
                mHighlightColor = a.getColor(2, mHighlightColor);
                mTextSize = a.getDimension(1, mTextSize);
                // The dimension is truncated to int and then scaled, so the spacing is stored
                // already scaled.
                mSpacing = ScaleUtil.scale((int)a.getDimension(3, mSpacing));
                mIsSingleLine = a.getBoolean(4, mIsSingleLine);
            }finally{
                if(a != null){
                    // Recycled in finally so the TypedArray is released even if reading fails.
                    a.recycle();
                }
            }
        }
    }

	public void setData(TagList data, boolean isSingleLine) {
		// The caller's flag replaces any single-line value read from attributes.
		mIsSingleLine = isSingleLine;
		addTitleView(data.name);
		addInfoView(data.values);
		// Scales the whole layout after both views are added so that they are included.
		ScaleUtil.scaleView(HighlightInfoLayout.this);
	}
	
	private void addTitleView(String text) {
		// An empty name adds no title view, and the values view then starts the row.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The right margin puts mSpacing between this view and the next.
		lp.rightMargin = (int) mSpacing;
		ScaleTextView textView = new ScaleTextView(getContext());
		textView.setText(text + ":");
		textView.setTextSize(mTextSize);
		textView.setTextColor(mTitleColor);
		addView(textView, lp);
	}
	
	private void addInfoView(String text) {
		if (StringUtil.isEmpty(text)) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = (int) mSpacing;
		ScaleTextView textView = new ScaleTextView(getContext());
		textView.setText(text);
		textView.setTextSize(mTextSize);
		textView.setTextColor(mHighlightColor);
		if(mIsSingleLine){
			textView.setSingleLine();
		}
		// Ellipsizing always applies, though it shortens text only in single-line mode.
		textView.setEllipsize(TextUtils.TruncateAt.END);
		addView(textView, lp);
	}
	
	private void addInfoView(List<String> texts) {
		// A null or empty list adds no info view.
		if (texts == null || texts.size() == 0) {
			return;
		}
		String info = "";
		for (String text : texts) {
			// Each value is followed by four spaces, so ["A", "B"] becomes "A    B    " with
			// trailing spaces.
			info += text + "    ";
		}
		addInfoView(info);
	}
}
