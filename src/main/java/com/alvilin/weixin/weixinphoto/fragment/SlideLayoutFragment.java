/*
 * Hosts a PhotoLayout slideshow and maps remote-control keys onto it: centre toggles playback,
 * left and right step through images, up and down rotate the shown image, and back stops, saves or
 * hides. Nearly every method forwards to mPhotoLayout and returns -1 or false before the view
 * exists. Play and stop requests go through mUiHandler with short delays, so quick repeated
 * presses replace pending requests. When a rotated image is waiting, navigation first saves it
 * through a SaveToSdCallback, which shows a dialog and moves only after the save completes. The
 * controller and media list must be set before onCreateView hands them to the layout, while the
 * two listener setters also update an existing layout.
 */
package com.alvilin.weixin.weixinphoto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;
import com.alvilin.weixin.weixinphoto.widget.PhotoLayout;
import com.alvilin.weixin.weixinphoto.widget.ReminderDialog;

import java.util.List;

public class SlideLayoutFragment extends Fragment{
    public static final String TAG = "SlideLayoutFragment";
    private Context mContext;
    
    /**控制类*/
    private WeixinShareController mController;
    
    /**微信图片数据列表*/
    private List<WeixinMediaData> mMedias;
    
    /**电视幻灯片布局控件*/
    private PhotoLayout mPhotoLayout;
    
    /**幻灯片监听器*/
    private PhotoLayout.PhotoItemListener mPhotoItemListener;
    
    /**幻灯片旋转保存到SD卡监听器*/
    private PhotoLayout.PhotoSaveToSdListener mPhotoSaveToSDListner;
    
    /**触发播放幻灯片消息标识*/
    private final int MSG_PLAY_IMAGE = 0x01;
    
    /**触发停止播放幻灯片消息标识*/
    private final int MSG_STOP_PLAY_IMAGE = 0x02;
    
    public SlideLayoutFragment(){
    }
    
    /**
     * Only stores the context. The no-argument constructor leaves mContext null.
     */
    public SlideLayoutFragment(Context context){
        mContext = context;
    }
    
    /**
     * 发送触发播放幻灯片消息
     * @param position 准备播放的图片的位置
     */
    private void sendPlayImageMessage(int position){
        // Cancels both a pending play and a pending stop so the latest request wins, then plays
        // after 50 ms.
        mUiHandler.removeMessages(MSG_PLAY_IMAGE);
        mUiHandler.removeMessages(MSG_STOP_PLAY_IMAGE);
        Message msg = mUiHandler.obtainMessage(MSG_PLAY_IMAGE, position);
        mUiHandler.sendMessageDelayed(msg, 50);
    }
    
    /**
     * 发送触发停止播放幻灯片消息
     */
    private void sendStopPlayImageMessage(){
        // Cancels only earlier stops. A play queued before this call is kept and fires before this
        // stop, since its 50 ms delay is shorter than 300 ms.
        mUiHandler.removeMessages(MSG_STOP_PLAY_IMAGE);
        Message msg = mUiHandler.obtainMessage(MSG_STOP_PLAY_IMAGE);
        mUiHandler.sendMessageDelayed(msg, 300);
    }
    
    /**
     * 显示下一张图片
     */
    private void showNext(){
        // When no next position is available (-1), the last-image reminder is shown instead of
        // moving.
        int nextPos = getNextShowPhotoPosition();
        if (nextPos != -1) {
            showImageAtPosition(nextPos);
        }else{
            showReminder(R.drawable.icon_weixin_photo_last_image_reminder, R.string.weixin_photo_toast9);
        }
    }
    
    /**
     * 显示上一张图片
     */
    private void showPre(){
        // A -1 position shows the first-image reminder instead of moving.
        int prePos = getPreviousShowPhotoPosition();
        if (prePos != -1) {
            showImageAtPosition(prePos);
        }else{
            showReminder(R.drawable.icon_weixin_photo_first_image_reminder, R.string.weixin_photo_toast10);
        }
    }
    
    /**
     * 播放或暂停幻灯片播放
     */
    private void slideSwitch(){
        // Playback starts from the image after the current one: at position 3 the layout is asked
        // to start at 4. A -1 reply shows the last-image reminder, and setStartPlayImagePosition
        // returns -1 whenever the layout is hidden.
        if(!isPlaying()){
            int curPos = getCurrentShowPhotoPosition();
            if (curPos != -1) {
                int startPos = setStartPlayImagePosition(curPos + 1);
                if (startPos != -1) {
                    sendPlayImageMessage(startPos);
                }else{
                    showReminder(R.drawable.icon_weixin_photo_last_image_reminder, R.string.weixin_photo_toast9);
                }
            }
        }else{
            sendStopPlayImageMessage();
        }
    }
    
