/*
 * Shows one movie in a program grid. setItemData hands the poster URL and title to the
 * ProgramGridItem base view, then sets a numbered tag and a rating line. mRate is bound in
 * onFinishInflate, so the layout must be inflated before setItemData is called.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.livevideo.R;

public class MovieProgramItem extends ProgramGridItem {

    private TextView mRate;

    public MovieProgramItem(Context context) {
        this(context, null);
    }

    public MovieProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRate = (TextView) findViewById(R.id.program_rate);
    }

    @Override
    public void setItemData(Program data) {
        super.updateView(data.getPosterUrl(), data.title, null);
        updateView(data.index, data.flag, data.rating);
    }

    /**
     * A flagged program shows its place in the list (from 1) as its tag; others show none.
     */
    protected void updateTag(boolean flag, int index) {
        updateTag("red", flag ? String.valueOf(index + 1) : null);
    }

    protected void updateView(int index, boolean flag, float rating) {
        updateTag(flag, index);
        // A positive rating shows the rating label plus one decimal, so 7.46 gives label + " 7.5".
        // Zero or negative shows the missing-rating text.
        if(rating > 0) {
            mRate.setText(getResources().getString(R.string.rating_tag) + String.format(" %.1f", rating));
        } else {
            mRate.setText(getResources().getString(R.string.rating_tag_lost));
        }
    }
}
