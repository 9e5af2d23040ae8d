/*
 * A launcher tile that shows an icon, a label and an app-count hint for one package group. setData
 * lays out the inner panel by the data's gravity, loads the background and icon, and stores the
 * group id. Attaching to the window registers the view with AppsManager under that id, and
 * detaching unregisters it. AppsManager callbacks keep mTempAllApps as a local copy of the group's
 * apps and post its size to the hint through the handler. Registration takes whatever id is stored
 * at attach time, so a later setData does not re-register under the new id.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.AppInfo;
import com.alvilin.launcher.model.AppsData;
import com.alvilin.launcher.model.AppsManager;
import com.alvilin.livevideo.R;

import java.util.ArrayList;

public class AppsDataView extends LinearLayout implements AppsManager.AppsListener {

    private static final String TAG = "AppsDataView";

    /**
     * Group id this view listens for; it is null until setData runs, and setData replaces a null
     * id with an empty string.
     */
    private String mPkgsId;
    private LinearLayout mPanel;
    private ImageView mIcon;
    private TextView mLabel;
    private TextView mHint;
    /**
     * Local mirror of the group's app list: onUpdateApps updates it step by step, onUpdateAllApps
     * replaces it, and only its size is shown.
     */
    private ArrayList<AppInfo> mTempAllApps = new ArrayList<AppInfo>(16);
    /**
     * Created on the constructing thread, so hint updates posted from callbacks run on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    public AppsDataView(Context context) {
        this(context, null);
    }

    public AppsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPanel = (LinearLayout) findViewById(R.id.panel);
        mIcon = (ImageView) findViewById(R.id.icon);
        mLabel = (TextView) findViewById(R.id.label);
        mHint = (TextView) findViewById(R.id.hint);
    }

    public void setData(AppsData data) {
        // The cast assumes the panel's layout params are LinearLayout ones, i.e. the panel is a
        // direct child of a LinearLayout.
        LayoutParams params = (LayoutParams) mPanel.getLayoutParams();
        LinearLayout panel = mPanel;
        // left/right make a vertical strip of full height aligned to that side; top/bottom make a
        // horizontal strip of full width, and only bottom gets a backdrop; any other gravity makes
        // the panel fill the tile, centered.
        switch (data.gravity) {
        case left:
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            panel.setLayoutParams(params);
            panel.setOrientation(VERTICAL);
            panel.setBackgroundDrawable(null);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            break;
        case right:
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            panel.setLayoutParams(params);
            panel.setOrientation(VERTICAL);
            panel.setBackgroundDrawable(null);
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            break;
        case top:
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            panel.setLayoutParams(params);
            panel.setOrientation(HORIZONTAL);
            panel.setBackgroundDrawable(null);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            break;
        case bottom:
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            panel.setLayoutParams(params);
            panel.setOrientation(HORIZONTAL);
            panel.setBackgroundResource(R.drawable.launcher_comb_view_bottom);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            break;
        default:
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            panel.setLayoutParams(params);
            panel.setOrientation(VERTICAL);
            panel.setBackgroundDrawable(null);
            setGravity(Gravity.CENTER);
            break;
        }
        ImageFetcher.getMetroFetcher(getContext()).displayImage(data.background, this, R.drawable.launcher_bg_blue);
        ImageFetcher.getMetroFetcher(getContext()).displayImageSimple(data.icon, mIcon);
        mLabel.setText(data.label);

        // The panel is shown only when both the icon URL and the label are non-empty; INVISIBLE
        // keeps its space in the layout.
        if (!isEmpty(data.icon) && !isEmpty(data.label)) {
            mPanel.setVisibility(VISIBLE);
        } else {
            mPanel.setVisibility(INVISIBLE);
        }

        mPkgsId = data.pkgsId != null ? data.pkgsId : "";
        Logger.verbose(TAG, this + " pkg id: " + mPkgsId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // register and unregister use mPkgsId as the key, so it must not change between attach and
        // detach, or unregister looks under a different id.
        AppsManager.getInstance(getContext()).register(mPkgsId, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppsManager.getInstance(getContext()).unregister(mPkgsId, this);
    }


    @Override
    public void onAttached() {
    }

    @Override
    public void onUpdateApps(String pkgsId, ArrayList<AppInfo> removed, ArrayList<AppInfo> added) {
        // Updates for other groups are ignored; the null check covers callbacks that arrive before
        // setData.
        if (mPkgsId == null || !mPkgsId.equals(pkgsId)) {
            return;
        }
        ArrayList<AppInfo> tmp = mTempAllApps;
        // removeAll relies on AppInfo equality. Example: 5 apps, 2 of them removed and 1 added
        // gives a hint of "(4)".
        tmp.removeAll(removed);
        tmp.addAll(added);
        changeHint(tmp.size());
    }

    @Override
    public void onUpdateAllApps(String pkgsId, ArrayList<AppInfo> all) {
        if (mPkgsId == null || !mPkgsId.equals(pkgsId)) {
            return;
        }
        ArrayList<AppInfo> tmp = mTempAllApps;
        // A full update discards the mirror, so earlier incremental changes cannot leave stale
        // entries.
        tmp.clear();
        tmp.addAll(all);
        changeHint(tmp.size());
    }

    @Override
    public void onDetached() {
        // Clearing here means a reattached view counts from empty until the next update arrives.
        mTempAllApps.clear();
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Posting with zero delay moves the text change onto the handler's thread even when the
     * callback comes from elsewhere; size is captured as a final value, so later list changes do
     * not alter this update.
     */
    private void changeHint(final int size) {
        final Handler handler = mHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHint.setText("(" + size + ")");
            }
        }, 0);
    }
}
