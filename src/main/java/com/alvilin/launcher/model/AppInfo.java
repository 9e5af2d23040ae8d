/*
 * Holds one launchable app's label, icon, intent and component name for the launcher.
 * fromResolveInfo fills the label and redraws the icon into a square bitmap whose size is read
 * once from resources. It leaves intent and componentName null for the caller to set. equals
 * matches on componentName alone, and labelComparator sorts entries by label, ignoring case.
 */
package com.alvilin.launcher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvilin.livevideo.R;

import java.util.Comparator;

public final class AppInfo {
    public CharSequence label;
    public Drawable icon;
    public Intent intent;
    public ComponentName componentName;

    public AppInfo() {
        label = "";
        icon = null;
        intent = null;
        componentName = null;
    }

    /**
     * Compares label.toString() values, so every label must be non-null; the constructor starts it
     * as an empty string so that unlabeled entries sort first.
     */
    public static final Comparator<AppInfo> labelComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            AppInfo appinfo1 = (AppInfo)lhs;
            AppInfo appinfo2 = (AppInfo)rhs;
            return appinfo1.label.toString().compareToIgnoreCase(appinfo2.label.toString());
        }
    };

    /**
     * One Canvas is shared by every call and pointed at each call's new bitmap in turn, so each
     * bitmap is fully drawn before the next call retargets it.
     */
    private static Canvas iconCanvas = new Canvas();
    /**
     * -1 marks the size as not yet loaded; the first call reads R.dimen.IconSize and later calls
     * reuse it.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    public static AppInfo fromResolveInfo(Context context, PackageManager pm, ResolveInfo ri) {
        AppInfo appinfo = new AppInfo();
        appinfo.label = ri.loadLabel(pm);

        android.graphics.drawable.Drawable drawable  = ri.loadIcon(pm);
        if (iconWidth <= 0 || iconHeight <= 0) {
            iconWidth = (int)context.getResources().getDimension(R.dimen.IconSize);
            // Icons are square, so the height copies the width.
            iconHeight = iconWidth;
        }
        // The dimension is cast to int, which truncates; a size of 96.7 gives a 96x96 ARGB bitmap.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(iconWidth, iconHeight, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = iconCanvas;
        canvas.setBitmap(bitmap);
        // Saves the drawable's bounds and restores them after drawing, so anything else holding
        // this drawable keeps its own size.
        android.graphics.Rect rect = drawable.getBounds();
        drawable.setBounds(0, 0,  iconWidth,  iconHeight);
        drawable.draw(canvas);
        drawable.setBounds(rect);
        appinfo.icon = new BitmapDrawable(context.getResources(), bitmap);

        return appinfo;
    }

    /**
     * The same instance is always equal; otherwise the other object must be an AppInfo, and this
     * entry's componentName must be non-null and equal to it.
     */
    @Override
    public boolean equals(Object object) {
        boolean flag = true;
        if(object != this) {
            if(object instanceof AppInfo)
                flag = (componentName != null) && (componentName.equals(((AppInfo)object).componentName));
            else
                flag = false;
        }
        return flag;
    }

    public String toString() {
        return (new StringBuilder("title:")).append(label).append(" cpnName:").append(componentName).toString();
    }
}
