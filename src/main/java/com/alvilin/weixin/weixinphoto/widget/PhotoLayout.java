/*
 * Shows a list of media items as a photo viewer with a timed slideshow and rotation of the visible
 * photo. Two RotateView children take turns: showImageAtPosition puts one item on the current
 * view, while startPlayImage animates between the views and schedules the next slide through a
 * main-looper Handler, which advances mCurrentPlayImagePosition and then wraps or stops by play
 * mode. rotateImage turns the visible view and adds up degrees for one position.
 * saveRotateBitmap2SD writes the rotated bitmap on a worker thread, and the Handler reports the
 * outcome on the main thread. The list and controller come in through setters, and the show and
 * play methods return early while the list is null or empty.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.alvilin.common.animation.AnimatorHelper;
import com.alvilin.common.animation.effects.DefaultInAnimation;
import com.alvilin.common.animation.effects.DefaultOutAnimation;
import com.alvilin.common.animation.effects.FadeInAnimation;
import com.alvilin.common.animation.effects.FadeOutAnimation;
import com.alvilin.common.animation.effects.SlideInAnimation;
import com.alvilin.common.animation.effects.SlideOutAnimation;
import com.alvilin.common.animation.effects.ZoomInAnimation;
import com.alvilin.common.animation.effects.ZoomOutAnimation;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.image.util.BitmapUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.util.List;

public class PhotoLayout extends FrameLayout {
	public final static String TAG = "Photo";
	/**
	 * REPEAT wraps back to the first item after the last; NORMAL stops playback there.
	 */
	public static enum PlayMode {
		NORMAL, REPEAT
	}
	
	private ProgressBar mLoadingView;
	private RotateView mCurrentPhotoView;
	private RotateView mNextPhotoView;
	private ReminderView mReminderView;
	
	/**
	 * Message codes for mUiHandler; the two rotate codes are removed before sending, so at most
	 * one of each waits in the queue.
	 */
	private final int MSG_PLAY_IMAGE = 9;
	private final int MSG_RETURN_ROTATE_IMAGE_RESULT = 16;
	private final int MSG_RETURN_ROTATE_IMAGE_BEFORE = 17;
    
	private boolean isPlaying = false;
	/**
	 * Index of the slide being played, or -1 when no playback position is set; stopPlayImage
	 * resets it to -1.
	 */
	private int mCurrentPlayImagePosition = -1;
    private PlayMode playMode = PlayMode.REPEAT;
    
    private WeixinShareController mControler;
    private List<WeixinMediaData> data;
    
    private PhotoItemListener listener;
    
    public interface PhotoItemListener {
        void onPhotoItemSelected(int position);
        void onPhotoPlayFinished();
        void onRotateImageResult(int position, boolean result);
    }
    
    public interface PhotoSaveToSdListener {
        void onRotateImageBefore();
        void onRotateImageSaved();
    }
	
	private static int ANIM_IN_DURATION = 1000;
	private static int ANIM_OUT_DURATION = 1000;
	private static int PLAY_CYCLE_DURATION = AppSettings.weixinPhotoSlideDuration;
	/**
	 * Parallel tables of out and in effect classes; startPlayImage uses index 2 of each, and
	 * indexes 3 and 4 name the same zoom classes.
	 */
	private static Class[] inAnimations;
	private static Class[] outAnimations;

	/**
	 * 旋转状态信息
	 */
	private int rotateDegrees = 0;
	/**
	 * Position whose rotation is pending, or -1; rotateDegrees is the summed turn for that
	 * position only.
	 */
	private int rotatePosition = -1;
	/**
	 * Rotated copy being written to disk; the result message in mUiHandler recycles it and sets it
	 * back to null.
	 */
	private Bitmap tempCurrentRotate;
	private RotateView tempRotateView;
	
	/**
	 * Position of the item last put on screen by showImageAtPosition or startPlayImage, or -1
	 * before any.
	 */
	private int mCurrentShowImagePosition = -1;
	
	private PhotoSaveToSdListener mPhotoSaveToSDListener;
	
	static {
		inAnimations = new Class[]{
                FadeInAnimation.class,
                SlideInAnimation.class,
                DefaultInAnimation.class,
                ZoomInAnimation.class,
                ZoomInAnimation.class
        };
		outAnimations = new Class[]{
                FadeOutAnimation.class,
                SlideOutAnimation.class,
                DefaultOutAnimation.class,
                ZoomOutAnimation.class,
                ZoomOutAnimation.class
        };
	}
	
	public PhotoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public PhotoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must hold views with these ids, and every other method that touches the child
		// views relies on this lookup having run.
		mCurrentPhotoView = (RotateView)findViewById(R.id.current_photo_view);
		mNextPhotoView = (RotateView)findViewById(R.id.next_photo_view);
		mReminderView = (ReminderView)findViewById(R.id.reminder_view);
		mLoadingView = (ProgressBar)findViewById(R.id.loading_view);
		
		Logger.debug(TAG, "current photo slide duration:" + PLAY_CYCLE_DURATION);
	}

	private void dealSlideAnimations(final WeixinMediaData album, Class outClass, final Class inClass) {
		// Picks the outgoing view as the current one when it is visible, else the next one; the
		// incoming view is the next one only when the current is INVISIBLE.
		final int visibility = mCurrentPhotoView.getVisibility();
		final ImageView oldImage = (visibility == View.VISIBLE) ? mCurrentPhotoView : mNextPhotoView;
		final ImageView newImage = (visibility == View.INVISIBLE) ? mNextPhotoView : mCurrentPhotoView;
		
		oldImage.setVisibility(View.GONE);
		newImage.setVisibility(View.VISIBLE);
		newImage.bringToFront();
		
		// The out effect runs first; the media is bound and the in effect started only in its end
		// callback, so the new picture appears after the out effect finishes.
		AnimatorHelper.Builder builder = AnimatorHelper.with(outClass).setDuration(ANIM_OUT_DURATION);
		builder.withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Visibility may have changed during the out effect, so the pair of views is
				// chosen again here instead of reusing the outer variables.
				final int visibility = mCurrentPhotoView.getVisibility();
				final ImageView oldImage = (visibility == View.VISIBLE) ? mCurrentPhotoView : mNextPhotoView;
				final ImageView newImage = (visibility == View.INVISIBLE) ? mNextPhotoView : mCurrentPhotoView;
				oldImage.setVisibility(View.GONE);
				newImage.bringToFront();
				newImage.setVisibility(View.VISIBLE);
				
				// Reports mCurrentPlayImagePosition as read when the animation ends, not the
				// position at the time playback started this slide.
				mControler.displayMedia(album, newImage);
				if (listener != null) {
					listener.onPhotoItemSelected(mCurrentPlayImagePosition);
				}
				
				AnimatorHelper.with(inClass)
                .setDuration(ANIM_IN_DURATION)
                .playOn(newImage);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		builder.playOn(newImage);
	}
	
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_IMAGE:
                // A tick that arrives after stopPlayImage is ignored here, because stopping does
                // not remove the pending message. Example with 3 items: position 2 becomes 3,
                // which is at least the size, so REPEAT sets 0 and NORMAL stops.
                if (isPlaying) {
                	mCurrentPlayImagePosition++;
                    if(data != null && mCurrentPlayImagePosition >= data.size()) {
                        if (playMode == PlayMode.REPEAT) {
                            mCurrentPlayImagePosition = 0;
                        } else {
                            stopPlayImage();
                            return;
                        }
                        
                    }
                    startPlayImage();
                }
				break;
			case MSG_RETURN_ROTATE_IMAGE_BEFORE:
			    if (mPhotoSaveToSDListener != null) {
	                mPhotoSaveToSDListener.onRotateImageBefore();
	            }
			    break;
			case MSG_RETURN_ROTATE_IMAGE_RESULT:
				Boolean result = (Boolean) msg.obj;
				if (listener != null) {
				    // A newer rotation means another position was rotated after this save began.
				    // Example: the save for item 2 reports back while item 4 is being rotated, so
				    // rotatePosition 4 differs from arg1 2 and item 4's degrees and view stay
				    // untouched.
				    boolean newerRotation = rotatePosition != -1 && rotatePosition != msg.arg1;
				    if (!newerRotation) {
				        rotateDegrees = 0;
				        rotatePosition = -1;
				    }
		            // The rotated copy is always released here, but the view is reset only when
		            // its rotation belongs to the saved item.
		            if (tempCurrentRotate != null) {
		                tempCurrentRotate.recycle();
		                tempCurrentRotate = null;
		                if (!newerRotation) {
		                    tempRotateView.reset();
		                }
		            }
				    listener.onRotateImageResult(msg.arg1, result);
				}
				if (mPhotoSaveToSDListener != null) {
				    mPhotoSaveToSDListener.onRotateImageSaved();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public int getCurrentShowPhotoPosition() {
	    return mCurrentShowImagePosition;
	}
	
	public int getNextShowPhotoPosition() {
	    // Returns -1 without a list or a shown item. Example with 5 items: current 4 gives 5,
	    // which is past the last index 4, so -1.
	    if (data == null || data.size() == 0 || mCurrentShowImagePosition == -1) {
            return -1;
        }
        int position = mCurrentShowImagePosition + 1;
	    if (position < 0 || position > (data.size() - 1)) {
	        position = -1;
	    }
	    return position;
	}
	
	public int getPreviousShowPhotoPosition() {
        if (data == null || data.size() == 0 || mCurrentShowImagePosition == -1) {
            return -1;
        }
        // Same rules as the next position. Example: current 0 gives -1, which is below zero.
        int position = mCurrentShowImagePosition - 1;
        if (position < 0 || position > (data.size() - 1)) {
            position = -1;
        }
        return position;
    }
	
	/**
	 * 获取旋转角度
	 */
	public int getRotateDegress() {
	    return rotateDegrees;
	}
	
	/**
	 * 获取旋转照片的位置
	 */
	public int getRotateImagePosition() {
	    return rotatePosition;
	}
	
	/**
	 * 是否存在旋转后的图片
	 */
	public boolean isExistRotateImage() {
	    // True only when the summed turn is not a whole number of full turns. Example: -270 gives
	    // true, while 360 and 0 give false.
	    return ((rotateDegrees != 0) && (Math.abs(rotateDegrees) % 360 != 0));
	}
	
	/**
	 * 是否正在播放
	 */
	public boolean isPlaying() {
		return isPlaying;
	}
	
	/**
	 * 是否旋转状态
	 */
	public boolean isRotateState() {
	    return (rotatePosition != -1);
	}
	
	public void rotateImage(int position, int degrees) {
	    Logger.verbose(TAG, "Do rotate image at photo album " + position + " position width " + degrees + "degrees");
	    // Rotating a different item while the earlier one has a real pending turn first saves the
	    // earlier one, then clears the state so the degrees of the two items are not summed
	    // together.
	    if (rotatePosition != -1 && position != rotatePosition
                && isExistRotateImage()) {
            saveRotateBitmap2SD();
            rotatePosition = -1;
            rotateDegrees = 0;
        }
	    // If both views are visible, the second check wins: the next view is rotated and the
	    // current view is hidden.
	    if (mCurrentPhotoView.getVisibility() == View.VISIBLE) {
	        tempRotateView = mCurrentPhotoView;
	        mNextPhotoView.setVisibility(View.INVISIBLE);
	    }
	    if (mNextPhotoView.getVisibility() == View.VISIBLE) {
            tempRotateView = mNextPhotoView;
            mCurrentPhotoView.setVisibility(View.INVISIBLE);
        }
	    
	    // tempRotateView stays null until one view has been visible, so a rotate request before
	    // any photo is shown changes nothing.
	    if (tempRotateView != null) {
	        // Only 90 and -90 turn the view and show a reminder, but any value is added to
	        // rotateDegrees.
	        if (degrees == 90) {
                tempRotateView.rotateRight();
                mReminderView.show(getContext(), R.string.weixin_photo_toast4, R.drawable.icon_weixin_photo_image_rotate_right);
            } else if (degrees == -90) {
                tempRotateView.rotateLeft();
                mReminderView.show(getContext(), R.string.weixin_photo_toast5, R.drawable.icon_weixin_photo_image_rotate_left);
            }
	        
	        rotateDegrees += degrees;
	        rotatePosition = position;
	    }
	}
	
	/**
	 * Expects rotatePosition to index the list, since the file path comes from that entry. The
	 * rotated copy overwrites the item's own file.
	 */
	public void saveRotateBitmap2SD() {
	    if (tempRotateView != null) {
	        // 保存图片到磁盘
	        tempCurrentRotate = BitmapUtil.rotateBitmap(
	                ((BitmapDrawable)tempRotateView.getDrawable()).getBitmap(),
	                tempRotateView.getAngle(), false);
	        if (tempCurrentRotate != null && !tempCurrentRotate.isRecycled()) {
	            final File file = new File(data.get(rotatePosition).mediaPath);
	            final int savedPosition = rotatePosition;
	            Message msg = new Message();
	            msg.arg1 = rotatePosition;
	            msg.what = MSG_RETURN_ROTATE_IMAGE_BEFORE;
	            // The before-message is posted on the main thread ahead of starting the worker, so
	            // the listener hears of the save before its result.
	            mUiHandler.removeMessages(MSG_RETURN_ROTATE_IMAGE_BEFORE);
	            mUiHandler.sendMessage(msg);
	            
	            new Thread() {
	                public void run() {
	                    // Runs off the main thread; the result crosses back only through
	                    // mUiHandler, so listeners are always called on the main looper.
	                    boolean result = BitmapUtil.saveBitmap(file, tempCurrentRotate);
	                    Logger.verbose(TAG, "start a thread to save rotate bitmap to sdcard, result is:" + result);
	                    Message msg = new Message();
	                    msg.obj = result;
	                    // The position is captured when the save starts, so a rotation on another
	                    // item that happens in between does not change which position is reported.
	                    msg.arg1 = savedPosition;
	                    msg.what = MSG_RETURN_ROTATE_IMAGE_RESULT;
	                    mUiHandler.removeMessages(MSG_RETURN_ROTATE_IMAGE_RESULT);
	                    mUiHandler.sendMessage(msg);
	                }
	            }.start();
	        }
	    }
	}
	
	public void setImageController(WeixinShareController controler) {
		mControler = controler;
	}
	
	public void setOnPhotoItemListener(PhotoItemListener listener) {
		this.listener = listener;
	}
	
	public void setOnPhotoSaveToSDListner(PhotoSaveToSdListener listener) {
	    mPhotoSaveToSDListener = listener;
	}
	
	public void setPlayMode(PlayMode mode) {
	    playMode = mode;
	}
	
	public int setStartPlayImagePosition(int position) {
		// Returns the position that will be played, or -1 when it is rejected. Example with 4
		// items: 4 becomes 0 under REPEAT and -1 under NORMAL, and -1 is always rejected.
		if (data == null || data.size() == 0) {
			return -1;
		}
		if (position < 0 || (position >= data.size() && playMode == PlayMode.NORMAL)) {
			return -1;
		}
		if (position >= data.size() && playMode == PlayMode.REPEAT) {
		    mCurrentPlayImagePosition = 0;
		} else {
		    mCurrentPlayImagePosition = position;
		}
		return mCurrentPlayImagePosition;
	}
	
	@Override
	public void setVisibility(int visibility) {
	    super.setVisibility(visibility);
	    // The loading indicator is shown whenever playback is not running, whatever visibility is
	    // set on the layout.
	    if (isPlaying()) {
	        mLoadingView.setVisibility(View.INVISIBLE);
	    } else {
	        mLoadingView.setVisibility(View.VISIBLE);
        }
	}

	public void setWeixinMediaData(List<WeixinMediaData> data) {
		this.data = data;
	}
	
	public void showImageAtPosition(int position) {
	    if (position < 0 
	            || data == null 
	            || data.size() == 0
	            || position >= data.size()) {
	        return;
	    }
	    
	    // Showing a single item hides the next view and uses the current view only, leaving the
	    // two-view cycle in a known state.
	    if (mNextPhotoView != null) {
	        mNextPhotoView.setVisibility(View.INVISIBLE);
	        mNextPhotoView.destroyDrawingCache();
	    }
	    
	    if (mCurrentPhotoView != null) {
            mCurrentPhotoView.destroyDrawingCache();
	        mCurrentPhotoView.setVisibility(View.VISIBLE);
            mCurrentPhotoView.bringToFront();
            if (mControler != null) {
                WeixinMediaData media = data.get(position);
                // Also skips null entries, since instanceof is false for null.
                if (media instanceof WeixinMediaData) {
                    mCurrentShowImagePosition = position;
                    mControler.displayMedia((WeixinMediaData) media, mCurrentPhotoView);
                    if (listener != null) {
                        listener.onPhotoItemSelected(mCurrentShowImagePosition);
                    }
                    // 首次进入，显示图片浏览操作提示
                    SharedPreferences preferences = getContext().getSharedPreferences("weixin_photo_pref", Context.MODE_PRIVATE);
                    // The flag is false until the dialog has been shown once; writing true
                    // afterwards keeps it from showing again.
                    boolean firstOperation = preferences.getBoolean("weixin_photo_operation_reminder", false);
                    if (!firstOperation) {
                        ReminderDialog dialog = new ReminderDialog(getContext(),
                                                                   R.dimen.weixin_reminder_operation_dialog_width, 
                                                                   R.dimen.weixin_reminder_operation_dialog_height);
                        dialog.setShieldingKeyEvent(false);
                        dialog.setImage(R.drawable.icon_weixin_operation_reminder);
                        dialog.setDialogAlpha(0.75f);
                        dialog.show();
                        
                        preferences.edit().putBoolean("weixin_photo_operation_reminder", true)
                                          .commit();
                    }
                }
            }
        }
	}
	
	public void showReminder(int drawable, int resid) {
	    if (mReminderView != null) {
	        mReminderView.show(getContext(), resid, drawable);
	    }
	}
	
	public void showStartPlayReminder() {
	    if (mReminderView != null) {
            mReminderView.show(getContext(), R.string.weixin_photo_toast6, R.drawable.icon_weixin_photo_image_play);
        }
	}
	
	public void startPlayImage() {
        // Playback needs a position set by setStartPlayImagePosition or by the handler; -1 or an
        // index past the end does nothing.
        if (data == null || data.size() == 0
                || mCurrentPlayImagePosition >= data.size()
                || mCurrentPlayImagePosition == -1) {
            return;
        }
        isPlaying = true;
        WeixinMediaData album = data.get(mCurrentPlayImagePosition);
        
        mCurrentShowImagePosition = mCurrentPlayImagePosition;
        mLoadingView.setVisibility(View.INVISIBLE);
        dealSlideAnimations(album, outAnimations[2], inAnimations[2]);

        //显示下一张图
        mUiHandler.removeMessages(MSG_PLAY_IMAGE);
        mUiHandler.sendEmptyMessageDelayed(MSG_PLAY_IMAGE, (PLAY_CYCLE_DURATION));
    }
	
	public void stopPlayImage() {
	    stopPlayImage(true);
	}
	
	public void stopPlayImage(boolean reminder) {
        // The position is cleared, so startPlayImage needs a new start position before playing
        // again.
        isPlaying = false;
        mCurrentPlayImagePosition = -1;
        if (reminder) {
            mReminderView.show(getContext(), R.string.weixin_photo_toast7, R.drawable.icon_weixin_photo_image_pause);
        }
        if (listener != null) {
            listener.onPhotoPlayFinished();
        }
    }
	
	/**
	 * Shifts the shown position by size, for example after items are added or removed before it;
	 * nothing changes while the layout is not shown.
	 */
	public void updateCurrentShowImagePosition(int size) {
	    if (isShown()) {
	        mCurrentShowImagePosition += size;
	    }
	}
	
	public void updateRotateImagePosition(int size) {
	    // Shifts only when a real turn is pending, so a cleared rotatePosition of -1 is not moved.
	    if (isExistRotateImage()) {
	        rotatePosition += size;
	    }
	}
}
