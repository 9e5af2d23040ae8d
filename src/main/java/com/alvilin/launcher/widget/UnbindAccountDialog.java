package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvilin.common.api.AccountApi;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.widget.UnbindDialog;

/**
 * Asks before the TV leaves its account, in the WeChat unbind dialog. OK unbinds on the account
 * server; on success the binding screen is told to change its frame (CHANGE_BIND_STATUS_FRAME),
 * else the dialog says it failed.
 */
public class UnbindAccountDialog extends UnbindDialog {

    public UnbindAccountDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.unbind_account_title), context.getString(R.string.unbind_account_info));
        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                setUnbindingState();
                new Thread() {
                    @Override
                    public void run() {
                        final boolean unbound = AccountApi.unbindAccount(getContext());
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unbound) {
                                    dismiss();
                                    getContext().sendBroadcast(new Intent("intent.action.CHANGE_BIND_STATUS_FRAME"));
                                } else {
                                    setUnbindSuccess(false);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }
}
