package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The filter popup's "clear all choices" button, left of the filter groups.
 */
public class DeleteChoiceTextView extends TextView {

    public DeleteChoiceTextView(Context context) {
        this(context, null);
    }

    public DeleteChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
