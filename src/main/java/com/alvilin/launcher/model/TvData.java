package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.TvDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * The live TV tile (Data type "tv"): a TvDataView that follows the tile's focus, without a
 * reflection.
 */
public class TvData extends ItemData {

    private static final long serialVersionUID = 1L;

    private transient View mTvView;

    public TvData(Map<String, String> attributes) {
        super(attributes, null);
    }

    public TvData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<TvData> CREATOR = new Parcelable.Creator<TvData>() {
        public final TvData createFromParcel(Parcel source) {
            return new TvData(source);
        }

        public final TvData[] newArray(int size) {
            return new TvData[size];
        }
    };

    @Override
    public View getView(Context context) {
        if (mTvView == null || mTvView.getContext() != context || mTvView.getParent() != null) {
            mTvView = getInnerView(context);
            ((TvDataView) mTvView).setData(this);
        }
        return mTvView;
    }

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_tvdataview_layout, null, false);
    }

    @Override
    protected void setData() {
    }
}
