package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * The play-history tile (combina subtype "History"): its hint counts the history and its badge
 * marks new episodes of chased dramas.
 */
public class PlayHistoryData extends CombData {

    private static final long serialVersionUID = 1L;

    public PlayHistoryData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
    }

    public PlayHistoryData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<PlayHistoryData> CREATOR = new Parcelable.Creator<PlayHistoryData>() {
        public final PlayHistoryData createFromParcel(Parcel source) {
            return new PlayHistoryData(source);
        }

        public final PlayHistoryData[] newArray(int size) {
            return new PlayHistoryData[size];
        }
    };

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_playhistoryview_layout, null, false);
    }

    @Override
    public String getNotification() {
        return "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
    }
}
