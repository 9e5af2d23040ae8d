/*
 * Extends HScrollView to draw a highlight drawable around the selected item and to restore a saved
 * selection when focus returns. After the children are drawn, the highlight's bounds come from a
 * child view, chosen with setShadowView, inside the selected item, enlarged by the same 1.106
 * factor PrevueItemView zooms by. Each selection change hides the highlight and a handler message
 * shows it again 100 ms later, while losing focus hides it until the next selection.
 * setRecordSelection stores an index applied on the next focus gain, and the scroll helpers move
 * by whole item pitches measured from the first two children.
 */
package com.alvilin.prevue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.widget.HScrollView;
import com.alvilin.livevideo.R;

public class ProgramHScrollView extends HScrollView implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    private final static String TAG = "ProgramHScrollView";
    
    private boolean mDrawShadow = false;
    
    private boolean mShowShadow = true;
    
    private int mShadowViewId;
    
    private Drawable mShadowDrawable;
    
    private Rect mShadowPadding = new Rect();
    
    /**
     * -1 means no recorded selection is waiting to be restored.
     */
    private int mRecordSelection = -1;
    
    private final int MSG_DRAW_SHADOW = 1;
    
    private final float ANIM_SCALE_RATIO = 1.106F;
    
    private int ANIM_DURATION = 100;
    
    /**
     * Created without a looper argument, so messages run on the thread that constructed the view.
     */
    private Handler mDrawShadowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAW_SHADOW:
                    mShowShadow = true;
                    invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
        
    };

    public ProgramHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself with the base class so each selection change reaches onItemSelected.
        super.setOnItemSelectedListener(this);
        mShadowDrawable = getContext().getResources().getDrawable(
                R.drawable.program_info_recommend_item_bg);
        // The drawable's padding is cached once and used in updateShadow to push the bounds
        // outward by that amount on each side.
        mShadowDrawable.getPadding(mShadowPadding);
    }
    
    private void updateShadow(View view) {
        try {
            if (view != null) {
                View shadowView = view.findViewById(mShadowViewId);
                // An item without the shadow view keeps the previous bounds.
                if (shadowView == null)
                    return;
                Rect tmpRect = new Rect();
                shadowView.getDrawingRect(tmpRect);
                offsetDescendantRectToMyCoords(shadowView, tmpRect);
                Rect rect = mShadowPadding;
                // Half the extra size from zooming goes on each side; a 200 by 100 view grows by
                // 10.6 pixels left and right and 5.3 pixels top and bottom.
                float addWidth = tmpRect.width() * (ANIM_SCALE_RATIO - 1);
                float addHeight = tmpRect.height() * (ANIM_SCALE_RATIO - 1);
                addWidth = addWidth / 2;
                addHeight = addHeight / 2;
                // The shadow view's own padding is removed and the drawable's padding added on
                // each side; the int casts drop fractions.
                int left = (int) (tmpRect.left - addWidth + shadowView.getPaddingLeft() - rect.left);
                int top = (int) (tmpRect.top - addHeight + shadowView.getPaddingTop() - rect.top);
                int right = (int) (tmpRect.right + addWidth - shadowView.getPaddingRight() + rect.right);
                int bottom = (int) (tmpRect.bottom + addHeight - shadowView.getPaddingBottom() + rect.bottom);
                mShadowDrawable.setBounds(left, top, right, bottom);
            } else {
                mShadowDrawable.setBounds(0, 0, 0, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure turns shadow drawing off until setDrawShadow(true) is called again.
            mDrawShadow = false;
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawShadow) {
            // Bounds are recomputed on every draw so the highlight follows scrolling and the
            // current selection.
            updateShadow(getSelectedView());
        }
        if (mDrawShadow && mShowShadow) {
            mShadowDrawable.draw(canvas);
        }
    }
    
    public int getRecordSelection() {
        return mRecordSelection;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange    + focus = " + hasFocus + "mCurrentlySelectedAdapterIndex = "
                + mCurrentlySelectedAdapterIndex);
        if (!hasFocus) {
            // Cancels a pending reveal so the highlight stays hidden while unfocused.
            mDrawShadowHandler.removeMessages(MSG_DRAW_SHADOW);
            if (mDrawShadow && mShowShadow) {
                mShowShadow = false;
                invalidate();
            }
        } else {
            // A recorded index is applied only when no previous selection is known, before the
            // base class handles the focus change, and is then cleared so it is used once.
            if (mRecordSelection != -1 && mLastSelectedAdapterIndex == -1) {
                mCurrentlySelectedAdapterIndex = mRecordSelection;
                Log.d(TAG, "onFocusChange    + mLastSelectedAdapterIndex = "
                        + mLastSelectedAdapterIndex);
                mRecordSelection = -1;
            }
        }

        super.onFocusChange(v, hasFocus);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mDrawShadow) {
            mShowShadow = false;
            invalidate();
            // Replacing any pending message means only the last of a quick run of selections
            // reveals the highlight, 100 ms after it.
            Message msg = new Message();
            msg.what = MSG_DRAW_SHADOW;
            mDrawShadowHandler.removeMessages(MSG_DRAW_SHADOW);
            mDrawShadowHandler.sendMessageDelayed(msg, ANIM_DURATION);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void scrollByPositionOffset(int count) {
        try {
            // The item pitch is the second child's left edge minus the first's; a pitch of 250
            // with count 3 scrolls 750 pixels. With fewer than two children nothing moves.
            if (getChildCount() >= 2) {
                View view0 = getChildAt(0);
                View view1 = getChildAt(1);
                scrollByNoDuration((view1.getLeft() - view0.getLeft()) * count);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

    }
    
    public void scrollToPositionOffset(int position) {
        try {
            if (getChildCount() >= 2) {
                View view0 = getChildAt(0);
                View view1 = getChildAt(1);
                // Uses the same pitch but moves to an absolute offset from the start instead of
                // relative to the current position.
                scrollToNoDuration((view1.getLeft() - view0.getLeft()) * position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDrawShadow(boolean drawShadow) {
        mDrawShadow = drawShadow;
    }

    public void setRecordSelection(int recordSelection) {
        mRecordSelection = recordSelection;
        // Clearing the last selected index lets onFocusChange apply the recorded one on the next
        // focus gain.
        mLastSelectedAdapterIndex = -1;
    }
    
    public void setShadowView(int viewId) {
        mShadowViewId = viewId;
    }

}
