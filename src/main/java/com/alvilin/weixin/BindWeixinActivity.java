/*
 * Shows a QR code for binding accounts and a row of avatars for already-bound users, and lets the
 * user unbind one of them. Network and database calls run on a HandlerThread through WorkHandler,
 * and results come back as messages to mUiHandler on the main thread, which updates the views. On
 * create, MSG_GET_QRCODE is queued, and its handler then always queues MSG_GET_ICONS. Each resume
 * queues a bind-status check, and the result is broadcast while the window is shown. An unbind
 * goes dialog → MSG_START_UNBIND (worker) → MSG_END_UNBIND (UI), and mIsUnbindFail decides what
 * the dialog's OK button does next.
 */
package com.alvilin.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.qrcode.QrcodeUtil;
import com.alvilin.common.qrcode.QrCodeException;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.AdManager;
import com.alvilin.weixin.data.WeixinSession;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.weixin.weixinphoto.widget.UnbindDialog;
import com.alvilin.common.api.AccountApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 绑定微信界面
 */
public class BindWeixinActivity extends AlvilinActivity {

    private final String TAG = "BindWeixinActivity";

    /**消息：获取二维码*/
    private static final int MSG_GET_QRCODE = 1;
    /**消息：获取已绑定的微信用户*/
    private static final int MSG_GET_ICONS = 2;
    /**消息：显示二维码*/
    private static final int MSG_SHOW_QRCODE = 3;
    /**消息：显示已绑定的微信用户*/
    private static final int MSG_SHOW_ICONS = 4;
    /**消息：检查微信与账号的绑定是否成功*/
    private static final int MSG_CHECK_BIND_STATUS = 5;
    /**消息：开始解绑定*/
    private static final int MSG_START_UNBIND = 6;
    /**消息：解绑定停止*/
    private static final int MSG_END_UNBIND = 7;
    /**消息：结束Dialog*/
    private static final int MSG_DISMISS_DIALOG = 8;

    /**用户头像之间的间隔*/
    private final int ICON_SPACE = ScaleUtil.scale(12);

    /**
     * 二维码
     */
    private RecycleSafeImageView mQRcodeView = null;

    /**
     * 背景图
     */
    private RecycleSafeImageView mBgView = null;

    /**
     * 二维码加载进度条
     */
    private ProgressBar mQRProgressBar = null;

    /**
     * 用户头像布局
     */
    private ScaleLayoutParamsLinearLayout mIconsLayout = null;

    /**
     * 微信二维码的url
     */
    private volatile String mWeixinQrcode = null;

    /**
     * 已绑定的微信用户
     */
    private List<WeixinUser> mBindUsers;

    /**
     * 微信二维码用户接收微信绑定与账号绑定是否成功广播
     */
    private BroadcastReceiver mBindTransformReceiver;

    /**
     * 微信与账号是否绑定
     */
    private boolean mIsBind = false;

    /**
     * 窗口是否显示中
     */
    private volatile boolean mIsShowWindow = false;

    /**
     * 解绑定框
     */
    private UnbindDialog mUnBindDialog;

    /**
     * 后台线程
     */
    private HandlerThread mWorkThread;
    /**
     * 后台任务消息
     */
    private WorkHandler mWorkHandler;

    /**当前焦点的微信用户*/
    private int mCurrFocusId = 0;
    /**当前焦点的微信用户视图*/
    private CircleImageView mCurrFocusView;
    /**当前焦点的微信用户昵称*/
    private TextView mCurrFocusName;

    /**解绑失败*/
    private boolean mIsUnbindFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before handleTask, because it starts mWorkThread and creates
        // mWorkHandler; swapping these two calls would throw a NullPointerException in handleTask.
        initView();
        // Starts the fetch chain with no delay: the worker loads the QR code string and then
        // queues the avatar fetch.
        handleTask(MSG_GET_QRCODE, 0);

        // Reports a click event whose value is the localized bind-page title.
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("launcher_click_event", getString(R.string.weixin_bind_title));
        DataStatistics.onEvent(this, "launcher_click_event", hashMap);

