package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program list's header: the list's video count, and while filtering, the filter tip and one
 * "title: choice" text per filter of the category (in the filter popup's order).
 */
public class ProgramListTopLinear extends LinearLayout {

    private TextView mOtherInfo;
    private TextView mChoiceTip;
    private final Map<String, TextView> mChoices = new LinkedHashMap<String, TextView>();
    private final Map<String, String> mTitles = new HashMap<String, String>();

    public ProgramListTopLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mOtherInfo = (TextView) findViewById(R.id.other_info);
        mChoiceTip = (TextView) findViewById(R.id.choicetip);
    }

    public void initFieldList(CategoryList list) {
        for (TextView text : mChoices.values()) {
            removeView(text);
        }
        mChoices.clear();
        mTitles.clear();
        for (Map.Entry<String, String> field : list.getFields().entrySet()) {
            TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choice_top_bar, this, false);
            text.setVisibility(View.GONE);
            addView(text, indexOfChild(mOtherInfo));
            mChoices.put(field.getKey(), text);
            mTitles.put(field.getKey(), field.getValue());
        }
    }

    public void setOtherInfo(int count) {
        mOtherInfo.setText(getResources().getString(R.string.category_total_video, count));
        mOtherInfo.setVisibility(View.VISIBLE);
    }

    public void hideOtherInfo() {
        mOtherInfo.setVisibility(View.GONE);
    }

    public void showChoicedText(HashMap<String, String> labels) {
        setChoiceTipVisible();
        for (String key : mChoices.keySet()) {
            if (labels.containsKey(key)) {
                setChoiceTextInfo(key, labels.get(key));
            } else {
                setChoiceTextGone(key);
            }
        }
    }

    public void hideChoicedText() {
        mChoiceTip.setVisibility(View.GONE);
        for (TextView text : mChoices.values()) {
            text.setVisibility(View.GONE);
        }
    }

    public void setChoiceTextInfo(String key, String text) {
        TextView view = mChoices.get(key);
        if (view != null) {
            view.setText(mTitles.get(key) + ": " + text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setChoiceTextGone(String key) {
        TextView view = mChoices.get(key);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setChoiceTipVisible() {
        mChoiceTip.setVisibility(View.VISIBLE);
    }
}
