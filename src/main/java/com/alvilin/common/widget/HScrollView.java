package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alvilin.livevideo.R;

/**
 * A one-row list of an adapter's items, scrolled sideways: left and right move the selection and
 * keep the selected item in sight, OK clicks it. Items sit dividerW apart, with spaceLeft and
 * spaceRight at the ends; the selected item is shown selected while the list has focus.
 */
public class HScrollView extends AdapterView<ListAdapter> implements View.OnFocusChangeListener {

    /** A tap in touch mode on a part of an item: the parts are the views of getChildsId. */
    public interface OnItemChildClickListener {
        void onChildClick(View parent, View child, int position);

        int[] getChildsId();
    }

    protected int mCurrentlySelectedAdapterIndex = -1;
    protected int mLastSelectedAdapterIndex = -1;

    private ListAdapter adapter;
    private int dividerWidth;
    private int spaceLeft;
    private final boolean takesKeys;
    private int spaceRight;
    private boolean hasSelected = true;
    private OnFocusChangeListener focusListener;
    private OnItemChildClickListener childClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HScrollView);
        dividerWidth = ScaleUtil.scaleWidth(a.getDimensionPixelSize(R.styleable.HScrollView_dividerW, 0));
        spaceLeft = ScaleUtil.scaleWidth(a.getDimensionPixelSize(R.styleable.HScrollView_spaceLeft, 0));
        spaceRight = ScaleUtil.scaleWidth(a.getDimensionPixelSize(R.styleable.HScrollView_spaceRight, 0));
        a.recycle();
        // A row whose screen hands it the keys says android:focusable="false" in its layout.
        a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.focusable});
        takesKeys = a.getBoolean(0, true);
        a.recycle();
        setFocusable(takesKeys);
        super.setOnFocusChangeListener(this);
        setChildrenDrawingOrderEnabled(true);
    }

    /** The selected item is drawn last, so a zoomed item stands over its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selected = mCurrentlySelectedAdapterIndex;
        if (selected < 0 || selected >= childCount) {
            return i;
        }
        return i == childCount - 1 ? selected : (i < selected ? i : i + 1);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        mCurrentlySelectedAdapterIndex = -1;
        scrollTo(0, 0);
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (childClickListener != null && isInTouchMode() && view != child) {
                        childClickListener.onChildClick(HScrollView.this, view, position);
                    } else {
                        performItemClick(child, position, adapter.getItemId(position));
                    }
                }
            };
            child.setOnClickListener(click);
            for (int id : childClickListener == null ? new int[0] : childClickListener.getChildsId()) {
                View part = child.findViewById(id);
                if (part != null) {
                    part.setOnClickListener(click);
                }
            }
            // The row takes the focus and the keys itself; a clickable child would take focus apart.
            child.setFocusable(false);
            addViewInLayout(child, -1, params, true);
        }
        if (mCurrentlySelectedAdapterIndex >= count) {
            mCurrentlySelectedAdapterIndex = count - 1;
        }
        // AdapterView lets the row take focus only while its adapter has items.
        setFocusable(takesKeys);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(childHeight, params.height == LayoutParams.MATCH_PARENT
                            ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = tallest + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft() + spaceLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + dividerWidth;
        }
        showSelection();
    }

    private int contentWidth() {
        int count = getChildCount();
        return count == 0 ? 0 : getChildAt(count - 1).getRight() + spaceRight + getPaddingRight();
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mCurrentlySelectedAdapterIndex);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentlySelectedAdapterIndex;
    }

    public int getSelectedChildIndex() {
        return mCurrentlySelectedAdapterIndex;
    }

    public View getChild(int index) {
        return getChildAt(index);
    }

    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        mCurrentlySelectedAdapterIndex = position;
        showSelection();
        View view = getSelectedView();
        if (view.getRight() - getScrollX() > getWidth() - getPaddingRight()) {
            scrollToNoDuration(view.getRight() + spaceRight + getPaddingRight() - getWidth());
        } else if (view.getLeft() - getScrollX() < getPaddingLeft()) {
            scrollToNoDuration(view.getLeft() - spaceLeft - getPaddingLeft());
        }
        if (getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, view, position, adapter.getItemId(position));
        }
    }

    /** Whether the selected item is shown selected. */
    public void setHasSelected(boolean selected) {
        hasSelected = selected;
        showSelection();
    }

    public void resetChildSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    private void showSelection() {
        // Items not laid out yet have no size to zoom by: onLayout shows the selection then.
        if (isLayoutRequested() && !isInLayout()) {
            return;
        }
        // A row whose screen hands it the keys never has the focus: it shows its choice all the same.
        boolean show = hasSelected && (hasFocus() || !takesKeys);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(show && i == mCurrentlySelectedAdapterIndex);
        }
    }

    public int getCurrentX() {
        return getScrollX();
    }

    /** Scrolls at once, kept within the row. */
    public void scrollToNoDuration(int x) {
        scrollTo(Math.max(0, Math.min(x, contentWidth() - getWidth())), 0);
    }

    /** The photo row's call: scrolls to x, kept within the row. */
    public void scrollTo(int x) {
        scrollToNoDuration(x);
    }

    public void scrollByNoDuration(int dx) {
        scrollToNoDuration(getScrollX() + dx);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    public void setItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mCurrentlySelectedAdapterIndex < 0) {
                mCurrentlySelectedAdapterIndex = mLastSelectedAdapterIndex >= 0
                        ? Math.min(mLastSelectedAdapterIndex, getChildCount() - 1) : 0;
            }
            // The choice comes back with the focus: brought into sight and told to the listener.
            setSelection(mCurrentlySelectedAdapterIndex);
        } else {
            mLastSelectedAdapterIndex = mCurrentlySelectedAdapterIndex;
        }
        showSelection();
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (mCurrentlySelectedAdapterIndex > 0) {
                setSelection(mCurrentlySelectedAdapterIndex - 1);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (mCurrentlySelectedAdapterIndex < getChildCount() - 1) {
                setSelection(mCurrentlySelectedAdapterIndex + 1);
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            View view = getSelectedView();
            if (view != null) {
                performItemClick(view, mCurrentlySelectedAdapterIndex,
                        adapter.getItemId(mCurrentlySelectedAdapterIndex));
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
