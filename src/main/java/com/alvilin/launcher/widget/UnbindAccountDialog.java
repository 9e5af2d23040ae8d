package com.alvilin.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.api.AccountApi;
import com.alvilin.livevideo.R;

/**
 * Asks before the TV leaves its account. OK unbinds on the account server; on success the binding
 * screen is told to change its frame (CHANGE_BIND_STATUS_FRAME), else the dialog says it failed.
 */
public class UnbindAccountDialog extends Dialog {

    public UnbindAccountDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        setContentView(View.inflate(context, R.layout.layout_weixin_unbind_dialog, null), new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.weixin_unbind_dialog_with),
                context.getResources().getDimensionPixelSize(R.dimen.weixin_unbind_dialog_height)));
        ((TextView) findViewById(R.id.title)).setText(R.string.unbind_account_title);
        final TextView info = (TextView) findViewById(R.id.info);
        info.setText(R.string.unbind_account_info);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.okey_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setText(R.string.weixin_unbinding);
                new Thread() {
                    @Override
                    public void run() {
                        final boolean unbound = AccountApi.unbindAccount(getContext());
                        info.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unbound) {
                                    dismiss();
                                    getContext().sendBroadcast(new Intent("intent.action.CHANGE_BIND_STATUS_FRAME"));
                                } else {
                                    info.setText(R.string.weixin_unbind_fail_info);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
        findViewById(R.id.cancel_button).requestFocus();
    }
}
