/*
 * Text view that steps through parallel arrays of display names and stored values with the D-pad
 * left/right keys or by touching the left or right half. It shows the name matching the current
 * value and notifies a listener when the value changes. setNamesAndValues has to come first: the
 * stepping and lookup code read both arrays and expects equal lengths. The background drawable
 * gets a custom state set built from single-value, editable and pressed-side flags in place of the
 * view's normal states.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class MultiValueText extends ScaleTextView implements View.OnClickListener,
		View.OnFocusChangeListener {
	private static final String TAG = "MultiValueText";
	
	/**
	 * The view calls this with a null parent and itself as multiValueView.
	 */
	public static interface OnValueChangeListener {
		void onValueChange(View parent, View multiValueView, String oldVal, String newVal);
	}
	
	/**
	 * These sets go straight to the background in drawableStateChanged and replace the standard
	 * state set, so selectors must key on these attributes.
	 */
	private static final int[] STATE_EDITABLE_LEFT
			= new int[] { R.attr.editable, R.attr.pressed_left };
	private static final int[] STATE_EDITABLE_RIGHT
			= new int[] { R.attr.editable, R.attr.pressed_right };
	private static final int[] STATE_EDITABLE
			= new int[] { R.attr.editable };
	private static final int[] STATE_SINGLE_VALUE
			= new int[] { R.attr.single_value };
	private static final int[] STATE_NORMAL
			= new int[] { };
	
	private static final int INVALID_INDEX = -1;
	
	private String mCurrVal;
	/**
	 * Stays INVALID_INDEX until a value is chosen; getCurrentValue returns null while it does.
	 */
	private int mCurrValIndex = INVALID_INDEX;
	private boolean mEditable = true;
	/**
	 * Set on the first DOWN/MOVE of a touch and cleared on UP/CANCEL, so a touch gesture steps the
	 * value only once.
	 */
	private boolean mKeyDown = false;

	private boolean mPressedLeft = false;
	private boolean mPressedRight = false;
	private boolean mSingleValue = false;
	
	private String[] mNames;
	private String[] mValues;
	private OnValueChangeListener mValueChangeListener;
	
	public MultiValueText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MultiValueText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnClickListener(this);
		setOnFocusChangeListener(this);
	}
	
	/**
	 * True only for two non-null arrays of the same, non-zero length.
	 */
	private boolean check(String[] names, String[] values) {
		boolean isOK = (names != null
						&& values != null
						&& names.length == values.length
						&& names.length > 0);
		return isOK;
	}

	/**
	 * Precedence: single-value mode beats everything, then editable with left pressed, right
	 * pressed or neither, else the empty set.
	 */
	private int[] getBGDrawableState() {
		int[] state = null;
		if (mSingleValue) {
			state = STATE_SINGLE_VALUE;
		} else if (mEditable) {
			if (mPressedLeft) {
				state = STATE_EDITABLE_LEFT;
			} else if (mPressedRight) {
				state = STATE_EDITABLE_RIGHT;
			} else {
				state = STATE_EDITABLE;
			}
		} else {
			state = STATE_NORMAL;
		}
		return state;
	}
	
	/**
	 * Steps with wraparound when pressed and more than one entry exists. With 3 entries, left from
	 * 0 gives 2 and right from 2 gives 0. From INVALID_INDEX, left gives the last entry and right
	 * gives 0. It always returns true, which consumes the event.
	 */
	private boolean onPressed(boolean left, boolean pressed) {
		if (mSingleValue) {
			return true;
		}
		String[] names = mNames;
		String[] values = mValues;
		
		int length = names.length;
		int index = mCurrValIndex;
		if (pressed && length > 1) {
			if (left) {
				index = (index > 0) ? index : length;
				index -= 1;
			} else {
				index += 1;
				index = (index < length) ? index : 0;
			}

			String currVal = values[index];
			// Not forced, so the listener hears only a real change.
			setCurrentValue(false, false, currVal);
		}
		// Releasing either side clears both flags, because the other side is always reset.
		if (left) {
			mPressedLeft = pressed;
			mPressedRight = false;
		} else {
			mPressedLeft = false;
			mPressedRight = pressed;
		}
		if (pressed) {
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		refreshDrawableState();
		return true;
	}
	
	/**
	 * Searches from the end, so when a value appears twice the later entry wins. A null value is
	 * treated as an empty string. An unknown value falls back to values[0] with a forced callback.
	 */
	private void setCurrentValue(boolean shouldLogMiss, boolean shouldForceCallBack,
			String value) {
		
		if (value == null) {
			value = "";
		}
		String oldVal = mCurrVal;
		
		String[] names = mNames;
		String[] values = mValues;
		if (shouldLogMiss && !check(names, values)) {
			throw new IllegalArgumentException("Invalid names and values in MultiValueText.");
		}
		
		// find the index.
		int i = values.length - 1;
		for (; i >= 0; --i) {
			if (values[i].equals(value)) {
				break;
			}
		}
		
		if (i >= 0) {
			setText(names[i]);
			// The listener runs before mCurrVal and mCurrValIndex change, so getCurrentValue
			// inside the callback still returns the old value.
			if ((shouldForceCallBack || !value.equals(oldVal)) && mValueChangeListener != null) {
				mValueChangeListener.onValueChange(null, this, oldVal, value);
			}
			mCurrVal = value;
			mCurrValIndex = i;
		} else {
			// 找不到时回退到第一个值，并强制回调
			Logger.warn(TAG, "MultiValueText can't find val: " + value);
			setCurrentValue(false, true, values[0]);
		}
	}

    /**
     * Only changes the text color: faded for single-value mode, normal otherwise.
     */
    private void setSingleValue(boolean singleValue) {
        if (singleValue) {
        	setTextColor(getResources().getColor(R.color.settings_font_color_fade));
        } else {
        	setTextColor(getResources().getColor(R.color.settings_font_color));
        }
    }
    
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// Any action other than UP counts as pressed, so key-repeat DOWN events keep stepping
		// while the key is held. Left and right events are consumed and never reach the
		// superclass.
		if (mEditable) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_LEFT : {
					return onPressed(true, event.getAction() != KeyEvent.ACTION_UP);
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT : {
					return onPressed(false, event.getAction() != KeyEvent.ACTION_UP);
				}
                default:
                    break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs the superclass touch handling (clicks and pressed state) itself. If that does not
		// consume the event, nothing here runs and false is returned.
		if (super.onTouchEvent(event)) {
			if (mEditable) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
					case MotionEvent.ACTION_MOVE : {
						if (mKeyDown) {
							return true;
						}
						mKeyDown = true;
						
						int x = (int) event.getX();
						// The halves overlap at the centre, and the left test runs first. With
						// width 200, x=100 steps left and x=101 steps right.
						if (x >= 0 && x <= getWidth() / 2) {
							onPressed(true, true);
						} else if (x >= getWidth() / 2 && x <= getWidth()) {
							onPressed(false, true);
						}
						break;
					}
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL : {
						mKeyDown = false;
						// Passing left=false with pressed=false clears both pressed flags without
						// stepping.
						onPressed(false, false);
						break;
					}
                    default:
                        break;
				}
			}
			return true;
		}
		return false;
	}
	
	protected void drawableStateChanged() {
		Drawable bg = getBackground();
		if (bg != null && bg.isStateful()) {
			bg.setState(getBGDrawableState());
		}
	};

	public String getCurrentValue() {
		String val = null;
		try {
			// Index -1 throws and is caught, so null is returned until a value is set.
			val = (mValues != null) ? mValues[mCurrValIndex] : null;
		} catch (ArrayIndexOutOfBoundsException e) {
			// 尚未设置当前值
		}
		return val;
	}

	/**
	 * 设置当前值，值改变时回调 {@link OnValueChangeListener }
	 * @param value
	 */
	public void setCurrentValue(String value) {
		setCurrentValue(true, false, value);
	}
	
	public void setNamesAndValues(String[] names, String[] values) {
		mNames = names;
		mValues = values;

		// reset curr value
		mCurrVal = null;
		mCurrValIndex = INVALID_INDEX;
		
		// With zero or one name the view enters single-value mode, where key and touch presses
		// change nothing.
		if (mNames != null && mNames.length > 1) {
		    mSingleValue = false;
		} else {
		    mSingleValue = true;
		}
	    setSingleValue(mSingleValue);

		refreshDrawableState();
	}
	
	@Override
	public void onClick(View v) {
		// A click before any value is chosen selects the first value and forces the callback, so
		// the listener learns the initial value.
		if (mCurrValIndex == INVALID_INDEX && check(mNames, mValues)) {
			Logger.warn(TAG, "MultiValueText has not set default value.");
			setCurrentValue(false, true, mValues[0]);
		}
		refreshDrawableState();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Refreshes the background when focus leaves, so it leaves no stale look.
		if (!hasFocus && mEditable) {
			refreshDrawableState();
		}
	}
	
	/**
	 * 设置值变化的回调
	 * @param l
	 */
	public void setOnValueChangeListener(OnValueChangeListener l) {
		mValueChangeListener = l;
	}
}
