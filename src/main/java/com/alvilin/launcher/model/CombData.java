package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.widget.CombDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

/**
 * A tile of a background with an icon, a label and a hint (Data type "combina"); gravity places
 * the icon and texts.
 */
public class CombData extends ItemData {

    private static final long serialVersionUID = 1L;

    public PanelGravity gravity;
    public String hint;

    public CombData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
        gravity = parseGravity(attributes.get("gravity"));
        hint = attributes.get("hint");
    }

    public CombData(Parcel source) {
        super(source);
        gravity = PanelGravity.values()[source.readInt()];
        hint = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(gravity.ordinal());
        dest.writeString(hint);
    }

    public static final Parcelable.Creator<CombData> CREATOR = new Parcelable.Creator<CombData>() {
        public final CombData createFromParcel(Parcel source) {
            return new CombData(source);
        }

        public final CombData[] newArray(int size) {
            return new CombData[size];
        }
    };

    /** Unknown or missing values centre the panel. */
    static PanelGravity parseGravity(String value) {
        try {
            return PanelGravity.valueOf(value);
        } catch (Exception e) {
            return PanelGravity.center;
        }
    }

    @Override
    protected View getInnerView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.launcher_combdataview_layout, null, false);
    }

    @Override
    protected void setData() {
        if (mView != null) {
            ((CombDataView) mView.getContentView()).setData(this);
        }
    }

    @Override
    public String[] needDownloadUrl() {
        return new String[] {background, icon};
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object) && gravity == ((CombData) object).gravity
                && StringUtil.isEqual(hint, ((CombData) object).hint);
    }
}