        // The receiver registered here is unregistered in onDestroy; its onReceive runs on the
        // main thread, so it can rebuild views directly.
        registerMediaReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaReceiver();
        // Dropping all queued messages on both handlers keeps pending UI updates and background
        // tasks from running after destroy.
        if(null != mUiHandler) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if(null != mWorkHandler) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if(null != mWorkThread) {
            // quit() stops the worker looper; messages still queued are discarded rather than run.
            mWorkThread.quit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the broadcast, so the isShowWeixinWindow extra sent here is always false.
        // It also stops later MSG_CHECK_BIND_STATUS results from being broadcast.
        mIsShowWindow = false;
        //发出微信Fragment是否显示中的广播
        Intent weixinIntent = new Intent("intent.action.BIND_WEIXIN");
        weixinIntent.putExtra("isBindWeixin", mIsBind);
        weixinIntent.putExtra("isShowWeixinWindow", mIsShowWindow);
        sendBroadcast(weixinIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsShowWindow = true;
        // Every resume rechecks binding. Because handleTask removes a pending check first, quick
        // repeated resumes queue only one.
        handleTask(MSG_CHECK_BIND_STATUS, 0);
    }

    /**
     * init views
     */
    private void initView() {
        setContentView(R.layout.activity_welcome_weixin);
        mBgView = (RecycleSafeImageView) findViewById(R.id.weixin_bg_view);
        mQRcodeView = (RecycleSafeImageView) findViewById(R.id.qrcode_view);
        mQRProgressBar = (ProgressBar) findViewById(R.id.qrcode_loading);//进度条初始显示
        // The spinner stays visible until MSG_SHOW_QRCODE hides it; if the QR fetch returns an
        // empty string, it never disappears.
        mQRProgressBar.setVisibility(View.VISIBLE);
        mIconsLayout = (ScaleLayoutParamsLinearLayout) findViewById(R.id.weixin_icon_layout);

        // The thread must be started before getLooper() can return its looper for WorkHandler.
        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());

        //背景广告初始显示
        String imageUrl = null;
        WeixinSession weixinConfig = AdManager.getWeixinConfig();
        if(null != weixinConfig){
            // The ad config's name field is used as the background image URL.
            imageUrl = weixinConfig.name;
        }
        if(!StringUtil.isEmpty(imageUrl)){
            // A cached, unrecycled bitmap is shown at once. Otherwise a background preload starts
            // and the default drawable is shown; nothing here sets mBgView again after the
            // preload, so the ad image shows only on a later launch.
            Bitmap adBitmap = ImageFetcher.getMetroFetcher(BindWeixinActivity.this).getBitmap2(imageUrl, true);
            if(null != adBitmap && !adBitmap.isRecycled()){
                mBgView.setImageBitmap(adBitmap);
            }else{
                preloadAdImage(imageUrl);
                mBgView.setImageResource(R.drawable.weixin_bind_bg);
            }
        }else{
            mBgView.setImageResource(R.drawable.weixin_bind_bg);
        }
    }

