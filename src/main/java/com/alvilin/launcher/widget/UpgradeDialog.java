/*
 * A translucent, title-less dialog for upgrade prompts with a title, an info text, an OK button
 * and a cancel button, built from upgrade_dialog_layout. The constructor inflates and sizes the
 * content, gives OK the first focus, and shows cancel only when
 * AppSettings.upgradDialogCancelButtonConfig is 1. Otherwise cancel is hidden and OK gets margins
 * from dimension resources. Callers then set texts and click listeners through the setters before
 * showing it.
 */
package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class UpgradeDialog extends Dialog {

    private TextView mTitle;
    private TextView mInfo;
    private Button mOkeyButton;
    private Button mCancelButton;

    public UpgradeDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        init();
    }

    private void init() {
        // The width dimension is passed through ScaleUtil.scaleWidth and becomes the fixed content
        // width, while the height wraps the content.
        int width = ScaleUtil.scaleWidth((int) getContext().getResources().getDimension(R.dimen.upgrade_dialog_with));

        View dialogView = View.inflate(getContext(),
                R.layout.upgrade_dialog_layout, null);
        setContentView(dialogView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle = (TextView) findViewById(R.id.title);
        mInfo = (TextView) findViewById(R.id.info);
        mOkeyButton = (Button) findViewById(R.id.okey_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        // Making OK focusable in touch mode as well lets requestFocus take effect in touch mode
        // too, so OK holds focus when the dialog opens.
        mOkeyButton.setFocusable(true);
        mOkeyButton.setFocusableInTouchMode(true);
        mOkeyButton.requestFocus();

        // Any value other than 1, including 0, hides the cancel button.
        if (AppSettings.upgradDialogCancelButtonConfig == 1) {
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mCancelButton.setVisibility(View.GONE);
            // The cast needs OK's parent in the layout to be a LinearLayout; any other parent
            // would make it throw ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mOkeyButton
                    .getLayoutParams();
            layoutParams.leftMargin = (int) getContext().getResources().getDimension(
                    R.dimen.upgrade_dialog_left_padding);
            layoutParams.rightMargin = (int) getContext().getResources().getDimension(
                    R.dimen.upgrade_dialog_right_padding);
            layoutParams.bottomMargin = (int) getContext().getResources().getDimension(
                    R.dimen.upgrade_dialog_button_bottom_margin);
            mOkeyButton.setLayoutParams(layoutParams);
        }
    }

    public void setCancelButtonTitle(int titleId) {
        mCancelButton.setText(titleId);
    }

    public void setDialogTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    public void setInfo(int infoId) {
        mInfo.setText(infoId);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * A null argument is skipped, so any listener set earlier on that button stays in place.
     */
    public void setOkeyAndCancelListener(View.OnClickListener okeyL, View.OnClickListener cancelL) {
        if (okeyL != null) {
            mOkeyButton.setOnClickListener(okeyL);
        }
        if (cancelL != null) {
            mCancelButton.setOnClickListener(cancelL);
        }
    }

    public void setOkeyButtonTitle(int titleId) {
        mOkeyButton.setText(titleId);
    }
}
