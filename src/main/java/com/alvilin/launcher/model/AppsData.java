package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.AppsDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * A tile for a group of installed apps (Data type "apps"); pkgs_id names the group (see
 * AppsManager) and the hint counts its apps.
 */
public class AppsData extends ItemData {

    private static final long serialVersionUID = 1L;

    public PanelGravity gravity;
    public String pkgsId;

    public AppsData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
        gravity = CombData.parseGravity(attributes.get("gravity"));
        pkgsId = attributes.get("pkgs_id");
    }

    public AppsData(Parcel source) {
        super(source);
        gravity = PanelGravity.values()[source.readInt()];
        pkgsId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(gravity.ordinal());
        dest.writeString(pkgsId);
    }

    public static final Parcelable.Creator<AppsData> CREATOR = new Parcelable.Creator<AppsData>() {
        public final AppsData createFromParcel(Parcel source) {
            return new AppsData(source);
        }

        public final AppsData[] newArray(int size) {
            return new AppsData[size];
        }
    };

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_appsdataview_layout, null, false);
    }

    @Override
    protected void setData() {
        if (mView != null) {
            ((AppsDataView) mView.getContentView()).setData(this);
        }
    }

    @Override
    public String[] needDownloadUrl() {
        return new String[] {background, icon};
    }
}
