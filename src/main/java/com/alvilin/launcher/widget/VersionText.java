/*
 * A text view that shows the app's version name and switches to a download-progress display driven
 * by broadcasts. On attach it sets the version text and registers a receiver for the
 * progress-change and remove actions; on detach it unregisters it. A progress broadcast applies
 * the download styling once (icon, green color, padding) and writes the formatted progress text. A
 * remove broadcast restores the version name, white color and no icon. When inflated inside a
 * RelativeLayout it scales its own bottom and right margins.
 */
package com.alvilin.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.ScaleTextView;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;

public class VersionText extends ScaleTextView {
    /**
     * Static, so the download icon is loaded and scaled once and then reused by every VersionText.
     */
    private static Drawable sLeftIcon;

    /**
     * True from the first progress broadcast until changeToDefaultState, so repeated progress
     * updates do not reapply the icon, color and padding.
     */
    private boolean mDownloadState = false;
    public VersionText(Context context) {
        super(context);
    }

    public VersionText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VersionText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Handles the two actions registered in registerReceiver and ignores any other. A missing
     * "progress" extra arrives as null and is passed to the format unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE".equals(action)) {
                String progress = intent.getStringExtra("progress");
                VersionText.this.refreshPregress(progress);
            } else if ("alvilin.intent.action.REMOVE_PROGRESS_CHANGE"
                    .equals(action)) {
                VersionText.this.changeToDefaultState();
            }
        }

    };
    
    private void changeToDownloadState() {
        if (!mDownloadState) {
            // The icon is loaded lazily on the first switch to download state and shared from then
            // on.
            if (sLeftIcon == null) {
                sLeftIcon = getResources()
                        .getDrawable(R.drawable.download_icon);
                ScaleUtil.scaleDrawable(sLeftIcon);
            }
            setCompoundDrawables(sLeftIcon, null, null, null);
            this.setTextColor(getResources().getColor(
                    R.color.green_download));
            this.setCompoundDrawablePadding(ScaleUtil.scaleWidth((int) getResources()
                    .getDimension(R.dimen.upgrade_download_icon_padding)));
            mDownloadState = true;
        }

    }
    
    private void refreshPregress(String progress) {
        // Any resource or formatting exception is printed and swallowed, so a bad update keeps the
        // current text.
        try {
            changeToDownloadState();
            setText(getResources().getString(
                    R.string.download_progress, progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter(
                    "alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
            filter.addAction("alvilin.intent.action.REMOVE_PROGRESS_CHANGE");
            // Registered on the view's context, so delivery depends on the view staying attached;
            // failures are printed, not thrown.
            getContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void unregisterReceiver() {
        try {
            // If registration had failed, unregisterReceiver throws IllegalArgumentException; the
            // catch absorbs it.
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called from the receiver on a remove broadcast and open to callers; it also clears
     * mDownloadState so the next progress update restyles the view.
     */
    public void changeToDefaultState() {
        try {
            setCompoundDrawables(null, null, null, null);
            setTextColor(getResources().getColor(R.color.white_1));
            setCompoundDrawablePadding(0);
            setText(Launcher.versionName);
            mDownloadState = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the text is reset here; icon, color and mDownloadState keep the values they already
        // had.
        setText(Launcher.versionName);
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is dropped before super so no broadcast lands on a view that is leaving the
        // window.
        unregisterReceiver();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Margins from XML are scaled once per inflation; under any other parent type they keep
        // their raw values.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.bottomMargin = ScaleUtil.scaleHeight(rlp.bottomMargin);
            rlp.rightMargin = ScaleUtil.scaleWidth(rlp.rightMargin);
            setLayoutParams(rlp);
        }
    }

}
