package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live TV channel category: its order on the server (ordinal), type (category; -1 the "all"
 * row), title and model, and its position in the list the screen shows (index).
 */
public class ChannelCategory implements Parcelable {

    private static final String[] SUPPORTED_MODELS = { "default", "favorite", "common_use",
            "custom", "online_custom" };

    public int ordinal;
    public int category;
    public String title;
    public String model;
    public int index;

    public ChannelCategory() {
    }

    public ChannelCategory(int ordinal, int category, String title, String model) {
        this.ordinal = ordinal;
        this.category = category;
        this.title = title;
        this.model = model;
    }

    /** The list models the TV screen knows how to fill. */
    public static boolean isSupportedModel(String model) {
        for (String supported : SUPPORTED_MODELS) {
            if (supported.equals(model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal);
        dest.writeInt(category);
        dest.writeString(title);
        dest.writeString(model);
        dest.writeInt(index);
    }

    public static final Parcelable.Creator<ChannelCategory> CREATOR = new Parcelable.Creator<ChannelCategory>() {

        @Override
        public ChannelCategory createFromParcel(Parcel source) {
            ChannelCategory category = new ChannelCategory(source.readInt(), source.readInt(),
                    source.readString(), source.readString());
            category.index = source.readInt();
            return category;
        }

        @Override
        public ChannelCategory[] newArray(int size) {
            return new ChannelCategory[size];
        }
    };
}
