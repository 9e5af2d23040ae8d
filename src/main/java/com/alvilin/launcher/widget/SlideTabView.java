/*
 * Tab label that shows a page title and draws an update badge while any notification action it
 * tracks is flagged true. It registers with NotificationDispatcher for the page's own action and
 * for each item's action, and keeps a per-action state map whose OR decides the badge.
 * Registration happens on attach, in updatePageData and through registerOrUnregister(true). It is
 * undone on detach, in updatePageData and through registerOrUnregister(false). Selecting the tab
 * clears its own action, and a true state for its own action that arrives while selected is held
 * back and replayed on deselection.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Toast;

import com.alvilin.common.Launcher;
import com.alvilin.common.notify.NotifyListener;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlideTabView extends ScaleTextView implements NotifyListener {
	private static final String TAG = "SlideTabView";

	/**
	 * Badge drawable and its scaled size are static. The first instance's init loads them, and
	 * every tab shares them.
	 */
	private static Drawable sUpdateIcon;
	private static int sIconWidth;
	private static int sIconHeight;

	private boolean mHasNotification;
	/**
	 * Set when a true state for the page's own action arrives while the tab is selected.
	 * setSelected(false) replays it.
	 */
	private boolean isDelayNotify = false;

	private Page mPageData;
	/**
	 * Maps each action to its last known state. Created lazily and emptied by
	 * destroyNotifications.
	 */
	private Map<String, Boolean> mStates;

	public SlideTabView(Context context) {
		this(context, null);
	}

	public SlideTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each action is registered once. A null action is ignored, a key already in the map returns
	 * early, and a new key starts as false.
	 */
	private void createNotification(String action) {
		if (action == null) {
			return;
		}
		Map<String, Boolean> states = mStates;
		if (states == null) {
			states = new HashMap<String, Boolean>(2);
			mStates = states;
			states.put(action, false);
		} else if (!states.containsKey(action)) {
			states.put(action, false);
		} else {
			return;
		}
		NotificationDispatcher.register(action, this);
	}

	private void createNotifications(Page pageData) {
		if (pageData == null) {
			return;
		}

		createNotification(pageData.getNotification());

		List<ItemData> items = pageData.getItems();
		// getItems must return a non-null list, because it is iterated directly.
		for (ItemData data : items) {
			createNotification(data.getNotification());
		}
	}

	void registerOrUnregister(boolean register) {
		if (register) {
			createNotifications(mPageData);
		} else {
			destroyNotifications();
		}
	}

	private void destroyNotifications() {
		if (mHasNotification) {
			mHasNotification = false;
			invalidate();
		}
		Map<String, Boolean> states = mStates;
		if (states == null) {
			return;
		}
		Set<String> actions = states.keySet();
		for (String action : actions) {
			NotificationDispatcher.unregister(action, this);
		}
		states.clear();
	}

	private void drawUpdateIcon(Canvas canvas) {
		if (mHasNotification) {
			int w = getWidth();
			int h = getHeight();

			// The badge sits flush with the right edge and is centred vertically after subtracting
			// 4 px. For example, with h 60 and icon height 20 the top is (60-20-4)/2 = 18 and the
			// bottom 38, two pixels above true centre.
			sUpdateIcon.setBounds(w - sIconWidth, (h - sIconHeight - 4) / 2, w,
					((h - sIconHeight - 4) / 2) + sIconHeight);
			sUpdateIcon.draw(canvas);
		}
	}

	private void init() {
		if (sUpdateIcon == null) {
			sUpdateIcon = getResources().getDrawable(R.drawable.update_icon);
			float screenScaleW = Launcher.screenWidth / 1280.0F;
			float screenScaleH = Launcher.screenHeight / 720.0F;
			// The axis with the larger ratio to 1280x720 is scaled by ScaleUtil, and the other is
			// derived from the drawable's aspect ratio. For example, a 30x20 icon whose height
			// scales to 30 gets width round(30*30/20) = 45.
			if (screenScaleW >= screenScaleH) {
				sIconHeight = ScaleUtil.scaleHeight(sUpdateIcon.getIntrinsicHeight());
				sIconWidth = Math.round(sUpdateIcon.getIntrinsicWidth()
						* sIconHeight * 1F / sUpdateIcon.getIntrinsicHeight());
			} else {
				sIconWidth = ScaleUtil.scaleWidth(sUpdateIcon.getIntrinsicWidth());
				sIconHeight = Math.round(sUpdateIcon.getIntrinsicHeight()
						* sIconWidth * 1F / sUpdateIcon.getIntrinsicWidth());
			}
		}
	}

	private void showNotification() {
		Toast t = new Toast(getContext());
		t.setView(inflate(getContext(),
				R.layout.launcher_chase_drama_update_layout, null));
		t.setDuration(Toast.LENGTH_LONG);
		t.setGravity(Gravity.BOTTOM,
				0,
				ScaleUtil
						.scaleHeight((int) getResources().getDimension(
								R.dimen.ChaseDramaToastYOffset)));
		t.show();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		createNotifications(mPageData);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyNotifications();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawUpdateIcon(canvas);
	}

	@Override
	public void onNotify(String action, Bundle extras) {
		// A missing bundle is treated as state false.
		if (extras == null) {
			extras = new Bundle();
		}
		boolean state = extras.getBoolean("state", false);
		Logger.verbose(TAG, "&&&&&&&&&&& onNotify: " + action + "  " + state);
		if (action == null) {
			return;
		}
		// only show the toast for chase drama notifications while this tab is shown
		boolean isChaseDrama = extras.getBoolean("is_chase_drama", false);
		if (state && "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION".equals(action) && isChaseDrama && isShown()) {
			showNotification();
		}

		// if this tab is selected and the action is its own, delay the update action
		if (state && isSelected() && mPageData != null && mPageData.getNotification() != null
				&& mPageData.getNotification().equals(action)) {// delay the update action
			isDelayNotify = true;
		} else {// update action right now
			// Unless deferred, the state is stored and the badge is recomputed as the OR of all
			// stored states, with a redraw only when that result changes.
			Map<String, Boolean> states = mStates;
			// Before any action has been registered the map is null, and the state is dropped.
			if (states == null) {
				return;
			}
			states.put(action, state);
			Collection<Boolean> values = states.values();
			boolean val = false;
			for (Boolean value : values) {
				if (value) {
					val = true;
					break;
				}
			}
			if (val != mHasNotification) {
				mHasNotification = val;
				invalidate();
			}
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// super.setSelected runs first, so the replay below already sees isSelected() false and
		// stores the state instead of deferring it again.
		super.setSelected(selected);
		if (selected && mPageData != null) {
			// clear message every time
			Logger.verbose(TAG, "clear notify action: " + mPageData.getNotification());
			Bundle extras = new Bundle();
			extras.putBoolean("state", false);
			onNotify(mPageData.getNotification(), extras);
		}

		// when leaving a tab with a delayed notification, show it now
		if (!selected && isDelayNotify && mPageData != null) {
			isDelayNotify = false;
			Bundle extras = new Bundle();
			extras.putBoolean("state", true);
			extras.putBoolean("is_chase_drama", true);
			onNotify(mPageData.getNotification(), extras);
		}

	}

	/**
	 * Set the {@link Page} to us
	 * 
	 * @param pageData
	 *            the page to us
	 */
	void updatePageData(Page pageData) {
		// destory all notification before updating
		boolean showNotify = mHasNotification;
		// destroyNotifications clears mHasNotification. It is saved beforehand and restored
		// afterwards, so the badge survives re-registration.
		destroyNotifications();

		if (pageData == null) {
			setText("");
		} else {
			setText(pageData.title);
		}

		mHasNotification = showNotify;
		invalidate();

		// create notification...
		createNotifications(pageData);

		// Pages are compared with equals. mPageData still holds the old page during this onNotify,
		// so the selected-tab delay check compares against the old page's action.
		if (mPageData != null && pageData != null && !mPageData.equals(pageData)) {
			// page changed: flag the new page's notification action as updated
			Logger.verbose(TAG, "send notify action: " + pageData.getNotification());
			Bundle extras = new Bundle();
			extras.putBoolean("state", true);
			onNotify(pageData.getNotification(), extras);
		}
		mPageData = pageData;
	}
}
