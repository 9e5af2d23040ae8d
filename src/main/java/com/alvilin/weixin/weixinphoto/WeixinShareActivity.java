/*
 * Shows pushed photos in a horizontal list, with a sliding QR code panel beside it, a row of
 * bound-user icons above it and a slideshow fragment for full-screen viewing, all driven by D-pad
 * keys or touch. WeixinShareController loads the token, users and unsaved media and reports
 * through controlerNotifyListener, which posts everything to mUiHandler so list, icon and QR
 * updates run on the main looper. Two broadcast receivers, registered in onCreate and unregistered
 * in onDestroy, prepend newly inserted media and refresh the users. Focus moves between the list
 * and the icon row through mIsFocusIcon. The QR panel moves between shown, peeking and hidden by
 * changing its left margin.
 */
package com.alvilin.weixin.weixinphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.qrcode.QrCodeException;
import com.alvilin.common.qrcode.QrcodeUtil;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.prevue.widget.ProgramHScrollView;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.weixin.weixinphoto.adapter.PhotoGridAdapter;
import com.alvilin.weixin.weixinphoto.cache.DownloadImageCache;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController.ControllerCallback;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;
import com.alvilin.weixin.weixinphoto.fragment.SlideLayoutFragment;
import com.alvilin.weixin.weixinphoto.widget.PhotoLayout.PhotoItemListener;
import com.alvilin.weixin.weixinphoto.widget.UnbindDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the list's click and selection listener and as the slideshow's photo callback, so
 * the list and the slideshow share one selection index, mCurrSelectPosition.
 */
