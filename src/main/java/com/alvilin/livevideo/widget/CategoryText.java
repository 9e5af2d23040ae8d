package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label of the program list's left column; its tag is the label's ProgramLinkInfo. One label is
 * checked at a time: checking a label unchecks the one checked before.
 */
public class CategoryText extends TextView {

    private static CategoryText sChecked;

    public CategoryText(Context context) {
        this(context, null);
    }

    public CategoryText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        if (checked && sChecked != null && sChecked != this) {
            sChecked.setChecked(false);
        }
        if (checked) {
            sChecked = this;
        } else if (sChecked == this) {
            sChecked = null;
        }
        setSelected(checked);
    }

    /**
     * Forgets the checked label, so that a closed list is not held.
     */
    public static void releaseResource() {
        sChecked = null;
    }
}
