package com.alvilin.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.launcher.widget.AccountStatusFragment;
import com.alvilin.launcher.widget.ParingFragment;
import com.alvilin.livevideo.R;

/**
 * Binding the TV to an account: the pin code to type on the phone (ParingFragment) until the
 * account server reports the binding, then the bound account (AccountStatusFragment). Each
 * CHANGE_BIND_STATUS_FRAME broadcast shows the one that fits the binding now.
 */
public class BindAccountActivity extends AlvilinActivity {

    private String mPincode = "";
    private int mValidTime;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After an unbind the pin code is fetched again.
            mValidTime = 0;
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        registerReceiver(mStatusReceiver, new IntentFilter("intent.action.CHANGE_BIND_STATUS_FRAME"));
        new Thread() {
            @Override
            public void run() {
                // "pincode,seconds", as ParingFragment reads it
                String[] pin = AccountApi.checkBindStatus(BindAccountActivity.this) ? new String[0]
                        : AccountApi.getPinCode(BindAccountActivity.this).split(",");
                if (pin.length == 2) {
                    mPincode = pin[0];
                    mValidTime = Integer.parseInt(pin[1]);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStatus();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStatusReceiver);
    }

    private void showStatus() {
        if (!isFinishing()) {
            Fragment status = AccountApi.isBoundWithServer(this) ? new AccountStatusFragment() : new ParingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.bind_account_frame, status)
                    .commitAllowingStateLoss();
        }
    }

    public String getPincode() {
        return mPincode;
    }

    public int getValidTime() {
        return mValidTime;
    }
}
