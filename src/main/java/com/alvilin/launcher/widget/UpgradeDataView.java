/*
 * A launcher tile that draws its background from an ItemData image and shows or hides a badge when
 * upgrade notifications arrive. setData stores the item, asks the metro ImageFetcher for its
 * background, applies the current badge state and registers for the upgrade action; attach
 * registers and detach unregisters. onNotify copies the bundle's "state" flag into a static field
 * and refreshIcon shows or hides the badge found after inflation. onDraw checks the background on
 * each pass and requests the image again when it is gone.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.notify.NotifyListener;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.BitmapDrawableWrapper;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

public class UpgradeDataView extends ScaleLayoutParamsRelativeLayout
implements NotifyListener {

    private static final String TAG = "UpgradeDataView";

    private ImageView mNewIcon;

    /**
     * Static, so one badge state is shared by every UpgradeDataView; a notification handled by one
     * instance reaches the others the next time they call refreshIcon.
     */
    private static boolean mNewIconState = false;

    /**
     * Kept so retryDrawBackground can request the same image again; stays null until setData gets
     * a non-null item.
     */
    private ItemData mData;

    public UpgradeDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpgradeDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradeDataView(Context context) {
        super(context);
    }

    private void createNotification() {
        NotificationDispatcher.register("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }

    private void destroyNotification() {
        NotificationDispatcher.unregister("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }

    /**
     * Sets a placeholder background first so the view still has something to draw, then asks the
     * fetcher again with the same arguments as setData, but only once setData has stored an item.
     */
    private void retryDrawBackground() {
        this.setBackgroundResource(R.drawable.metro_page_background);
        if (mData != null) {
            ImageFetcher.getMetroFetcher(this.getContext()).displayImageInternal(
                    mData.background,
                    mData.defBackground,
                    this, R.drawable.launcher_bg_blue,
                    false, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationDispatcher.register("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationDispatcher.unregister("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reload the background when it is missing or its bitmap was recycled.
        Drawable bg = this.getBackground();
        if (bg != null) {
            Bitmap bitmap = null;
            // Only bitmap-backed backgrounds are checked; other drawable types go straight to
            // super.onDraw. After a retry this pass draws nothing and returns.
            if (bg instanceof BitmapDrawableWrapper || bg instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) bg).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    retryDrawBackground();
                    return;
                }
            }
            super.onDraw(canvas);
        } else {
            // No background at all, so a load is requested in place of drawing.
            retryDrawBackground();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mNewIcon is set only here, so refreshIcon needs inflation to have finished; before that
        // it would hit a null view.
        mNewIcon = (ImageView) findViewById(R.id.icon_new);
    }

    @Override
    public void onNotify(String type, Bundle data) {
        // A null bundle becomes an empty one, so getBoolean falls back to false and the badge is
        // hidden.
        if (data == null) {
            data = new Bundle();
        }
        boolean newIconState = data.getBoolean("state", false);
        Logger.verbose(TAG, "&&&&&&&&&&& onNotify: " + type + "  " + newIconState);
        mNewIconState = newIconState;
        refreshIcon();
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout, so sibling views do not
     * shift when it toggles.
     */
    public void refreshIcon() {
        if (mNewIconState) {
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null item is ignored, leaving the previous data, image and registration as they were.
     */
    public void setData(ItemData data) {
        if (data == null) {
            return;
        }
        mData = data;
        ImageFetcher.getMetroFetcher(this.getContext()).displayImageInternal(
                data.background, data.defBackground, this, R.drawable.launcher_bg_blue, false, false);
        refreshIcon();
        NotificationDispatcher.register("alvilin.intent.action.UPGRADE_NOTIFICATION", this);
    }
}
