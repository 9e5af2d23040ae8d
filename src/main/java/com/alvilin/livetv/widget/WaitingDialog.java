package com.alvilin.livetv.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvilin.livevideo.R;

/**
 * Asks before something that cannot be undone: the message with OK and Cancel, where OK can be
 * pressed only once the given wait has passed. Cancel, Back and OK each end the dialog once.
 */
public class WaitingDialog extends Dialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private Callback mCallback;

    public WaitingDialog(Context context) {
        super(context, R.style.TranslucentNoTitle);
        setContentView(R.layout.dialog_layout);
    }

    public void initData(String message, int waitMillis, Callback callback) {
        mCallback = callback;
        ((TextView) findViewById(R.id.title)).setText(message);
        final Button ok = (Button) findViewById(R.id.ok_button);
        ok.setEnabled(false);
        ok.postDelayed(new Runnable() {
            @Override
            public void run() {
                ok.setEnabled(true);
                ok.requestFocus();
            }
        }, waitMillis);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onConfirm();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        mCallback.onCancel();
    }
}