    /**
     * handle task
     * @param what
     * @param delay
     */
    private void handleTask(int what, long delay) {
        // Removing any pending message with the same what before sending keeps at most one of each
        // task queued; delay is in milliseconds.
        mWorkHandler.removeMessages(what);
        mWorkHandler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * register media receiver
     */
    private void registerMediaReceiver() {
        // Listens for intent.action.BIND_WEIXIN_TRANSFORM, whose intent carries a user list used
        // to rebuild the avatar row.
        mBindTransformReceiver = new WeixinBindTransformReceiver();
        IntentFilter filter = new IntentFilter("intent.action.BIND_WEIXIN_TRANSFORM");
        registerReceiver(mBindTransformReceiver, filter);
    }

    /**
     * unregister media receiver
     */
    private void unregisterMediaReceiver() {
        // Guards the case where onDestroy runs without the receiver ever being registered.
        if (null != mBindTransformReceiver) {
            unregisterReceiver(mBindTransformReceiver);
        }
    }

    /**
     * 初始化已绑定的微信用户信息图标显示
     */
    private void initWeixinIconView(List<WeixinUser> users){
        if(null == mIconsLayout){
            return;
        }
        // Existing avatars are always removed first, so a null or empty list leaves the row empty
        // and the focus fields keep their old views.
        mIconsLayout.removeAllViews();
        if(null == users || users.size() <= 0){
            return;
        }
        Log.d(TAG, "initWeixinIconView  userSize = " + users.size());
        //用户少于5个时靠右显示
        if(users.size() < 5){
            FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            centerLayoutParams.gravity = Gravity.RIGHT;
            mIconsLayout.setLayoutParams(centerLayoutParams);
        }

        // Touch mode is read once per rebuild: click listeners are attached only if the view is in
        // touch mode now, while D-pad input always goes through the key listener below.
        final boolean isTouchMode  = mIconsLayout.isInTouchMode();
        for(int i = 0; i < users.size(); i++){
            WeixinUser weixinUser = users.get(i);
            View childView = getLayoutInflater().inflate(R.layout.layout_weixin_icon_view, null);

            ImageView iconView = (ImageView) childView.findViewById(R.id.weixin_icon_view);
            iconView.setTag(weixinUser);
            TextView nameView = (TextView) childView.findViewById(R.id.weixin_icon_name);
            nameView.setText(weixinUser.nickName);
            ImageFetcher.getImageFetcher(this).displayImageSimple(weixinUser.userImg, iconView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every avatar but the last gets a right margin. For example, 3 users give margins
            // after the first and second only.
            if (i != users.size() - 1){
                params.rightMargin = ICON_SPACE;
            }
            childView.setLayoutParams(params);
            mIconsLayout.addView(childView);
            //点击触摸才设置
            if (isTouchMode) {
                childView.setOnClickListener(mUserClickListener);
            }
        }
        // Highlight starts on the rightmost avatar: with 3 users, mCurrFocusId = 2. The cast
        // assumes weixin_icon_view in the item layout is a CircleImageView.
        mCurrFocusId = mIconsLayout.getChildCount() - 1;
        mCurrFocusView = (CircleImageView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
        mCurrFocusName = (TextView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
        if(null != mCurrFocusView) {
            mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
            mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
        }
        mIconsLayout.requestLayout();

        // The container, not each avatar, holds focus. Left and right keys move a highlight by
        // recoloring the avatar border and name, tracked in the three mCurrFocus fields.
        mIconsLayout.setFocusable(true);
        mIconsLayout.requestFocus();
        mIconsLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    if(mIconsLayout.getChildCount() <= 0){
                        return false;
                    }

                    //向左切换
                    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                        // At the first avatar, LEFT keeps the index at 0 and changes no colors.
                        if(mCurrFocusId <= 0){
                            mCurrFocusId = 0;
                        }else{
                            if(null != mCurrFocusView){
                                // The old avatar is reset to the normal name color before the
                                // index moves.
                                mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                                mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_friend_name_color));
                            }

                            mCurrFocusId -= 1;
                            mCurrFocusView = (CircleImageView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
                            mCurrFocusName = (TextView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
                            if(null == mCurrFocusView || null == mCurrFocusName){
                                return false;
                            }
                            mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                            mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
                        }
                    //向右切换
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
                        // At the last avatar, RIGHT clamps the index and changes nothing.
                        if(mCurrFocusId >= mIconsLayout.getChildCount()-1){
                            mCurrFocusId = mIconsLayout.getChildCount()-1;
                        }else{
                            if(null != mCurrFocusView){
                                mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                                mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_friend_name_color));
                            }

                            mCurrFocusId += 1;
                            mCurrFocusView = (CircleImageView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
                            mCurrFocusName = (TextView) mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
                            if(null == mCurrFocusView){
                                return false;
                            }
                            mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                            mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
                        }
                    //解绑定微信用户
                    }else if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                            && event.getAction() == KeyEvent.ACTION_DOWN){
                        // Center or Enter opens the unbind dialog for the highlighted user, whose
                        // WeixinUser was stored as the icon's tag. The flag is reset so that OK
                        // means "unbind".
                        if(null != mCurrFocusView){
                            mIsUnbindFail = false;

                            WeixinUser weixinUser = (WeixinUser) mCurrFocusView.getTag();
                            if(null != weixinUser){
                                showUnbindDialog(weixinUser);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling a key is printed and ignored.
                    e.printStackTrace();
                }
                // Always returns false, so the key is reported as unhandled and default framework
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * 解绑定微信对话框
     */
    private void showUnbindDialog(final WeixinUser weixinUser){
        // One dialog is reused. Its listeners are replaced on every call, so the OK callback
        // captures the user chosen this time.
        if(mUnBindDialog == null) {
            mUnBindDialog = new UnbindDialog(this);
        }
        mUnBindDialog.setOKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK has two roles. After a failed unbind (mIsUnbindFail set in MSG_END_UNBIND),
                // it only closes the dialog. Otherwise it shows the unbinding state and sends the
                // user to the worker as msg.obj.
                if(mIsUnbindFail){
                    if(null != mUnBindDialog && mUnBindDialog.isShowing()){
                        mUnBindDialog.dismiss();
                        mIsUnbindFail = false;
                    }
                }else{
                    mUnBindDialog.setUnbindingState();
                    Message message = SystemUtil.obtainMessage(MSG_START_UNBIND, weixinUser, 0);
                    mWorkHandler.sendMessage(message);
                }
            }
        });
        mUnBindDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnBindDialog.dismiss();
            }
        });

        try {
            String nickName = weixinUser.nickName;
            // Nicknames longer than 8 characters are cut: "ABCDEFGHIJ" becomes "ABCDEFGH..". Null
            // and empty names pass through unchanged.
            if (!StringUtil.isEmpty(nickName) && nickName.length() > 8) {
                nickName = nickName.substring(0, 8) + "..";
            }
            mUnBindDialog.setContent(getString(R.string.weixin_unbind_dialog_title), getString(R.string.weixin_unbind_dialog_info, nickName));

            // Showing only when not already shown avoids a second show() when the dialog is
            // reopened while visible.
            if (!mUnBindDialog.isShowing()) {
                mUnBindDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************用户接口监听器******************************************/
    /**头像点击监听器*/
    private View.OnClickListener mUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The touch path matches the Center/Enter key path; the user is read from the tag on
            // the inner icon view of the clicked item.
            mIsUnbindFail = false;
            WeixinUser weixinUser = null;
            try {
                weixinUser = (WeixinUser) v.findViewById(R.id.weixin_icon_view).getTag();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(null != weixinUser){
                showUnbindDialog(weixinUser);
            }
        }
    };
    /*****************************************用户接口监听器******************************************/

    /**
     * preload media ad image
     * @param imageUrl image url
     */
    private void preloadAdImage(final String imageUrl) {
        // Runs on a new plain thread rather than the worker; any failure is only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ImageFetcher.getMetroFetcher(BindWeixinActivity.this).preloadImages(Collections.singletonList(imageUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * worker handler
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_QRCODE:
                    // Runs on the worker thread. The result goes into a volatile field that the UI
                    // handler reads when MSG_SHOW_QRCODE arrives.
                    mWeixinQrcode = AccountApi.getWeixinQrcode(BindWeixinActivity.this);
                    if(!StringUtil.isEmpty(mWeixinQrcode)){
                        mUiHandler.sendEmptyMessage(MSG_SHOW_QRCODE);
                    }
                    // Avatars are fetched after every QR attempt, successful or not.
                    removeMessages(MSG_GET_ICONS);
                    sendEmptyMessage(MSG_GET_ICONS);
                    break;
                case MSG_GET_ICONS:
                    mBindUsers = AccountApi.getWeixinUsers(BindWeixinActivity.this);
                    // A null or empty result posts nothing, so the avatar row keeps whatever it
                    // already shows.
                    if(null != mBindUsers && mBindUsers.size() > 0){
                        Message message = SystemUtil.obtainMessage(MSG_SHOW_ICONS, mBindUsers, 0);
                        mUiHandler.sendMessage(message);
                    }
                    break;
                case MSG_CHECK_BIND_STATUS:
                    // The value from isWeixinBound is passed to checkWeixinBind, whose result
                    // becomes mIsBind, which the broadcasts here and in onPause carry.
                    boolean errorCode = AccountApi.isWeixinBound(BindWeixinActivity.this);
                    mIsBind = AccountApi.checkWeixinBind(BindWeixinActivity.this, errorCode, false);
                    //窗口显示中时发出绑定状态广播
                    if(mIsShowWindow && !isRestricted()){
                        Intent weixinIntent = new Intent("intent.action.BIND_WEIXIN");
                        weixinIntent.putExtra("isBindWeixin", mIsBind);
                        sendBroadcast(weixinIntent);
                    }
                    break;
                case MSG_START_UNBIND:
                    WeixinUser deleteUser = (WeixinUser) msg.obj;
                    boolean unbindResult = false;
                    if(null != deleteUser){
                        // The local database is marked unbound only when the server call reports
                        // success.
                        unbindResult = AccountApi.unbindWeixin(BindWeixinActivity.this, deleteUser.openId);
                        if (unbindResult) {
                            WeixinDbManager.getInstance(BindWeixinActivity.this).updateUserBindStatus(deleteUser.openId, false, deleteUser);
                        }
                    }
                    // The result is boxed into msg.obj as a Boolean for MSG_END_UNBIND.
                    Message unBindMessage = SystemUtil.obtainMessage(MSG_END_UNBIND, unbindResult, 0);
                    mUiHandler.sendMessage(unBindMessage);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Bound to the main looper. As a field initializer it exists before onCreate runs, so the
     * worker always has a target.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_QRCODE:
                    // The spinner is hidden before the bitmap is built, so if the bitmap fails
                    // with QrCodeException, the QR view is left blank with no spinner.
                    if(null != mQRProgressBar && mQRProgressBar.getVisibility() == View.VISIBLE) {
                        mQRProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        // Encodes the URL string fetched on the worker into a QR bitmap, with 200
                        // as the size argument.
                        Bitmap bitmap = QrcodeUtil.createQrcodeBitmap(mWeixinQrcode, 200);
                        mQRcodeView.setImageBitmap(bitmap);
                    } catch (QrCodeException e) {
                        e.printStackTrace();
                    }

                    break;
                case MSG_SHOW_ICONS:
                    // The list is the one sent from MSG_GET_ICONS.
                    List<WeixinUser> users = (ArrayList<WeixinUser>) msg.obj;
                    initWeixinIconView(users);
                    break;
                case MSG_END_UNBIND:
                    // Unboxes the Boolean result sent from MSG_START_UNBIND.
                    boolean result = (Boolean) msg.obj;
                    if(result){
                        // On success the row is rebuilt from the local database, which the worker
                        // has just updated, instead of asking the server again.
                        mBindUsers = WeixinDbManager.getInstance(BindWeixinActivity.this).getBoundUsers();
                        initWeixinIconView(mBindUsers);
                    }
                    // On success the dialog shows the result and closes 100 ms later. On failure
                    // it stays open and mIsUnbindFail makes the next OK press close it.
                    if(null != mUnBindDialog && mUnBindDialog.isShowing()){
                        mUnBindDialog.setUnbindSuccess(result);
                        if(result) {
                            sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 100);
                        }else{
                            mIsUnbindFail = true;
                        }
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if(null != mUnBindDialog && mUnBindDialog.isShowing()){
                        mUnBindDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 微信二维码用户接收微信绑定与账号绑定是否成功广播
     */
    private class WeixinBindTransformReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("intent.action.BIND_WEIXIN_TRANSFORM".equals(action)){
                String weixinBindUsersKey = "weixinBindUsers";
                // A missing "weixinBindUsers" extra yields null, which clears the avatar row.
                ArrayList<WeixinUser> userArrayList = intent.getParcelableArrayListExtra(weixinBindUsersKey);

                initWeixinIconView(userArrayList);
                Log.d(TAG, "WeixinBindTransformReceiver~~~~~~");
            }
        }
    }
}