    /**
     * 触发播放幻灯片
     * @param position 准备播放的图片的位置
     */
    public void doPlayImage(int position) {
        // Ignores -1. Otherwise it sets REPEAT mode before starting, then shows the start
        // reminder. The position itself is not passed to the layout here.
        if (position != -1) {
            setPlayMode(PhotoLayout.PlayMode.REPEAT);
            startPlayImage();
            showStartPlayReminder();
        }
    }
    
    /**
     * 触发停止播放幻灯片
     */
    public void doStopPlayImage() {
        stopPlayImage();
    }
    
    /**
     * 获取当前显示的幻灯片位置
     * 
     * @return 幻灯片位置
     */
    public int getCurrentShowPhotoPosition(){
        // Here -1 means the layout does not exist yet. Callers treat it the same as having no
        // image.
        int currentShowPhotoPos = -1;
        if(mPhotoLayout != null){
            currentShowPhotoPos = mPhotoLayout.getCurrentShowPhotoPosition();
        }
        return currentShowPhotoPos;
    }
    
    /**
     * 获取下一张幻灯片位置
     * @return 幻灯片位置
     */
    public int getNextShowPhotoPosition(){
        int nextPos = -1;
        if(mPhotoLayout != null){
            nextPos = mPhotoLayout.getNextShowPhotoPosition();
        }
        return nextPos;
    }
    
    /**
     * 获取上一张幻灯片位置
     * @return 幻灯片位置
     */
    public int getPreviousShowPhotoPosition(){
        int previousPos = -1;
        if(mPhotoLayout != null){
            previousPos = mPhotoLayout.getPreviousShowPhotoPosition();
        }
        return previousPos;
    }
    
    /**
     * 获取正在旋转的幻灯片位置
     * @return 幻灯片位置
     */
    public int getRotateImagePosition() {
        int rotatePos = -1;
        if(mPhotoLayout != null){
            rotatePos = mPhotoLayout.getRotateImagePosition();
        }
        return rotatePos;
    }
    
    /**
     * Each state query from here on returns false until onCreateView has created the layout.
     */
    public boolean isExistRotateImage(){
        boolean isExist = false;
        if (mPhotoLayout != null) {
            isExist = mPhotoLayout.isExistRotateImage();
        }
        return isExist;
    }
    
    public boolean isPlaying(){
        boolean isPlaying = false;
        if(mPhotoLayout != null){
            isPlaying = mPhotoLayout.isPlaying();
        }
        return isPlaying;
    }
    
    public boolean isRotateState(){
        boolean isRotateState = false;
        if(mPhotoLayout != null){
            isRotateState = mPhotoLayout.isRotateState();
        }
        return isRotateState;
    }
    
    /**
     * Reports View.isShown of the layout, so it is false while the layout or any ancestor is
     * hidden, for example after back sets it to GONE.
     */
    public boolean isShown(){
        boolean isShown = false;
        if(mPhotoLayout != null){
            isShown = mPhotoLayout.isShown();
        }
        return isShown;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Hands over the controller, media list and both listeners held so far. Setters called
        // afterwards must push their values to the layout themselves.
        View view = inflater.inflate(R.layout.layout_weixin_photo_view, container, false);
        mPhotoLayout = (PhotoLayout)view.findViewById(R.id.photo_layout);
        mPhotoLayout.setImageController(mController);
        mPhotoLayout.setWeixinMediaData(mMedias);
        mPhotoLayout.setOnPhotoItemListener(mPhotoItemListener);
        mPhotoLayout.setOnPhotoSaveToSDListner(mPhotoSaveToSDListner);
        
        return view;
    }
    
