/*
 * Shows a program's intro text and its first two highlight entries in a linear layout whose
 * children are bound in onFinishInflate.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.livevideo.R;

public class ProgramInfoView extends ScaleLayoutParamsLinearLayout{

	private TextView mInfo;
	private HighlightInfoLayout mDirect;//导演
	private HighlightInfoLayout mStarring;//主演
	
	public ProgramInfoView(Context context) {
		super(context);
	}

	public ProgramInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgramInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mInfo = (TextView) findViewById(R.id.program_info);
		mDirect = (HighlightInfoLayout) findViewById(R.id.program_info_direct);
		mStarring = (HighlightInfoLayout) findViewById(R.id.program_info_starring);

	}
	public void setData(Program p) {
		// A null program leaves every view as it was; otherwise the first highlight entry fills
		// the director row and the second fills the starring row, and a shorter list leaves the
		// remaining row unchanged.
		if (p != null) {
			mInfo.setText(p.intro);
			if ( p.highlightInfos != null) {
				if (p.highlightInfos.size() > 0) {
					mDirect.setData(p.highlightInfos.get(0), false);
				}
				if (p.highlightInfos.size() > 1) {
					mStarring.setData(p.highlightInfos.get(1), false);
				}
			}
		}
	}
}
