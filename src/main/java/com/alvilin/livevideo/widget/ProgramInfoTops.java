/*
 * Fills a detail header with a program's title, rating, intro and up to two highlight rows.
 * onFinishInflate binds the child views and caps the title width, and setProgramInfo then writes
 * the data into them.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ProgramInfoTops extends ScaleLayoutParamsRelativeLayout{

	TextView mTitle;
	TextView mRating;

	HighlightInfoLayout mDirectLayout;
	HighlightInfoLayout mStarringLayout;

	TextView mIntroduce;

	public ProgramInfoTops(Context context){
		super(context);
	}

	public ProgramInfoTops(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public ProgramInfoTops(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		mTitle = (TextView)findViewById(R.id.program_info_title);
		mRating = (TextView)findViewById(R.id.rating_view);
		mDirectLayout = (HighlightInfoLayout) findViewById(R.id.program_info_direct);
		mStarringLayout = (HighlightInfoLayout) findViewById(R.id.program_info_starring);
		mIntroduce = (TextView)findViewById(R.id.program_info_intro);
		
		// The dimension is read in pixels and then passed through ScaleUtil.scale before it
		// becomes the title's maximum width.
		int maxWidth = ScaleUtil.scale((int)getResources().getDimension(R.dimen.info_title_max_width));
		mTitle.setMaxWidth(maxWidth);
		
	}

	public void setProgramInfo(Program program){
		setTitle(program.title);
		setRating(program.rating);
		
		mIntroduce.setText(program.intro);
		// The first highlight entry goes to the director row and the second to the starring row;
		// further entries are ignored, and rows with no entry keep their earlier content.
		if (program.highlightInfos != null) {
			if (program.highlightInfos.size() > 0) {
				mDirectLayout.setData(program.highlightInfos.get(0), true);
			}
			if (program.highlightInfos.size() > 1) {
				mStarringLayout.setData(program.highlightInfos.get(1), true);
			}
		} 
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}

	public void setRating(float rating){
		// Ratings below 0.01, including 0, hide the label but keep its space; other values show
		// one decimal, so 7.46 is displayed as "7.5".
		if(rating < 0.01f){
			mRating.setVisibility(View.INVISIBLE);
		}else{
			mRating.setText(String.format("%1.1f", rating));
			mRating.setVisibility(View.VISIBLE);
		}
	}
	
}