    /**
     * Returns true for every key code, including keys it does not act on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:{
                // Centre and enter are ignored while a rotated image is waiting to be saved.
                if (!isExistRotateImage() && isShown()) {
                    slideSwitch();
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:{
                if (isShown() && isPlaying()) {
                    // Stops playback without the stop reminder, then steps back one image.
                    stopPlayImage(false);
                    showPre();
                } else if (isShown() && !isPlaying()) {
                    if (isExistRotateImage()) {
                        // At the first image (rotate position 0), nothing is saved and only the
                        // first-image reminder appears. Otherwise the rotation is saved, and the
                        // callback steps back once it is stored.
                        if (mMedias != null && getRotateImagePosition() == 0) {
                            showReminder(R.drawable.icon_weixin_photo_first_image_reminder, R.string.weixin_photo_toast10);
                        } else {
                            setOnPhotoSaveToSDListener(new SaveToSdCallback(0));
                            saveRotateBitmap2SD();
                        }
                    } else {
                        showPre();
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:{
                if (isShown() && isPlaying()) {
                    stopPlayImage(false);
                    showNext();
                } else if (isShown() && !isPlaying()) {
                    if (isExistRotateImage()) {
                        // The last index is size - 1. With 5 images, rotate position 4 gives 4 + 1
                        // == 5, which shows the last-image reminder instead of saving.
                        if (mMedias != null && getRotateImagePosition() + 1 == mMedias.size()) {
                            showReminder(R.drawable.icon_weixin_photo_last_image_reminder, R.string.weixin_photo_toast9);
                        } else {
                            setOnPhotoSaveToSDListener(new SaveToSdCallback(1));
                            saveRotateBitmap2SD();
                        }
                    } else {
                        showNext();
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP:{
                if (isShown()) {
                    if (isPlaying()) {
                        // While a slideshow runs, up and down stop playback, with its reminder,
                        // instead of rotating.
                        stopPlayImage();
                    } else {
                        int rotatePos = getCurrentShowPhotoPosition();
                        if (rotatePos != -1) {
                            rotateImageAnticlockwise(rotatePos);
                        }
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:{
                if (isShown()) {
                    if (isPlaying()) {
                        stopPlayImage();
                    } else {
                        int rotatePos = getCurrentShowPhotoPosition();
                        if (rotatePos != -1) {
                            rotateImageClockwise(rotatePos);
                        }
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK:{
                if (isShown()) {
                    if (isPlaying()) {
                        stopPlayImage();
                    } else if(isExistRotateImage()) {
                        // A waiting rotation is saved first, and the layout is hidden only after
                        // the save completes.
                        setOnPhotoSaveToSDListener(new SaveToSdCallback(2));
                        saveRotateBitmap2SD();
                    } else {
                        // Hiding uses GONE, after which isShown is false and most keys do nothing.
                        setPhotoLayoutVisible(View.GONE);
                    }
                }
                break;
            }
            default: {
                handled = true;
                break;
            }
        }
        return handled;
    }
    
    /**
     * 保存到SD卡执行回调
     */
    private class SaveToSdCallback implements PhotoLayout.PhotoSaveToSdListener {
        /**
         * Created in onRotateImageBefore and dismissed in onRotateImageSaved. It stays null if the
         * save finishes without the before callback.
         */
        ReminderDialog dialog;
        int action = 0; // 0 = pre 1 = next 2 = exit
        /**
         * The dialog text and icon are the same for every action.
         */
        int messageResId = R.string.weixin_photo_toast8;
        int iconResId = R.drawable.icon_weixin_photo_image_save;

        public SaveToSdCallback(int action) {
            this.action = action;
        }

        @Override
        public void onRotateImageBefore() {
            // Built with getActivity(), so the fragment must be attached when this runs.
            dialog = new ReminderDialog(getActivity(), R.dimen.weixin_reminder_dialog_width, R.dimen.weixin_reminder_dialog_height);
            dialog.setContent(messageResId, iconResId);
            dialog.show();
        }

        @Override
        public void onRotateImageSaved() {
            if (dialog != null) {
                dialog.dismiss();
            }

            // Hides or moves only after the dialog is dismissed. Any other action value does
            // nothing.
            if (action == 2) {
                setPhotoLayoutVisible(View.GONE);
            } else if (action == 1) {
                showNext();
            } else if (action == 0) {
                showPre();
            }
        }
    };
    
    /**
     * 向左旋转图片
     * @param position
     */
    public void rotateImageAnticlockwise(int position){
        if (mPhotoLayout != null) {
            mPhotoLayout.rotateImage(position, -90);
        }
    }
    
    /**
     * 向右旋转图片
     * @param position
     */
    public void rotateImageClockwise(int position) {
        if (mPhotoLayout != null) {
            mPhotoLayout.rotateImage(position, 90);
        }
    }
    
