/*
 * Shows the WeChat-picture tile: getInnerView inflates its view over the metro page background,
 * setData binds this object to that view once the view exists, and getNotification supplies the
 * new-picture notification action. Construction and parceling come from ImageData;
 * describeContents returns the same fixed value as UpgradeData.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.WeixinDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class WeixinData extends ImageData {

    public WeixinData(String height, String width, String apiUrl, String link,
            String background, String label, String def) {
        super(height, width, apiUrl, link, background, label, def);
    }

    public WeixinData(Parcel source) {
        super(source);
    }

    public WeixinData(Map<String, String> attributes, String backup) {
        super(attributes, backup);
    }

    /**
     * Replaces the ImageData action string with the new-picture notification action.
     */
    @Override
    public String getNotification() {
        return "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
    }

    @Override
    protected void setData() {
        // Binding is skipped while mView is null; failures, such as the content view not being a
        // WeixinDataView, are printed and swallowed.
        try {
            if (mView != null) {
                ((WeixinDataView) mView.getContentView()).setData(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        WeixinDataView view = (WeixinDataView) inflater.inflate(
                R.layout.launcher_weixindataview_layout, null, false);
        view.setBackgroundResource(R.drawable.metro_page_background);
        return view;
    }

    /**
     * Recreates the tile from a parcel through the Parcel constructor, with no fields of its own
     * to read.
     */
    public static final Parcelable.Creator<WeixinData> CREATOR = new Parcelable.Creator<WeixinData>() {
        public final WeixinData createFromParcel(Parcel source) {
            return new WeixinData(source);
        }

        public final WeixinData[] newArray(int size) {
            return new WeixinData[size];
        }
    };

    @Override
    public int describeContents() {
        return 12292;
    }
}
