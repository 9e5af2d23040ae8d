/*
 * Shows a horizontal volume bar in a non-focusable popup near the top of the anchor's window, and
 * hides it again after five seconds with no activity. Volume changes come in three ways:
 * adjustVolume, key-downs the bar consumes, and touches on the bar. Each of these calls showPopup,
 * which shows the popup and restarts the single pending dismiss message on the handler. Key-ups
 * are only passed on and never restart that timer.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeViewHorizontal;

public final class VolumePopup implements VolumeViewHorizontal.TouchCallback {

    private View anchorView;
    private PopupWindow popup;
    private VolumeViewHorizontal volumeView;
    private int yOffset;

    private Handler dismissHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Drops any other queued dismiss so a stale timer cannot fire a second time.
                    removeMessages(0);
                    try {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    public VolumePopup(View anchor) {
        Context c = anchor.getContext();
        volumeView = (VolumeViewHorizontal) View.inflate(c, R.layout.volume_tv, null);
        volumeView.setOnTouchCallback(this);
        // add padding
        Resources res = c.getResources();
        int paddingLeft = ScaleUtil.scaleWidth(
                (int) res.getDimension(R.dimen.vs_paddingleft));
        int paddingTop = ScaleUtil.scaleHeight(
                (int) res.getDimension(R.dimen.vs_paddingtop));
        volumeView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        // init popup
        int width = ScaleUtil.scaleWidth(
                (int) res.getDimension(R.dimen.vs_width));
        popup = new PopupWindow(volumeView, width, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The popup is non-focusable, so key events stay with the host, which must pass them in
        // through handleKeyDown and handleKeyUp.
        popup.setFocusable(false);
        popup.setTouchable(true);
        yOffset = ScaleUtil.scaleHeight(
                (int) res.getDimension(R.dimen.vs_margintop));
        anchorView = anchor;
    }

    private void showPopup() {
        try {
            popup.showAtLocation(anchorView, Gravity.TOP, 0, yOffset);
            // Removing before posting keeps one pending dismiss, so the popup stays up for 5000 ms
            // after the latest interaction. If showAtLocation throws, the exception is only logged
            // and the timer is not rearmed.
            dismissHandler.removeMessages(0);
            dismissHandler.sendEmptyMessageDelayed(0, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTouched() {
        showPopup();
    }

    public final void adjustVolume(boolean increase, boolean level) {
        if (volumeView != null) {
            volumeView.changeVolume(increase, level);
            showPopup();
        }
    }

    /**
     * Returns true only when the bar consumed the key. Only then is the popup shown and the timer
     * restarted; otherwise the caller still sees the key as unhandled.
     */
    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (volumeView != null && volumeView.onKeyDown(keyCode, event)) {
            showPopup();
            handled = true;
        }
        return handled;
    }

    /**
     * The key-up is passed to the bar without showing the popup, so releasing a key does not
     * extend the display time.
     */
    public final boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (volumeView != null) {
            handled = volumeView.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
