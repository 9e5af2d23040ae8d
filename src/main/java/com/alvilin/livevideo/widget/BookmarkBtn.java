package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.livevideo.R;

/**
 * The favourite (or chase) button of a detail page: one text while the program is not kept, the
 * other once it is.
 */
public class BookmarkBtn extends TextView {

    // The favourite texts, unless a page (the series' chase button) gives its own.
    private int mNormalRes = R.string.add_fav;
    private int mFavedRes = R.string.added_fav;
    private boolean mFaved;

    public BookmarkBtn(Context context) {
        this(context, null);
    }

    public BookmarkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(int normalRes, int favedRes) {
        mNormalRes = normalRes;
        mFavedRes = favedRes;
        setFaved(mFaved);
    }

    public void setFaved(boolean faved) {
        mFaved = faved;
        setSelected(faved);
        int res = faved ? mFavedRes : mNormalRes;
        if (res != 0) {
            setText(res);
        }
    }
}
