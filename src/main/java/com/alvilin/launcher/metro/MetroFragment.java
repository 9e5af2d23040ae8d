/*
 * Shows one Page in a PageScrollView inside a root view that is inflated once per fragment
 * instance and reused. MetroAdapter drives it: onInstantiateView builds item views when the page
 * enters the pager, onDestroyItemView resets item backgrounds when it leaves, and checkPage and
 * replacePage swap the shown data. mShowingSelf records whether the page is on screen, and the
 * RecycleHandler on its own thread checks it before recycling item bitmaps. requestFocus only sets
 * a flag; the focus itself is requested 100 ms after the view is created or after a replace.
 */
package com.alvilin.launcher.metro;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.common.Launcher;
import com.alvilin.launcher.metro.view.PageScrollView;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

public class MetroFragment extends Fragment {
    private final String TAG = "MetroFragment";
    
    private final String UN_DESTORY_LABEL = "影视";

    private final int MSG_RECYCLE_BITMAPS = 1;
    
    private Page mPageData;
    
    /**
     * Comes from the index argument set in MetroAdapter.getItem and is passed to the scroll view.
     */
    private int mIndex = -1;

    private PageScrollView mPageScrollView;

    private RecycleHandler mWorkHandler;

    private HandlerThread mWorkThread;

    private View mRootView;
    
    /**
     * Set by requestFocus and consumed once, either by onCreateView or by replacePage on the
     * selected page.
     */
    private boolean mAutoFocus = false;
    
    private Handler handler;
    
    /**
     * Set by replacePage. The next checkPage then takes the forced branch and clears it.
     */
    private boolean mIsReplace = false;
    
    /**
     * True from onInstantiateView until onDestroyItemView. It is read on the work thread.
     */
    private volatile boolean mShowingSelf = false;

    /**
     * In the forced branch the view gets the data even when it is null, but mPageData keeps its
     * old value. Otherwise the view is reset only when no data is held yet or the new page differs
     * from it.
     */
    public void checkPage(Page data) {
        if (mPageScrollView != null) {
            mPageScrollView.resetLastIndex(true);
        }
        if (mIsReplace) {
            mIsReplace = false;
            if (data != null) {
                mPageData = data;
            }
            mPageScrollView.setData(data);
        } else {
            if (mPageData == null || (data != null && !mPageData.equals(data))) {
                mPageData = data;
                mPageScrollView.setData(data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After onDestroyView the same root view comes back here. All children of its old parent
        // are removed before it is returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.metro_layout, container, false);
        }
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeAllViews();
        }
        
        mPageScrollView = (PageScrollView) mRootView.findViewById(R.id.page_scrollview);
        // mPageData is null until this line, so the onInstantiateView call that comes before the
        // first onCreateView skips item view creation.
        mPageData = (Page) getArguments().getParcelable("page");
        mIndex = getArguments().getInt("index");
        Log.d(TAG, "onCreateView~~~~~~~~" + mPageData.title);
        mPageScrollView.setData(mPageData);
        mPageScrollView.setCurrentIndex(mIndex);
        // Each call to onCreateView starts a new HandlerThread for bitmap recycling.
        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new RecycleHandler(mWorkThread.getLooper());
        handler = new Handler();
        if (mAutoFocus) {
            mAutoFocus = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPageScrollView != null) {
                        mPageScrollView.requestFocus();
                    }
                }
            }, 100);
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy~~~~~~~~" + mPageData.title);
    }

    /**
     * Runs when the adapter pages this fragment out. It clears mShowingSelf first, so the recycle
     * handler may then recycle its bitmaps.
     */
    public void onDestroyItemView() {
        Log.d(TAG, "onDestroyItemView~~~~~~~~" + mPageData.title);
        mShowingSelf = false;
        for (ItemData item : mPageData.getItems()) {
            item.resetBackgroundBitmap();
        }
    }

    /**
     * Only the scroll view's children are cleared; mRootView is kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView~~~~~~~~" + mPageData.title);
        if (mPageScrollView != null) {
            mPageScrollView.removeAllChildView();
        }
    }

    public void onInstantiateView() {
        Log.d(TAG, "onInstantiateView~~~~~~~~" + (mPageData == null ? "" : mPageData.title));
        mShowingSelf = true;
        if (mPageData != null) {
            for (ItemData item : mPageData.getItems()) {
                item.getView(getActivity());
            }
        }
    }

    /**
     * Re-checks the scroll view against the page held now, which checkPage or replacePage may have
     * changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume~~~~~~~~" + mPageData.title);
        if (mPageScrollView != null) {
            if (mPageData != null) {
                mPageScrollView.checkData(mPageData);
            }
        }
    }

    private class RecycleHandler extends Handler {
        public RecycleHandler(Looper looper) {
            super(looper);
        }

        /**
         * mShowingSelf is checked for each item, so a page that becomes visible mid-loop stops
         * recycling the items that remain.
         */
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECYCLE_BITMAPS) {
                if (mPageData != null) {
                    for (ItemData item : mPageData.getItems()) {
                        if (!mShowingSelf) {
                            item.recycleBitmap(Launcher.recycleOption);
                        }
                    }
                }
            }
        }
    }

    /**
     * With isReplace false, which is the selected page, the data is not swapped here. Only a
     * pending focus request runs, and the next checkPage swaps the data through its equality
     * branch. An equal page changes nothing except the flag.
     */
    public void replacePage(boolean isReplace, Page page) {
        mIsReplace = isReplace;
        try {
            if (!mPageData.equals(page)) {
                Log.d(TAG, "replacePage~~~~~~~~" + mPageData.title);
                if (isReplace) {
                    mPageData = page;
                    mPageScrollView.setData(page);
                } else {
                    if (mAutoFocus) {
                        mAutoFocus = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPageScrollView.requestFocus();
                            }
                        }, 100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes effect only through a later onCreateView or replacePage.
     */
    public void requestFocus() {
        mAutoFocus = true;
    }
    
    public void resetLastIndex() {
        if (mPageScrollView != null) {
            mPageScrollView.resetLastIndex(false);
        }
    }
    
    /**
     * Scrolls the page back to its first column without animating from a reset.
     */
    public void scrollToLeft() {
        mPageScrollView.smoothScrollTo(0, 0);
    }
}
