/*
 * Adds a "new" badge to a CombDataView tile and shows or hides it when notifications arrive on a
 * fixed action. The view registers for that action on attach and again in setData, and unregisters
 * on detach. The badge state is static, so every instance shows the last state any of them
 * received.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.notify.NotificationDispatcher;
import com.alvilin.common.notify.NotifyListener;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.CombData;
import com.alvilin.livevideo.R;

public class PlayHistoryView extends CombDataView implements NotifyListener {
    
    private static final String TAG = "PlayHistoryView";

    /**
     * Static, so it is shared by all instances and survives the view being recreated.
     */
    private static boolean mNewIconState = false;
    
    private ImageView mNewIcon;
    
    public PlayHistoryView(Context context) {
        super(context);
    }

    public PlayHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNewIcon = (ImageView)findViewById(R.id.icon_new);
    }

    private void createNotification()
    {
        NotificationDispatcher.register("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
    }
    private void destroyNotification()
    {
        NotificationDispatcher.unregister("alvilin.intent.action.CHASE_DRAMA_NOTIFICATION", this);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createNotification();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyNotification();
    }

    @Override
    public void onNotify(String action, Bundle aData) {
        if (aData == null) {
            aData = new Bundle();
        }
        boolean state = aData.getBoolean("state", false);
        Logger.verbose(TAG, "&&&&&&&&&&& onNotify: "+action+"  "+state);
        if (state != mNewIconState) {
            mNewIconState = state;
            refreshIcon();
        }
    }

    /**
     * Needs onFinishInflate to have found mNewIcon. INVISIBLE keeps the icon's space in the
     * layout.
     */
    public void refreshIcon(){
        if (mNewIconState) {
            mNewIcon.setVisibility(View.VISIBLE);
        } else {
            mNewIcon.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void setData(CombData data) {
        super.setData(data);
        // Applies the shared state right away, so a newly bound tile matches notifications
        // received earlier.
        refreshIcon();
        createNotification();
    }
}