    public void saveRotateBitmap2SD(){
        if (mPhotoLayout != null) {
            mPhotoLayout.saveRotateBitmap2SD();
        }
    }
    
    /**
     * Only stored. It reaches the layout only if called before onCreateView.
     */
    public void setImageController(WeixinShareController imageController){
        mController = imageController;
    }
    
    /**
     * 设置点击电视幻灯片回调
     * @param onPhotoItemListener
     */
    public void setOnPhotoItemListner(PhotoLayout.PhotoItemListener onPhotoItemListener){
        // Kept so onCreateView can apply it, and applied at once if the layout already exists.
        mPhotoItemListener = onPhotoItemListener;
        if (mPhotoLayout != null) {
            mPhotoLayout.setOnPhotoItemListener(mPhotoItemListener);
        }
    }
    
    /**
     * 设置电视幻灯片旋转结束后会保存到SD卡回调
     * @param onPhotoSaveToSDListner
     */
    public void setOnPhotoSaveToSDListener(PhotoLayout.PhotoSaveToSdListener onPhotoSaveToSDListner){
        // Replaces any earlier callback, so the latest key press decides what follows the save.
        mPhotoSaveToSDListner = onPhotoSaveToSDListner;
        if (mPhotoLayout != null) {
            mPhotoLayout.setOnPhotoSaveToSDListner(mPhotoSaveToSDListner);
        }
    }
    
    /**
     * 设置显示或隐藏幻灯片布局
     * @param visibility View.VISIBLE 显示  、  View.INVISIBLE 隐藏、View.GONE 不显示
     */
    public void setPhotoLayoutVisible(int visibility){
        if (mPhotoLayout != null) {
            mPhotoLayout.setVisibility(visibility);
        }
    }
    
    /**
     * 设置播放模式
     * @param playMode 播放模式
     */
    public void setPlayMode(PhotoLayout.PlayMode playMode){
        if (mPhotoLayout != null) {
            mPhotoLayout.setPlayMode(playMode);
        }
    }
    
    /**
     * 设置播放或显示图片起始位置
     * 
     * @param position
     *            图片的位置
     * @return 播放图片的位置
     */
    public int setStartPlayImagePosition(int position) {
        // Returns -1 without asking the layout when the layout is missing or not shown.
        // slideSwitch reports that as the last image.
        int startPlayPosition = -1;
        if (mPhotoLayout != null && mPhotoLayout.isShown()) {
            startPlayPosition = mPhotoLayout.setStartPlayImagePosition(position);
        }
        return startPlayPosition;
    }
    
    /**
     * Only stored. The layout receives the list in onCreateView.
     */
    public void setWeixinMediaData(List<WeixinMediaData> medias){
        mMedias = medias;
    }
    
    public void showImageAtPosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.showImageAtPosition(position);
        }
    }
    
    public void showReminder(int icon,int msg){
        if(mPhotoLayout != null){
            mPhotoLayout.showReminder(icon, msg);
        }
    }
    
    /**
     * 显示开始播放幻灯片对话框
     */
    public void showStartPlayReminder(){
        // Both the start reminder and playback are skipped while the layout is not shown.
        if(mPhotoLayout != null && mPhotoLayout.isShown()){
            mPhotoLayout.showStartPlayReminder();
        }
    }
    
    public void startPlayImage() {
        if(mPhotoLayout != null && mPhotoLayout.isShown()){
            mPhotoLayout.startPlayImage();
        }
    }
    
    public void stopPlayImage(){
        // Defaults to showing the stop reminder.
        stopPlayImage(true);
    }
    
    public void stopPlayImage(boolean isShowReminder){
        if(mPhotoLayout != null){
            mPhotoLayout.stopPlayImage(isShowReminder);
        }
    }
    
    public void updateCurrentShowImagePosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.updateCurrentShowImagePosition(position);
        }
    }
    
    public void updateRotateImagePosition(int position){
        if(mPhotoLayout != null){
            mPhotoLayout.updateRotateImagePosition(position);
        }
    }
    
    /**
     * Bound to the main looper whatever thread creates the fragment, so queued play and stop
     * requests run on the UI thread.
     */
    private  Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAY_IMAGE:
                doPlayImage(msg.arg1);
                break;
            case MSG_STOP_PLAY_IMAGE:
                doStopPlayImage();
                break;
            }
        };
    };
}
