/*
 * Shows up to three recommended programs as a row of ProgramRecommendItem children and tracks
 * D-pad focus across them. dispatchKeyEvent moves mCurrFocus with left and right through
 * focus2Index, and clears it when focus leaves past an edge or downward. After that, the next
 * key-up handled here refocuses the item at mReFocus or the first item. setData binds list entries
 * to children by index, and the image panels' tags carry that same index to onClick. The row is
 * shown only when both setVisible and setScrollVisible allow it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.livevideo.program.view.ProgramRecommendItem;

import java.util.List;

public class ProgramTopRecommendView extends LinearLayout implements View.OnClickListener {
    
    public interface RecommendItemClickListener {
        void onClick(ViewGroup parent, View child, int position, ProgramInfo info);
    }

    public interface RecommendStateListener {
        boolean onNavigateDown(int position);
    }
    
    /**
     * Index of the focused child, or -1 when none is tracked; -1 makes the next key-up handled
     * here choose a child again.
     */
    private int mCurrFocus = -1;

    /**
     * Child index to restore while mCurrFocus is -1, set through setReFocus; every exit resets it
     * to -1, so it counts only if set after focus leaves and before it returns.
     */
    private int mReFocus = -1;

    private List<ProgramInfo> mDatas;

    /**
     * Second visibility condition: setVisible can show the row only while this is true.
     */
    private boolean mIsScrollVisible;

    private RecommendItemClickListener mRecommendItemClickListener;

    private RecommendStateListener mRecommendStateListener;

    private ProgramRecommendItem item1;

    private ProgramRecommendItem item2;

    private ProgramRecommendItem item3;

    private RelativeLayout mImagePanel1;

    private RelativeLayout mImagePanel2;

    private RelativeLayout mImagePanel3;

    public ProgramTopRecommendView(Context context) {
        super(context);

        mIsScrollVisible = true;
        mRecommendItemClickListener = null;
        mRecommendStateListener = null;
    }

    public ProgramTopRecommendView(Context context, AttributeSet attr) {
        super(context, attr);
        mIsScrollVisible = true;
        mRecommendItemClickListener = null;
        mRecommendStateListener = null;
    }

    public ProgramTopRecommendView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        mIsScrollVisible = true;
        mRecommendItemClickListener = null;
        mRecommendStateListener = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = true;
        int keyCode = event.getKeyCode();
        
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("ProgramScorllView", "ProgramFetcherView        " +
                    "dispatchKeyEvent~~~~~~~~~~~~~ ACTION_DOWN ");
            // 当keyEvent为左方向键时
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // 能移到前一个时拦截按键
                if (focus2Index(mCurrFocus - 1)) {
                    // Returning without calling super consumes the key, so no default focus search
                    // runs. Example: from index 1, left focuses index 0 and stops here; from index
                    // 0, focus2Index(-1) fails and the key falls through.
                    return handle;
                }
                
                // 当前是第一个时，无处可去-->焦点悬空
                mCurrFocus = -1;
                mReFocus = -1;
            // 当keyEvent为右方向键时
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // 同上
                if (focus2Index(mCurrFocus + 1)) {
                    // Right from the last item passes through and clears both indexes, so the
                    // next key-up restores focus.
                    return handle;
                }
                
                mCurrFocus = -1;
                mReFocus = -1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 向下离开时通知监听者当前焦点位置
                if (mRecommendStateListener != null) {
                    // Passes the index being left, which is -1 if no child focus was tracked; the
                    // key then still goes to super.
                    mRecommendStateListener.onNavigateDown(mCurrFocus);
                }
                
                // 向下离开，焦点悬空
                mCurrFocus = -1;
                mReFocus = -1;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP) {
            // An in-range mReFocus wins: setReFocus(2) with three children focuses the third item,
            // while -1 or 5 falls back to item1 and index 0.
            if (mCurrFocus == -1) {
                if (mReFocus != -1 && mReFocus < getChildCount()) {
                    ProgramRecommendItem item = (ProgramRecommendItem) getChildAt(mReFocus);
                    item.requestImageFocus();
                    mCurrFocus = mReFocus;
                } else if (item1 != null) {
                    item1.requestImageFocus();
                    mCurrFocus = 0;
                }
            }
        }
        handle = super.dispatchKeyEvent(event);
        return handle;
    }

    /**
     * Returns true and records the index only for 0 to getChildCount()-1; -1 or the count itself
     * leaves mCurrFocus unchanged. Each child is cast to ProgramRecommendItem, so another child
     * type throws.
     */
    public boolean focus2Index(int index) {
        boolean handle = false;
        if (index < getChildCount() && index >= 0) {
            ProgramRecommendItem item = (ProgramRecommendItem) getChildAt(index);
            item.requestImageFocus();
            this.mCurrFocus = index;
            handle = true;
        }
        return handle;
    }

    public boolean hasData() {
        boolean result = false;
        if (mDatas != null && mDatas.size() > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (mRecommendItemClickListener != null) {
            view.getId();
            // Position falls back to 0 when the tag is missing or not an Integer, because the
            // failed unboxing or cast is caught below.
            int position = 0;
            try {
                Object o = view.getTag();
                position = (Integer) o;
            } catch (Exception e) {
                // 标签无效时使用第一个位置
            }
            Log.d("ProgramScorllView", "ProgramFetcherView~~~ position = " + position);
            ProgramInfo info = null;
            // A position past the data, such as 2 with a two-entry list, still calls the listener,
            // with null info.
            if (mDatas != null && mDatas.size() > position) {
                info = mDatas.get(position);
            }
            mRecommendItemClickListener.onClick(this, view, position, info);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must hold all three item ids, each with a program_image_panel; the tags 0 to
        // 2 are the positions onClick reports and reads from mDatas.
        item1 = (ProgramRecommendItem) findViewById(R.id.fetcherItem1);
        item2 = (ProgramRecommendItem) findViewById(R.id.fetcherItem2);
        item3 = (ProgramRecommendItem) findViewById(R.id.fetcherItem3);

        mImagePanel1 = (RelativeLayout) item1.findViewById(R.id.program_image_panel);
        mImagePanel1.setTag(0);
        mImagePanel2 = (RelativeLayout) item2.findViewById(R.id.program_image_panel);
        mImagePanel2.setTag(1);
        mImagePanel3 = (RelativeLayout) item3.findViewById(R.id.program_image_panel);
        mImagePanel3.setTag(2);

        mImagePanel1.setOnClickListener(this);
        mImagePanel2.setOnClickListener(this);
        mImagePanel3.setOnClickListener(this);
    }

    public boolean setData(ImageFetcher imageFetcher, List<ProgramInfo> dataList) {
        boolean result = false;
        // Null, or the same list instance again, does nothing and returns false; a different list
        // with equal contents is bound again.
        if (dataList != null && dataList != mDatas) {
            try {
                this.mDatas = dataList;
                // Children are filled by their own index, so the list needs at least
                // getChildCount() entries. A shorter list throws at the first missing index, and
                // the catch returns false, yet mDatas holds the new list and earlier children keep
                // their new data. Null entries leave that child as it was.
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    ProgramInfo data = dataList.get(i);
                    if (data != null) {
                        ProgramRecommendItem recommendItem = (ProgramRecommendItem) getChildAt(i);
                        // A fetcher is attached only once per child; later calls keep the first
                        // one.
                        if (!recommendItem.hasImageFetcher()) {
                            recommendItem.setImageFetcher(imageFetcher);
                        }
                        recommendItem.setItemData(data);
                    }
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setReFocus(int resume) {
        this.mReFocus = resume;
    }

    public void setRecommendItemClickListener(
            RecommendItemClickListener recommendItemClickListener) {
        this.mRecommendItemClickListener = recommendItemClickListener;
    }

    public void setRecommendStateListener(RecommendStateListener recommendStateListener) {
        this.mRecommendStateListener = recommendStateListener;
    }

    public void setScrollVisible(boolean visible) {
        this.mIsScrollVisible = visible;
        // Showing needs non-empty data; with none, visibility is left unchanged. Only children
        // that already have a fetcher are refreshed, and the loop has the same short-list limit as
        // setData.
        if (mIsScrollVisible) {
            try {
                if (mDatas != null && mDatas.size() > 0) {
                    setVisibility(VISIBLE);
                    int count = getChildCount();
                    for (int i = 0; i < count; i++) {
                        ProgramInfo data = mDatas.get(i);
                        if (data != null) {
                            ProgramRecommendItem recommendItem = (ProgramRecommendItem) getChildAt(i);
                            if (recommendItem.hasImageFetcher()) {
                                recommendItem.setItemData(data);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    
    /**
     * A true argument shows the row only if mIsScrollVisible is also true, but the children are
     * refreshed from mDatas either way; false sets GONE.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (mDatas != null && mDatas.size() > 0) {
                if (mIsScrollVisible) {
                    setVisibility(VISIBLE);
                }

                try {
                    int count = getChildCount();
                    for (int i = 0; i < count; i++) {
                        ProgramInfo data = mDatas.get(i);
                        if (data != null) {
                            ProgramRecommendItem recommendItem = (ProgramRecommendItem) getChildAt(i);
                            if (recommendItem.hasImageFetcher()) {
                                recommendItem.setItemData(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            setVisibility(View.GONE);
        }
    }
}
