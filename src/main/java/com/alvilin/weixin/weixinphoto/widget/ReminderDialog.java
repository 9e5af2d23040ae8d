/*
 * Shows a translucent, untitled dialog with a title and an icon, the icon sized from two dimension
 * resources at construction. A single flag governs keys: while it is set every key event is
 * swallowed, and once it is cleared any key press closes the dialog. The dim level behind the
 * window, the title and the icon can all be changed after creation.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class ReminderDialog extends Dialog {

    /**
     * Starts true, so a new dialog ignores keys until setShieldingKeyEvent(false) is called.
     */
    private boolean mShieldKeyEventState = true; //true 屏蔽按键事件 false 接受按键事件
    private TextView mTitleView;
    private ImageView mIconView;

    public ReminderDialog(Context context, int widthResId,  int heightResId) {
        super(context, R.style.TranslucentNoTitle);
        init(widthResId, heightResId);
    }

    private void init(int widthResId,  int heightResId) {
        setContentView(View.inflate(getContext(), R.layout.layout_weixin_reminder_view, null));
        mTitleView = (TextView) findViewById(R.id.reminder_title);
        mIconView = (ImageView) findViewById(R.id.reminder_icon);
        // Both sizes are read as pixel dimensions, truncated to int, then passed through
        // ScaleUtil.scaleWidth.
        int width = (int) getContext().getResources().getDimension(widthResId);
        width = ScaleUtil.scaleWidth(width);
        int height = (int) getContext().getResources().getDimension(heightResId);
        height = ScaleUtil.scaleWidth(height);
        ViewGroup.LayoutParams lp = mIconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mIconView.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false stops the event before onKeyDown and the default back handling run, so
        // even Back cannot close a shielded dialog.
        if (mShieldKeyEventState) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("Dialog", "onKeyDown...." + keyCode);
        // Once shielding is off, any key (not only Back) dismisses the dialog, and the event still
        // goes on to the default handler.
        if (!mShieldKeyEventState) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setContent(int title, int iconResId) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        if (mIconView != null) {
            mIconView.setImageResource(iconResId);
        }
    }

    public void setDialogAlpha(float alpha) {
        // Values outside 0 to 1 are ignored and leave the window untouched.
        if (alpha < 0) return;
        if (alpha > 1.0f) return;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = alpha;//设置背景暗度
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景变暗
    }

    public void setImage(int drawable) {
        // A value of -1 means no image and keeps the current icon.
        if(drawable != -1 && mIconView != null){
            mIconView.setImageResource(drawable);
        }
    }

    public void setShieldingKeyEvent(boolean state) {
        mShieldKeyEventState = state;
    }
}
