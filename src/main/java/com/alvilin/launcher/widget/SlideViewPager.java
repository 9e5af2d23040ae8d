/*
 * ViewPager whose pages are PageFrame views built from Page objects and held in the list of its
 * inner FrameAdapter. insert, remove and replace change that list directly and notify the adapter
 * where needed, and getView reads it by index. Left and right key-downs that the pager does not
 * handle are consumed. After a move event that nothing handles, touch events go straight to
 * onTouchEvent until a non-move event arrives.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SlideViewPager extends ViewPager {
	private static final String TAG = "SlideViewPager";

	private FrameAdapter<PageFrame> mAdapter;
	private LayoutInflater mInflater;

	private boolean mBlockMoveAction = false;

	public SlideViewPager(Context context) {
		this(context, null);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflated without a parent. The frame gets its layout params when instantiateItem adds it to
	 * the pager.
	 */
	private PageFrame createPage(LayoutInflater inflater, Page pageData) {
		PageFrame frame = (PageFrame) inflater.inflate(
				R.layout.launcher_layout_page, null, false);
		frame.setData(pageData);
		return frame;
	}

	@SuppressWarnings("unchecked")
	private List<PageFrame> getViewList() {
		final FrameAdapter<PageFrame> adapter = mAdapter;
		return adapter != null ? (List<PageFrame>) adapter.frames : null;
	}

	public void clear() {
		List<PageFrame> list = getViewList();
		if (list != null) {
			// Each frame is cleared, last first, before the list is emptied.
			for (int i = list.size() - 1; i >= 0; i--) {
				list.get(i).clear();
			}
			list.clear();
		}
	}

	/**
	 * Consumes unhandled left/right key-down events so they are not passed on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Anything the pager or its children handle returns true. Of the rest, only left and right
		// key-downs are consumed; key-ups and other keys return false.
		if (!super.dispatchKeyEvent(event)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int keyCode = event.getKeyCode();
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
    }

	/**
	 * Use to interception {@link MotionEvent#ACTION_MOVE}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Any exception raised during dispatch is dropped, and the event reports unhandled.
		boolean handled = false;
		try {
			if (!mBlockMoveAction) {
				handled = super.dispatchTouchEvent(e);
				// Example: a move that neither children nor pager handle sets the flag. Later
				// moves go to onTouchEvent, and the first non-move event, such as an up, is
				// handled there too and then clears the flag.
				if (!handled && e.getAction() == MotionEvent.ACTION_MOVE) {
					// route following move events to onTouchEvent
					mBlockMoveAction = true;
				}
			} else {
				handled = onTouchEvent(e);
				if (e.getAction() != MotionEvent.ACTION_MOVE) {
					mBlockMoveAction = false;
				}
			}
		} catch (Exception ex) {
		}
		return handled;
	}

	public PageFrame getCurrentView() {
		return getView(getCurrentItem());
	}

	public PageFrame getView(int index) {
		List<PageFrame> list = getViewList();
		PageFrame p = null;
		if (list != null && index >= 0 && index < list.size()) {
			p = list.get(index);
		}
		return p;
	}

	public void insert(int index, Page pageData) {
		List<PageFrame> list = getViewList();
		// The index may equal the size, which appends.
		if (list == null || index < 0 || index > list.size()) {
			return;
		}
		list.add(index, createPage(mInflater, pageData));
		mAdapter.notifyDataSetChanged();
	}

	public void remove(int position, Page pageData) {
		List<PageFrame> list = getViewList();

		if (list == null || position < 0 || position >= list.size()) {
			return;
		}
		// remove data
		PageFrame page = list.remove(position);
		// The removed frame is cleared before the adapter is told the data changed.
		page.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void replace(int index, Page pageData) {
		PageFrame page = getView(index);
		if (page != null) {
			page.setData(pageData);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Switching adapters first clears every frame of the current adapter.
		if (adapter instanceof FrameAdapter<?>) {
			// clear current
			clear();

			mAdapter = (FrameAdapter) adapter;
			super.setAdapter(adapter);
		} else {
			throw new IllegalArgumentException(
					"SlideViewPager only support MyPagerAdapter.");
		}
	}

	public void setPageData(List<Page> pageData) {
		List<PageFrame> frames = new ArrayList<PageFrame>();

		// One frame per page, in list order. Installing the new adapter clears the previous
		// adapter's frames.
		for (Page page : pageData) {
			frames.add(createPage(mInflater, page));
		}
		setAdapter(new FrameAdapter<PageFrame>(frames));
	}

	final class FrameAdapter<T extends PageFrame> extends PagerAdapter {
		/**
		 * The same list that getViewList hands to the pager.
		 */
		public List<T> frames;

		public FrameAdapter(List<T> views) {
			frames = views;
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			// Non-view objects are logged and skipped. Views are removed from the pager.
			if (!(object instanceof View)) {
				Log.w(TAG, "destroyItem failed: " + position);
				return;
			}

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public final void finishUpdate(View container) {
		}

		@Override
		public final int getCount() {
			return frames.size();
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			// Positions past the end are logged and give null. Valid frames are added at child
			// index 0 and returned as their own page object, which is what isViewFromObject
			// expects.
			if (position > (frames.size() - 1)) {
				Log.w(TAG, "instantiateItem failed: " + position);
				return null;
			}
			T view = frames.get(position);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public final boolean isViewFromObject(View o, Object other) {
			return o == other;
		}

		@Override
		public final void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public final Parcelable saveState() {
			return null;
		}

		@Override
		public final void startUpdate(View container) {
		}

	}
}
