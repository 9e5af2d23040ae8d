/*
 * Shows the upgrade tile: getInnerView inflates its view over the metro page background, setData
 * hands this object to that view, and getNotification supplies the upgrade notification action
 * string. Construction and parceling are delegated entirely to ImageData.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.UpgradeDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class UpgradeData extends ImageData {

    public UpgradeData(String height, String width, String apiUrl, String link,
            String background, String label, String def) {
        super(height, width, apiUrl, link, background, label, def);
    }

    private static final long serialVersionUID = 1L;

    public UpgradeData(Parcel source) {
        super(source);
    }

    public UpgradeData(Map<String, String> attributes, String backup) {
        super(attributes, backup);
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads everything in ImageData.
     */
    public static final Parcelable.Creator<UpgradeData> CREATOR = new Parcelable.Creator<UpgradeData>() {
        public final UpgradeData createFromParcel(Parcel source) {
            return new UpgradeData(source);
        }

        public final UpgradeData[] newArray(int size) {
            return new UpgradeData[size];
        }
    };

    /**
     * Returns a fixed non-zero value, unlike the 0 returned by TvRecommendData.
     */
    @Override
    public int describeContents() {
        return 12292;
    }

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        UpgradeDataView view = (UpgradeDataView) inflater.inflate(
                R.layout.launcher_upgradedataview_layout, null, false);
        // Every inflated view gets the shared metro page background set directly in code.
        view.setBackgroundResource(R.drawable.metro_page_background);
        return view;
    }

    @Override
    protected void setData() {
        // Does nothing until a view exists; a cast or binding failure is printed and not rethrown.
        try {
            if (mView != null) {
                ((UpgradeDataView)mView.getContentView()).setData(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the ImageData action string with the upgrade notification action.
     */
    @Override
    public String getNotification() {
        return "alvilin.intent.action.UPGRADE_NOTIFICATION";
    }

}
