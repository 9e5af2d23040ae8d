/*
 * A confirmation dialog for unbinding, with a title, an info line, and OK and Cancel buttons,
 * sized from dimension resources scaled by ScaleUtil. Callers set the text and listeners, then
 * move the dialog through an in-progress message and a result message by replacing the same text
 * views.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class UnbindDialog extends Dialog {

    public static final int MAX_NICKNAME_LENGHT = 8;
    private TextView mOkeyButton;
    private TextView mCancelButton;
    private TextView mTitle;
    private TextView mInfo;

    public UnbindDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        init();
    }

    private void init() {
        int width = (int) getContext().getResources().getDimension(R.dimen.weixin_unbind_dialog_with);
        width = ScaleUtil.scaleWidth(width);
        int height = (int) getContext().getResources().getDimension(R.dimen.weixin_unbind_dialog_height);
        height = ScaleUtil.scaleHeight(height);
        setContentView(View.inflate(getContext(), R.layout.layout_weixin_unbind_dialog, null),
                new ViewGroup.LayoutParams(width,height));
        mTitle = (TextView) findViewById(R.id.title);
        mInfo = (TextView) findViewById(R.id.info);
        // The buttons are held through their TextView type; only their click listeners are used.
        mOkeyButton = (Button) findViewById(R.id.okey_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
    }

    public void setCancelListener(View.OnClickListener listener) {
        // A null listener is ignored, and any listener set earlier stays in place.
        if (listener != null) {
            mCancelButton.setOnClickListener(listener);
        }
    }

    public void setContent(String title, String info) {
        mTitle.setText(title);
        mInfo.setText(info);
        // Gives Cancel the initial focus, so the focused button is Cancel rather than OK.
        mCancelButton.requestFocus();
    }

    public void setOKeyListener(View.OnClickListener listener) {
        if (listener != null) {
            mOkeyButton.setOnClickListener(listener);
        }
    }

    public void setUnbindSuccess(boolean success) {
        // Success replaces only the info text and keeps the title, while failure replaces both.
        if (success) {
            mInfo.setText(R.string.weixin_unbind_success);
        } else {
            mTitle.setText(R.string.weixin_unbind_fail);
            mInfo.setText(R.string.weixin_unbind_fail_info);
        }
    }

    public void setUnbindingState() {
        mInfo.setText(R.string.weixin_unbinding);
    }
}
