package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A "< value >" chooser of a menu: left and right step through the values. With notify policy 0
 * each step is reported at once; with 1 only the value the user stops on, notifyDelay ms later.
 */
public class ArrowView extends ScaleTextView {

    public interface OnItemSelectedListener {
        void onItemSelected(ArrowView arrowView, int position);
    }

    private final List<String> items = new ArrayList<String>();
    private int position;
    private int notifiedPosition;
    private int notifyPolicy;
    private int notifyDelay;
    private OnItemSelectedListener listener;

    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifySelection();
        }
    };

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowView, defStyle, 0);
        notifyPolicy = a.getInt(R.styleable.ArrowView_notifyPolicy, 0);
        notifyDelay = a.getInt(R.styleable.ArrowView_notifyDelay, 800);
        a.recycle();
        setGravity(Gravity.CENTER);
        setFocusable(true);
    }

    public void setData(List<String> data, int selection) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        position = notifiedPosition = Math.max(0, Math.min(selection, items.size() - 1));
        removeCallbacks(notifyTask);
        showItem();
    }

    public void setOnItemSelectedLinstener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setNotifyPolicy(int policy) {
        notifyPolicy = policy;
    }

    public int getCount() {
        return items.size();
    }

    /** Whether the value shown is not yet the one reported. */
    public boolean isContentSwitch() {
        return position != notifiedPosition;
    }

    public void onDestory() {
        removeCallbacks(notifyTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (items.size() > 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
            position = (position + step + items.size()) % items.size();
            showItem();
            removeCallbacks(notifyTask);
            if (notifyPolicy == 1) {
                postDelayed(notifyTask, notifyDelay);
            } else {
                notifySelection();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showItem() {
        setText(items.isEmpty() ? "" : "\u2039  " + items.get(position) + "  \u203A");
    }

    private void notifySelection() {
        notifiedPosition = position;
        if (listener != null) {
            listener.onItemSelected(this, position);
        }
    }
}
