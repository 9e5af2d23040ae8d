/*
 * Shows one program or bookmark as a grid cell with a poster, title, episode text, an optional
 * corner tag and a mark that is visible only while the cell is selected. The setItemData overloads
 * pass through updateView, which asks the shared ImageFetcher for the poster and fills the text
 * views. Scrolling code calls refreshImg, which posts delayed handler messages that swap the
 * poster for the loading background when the cell is far off screen and back again when it comes
 * near. Selection recolours the title, can animate the image panel and toggles the mark.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.livevideo.R;

public class ProgramGridItem extends ScaleLayoutParentRelativeLayout {
	private static final String TAG = "ProgramItem";
	
	/**
	 * Message codes for mHandler: MSG_LOAD_IMG shows the poster from mImageUrl, MSG_RECYCLE_IMG
	 * puts the loading background back.
	 */
	private static final int MSG_LOAD_IMG = 1;
	private static final int MSG_RECYCLE_IMG = 2;
	
	protected RelativeLayout mImagePanel;
	protected ImageView mImage;
	protected TextView mEpisode, mTitle, mMark;
	protected TextView mProgramTag;
	protected float mDefaultTextSize, mSelectedTextSize;
	protected Animation mSelectAnim, mDeselectAnim;
	protected boolean mIsShowAnim = false;
	protected ImageFetcher mImageFetcher;

	/**
	 * Modes for the five-argument updateView: NORMAL_MODE loads the poster at once, and any other
	 * value shows only the loading background and leaves the real load to refreshImg.
	 */
	public static final int NORMAL_MODE = 0;
	public static final int FAST_FORWARD_MODE = 1;
	
	/**
	 * Last poster URL given to updateView; the handler, refreshImg and drawChild all reload from
	 * it.
	 */
	private String mImageUrl;
	/**
	 * True while mImage shows only the loading background; refreshImg reads it to choose between
	 * loading and recycling, and the handler flips it after each swap.
	 */
	private boolean mIsDefImg = true;
	
	/**
	 * Created without an explicit Looper, so it runs on the looper of the thread that builds the
	 * view; both cases read mImageUrl when the message fires, not when it was sent.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_LOAD_IMG:
				mImageFetcher.displayImage(mImageUrl, mImage, getLoadingBgId());
				mIsDefImg = false;
				break;
			case MSG_RECYCLE_IMG:
				mImageFetcher.displayImage("", mImage, getLoadingBgId());
				mIsDefImg = true;
				break;
			}
		}
	};

	public ProgramGridItem(Context context) {
		this(context, null);
	}

	public ProgramGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgramGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from the constructor, before onFinishInflate has looked up the child views, so it can
	 * only read resources.
	 */
	protected void init() {
		mDefaultTextSize = getResources().getDimension(R.dimen.program_title_default_textsize);
		mSelectedTextSize = getResources().getDimension(R.dimen.program_title_focus_textsize);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImagePanel = (RelativeLayout) this.findViewById(R.id.program_image_panel);
		mImage = (ImageView) this.findViewById(R.id.program_image);
		mEpisode = (TextView) this.findViewById(R.id.program_eps);
		mTitle = (TextView) this.findViewById(R.id.program_title);
		mProgramTag = (TextView)this.findViewById(R.id.program_tag);
		mMark = (TextView)this.findViewById(R.id.program_mark);

		mSelectAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_zoom_in);
		mDeselectAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.bottom_zoom_out);
	}

	/**
	 * Must be called before any setItemData or updateView, since those call displayImage on this
	 * fetcher without a null check; hasImageFetcher lets callers test for it first.
	 */
	public void setImageFetcher(ImageFetcher fetcher) {
		mImageFetcher = fetcher;
	}

	public boolean hasImageFetcher() {
		return mImageFetcher == null ? false : true;
	}
	
	public void setIsShowAnimation(boolean isShowAnimation) {
		this.mIsShowAnim = isShowAnimation;
	}

	/**
	 * Fills image, texts and tag, then looks the program's category up in CategoryCache;
	 * needSetGravity stays false when the category is not cached.
	 */
	public void setItemData(Program program) {
		updateView(program.getPosterUrl(), program.title, program.episodeInfo, program.mark);
		updateTag(program.tagColor, program.tagText);
		boolean needSetGravity = false;
		Category category = CategoryCache.getInstance().getCategory(getContext(), program.categoryId);
		if(category != null){
			needSetGravity = PlayerUtils.isValueOne(category.episodeGravity);
		}
		setEpisodeGravityRight(needSetGravity);
	}
	
	public void setItemData(Program program,int mode) {
		updateView(program.getPosterUrl(), program.title, program.episodeInfo, program.mark, mode);
		updateTag(program.tagColor, program.tagText);
		boolean needSetGravity = false;
		Category category = CategoryCache.getInstance().getCategory(getContext(), program.categoryId);
		if(category != null){
			needSetGravity = PlayerUtils.isValueOne(category.episodeGravity);
		}
		setEpisodeGravityRight(needSetGravity);
	}
	
	public void setItemData(Bookmark bookmark) {
		updateView(bookmark.imgUrl, bookmark.title, bookmark.description, "");
		
	}
	
	public ImageView getImageView(){
		return mImage;
	}

	protected void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Finds the title inside the given item, but always runs the animations and mark changes on
	 * this item; animations play only when setIsShowAnimation(true) was called.
	 */
	protected void setSelected(ProgramGridItem programItem, boolean selected) {
		TextView title = (TextView) programItem.findViewById(R.id.program_title);
		if (selected) {
			title.setTextColor(Color.WHITE);
			if (mIsShowAnim) {
				mImagePanel.startAnimation(mSelectAnim);
			}
			showMark();
		} else {
			title.setTextColor(this.getResources().getColor(R.color.program_item_title_default));
			if (mIsShowAnim) {
				mImagePanel.startAnimation(mDeselectAnim);
			}
			hideMark();
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// Child views are updated before the framework selection state changes.
		setSelected(this, selected);
		super.setSelected(selected);
	}

	protected void updateView(String imageUrl, String title, String info) {
		updateView(imageUrl, title, info, "");
	}

	/**
	 * Loads the image directly without changing mIsDefImg, so the placeholder flag keeps its
	 * earlier value.
	 */
	protected void updateView(String imageUrl, String title, String info, String mark) {
		mImageFetcher.displayImage(imageUrl, mImage, getLoadingBgId());
		mImageUrl = imageUrl;
		setTitle(title);
		showInfo(info, mark);
	}
	
	/**
	 * In a non-normal mode the URL is still stored, so a later refreshImg can load it once
	 * mIsDefImg is true and the cell is in range.
	 */
	protected void updateView(String imageUrl, String title, String info, String mark , int mode) {
		if(mode == NORMAL_MODE){
			mImageFetcher.displayImage(imageUrl, mImage, getLoadingBgId());
		}else {
			mImageFetcher.displayImage("", mImage, getLoadingBgId());
			mIsDefImg = true;
		}
		mImageUrl = imageUrl;
		setTitle(title);
		showInfo(info, mark);
	}

	protected int getLoadingBgId() {
		return R.drawable.program_grid_item_loading_bg;
	}

	/**
	 * Stores the mark text but keeps it invisible; showMark reveals it only on selection, so a
	 * fresh item never shows its mark early. A null or empty info becomes an empty episode label.
	 */
	private void showInfo(String info, String mark) {
		if (mMark != null) {
			mMark.setVisibility(View.INVISIBLE);
			mMark.setText(mark);
		}
		if (mEpisode != null) {
			mEpisode.setText(StringUtil.isEmpty(info) ? "" : info);
			mEpisode.setVisibility(View.VISIBLE);
		}
	}
	private void setEpisodeGravityRight(boolean isRight){
		if(mEpisode == null ){
			return ;
		}
	}
	
	private void hideMark() {
		if (mMark != null && mMark.isShown()) {
			mMark.setVisibility(INVISIBLE);
		}
	}

	private void showMark() {
		// An empty mark stays hidden even when selected.
		if (mMark != null && mMark.getText().length() > 0) {
			mMark.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Hides the tag when the view is absent or the text is empty; otherwise the colour name picks
	 * a background without regard to case, "orange" uses the yellow drawable and any unknown name
	 * falls back to red.
	 */
	protected void updateTag(String color, String text){
		if(mProgramTag != null && !StringUtil.isEmpty(text)){
			mProgramTag.setVisibility(View.VISIBLE);
			if(color.equalsIgnoreCase("green")){
				mProgramTag.setBackgroundResource(R.drawable.program_tag_green_bg);
			}else if(color.equalsIgnoreCase("red")){
				mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
			}else if(color.equalsIgnoreCase("blue")){
				mProgramTag.setBackgroundResource(R.drawable.program_tag_blue_bg);
			}else if(color.equalsIgnoreCase("orange")){
				mProgramTag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
			} else if (color.equalsIgnoreCase("purple")){
			     mProgramTag.setBackgroundResource(R.drawable.program_tag_purple_bg);
			}else{
				mProgramTag.setBackgroundResource(R.drawable.program_tag_red_bg);
			}
			mProgramTag.setText(text);
			// A one-character tag gets 16 scaled units of side padding and longer text gets 7, so
			// very short tags are not drawn as a thin sliver.
			if(text.length() == 1){
				mProgramTag.setPadding(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
			}else{
				mProgramTag.setPadding(ScaleUtil.scale(7), 0, ScaleUtil.scale(7), 0);
			}
		}else{
			if(mProgramTag != null){
				mProgramTag.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View drawChild,long drawingTime) {
		try{
			Drawable d = mImage.getDrawable();
			if(d instanceof BitmapDrawableWrapper)
			{
			    if(((BitmapDrawableWrapper) d).getBitmap().isRecycled())
	    		{
			        Log.v(TAG, "bitmap: "+((BitmapDrawableWrapper) d).getBitmap()+" is recycled");
	    			mImageFetcher.displayImage(mImageUrl, mImage, R.drawable.program_grid_item_loading_bg);
	    		}
			}
	    	return super.drawChild(canvas, drawChild, drawingTime);
		}catch(RuntimeException ex){
			ex.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}catch(Error error){
			error.printStackTrace();
		}
    	return true;
	
	}
	
	/**
	 * Uses the item's x on screen: with width 200, containerWidth 1000 and containerLeft 100, an
	 * item at x = -1500 gives -1500 + 200 + 1000 + 100 = -200, which is below 0, so it is
	 * released; with scllerX 1920, an item at x = 2000 gives 2000 - 200 = 1800 ≤ 1920, so it is
	 * loaded. An empty URL or a missing image view skips the check.
	 */
	public void refreshImg(int scllerX, int containerWidth, int containerLeft){
		if (StringUtil.isEmpty(mImageUrl) || mImage == null) {
			return ;
		}
	
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		
		int width = this.getWidth();
		
		// load the image while the item is near the visible area, release it otherwise
		if((location[0] + width + containerWidth + containerLeft >= 0) && (location[0] - width <= scllerX)){
			// The hasMessages check keeps repeated scroll calls from restarting the 100 ms delay,
			// and clearing the queue first drops a pending opposite message, so the latest
			// decision wins.
			if(mIsDefImg && !mHandler.hasMessages(MSG_LOAD_IMG)){
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_IMG, 100);
			}
		}else{
			if(!mIsDefImg && !mHandler.hasMessages(MSG_RECYCLE_IMG)){
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(MSG_RECYCLE_IMG, 100);
			}
		}
		
	}

	public String getImageUrl() {
	    return mImageUrl;
	}

}
