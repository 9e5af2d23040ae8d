package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.FavDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * The favourites and history picture tile (image subtype "History"); it badges new episodes of
 * chased dramas.
 */
public class FavData extends ImageData {

    private static final long serialVersionUID = 1L;

    public FavData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
    }

    public FavData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<FavData> CREATOR = new Parcelable.Creator<FavData>() {
        public final FavData createFromParcel(Parcel source) {
            return new FavData(source);
        }

        public final FavData[] newArray(int size) {
            return new FavData[size];
        }
    };

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_favdataview_layout, null, false);
    }

    @Override
    protected void setData() {
        if (mView != null) {
            ((FavDataView) mView.getContentView()).setData(this);
        }
    }

    @Override
    public String getNotification() {
        return "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
    }
}
