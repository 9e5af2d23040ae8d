/*
 * A text row that shows a fault-check state as a left-side icon plus a message. Callers either
 * store a message for each state with setStateInfos and then call refreshCheckState(state), or
 * pass the message directly. Every refresh makes the view visible.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.livevideo.R;

public class FaultCheckItemView extends ScaleTextView {
	
	public enum CheckState{
		normal,
		fail,
		checking
	}
	
	/**
	 * Indexed as normal 0, fail 1, checking 2, matching the explicit switch in getStateIcon.
	 */
	private static final int[] STATE_ICON = {
		R.drawable.icon_check_success,
		R.drawable.icon_check_failed,
		R.drawable.icon_checking
	};
	
	class StateInfos{
		String normalInfo;
		String failInfo;
		String checkingInfo;
	}

	private StateInfos mStateInfos;
	
	public FaultCheckItemView(Context context) {
		super(context);
	}
	
	public FaultCheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaultCheckItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void refreshCheckState(CheckState state) {
		// Without an earlier setStateInfos the message is null, so the text becomes empty.
		refreshCheckState(getStateIcon(state), getStateInfo(state));
	}
	
	public void refreshCheckState(CheckState state, int infoId) {
		// infoId must be a valid string resource, or getString throws.
		refreshCheckState(state, getContext().getResources().getString(infoId));
	}
	
	public void refreshCheckState(CheckState state, String info) {
		refreshCheckState(getStateIcon(state), info);
	}
	
	private void refreshCheckState(int icon, String info) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		// The icon goes on the left at its intrinsic size; the other sides are cleared.
		setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		setText(info);
	}
	
	/**
	 * The argument order is checking, normal, fail, not the enum order. A resource id of 0 stores
	 * null for that state instead of looking it up.
	 */
	public void setStateInfos(int checking, int normal, int fail) {
		Resources res = getContext().getResources();
		String checkingInfo = checking != 0 ? res.getString(checking) : null;
		String normalInfo = normal != 0 ? res.getString(normal) : null;
		String failInfo = fail != 0 ? res.getString(fail) : null;
		setStateInfos(checkingInfo, normalInfo, failInfo);
	}
	
	public void setStateInfos(String checking, String normal, String fail) {
		// Created lazily; each call overwrites all three messages, including with null.
		if (mStateInfos == null) {
			mStateInfos = new StateInfos();
		}
		
		mStateInfos.checkingInfo = checking;
		mStateInfos.normalInfo = normal;
		mStateInfos.failInfo = fail;
	}
	
	private int getStateIcon(CheckState state) {
		int res = 0;
		switch (state) {
		case checking:
			res = STATE_ICON[2];
			break;
		case normal:
			res = STATE_ICON[0];
			break;
		case fail:
			res = STATE_ICON[1];
			break;
		default:
			break;
		}
		return res;
	}	
	
	private String getStateInfo(CheckState state) {
		String res = null;
		if (mStateInfos != null) {
			switch (state) {
			case checking:
				res = mStateInfos.checkingInfo;
				break;
			case normal:
				res = mStateInfos.normalInfo;
				break;
			case fail:
				res = mStateInfos.failInfo;
				break;
			default:
				break;
			}	
		}
		return res;
	}	
	
}
