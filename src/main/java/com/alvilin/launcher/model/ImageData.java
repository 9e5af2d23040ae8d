package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.ImageDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * A picture tile with an optional label (Data type "image").
 */
public class ImageData extends ItemData {

    private static final long serialVersionUID = 1L;

    public ImageData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
    }

    public ImageData(String height, String width, String apiUrl, String link,
            String background, String label, String def) {
        super(height, width, apiUrl, link, background, label, def);
    }

    public ImageData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        public final ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        public final ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_imagedataview_layout, null, false);
    }

    @Override
    protected void setData() {
        if (mView != null) {
            ((ImageDataView) mView.getContentView()).setData(this);
        }
    }
}