public class WeixinShareActivity extends AlvilinActivity implements
    OnItemClickListener, OnItemSelectedListener ,
    PhotoItemListener {

    private final String TAG = "WeixinShare";
    private ProgramHScrollView mScrollView;
    private PhotoGridAdapter mAdapter;
    private View mSelectView ;
    private ScaleLayoutParamsLinearLayout mIconsLayout;
    private BroadcastReceiver mediaReceiver ;
    private BroadcastReceiver mBindTransformReceiver;
    /**
     * True while the selected item shows its delete marker. The next click on a media item then
     * deletes it instead of opening the slideshow, and selection changes, BACK and DPAD_UP clear
     * it.
     */
    private boolean isShowDeleted = false;
    private List<WeixinMediaData> mMedias ;
    private ImageView mAdView ;
    private ImageView mRichScanReminderView ;
    private TextView mMenuText ;
    private UnbindDialog mUnBindDialog ;
    /**
     * Index of the selected list entry, shared with the slideshow. It is -1 until something is
     * selected, and MENU and BACK only change the delete marker when it is 0 or more.
     */
    private int mCurrSelectPosition = -1;
    private WeixinShareController mControler = null;
    /**
     * Minimum gap in milliseconds between two accepted item clicks, compared against differences
     * of System.currentTimeMillis in onItemClick.
     */
    private static final long MIN_DEFAULT_DELAY_TIME = 100;
    private long lastClickTime;
    private long currentClickTime;
    private ImageView mQrcodeView;

    /**
     * These flags hold the QR panel's state: fully shown (isShowQR, left margin
     * scrollLeftPadding), peeking (isReShowing, left margin -mItemWidth + mQrcodeMaginLeft, scan
     * reminder visible) or hidden (both false, left margin -mItemWidth).
     */
    private boolean isShowQR = false;
    private boolean isReShowing = false;
    /**
     * Set while a show or hide margin animation is stepping. DPAD_RIGHT does not move the list
     * until the animation's final tick clears it.
     */
    private boolean mIsRunningAnim = false;

    private ScaleLayoutParamsLinearLayout mQrcodeLayout;
    private int mSpacing ;  //ProgramHScrollView 每一个item间隔
    /**
     * A single LayoutParams instance is reused for every QR panel position; the animation ticks
     * change its margins in place and reapply it.
     */
    private RelativeLayout.LayoutParams mScorllViewLp;
    private int mItemHeight ;
    private int mItemWidth;
    private int topMargin;
    private int scrollLeftPadding;
    /**
     * Message codes for mUiHandler. Controller callbacks and animation ticks both go through these
     * so that view work runs on the main looper.
     */
    private final int MSG_WEIXIN_SHOW_USERS = 1;
    private final int MSG_WEIXIN_UPDATE_MEDIAS = 2;
    private final int MSG_WEIXIN_PROLOAD_MEDIAS = 3;
    private final int MSG_WEIXIN_UPDATE_QRCODE = 4;
    private final int MSG_ANIM_SHOW_QRCODE = 5;
    private final int MSG_ANIM_HIDE_QRCODE = 6;
    private final int MSG_END_UNBIND = 7;
    private final int MSG_DISMISS_DIALOG = 8;

    /**
     * Pixels the QR panel moves per 10 ms animation tick.
     */
    private int mAnimDistance;
    private boolean mIsInTouchMode = false;

    /**
     * Index into mIconsLayout's children of the highlighted user icon. mCurrFocusView and
     * mCurrFocusName are that child's image and name views and must change together with it.
     */
    private int mCurrFocusId = 0;
    private CircleImageView mCurrFocusView = null;
    private TextView mCurrFocusName = null;
    /**
     * True when D-pad focus is on the user icon row rather than the photo list; setUserFocusStatus
     * paints the highlight from it.
     */
    private boolean mIsFocusIcon = false;
    private DownloadImageCache mImageCache = null;

    /**
     * Storage state codes as returned by mControler.getStorageState. 0 means media can be saved,
     * and MediaReceiver maps each nonzero code to a toast.
     */
    private static final int DISK_NO_SPACE = 1;
    private static final int DISK_CACHE_FULL = 2;
    private static final int DISK_UNMOUNT = 3;
    /**
     * Set after a failed unbind, so the dialog's OK button only closes the dialog instead of
     * starting another unbind.
     */
    private boolean mIsUnbindFail = false;
    private int mQrcodeMaginLeft;
    private int mQrcodeMaginRight;

    private SlideLayoutFragment mSlideLayoutFragment;
    /**
     * Set by setUserFocusStatus when the icon row gains focus and cleared by the next handled key.
     * While it is set, the icon key listener reacts to any key action, and a BACK key-up finishes
     * the activity.
     */
    private boolean mIsFirstFocusIcon = false;
    private int mDiskType = 0;

    public WeixinShareActivity() {
        super();
    }

    /**
     * 初始化列表间距和二维码项的尺寸
     */
    private void initParams() {
        // Spacing is read unscaled here and scaled only at the end, after the item sizes are
        // known.
        mSpacing = getResources().getDimensionPixelSize(R.dimen.hlv_spacing);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.weixin_share_qrcode_item_height);
        mItemHeight = ScaleUtil.scaleHeight(itemHeight);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.weixin_share_qrcode_item_width);
        // The height is scaled first and the width is derived from it to keep the design aspect
        // ratio. For a 300 px height, a 400 px width and a scaled height of 450, the width is 400
        // * 450 / 300 = 600, computed in int arithmetic before Math.round.
        mItemWidth = Math.round( itemWidth * mItemHeight/itemHeight);
        mSpacing = ScaleUtil.scaleWidth(mSpacing);
    }
    private void initView() {
        setContentView(R.layout.activity_weixin_share);
        mScrollView = (ProgramHScrollView)findViewById(R.id.listview);
        // Touch mode shapes the whole screen. In touch mode list position 0 is not a photo: clicks
        // there are ignored, slideshow indexes are position - 1, and the QR content goes to the
        // adapter instead of the panel.
        mIsInTouchMode = mScrollView.isInTouchMode();
        mAdView = (ImageView)findViewById(R.id.weixin_share_adview);
        mIconsLayout = (ScaleLayoutParamsLinearLayout)findViewById(R.id.weixin_icon_layout);
        mMenuText = (TextView)findViewById(R.id.menu_text);
        initParams();

        // mImageCache must already exist at this point, which is why onCreate creates it from the
        // controller before calling initView.
        mAdapter = new PhotoGridAdapter(this, mImageCache, mIsInTouchMode);
        mAdapter.setItemSize(mItemWidth, mItemHeight);
        mAdapter.setQrcodeContent(AccountApi.getCachedWeixinQrcode(this));

        // Media already stored in the database are shown at once; later controller and broadcast
        // results are added to this same list.
        mMedias = WeixinDbManager.getInstance(this).getAllMedias();

        mQrcodeLayout = (ScaleLayoutParamsLinearLayout)findViewById(R.id.qrcode_layout);
        mQrcodeView = (ImageView)findViewById(R.id.qrcode_view);
        mRichScanReminderView = (ImageView)findViewById(R.id.rich_scan_reminder_view);

        // The cached QR content is rendered immediately so the panel has an image before the
        // controller delivers a token. A render failure is only logged.
        String cacheQrcode = AccountApi.getCachedWeixinQrcode(this);
        if (!StringUtil.isEmpty(cacheQrcode)) {
            try {
                mQrcodeView.setImageBitmap(QrcodeUtil.createQrcodeBitmap(cacheQrcode, 300));
            } catch (QrCodeException e) {
                e.printStackTrace();
            }
        }
        scrollLeftPadding = getResources().getDimensionPixelSize(R.dimen.mf_list_view_padding);
        scrollLeftPadding = ScaleUtil.scaleHeight(scrollLeftPadding);
        mScorllViewLp = new RelativeLayout.LayoutParams(mItemWidth, mItemHeight);

        topMargin = getResources().getDimensionPixelSize(R.dimen.weixin_share_ad_margin_top);
        topMargin = ScaleUtil.scaleHeight(topMargin);

        mQrcodeMaginLeft = getResources().getDimensionPixelSize(R.dimen.weixin_share_qrcode_margin_left);
        mQrcodeMaginLeft = ScaleUtil.scaleWidth(mQrcodeMaginLeft);

        mQrcodeMaginRight = getResources().getDimensionPixelSize(R.dimen.weixin_share_qrcode_margin_right);
        mQrcodeMaginRight = ScaleUtil.scaleWidth(mQrcodeMaginRight);

        mAnimDistance = getResources().getDimensionPixelSize(R.dimen.weixin_share_anim_distance);
        mAnimDistance = ScaleUtil.scaleWidth(mAnimDistance);
        // In touch mode the sliding QR panel is removed from layout, and the QR content is set on
        // the adapter instead.
        if (mIsInTouchMode) {
            mQrcodeLayout.setVisibility(View.GONE);
        }
        // With stored media, mAdView is hidden, the menu hint is shown and the QR panel starts
        // peeking. With none, mAdView is shown, the hint is hidden and the QR panel starts fully
        // shown.
        if (mMedias != null && mMedias.size() != 0) {
            mAdView.setVisibility(View.GONE);
            mAdapter.setMediaList(mMedias);
            mMenuText.setVisibility(View.VISIBLE);
            reShowQrcodeLayout();
        } else {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setImageResource(R.drawable.ad_weixin_share);
            mMenuText.setVisibility(View.GONE);
            showQrcodeLayout();
        }
        mAdapter.setUsers( WeixinDbManager.getInstance(this).getAllUsers());

        mScrollView.setDividerWidth(mSpacing);
        mScrollView.setAdapter(mAdapter);
        mScrollView.setOnItemClickListener(this);
        mScrollView.setOnItemSelectedListener(this);
        mScrollView.requestFocus();
        // Selection starts on the first photo: position 1 in touch mode, 0 otherwise.
        if (mIsInTouchMode) {
            mScrollView.setSelection(1);
        } else {
            mScrollView.setSelection(0);
        }
    }

    @Override
    protected void onBindBackendService() {
        super.onBindBackendService();
        // Once the backend service is bound, notifications under this action key are hidden. A
        // RemoteException is only logged.
        List<String> keyList = new ArrayList<String>();
        keyList.add("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION");
        try {
            mBackendService.hideNotifications(keyList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the controller must exist before its cache, the cache before initView
        // builds the adapter, and initView must load mMedias before initSlideFragment hands it to
        // the fragment.
        mControler = new WeixinShareController(this);
        mImageCache = mControler.createCache();
        initView();
        initSlideFragment();
        // The listener is attached before refreshData is called, so any callback that refreshData
        // triggers reaches controlerNotifyListener.
        mControler.setListener(controlerNotifyListener);
        mControler.refreshData();
        registerMediaReceiver();
    }
    
    /**
     * 初始化幻灯片fragment
     */
    public void initSlideFragment(){
        // The fragment gets the controller and mMedias and reports selection and rotation back
        // through this activity's PhotoItemListener methods. onItemClick calls this again if the
        // fragment is null.
        mSlideLayoutFragment = new SlideLayoutFragment(WeixinShareActivity.this);
        mSlideLayoutFragment.setImageController(mControler);
        mSlideLayoutFragment.setWeixinMediaData(mMedias);
        mSlideLayoutFragment.setOnPhotoItemListner(WeixinShareActivity.this);
        getSupportFragmentManager().beginTransaction()
            .add(R.id.slide_container, mSlideLayoutFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mControler != null) {
            mControler.resumeSync();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaReceiver();
        // Pending messages are dropped so none run after destruction, including queued animation
        // ticks and the delayed dialog dismissal.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        // The controller is released and nulled; the code elsewhere checks mControler for null
        // before each use.
        if (mControler != null) {
            mControler.release();
            mControler = null;

        }
    }

    /**
     * A click does one of two things: while the delete marker is shown it deletes the clicked
     * media, otherwise it opens the slideshow at that item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj = mAdapter.getItem(position);
        if (isShowDeleted) {
            isShowDeleted = false;
            if (obj != null && obj instanceof WeixinMediaData) {
                // Deletion continues only if the adapter reports that it removed the entry. The
                // backend is then asked to delete the media, so the list has already changed even
                // if the remote call fails.
                if (mAdapter.removeMedia(position)) {
                    // mMedias is checked after the adapter removal. If it is empty, mAdView is
                    // shown again and the QR panel animates to fully shown.
                    if (mMedias == null || mMedias.size() == 0 ) {
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.setImageResource(R.drawable.ad_weixin_share);

                        mMenuText.setVisibility(View.GONE);
                        runShowQrcode();


                    }
                    mMenuText.setText(getString(R.string.weixin_share_menu_text_1));

                    final WeixinMediaData weixinMediaData = (WeixinMediaData)obj;
                    if (mBackendService != null) {
                        try {
                            mBackendService.deleteWeixinMedia(weixinMediaData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // When the adapter is empty, focus moves to the user icons. mIsFirstFocusIcon
                    // is cleared right after setUserFocusStatus sets it, so a following BACK
                    // key-up does not finish the activity.
                    final int adapterSize = mAdapter.getCount();
                    if (adapterSize == 0) {
                        mIsFocusIcon = true;
                        setUserFocusStatus();
                        mIsFirstFocusIcon = false;
                        mIconsLayout.setOnKeyListener(mUserIconKeyListener);
                    }

                    // Outside touch mode, when exactly three entries remain, the QR panel returns
                    // to peeking.
                    if (adapterSize == 3 && !mIsInTouchMode) {
                        reShowQrcodeLayout();
                    }
                }
            }
        } else {
            // Position 0 in touch mode is not a photo, and clicks are ignored when there is no
            // media.
            if (mIsInTouchMode && position == 0) {
                return ;
            }

            if (mMedias == null || mMedias.size() == 0) {
                return ;
            }

            mCurrSelectPosition = position;
            if (mSlideLayoutFragment == null) {
                initSlideFragment();
            }
            // Clicks are ignored while the slideshow holds a rotated image. Otherwise clicks
            // closer together than MIN_DEFAULT_DELAY_TIME are dropped, and lastClickTime moves
            // even on a dropped click: clicks at 0, 50 and 120 ms open the slideshow once, and a
            // click at 250 ms is accepted again.
            if (!mSlideLayoutFragment.isExistRotateImage()) {
                currentClickTime = System.currentTimeMillis();
                if (lastClickTime == 0 || currentClickTime - lastClickTime >= MIN_DEFAULT_DELAY_TIME) {
                    lastClickTime = currentClickTime;
                    slideSwitch();
                } else {
                    lastClickTime = currentClickTime;
                    Logger.debug(TAG, "Do not want play my programe bad, I will do nothing.");
                }
            }
        }
    }

    /**
     * Does nothing if the slideshow is already shown. Touch mode subtracts one from the list
     * position, so tapping position 3 shows image 2; other modes use the position as the image
     * index.
     */
    private void slideSwitch() {
        if (!mSlideLayoutFragment.isShown()) {
            mSlideLayoutFragment.setPhotoLayoutVisible(View.VISIBLE);

            if (mIsInTouchMode) {
                if (mCurrSelectPosition != 0) {
                    mSlideLayoutFragment.showImageAtPosition(mCurrSelectPosition - 1);
                }
            } else {
                mSlideLayoutFragment.showImageAtPosition(mCurrSelectPosition);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectView,
            int position, long id) {
        Log.d(TAG, "onItemSelected ~~~position = " + position);
        // Moving the selection cancels delete mode on the previously selected view, whose
        // reference is kept in mSelectView.
        if (isShowDeleted) {
            isShowDeleted = false;
            if (mSelectView != null) {
                setDeleteView(mSelectView, false);
            }
        }
        mCurrSelectPosition = position;
        // A null selected view keeps the previous mSelectView, so MENU still targets the last
        // known item.
        if (selectView != null) {
            mSelectView = selectView;
            Log.d(TAG, "mSelectView = " + mSelectView.getTag());
        }

        // Returning to the first item brings the QR panel back to peeking, unless it is already
        // shown or peeking.
        if (position == 0 && !isReShowing && !isShowQR) {
            reShowQrcodeLayout();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Toggles the delete marker inside the item view and switches the menu hint to match. Null
     * views and views without a delete_view child are left alone, and the hint text does not
     * change for them.
     */
    private void setDeleteView(View view, boolean isShowDelete) {
        if (view != null) {
            View deleteView = view.findViewById(R.id.delete_view);
            if (deleteView != null) {
                if (isShowDelete) {
                    deleteView.setVisibility(View.VISIBLE);
                    mMenuText.setText(getString(R.string.weixin_share_menu_text_2));
                } else {
                    deleteView.setVisibility(View.GONE);
                    mMenuText.setText(getString(R.string.weixin_share_menu_text_1));
                }
            }
        }
    }

    /**
     * 从列表中移除指定id的图片
     */
    private void removeMeida(String mediaId) {
        // Removes only the first entry whose mediaId matches, then refreshes the adapter. An empty
        // id or an empty list is ignored.
        if (!StringUtil.isEmpty(mediaId) && mMedias != null && mMedias.size() != 0) {
            for (int i = 0; i < mMedias.size(); i++) {
                WeixinMediaData mediaData = mMedias.get(i);
                if (mediaData != null && mediaId.equals(mediaData.mediaId)) {
                    mMedias.remove(i);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Handles the broadcast for a newly inserted media: it checks storage through the controller
     * first, then prepends the media to the list.
     */
    private class MediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "WeixinMediaReceiver   ~~~~~~~~~~~~~~~~~~~~~~");
            if ("intent.action.INSERT_WEIXIN_MEDIA".equals(intent.getAction()) && mControler != null) {
                mDiskType = mControler.getStorageState();
                // Any nonzero storage state shows a toast and drops the media. The no-disk text is
                // used for any code other than the three named ones.
                if (mDiskType != 0) {
                    Log.d(TAG, "onReceive   push media  disk  error ~~~~~~~~~~~~~~~~~~~~~~");
                    String diskHint = getString(R.string.weixin_share_push_no_disk);
                    if (mDiskType ==  DISK_NO_SPACE) {
                        diskHint = getString(R.string.weixin_share_push_no_space);

                    } else if (mDiskType == DISK_CACHE_FULL) {
                        diskHint = getString(R.string.weixin_share_push_cache_full);

                    } else if (mDiskType == DISK_UNMOUNT) {
                        diskHint = getString(R.string.weixin_share_push_no_disk);
                    }
                    Toast.makeText(WeixinShareActivity.this, diskHint, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    WeixinMediaData mediaData = intent.getParcelableExtra("weixinMedia");
                    if (mediaData != null) {


                        Log.d(TAG, "onReceive   push media ok ~~~~~~~~~~~~~~~~~~~~~~");
                        // A null list is created with the new item as its only entry; otherwise
                        // the item goes in at index 0, so the newest media comes first.
                        if (mMedias == null) {
                            mMedias = new ArrayList<WeixinMediaData>();
                            mAdView.setVisibility(View.GONE);
                            mMenuText.setVisibility(View.VISIBLE);
                            mMedias.add(mediaData);
                        } else {
                            if (mMedias.size() == 0) {
                                mAdView.setVisibility(View.GONE);
                                mMenuText.setVisibility(View.VISIBLE);
                            }
                            mMedias.add(0, mediaData);
                        }
                        // Prepending shifts every existing index by one, so the slideshow's
                        // rotated-image and current-image positions move by one and keep pointing
                        // at the same images. An image shown at index 4 is now at 5.
                        if(mSlideLayoutFragment!=null&&mSlideLayoutFragment.isExistRotateImage()){
                        	mSlideLayoutFragment.updateRotateImagePosition(1);
                        }
                        if(mSlideLayoutFragment.isShown()){
                            mSlideLayoutFragment.updateCurrentShowImagePosition(1);
                        }
                        if (mAdapter != null) {
                            mAdapter.replaceMediaList(mMedias);
                            // The list returns to its start to show the new item. If the icons had
                            // focus, focus goes back to the list and the icon key listener is
                            // removed.
                            if (!mIsFocusIcon) {
                                resetScrollView();
                            } else {
                                mIsFocusIcon = false;
                                resetScrollView();
                                setUserFocusStatus();
                                mIconsLayout.setOnKeyListener(null);
                            }
                        }
                    } else {
                        Log.d(TAG, "onReceive   push media == null ~~~~~~~~~~~~~~~~~~~~~~");
                    }
                }
            }
        }
    }

    /**
     * Both receivers are created and registered here, once from onCreate, and are unregistered by
     * unregisterMediaReceiver from onDestroy.
     */
    private void registerMediaReceiver() {
        mediaReceiver = new MediaReceiver();
        IntentFilter intentFilter = new IntentFilter("intent.action.INSERT_WEIXIN_MEDIA");
        registerReceiver(mediaReceiver, intentFilter);
        mBindTransformReceiver = new BindTransformReceiver();
        IntentFilter bindFilter = new IntentFilter("intent.action.BIND_WEIXIN_TRANSFORM");
        registerReceiver(mBindTransformReceiver, bindFilter);
    }

    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
        }
        if (mBindTransformReceiver != null) {
            unregisterReceiver(mBindTransformReceiver);
        }
    }

    /**
     * An open slideshow gets every key first, and a key it consumes stops here. Every other key is
     * consumed by this method, which always returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()) {
            if (mSlideLayoutFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Any key that reaches the switch closes the first-key window that opened when the icon
        // row gained focus.
        mIsFirstFocusIcon = false;
        switch (keyCode) {
            // BACK first closes a shown delete marker; only when there is none does it fall
            // through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (mSelectView != null && isShowDeleted && mCurrSelectPosition >= 0) {
                    isShowDeleted = false;
                    setDeleteView(mSelectView, false);
                } else {
                    super.onKeyDown(keyCode, event);
                }
                break;
            // MENU toggles the delete marker on the selected item, but does nothing while the
            // slideshow is shown or the icon row has focus.
            case KeyEvent.KEYCODE_MENU:
                if (mSlideLayoutFragment != null && (mSlideLayoutFragment.isShown() || mIsFocusIcon)) {
                    break;
                }
                if (mSelectView != null && !isShowDeleted && mCurrSelectPosition >= 0) {
                    isShowDeleted = true;
                    setDeleteView(mSelectView, true);
                } else {
                    isShowDeleted = false;
                    setDeleteView(mSelectView, false);
                }
                break;
            // UP moves focus from the list to the icon row when there are icons, cancels delete
            // mode and tells the list it has no selection. DOWN reverses this when the list has
            // entries.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!mIsFocusIcon && mIconsLayout.getChildCount() > 0) {
                    if (isShowDeleted) {
                        isShowDeleted = false;
                        setDeleteView(mSelectView, false);
                    }

                    mIsFocusIcon = true;
                    setUserFocusStatus();
                    mIconsLayout.setOnKeyListener(mUserIconKeyListener);
                    mScrollView.setHasSelected(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mAdapter.getCount()> 0 && mIsFocusIcon) {
                    mIsFocusIcon = false;
                    setUserFocusStatus();
                    mIconsLayout.setOnKeyListener(null);
                    mScrollView.setHasSelected(true);
                }

                break;
            // While a QR animation runs, the list does not move. On the first item with the QR
            // fully shown and media present, RIGHT collapses the panel to peeking instead of
            // scrolling. When the panel is peeking, the selected child index is 2 and there are
            // more than three children, the panel is hidden fully before the list scrolls.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mScrollView != null && !mIsRunningAnim) {
                    if (mCurrSelectPosition == 0 && isShowQR && mMedias != null && mMedias.size() > 0) {
                        runReshowQrcode();
                        if (mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()) {
                            mCurrSelectPosition ++;
                        }

                    } else {
                        if (isReShowing && mScrollView.getSelectedChildIndex() == 2 && mScrollView.getChildCount() > 3) {
                            hideQrcodeLayout();

                        }

                        mScrollView.onKeyDown(keyCode, event);
                    }
                }
                // Preloading runs on the first key-down (repeat count 0) when the position is a
                // multiple of 3. At position 0 the message is still sent, but the handler ignores
                // it because it needs a position above 0.
                if (mImageCache != null && event.getRepeatCount() == 0
                        && (mCurrSelectPosition % 3) == 0) {
                    mUiHandler.sendEmptyMessage(MSG_WEIXIN_PROLOAD_MEDIAS);
                }

                break;
            // On the first item, if the QR panel is shown or peeking and the list is already at
            // its left edge, the list does not scroll, and a peeking panel animates to fully
            // shown. Otherwise the list scrolls, and the panel is set to peeking if the list was
            // at x 0 before the key.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mScrollView != null) {
                    if (mCurrSelectPosition == 0) {
                        int curX = mScrollView.getCurrentX();
                        if (isShowQR || isReShowing) {
                            if (curX <= 0) {
                                if (!isShowQR && isReShowing) {
                                    runShowQrcode();
                                }
                                break;
                            }
                        }
                        mScrollView.onKeyDown(keyCode, event);
                        if (curX <= 0) {
                            reShowQrcodeLayout();
                        }
                    } else {
                        mScrollView.onKeyDown(keyCode, event);
                    }
                }
                // Going left preloads only from positions above 3 that are multiples of 3, such as
                // 6 or 9.
                if (mImageCache != null && event.getRepeatCount() == 0
                        && mCurrSelectPosition > 3 && (mCurrSelectPosition % 3) == 0) {
                    mUiHandler.sendEmptyMessage(MSG_WEIXIN_PROLOAD_MEDIAS);
                }

                break;
            // Other keys, ENTER included, are passed straight to the list.
            default:
                if (mScrollView != null) {
                    mScrollView.onKeyDown(keyCode, event);
                }
                break;
        }
        return true;
    }

    /**
     * Moves the panel fully off to the left, with a margin of minus one item width, and clears
     * both QR state flags, without animation.
     */
    private void hideQrcodeLayout() {
        if (!mIsInTouchMode) {
            mRichScanReminderView.setVisibility(View.GONE);
            mScorllViewLp.setMargins(-mItemWidth, topMargin, -mQrcodeMaginRight, 0);
            mQrcodeLayout.setLayoutParams(mScorllViewLp);
            isShowQR = false;
            isReShowing = false;

        }
    }

    /**
     * Places the panel at the list's left padding at once, without animation, and marks it shown.
     */
    private void showQrcodeLayout() {
        if (! mIsInTouchMode) {
            mRichScanReminderView.setVisibility(View.GONE);
            mScorllViewLp.setMargins(scrollLeftPadding, topMargin, -mQrcodeMaginRight, 0);
            mQrcodeLayout.setLayoutParams(mScorllViewLp);
            isShowQR = true;
        }
    }

    /**
     * Leaves mQrcodeMaginLeft pixels of the panel visible: for a 300 px item and a 40 px margin
     * the left margin is -260. The scan reminder is visible in this peeking state.
     */
    private void reShowQrcodeLayout() {
        if (! mIsInTouchMode) {
            mRichScanReminderView.setVisibility(View.VISIBLE);
            mScorllViewLp.setMargins(-mItemWidth + mQrcodeMaginLeft, topMargin, -mQrcodeMaginRight, 0);
            mQrcodeLayout.setLayoutParams(mScorllViewLp);
            isReShowing = true;
            isShowQR = false;
        }
    }

    /**
     * Every key-up goes to the list first. A BACK key-up while mIsFirstFocusIcon is still set
     * finishes the activity; this happens when no key-down has cleared the flag since the icon row
     * took focus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mScrollView != null) {
            mScrollView.onKeyUp(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && mIsFirstFocusIcon) {
            mIsFirstFocusIcon = false;
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reads the full and the bound user lists from the broadcast. The full list goes to the
     * adapter and the bound list becomes the icon row.
     */
    private class BindTransformReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("intent.action.BIND_WEIXIN_TRANSFORM".equals(intent.getAction())) {
                List<WeixinUser> userList = intent.getParcelableArrayListExtra("weixinAllUsers");
                List<WeixinUser> bindUsers = intent.getParcelableArrayListExtra("weixinBindUsers");
                updateWeixinUser(userList, bindUsers);
                Log.d(TAG, "WeixinBindTransformReceiver~~~~~~");
            }
        }
    }

    private void updateWeixinUser(List<WeixinUser> users, List<WeixinUser> bindUsers) {
        Logger.debug(TAG, "update weixin user.....");
        if (mAdapter != null) {
            mAdapter.setUsers(users);
            initWeixinIconView(bindUsers);
        }
    }

    /**
     * On pause the controller sends its bind broadcast and the notification key is hidden again.
     * Any exception, including one from the service call, is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mControler != null) {
            mControler.sendBindBroadcast();
        }
        List<String> keyList = new ArrayList<String>();
        keyList.add("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION");
        try {
            mBackendService.hideNotifications(keyList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gap between user icons, scaled once when the activity object is constructed.
     */
    private final int ICON_SPACE = ScaleUtil.scaleWidth(12);

    private void initWeixinIconView(List<WeixinUser> users) {
        try {
            if (mIconsLayout != null) {
                // Rebuilds the icon row from scratch on every call. An exception during the
                // rebuild is logged and can leave the row partly filled.
                mIconsLayout.removeAllViews();

                if (users != null && users.size() > 0) {
                    Log.d(TAG, "initWeixinIconView  userSize = " + users.size());

                    // With fewer than five users, the row gets wrap-content FrameLayout params
                    // aligned to the right.
                    if (users.size() < 5) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.RIGHT;
                        mIconsLayout.setLayoutParams(layoutParams);
                    }
                    LinearLayout.LayoutParams params = 
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Each inflated icon carries its WeixinUser as the image view's tag; the click
                    // and key listeners read the user back from there to open the unbind dialog.
                    for (int i=0; i < users.size(); i++) {
                        final WeixinUser user = users.get(i);
                        final View weixinIcon = getLayoutInflater().inflate(R.layout.layout_weixin_icon_view, null);
                        final ImageView cImageView = (ImageView) weixinIcon.findViewById(R.id.weixin_icon_view);
                        cImageView.setTag(user);
                        final TextView cTextView = (TextView)weixinIcon.findViewById(R.id.weixin_icon_name);
                        cTextView.setText(user.nickName);
                        ImageFetcher.getImageFetcher(WeixinShareActivity.this).displayImageSimple(user.userImg,
                                cImageView);
                        if (i != users.size() -1 ) {
                            params.rightMargin = ICON_SPACE;
                        }
                        weixinIcon.setLayoutParams(params);
                        // Only touch mode adds click listeners; in D-pad mode mUserIconKeyListener
                        // on the whole row handles the icons.
                        if (mIsInTouchMode) {
                            weixinIcon.setOnClickListener(mUserClickListener);
                        }

                        mIconsLayout.addView(weixinIcon);
                    }

                    // The highlight starts on the last icon: for three users mCurrFocusId is 2.
                    // The cast requires weixin_icon_view to be a CircleImageView in the inflated
                    // layout.
                    mCurrFocusId = mIconsLayout.getChildCount() - 1;
                    mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
                    mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);

                    mIconsLayout.requestLayout();
                    setUserFocusStatus();
                } else {
                    // With no users the row stays empty, and if the row had focus, the list takes
                    // focus back.
                    if (mIsFocusIcon) {
                        mIsFocusIcon = false;
                        mScrollView.setHasSelected(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch-mode icon click: clears any earlier unbind failure and opens the unbind dialog for the
     * tagged user. A missing or wrong tag is only logged.
     */
    private OnClickListener mUserClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            mIsUnbindFail = false;
            WeixinUser weixinUser = null;
            try {
                final View imageView = v.findViewById(R.id.weixin_icon_view);
                weixinUser = (WeixinUser)imageView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (weixinUser != null) {
                showUnbindDialog(weixinUser);
            }

        }

    };

    private OnKeyListener mUserIconKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            try {
                // Declines the key only when the icons do not have focus and the row is empty.
                if (!mIsFocusIcon && mIconsLayout.getChildCount() <= 0) {
                    return false;
                }
                // Each branch acts on key-down, or on any action while mIsFirstFocusIcon is set,
                // so the first event after focus arrives is handled even if it is a key-up. LEFT
                // moves the highlight one icon left and stops at index 0: with three icons, 2 goes
                // to 1, then 0, then stays at 0.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (event.getAction() == KeyEvent.ACTION_DOWN || mIsFirstFocusIcon)) {
                    mIsFirstFocusIcon = false;
                    if (mCurrFocusId <= 0) {
                        mCurrFocusId = 0;
                        return true;
                    }

                    if (mCurrFocusView != null && mCurrFocusName != null) {
                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                        mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_friend_name_color));
                    }

                    mCurrFocusId -= 1;
                    mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
                    mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
                    if (mCurrFocusView != null) {
                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                        mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (event.getAction() == KeyEvent.ACTION_DOWN || mIsFirstFocusIcon)) {
                    // RIGHT mirrors LEFT and stops at the last child index.
                    mIsFirstFocusIcon = false;
                    if (mCurrFocusId >= mIconsLayout.getChildCount() - 1) {
                        mCurrFocusId = mIconsLayout.getChildCount() - 1;
                        return true;
                    }
                    if (mCurrFocusView != null && mCurrFocusName != null) {
                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                        mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_friend_name_color));
                    }

                    mCurrFocusId += 1;
                    mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
                    mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
                    if (mCurrFocusView != null) {
                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                        mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
                    }
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && 
                        (event.getAction() == KeyEvent.ACTION_DOWN || mIsFirstFocusIcon)) {
                    // ENTER or CENTER opens the unbind dialog for the highlighted user; the key is
                    // consumed even when no user is tagged.
                    mIsFirstFocusIcon = false;
                    if (mCurrFocusView != null) {
                        mIsUnbindFail = false;
                        WeixinUser weixinUser = (WeixinUser)mCurrFocusView.getTag();
                        if (weixinUser != null) {
                            showUnbindDialog(weixinUser);
                            return true;
                        }
                    }

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    };

    /**
     * Paints the highlighted icon in the focus color when the row has focus and in the normal name
     * color otherwise, and makes the row focusable to match. It does nothing until
     * initWeixinIconView sets mCurrFocusView, and gaining focus opens the first-key window.
     */
    private void setUserFocusStatus() {
        if (mCurrFocusView != null) {
            if (mIsFocusIcon) {
                mIconsLayout.setFocusable(true);
                mIsFirstFocusIcon = true;
                mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
            } else {
                mIconsLayout.setFocusable(false);
                mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_friend_name_color));
            }
        }
    }

    /**
     * The controller callbacks only package their data into messages for mUiHandler, so they may
     * be called from any thread. Empty token, user and media results are dropped here; bind
     * results always go through.
     */
    public ControllerCallback controlerNotifyListener = new ControllerCallback() {

        @Override
        public void onTokenLoaded(String token) {
            if (!StringUtil.isEmpty(token)) {
                Message msg = SystemUtil.obtainMessage(MSG_WEIXIN_UPDATE_QRCODE, token, 0);
                mUiHandler.sendMessage(msg);
            }
            
        }

        @Override
        public void onUsersLoaded(List<WeixinUser> users) {
            if (users != null && users.size() > 0) {
                Message msg = SystemUtil.obtainMessage(MSG_WEIXIN_SHOW_USERS, users, 0);
                mUiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onBindResult(boolean bindResult) {
            Message msg = SystemUtil.obtainMessage(MSG_END_UNBIND, bindResult, 0);
            mUiHandler.sendMessage(msg);
        }

        @Override
        public void onUnsavedMediaLoaded(List<WeixinMediaData> newMedias) {
            if (newMedias != null && newMedias.size() > 0) {
                Message msg = SystemUtil.obtainMessage(MSG_WEIXIN_UPDATE_MEDIAS, newMedias, 0);
                mUiHandler.sendMessage(msg);
            }
        }

    };

    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // When there are no photos, the icon row becomes the focus target before the icons
                // are built, so initWeixinIconView paints the highlight. The adapter's user list
                // is filled only if it is still empty.
                case MSG_WEIXIN_SHOW_USERS:
                    List<WeixinUser> users = (List<WeixinUser>)msg.obj;
                    if (mMedias == null || mMedias.size() == 0) {
                        mIsFocusIcon = true;
                        if (mIconsLayout != null) {
                            mIconsLayout.setOnKeyListener(mUserIconKeyListener);
                        }
                    }
                    initWeixinIconView(users);

                    if (mAdapter != null && mAdapter.isUsersEmpty()) {
                        mAdapter.setUsers(users);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                // Unsaved media from the controller: an empty list is replaced by the message's
                // list, otherwise the new items are prepended in order. Slideshow positions shift
                // by the count, so two new items move index 4 to 6.
                case MSG_WEIXIN_UPDATE_MEDIAS:
                    final List<WeixinMediaData> newMedias = (List<WeixinMediaData>)msg.obj;
                    if (newMedias != null && newMedias.size() > 0) {
                        if (mMedias == null || mMedias.size() == 0) {
                            mAdView.setVisibility(View.GONE);
                            mMenuText.setVisibility(View.VISIBLE);

                            mMedias = newMedias;
                        } else {
                            final List<WeixinMediaData> urlList = (List<WeixinMediaData>)msg.obj;
                            mMedias.addAll(0, urlList);

                            if (urlList != null && urlList.size() > 0 && mSlideLayoutFragment != null && mSlideLayoutFragment.isExistRotateImage()) {
                            	mSlideLayoutFragment.updateRotateImagePosition(urlList.size());
                            }

                            if (urlList != null && urlList.size() > 0 && mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()) {
                                mSlideLayoutFragment.updateCurrentShowImagePosition(urlList.size());
                            }

                        }
                        // The list returns to its start and focus leaves the icon row.
                        if (mAdapter != null) {
                            mAdapter.replaceMediaList(mMedias);
                            resetScrollView();

                            mIsFocusIcon = false;
                            setUserFocusStatus();
                        }
                    }
                    break;
                // The boolean result arrives in msg.obj. On success the icon row is rebuilt from
                // the bound users in the database and the dialog closes 100 ms later. On failure
                // the dialog shows the failure, and its OK button then only closes it.
                case MSG_END_UNBIND:
                    final boolean isSuccess = (Boolean)msg.obj;
                    if (isSuccess) {
                        WeixinDbManager mbDbManager = WeixinDbManager.getInstance(WeixinShareActivity.this);
                        List<WeixinUser> bindUsers = mbDbManager.getBoundUsers();
                        initWeixinIconView(bindUsers);
                    }
                    if (mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.setUnbindSuccess(isSuccess);
                        if (isSuccess) {
                            sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 100);
                        } else {
                            mIsUnbindFail = true;
                        }
                    }



                    break;
                case MSG_DISMISS_DIALOG:
                    if (mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.dismiss();
                    }
                    break;
                // Asks the controller to cache up to six media starting at the selected position,
                // stopping before the list's last index. At position 3 with 20 items that is
                // indexes 3 to 8; with 6 items it is 3 and 4.
                case MSG_WEIXIN_PROLOAD_MEDIAS:
                    if (mCurrSelectPosition > 0) {
                        final int totalVidwCount = 6;
                        int endPos = totalVidwCount + mCurrSelectPosition;
                        for (int i=mCurrSelectPosition; i < endPos && i < mMedias.size() - 1; i++) {
                            WeixinMediaData weixinMediaData = mMedias.get(i);
                            if (mControler != null) {
                                mControler.cacheMedia(weixinMediaData);
                            }
                        }
                    }
                    break;
                // A token updates the QR wherever it is shown: the adapter item in touch mode, the
                // panel image otherwise. A null adapter returns before super.handleMessage is
                // called.
                case MSG_WEIXIN_UPDATE_QRCODE:
                    String cacheQrcode = (String)msg.obj;
                    if (!StringUtil.isEmpty(cacheQrcode)) {
                        if (mAdapter == null) {
                            return ;
                        }

                        if (mIsInTouchMode && mAdapter != null) {
                            mAdapter.setQrcodeContent(cacheQrcode);
                            mAdapter.notifyDataSetChanged();
                        } else if (!mIsInTouchMode && mQrcodeView != null) {
                            try {
                                mQrcodeView.setImageBitmap(QrcodeUtil.createQrcodeBitmap(cacheQrcode, 300));
                            } catch (QrCodeException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                // Each tick moves the panel right by mAnimDistance and reposts itself 10 ms later
                // until the margin reaches scrollLeftPadding, which marks the panel shown and ends
                // the animation. From -260 with a 40 px step and 30 px padding the margin goes
                // -220, -180, ..., 20, then is clamped to 30, and the next tick finishes.
                case MSG_ANIM_SHOW_QRCODE:
                    if (mScorllViewLp.leftMargin >= scrollLeftPadding) {
                        mScorllViewLp.setMargins(scrollLeftPadding, topMargin, -mQrcodeMaginRight, 0);
                        isShowQR = true;
                        isReShowing = false;
                        mIsRunningAnim = false;
                        removeMessages(MSG_ANIM_SHOW_QRCODE);
                    } else if (mScorllViewLp.leftMargin < mQrcodeMaginLeft - mItemWidth){
                        // A margin below the peeking position is snapped to it.
                        mScorllViewLp.setMargins(mQrcodeMaginLeft - mItemWidth, topMargin, -mQrcodeMaginRight, 0);
                    }else {
                        int leftMargin = mScorllViewLp.leftMargin + mAnimDistance;
                        if (leftMargin > scrollLeftPadding) {
                            leftMargin = scrollLeftPadding;
                        }
                        mScorllViewLp.setMargins(leftMargin, topMargin, -mQrcodeMaginRight, 0);
                        mQrcodeLayout.setLayoutParams(mScorllViewLp);
                        removeMessages(MSG_ANIM_SHOW_QRCODE);
                        sendEmptyMessageDelayed(MSG_ANIM_SHOW_QRCODE, 10);
                    }
                    break;
                // Mirror of the show animation: each 10 ms tick moves the panel left by
                // mAnimDistance, clamped at the peeking position -mItemWidth + mQrcodeMaginLeft,
                // where the reminder appears and the peeking state is set.
                case MSG_ANIM_HIDE_QRCODE:
                    if (mScorllViewLp.leftMargin <= -mItemWidth + mQrcodeMaginLeft) {
                        mRichScanReminderView.setVisibility(View.VISIBLE);
                        mScorllViewLp.setMargins(-mItemWidth + mQrcodeMaginLeft, topMargin, -mQrcodeMaginRight, 0);
                        isReShowing = true;
                        isShowQR = false;
                        mIsRunningAnim = false;
                        removeMessages(MSG_ANIM_HIDE_QRCODE);
                    } else if (mScorllViewLp.leftMargin > scrollLeftPadding) {
                        mScorllViewLp.setMargins(scrollLeftPadding, topMargin, -mQrcodeMaginRight, 0);
                    } else {
                        int leftMargin = mScorllViewLp.leftMargin - mAnimDistance;
                        if (leftMargin < -mItemWidth + mQrcodeMaginLeft) {
                            leftMargin = -mItemWidth + mQrcodeMaginLeft;
                        }
                        mScorllViewLp.setMargins(leftMargin, topMargin, -mQrcodeMaginRight, 0);
                        mQrcodeLayout.setLayoutParams(mScorllViewLp);
                        removeMessages(MSG_ANIM_HIDE_QRCODE);
                        sendEmptyMessageDelayed(MSG_ANIM_HIDE_QRCODE, 10);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * One dialog instance is reused. Its OK and cancel listeners are replaced on every call, so OK
     * acts on the most recently passed user.
     */
    private void showUnbindDialog(final WeixinUser weixinUser) {
        if (mUnBindDialog == null) {
            mUnBindDialog = new UnbindDialog(this);
        }
        mUnBindDialog.setOKeyListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After a failed unbind, OK only closes the dialog. Otherwise it switches the
                // dialog to its unbinding state and hands the user to the controller, whose result
                // comes back through onBindResult.
                if (mIsUnbindFail) {
                    if (mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.dismiss();
                        mIsUnbindFail = false;
                    }
                } else {
                    mUnBindDialog.setUnbindingState();
                    if (mControler != null) {
                        mControler.saveWeixinUser(weixinUser);
                    }

                }

            }

        });
        mUnBindDialog.setCancelListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                mUnBindDialog.dismiss();
            }

        });
        try {
            String unbindName = weixinUser.nickName;
            // Long nicknames are cut to 8 characters plus "..", so a 10-character name shows its
            // first 8 characters followed by two dots.
            if (!StringUtil.isEmpty(unbindName) && unbindName.length() > 8) {
                unbindName = unbindName.substring(0, 8) + "..";
            }
            mUnBindDialog.setContent(getString(R.string.weixin_unbind_dialog_title),
                    getString(R.string.weixin_unbind_dialog_info, unbindName));

            if (!mUnBindDialog.isShowing()) {
                mUnBindDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止播放幻灯
        if (mSlideLayoutFragment != null) {
            if (mSlideLayoutFragment.isPlaying()) {
                mSlideLayoutFragment.stopPlayImage();
            }

            // The photo layout is made invisible before the rotated image is saved.
            if (mSlideLayoutFragment.isExistRotateImage()) {
                mSlideLayoutFragment.setPhotoLayoutVisible(View.INVISIBLE);
                // 存储旋转图片
                mSlideLayoutFragment.saveRotateBitmap2SD();
            }

        }
    }

    /**
     * Sets the panel to peeking, scrolls the list to x 0 and selects the first photo position: 1
     * in touch mode, 0 otherwise.
     */
    public void resetScrollView() {
        if (mScrollView != null) {
            reShowQrcodeLayout();
            mScrollView.scrollTo(0);
            if (mIsInTouchMode) {
                mScrollView.setSelection(1);
            } else {
                mScrollView.setSelection(0);
            }
        }
    }

    /**
     * Starts the show animation only when the panel is not already shown. The scan reminder hides
     * when the animation starts, not when it ends.
     */
    private void runShowQrcode() {
        if (!mIsInTouchMode) {
            if (!isShowQR) {
                mIsRunningAnim = true;
                mRichScanReminderView.setVisibility(View.GONE);
                mUiHandler.sendEmptyMessage(MSG_ANIM_SHOW_QRCODE);
            }
        }
    }

    /**
     * Outside touch mode, always starts the animation back to peeking; mIsRunningAnim stops
     * DPAD_RIGHT from moving the list until the animation ends.
     */
    private void runReshowQrcode() {
        if (!mIsInTouchMode) {
            mIsRunningAnim = true;
            mUiHandler.sendEmptyMessage(MSG_ANIM_HIDE_QRCODE);
        }
    }

    /**
     * 幻灯片选中图片的回调
     */
    @Override
    public void onPhotoItemSelected(int currentItem) {
        // Keeps the list in step with the shown slideshow. The list selects the same index, a
        // fully shown QR panel collapses to peeking, reaching index 3 while peeking hides the
        // panel when the list has more than three children, and index 0 resets the list to its
        // start.
        if (mScrollView != null && mSlideLayoutFragment != null && mSlideLayoutFragment.isShown()) {
            Logger.debug(TAG, "onPhotoItemSelected:" + currentItem + " isShowQR: " + isShowQR);
            mCurrSelectPosition = currentItem;
            if (isShowQR) {
                runReshowQrcode();
            }
            if (isReShowing && mCurrSelectPosition == 3) {
                if (mScrollView.getChildCount() > 3) {
                	hideQrcodeLayout();
                }
            }
            if (currentItem == 0) {
                resetScrollView();
            }else{
                mScrollView.setSelection(mCurrSelectPosition);
            }
        }
        
    }

    @Override
    public void onPhotoPlayFinished() {}

    /**
     * 转图的回调
     */
    @Override
    public void onRotateImageResult(int position, boolean isSuccess) {
        // A successful rotation sets the media's rotateState to 1 and redraws the list; positions
        // outside mMedias are ignored.
        if(isSuccess && mAdapter != null && mMedias != null && position >= 0 && position < mMedias.size()){
            mMedias.get(position).rotateState = 1;
            mAdapter.notifyDataSetChanged();
        }
    }

}
