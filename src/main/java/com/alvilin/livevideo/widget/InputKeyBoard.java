/*
 * Shows an on-screen keyboard whose key views are found through a fixed table from hardware key
 * codes to view ids: letters A to Z, digits 0 to 9, delete, and the unknown code for clear. A
 * caller passes a key code in, and the matching child view is found with findViewById.
 * getStringByKeyCode focuses that key and returns its label. onKeyPressed only moves focus.
 * setClicklistenerForKeybordView gives one click listener to every key in the table. The table is
 * static and filled once, so all instances share it, and each listed id has to exist in the
 * inflated layout to take part.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

import java.util.HashMap;

public class InputKeyBoard extends ScaleLayoutParamsLinearLayout {

    /**
     * Keys are KeyEvent codes and values are child view ids; a code not in the table is ignored by
     * every method below.
     */
    private static final HashMap<Integer, Integer> KEYCODE_MAP = new HashMap<Integer, Integer>();
    static {
        KEYCODE_MAP.put(KeyEvent.KEYCODE_A, R.id.a);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_B, R.id.b);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_C, R.id.c);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_D, R.id.d);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_E, R.id.e);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_F, R.id.f);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_G, R.id.g);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_H, R.id.h);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_I, R.id.i);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_J, R.id.j);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_K, R.id.k);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_L, R.id.l);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_M, R.id.m);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_N, R.id.n);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_O, R.id.o);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_P, R.id.p);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Q, R.id.q);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_R, R.id.r);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_S, R.id.s);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_T, R.id.t);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_U, R.id.u);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_V, R.id.v);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_W, R.id.w);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_X, R.id.x);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Y, R.id.y);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_Z, R.id.z);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_1, R.id.num_1);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_2, R.id.num_2);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_3, R.id.num_3);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_4, R.id.num_4);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_5, R.id.num_5);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_6, R.id.num_6);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_7, R.id.num_7);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_8, R.id.num_8);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_9, R.id.num_9);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_0, R.id.num_0);
        KEYCODE_MAP.put(KeyEvent.KEYCODE_DEL, R.id.del);
        // KEYCODE_UNKNOWN is 0, so passing 0 reaches the clear key.
        KEYCODE_MAP.put(KeyEvent.KEYCODE_UNKNOWN, R.id.clear);
    }

    public InputKeyBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputKeyBoard(Context context) {
        super(context);
    }

    /**
     * Returns null in four cases: the code is not mapped, the view is missing, the view is not a
     * TextView, or its text is not a plain String (for example a styled Spanned label). The focus
     * request still happens when the label is not a String.
     */
    public String getStringByKeyCode(int keyCode) {
        if (KEYCODE_MAP.containsKey(keyCode)) {
            View view = findViewById(KEYCODE_MAP.get(keyCode));
            if (view instanceof TextView) {
                // 聚焦到对应键值
                view.requestFocus();
                CharSequence cs = ((TextView) view).getText();
                if (cs instanceof String) {
                    return (String) cs;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getStringByKeyCode, any view type can take focus here and nothing is read or
     * returned.
     */
    public void onKeyPressed(int keyCode) {
        if (KEYCODE_MAP.containsKey(keyCode)) {
            View view = findViewById(KEYCODE_MAP.get(keyCode));
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    public void setClicklistenerForKeybordView(OnClickListener onClickListener) {
        // Iterates HashMap values, so keys are visited in no fixed order; ids absent from the
        // layout are skipped without error.
        for (Integer id : KEYCODE_MAP.values()) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
    }
}
