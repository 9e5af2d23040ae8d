package com.alvilin.launcher.model.nf;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The NFInfo class is the basis of nf info classes, like NFTvInfo, NFVodInfo
 * classes
 */
public abstract class NFInfo implements Parcelable, Serializable, Comparable {

    /** The title of the info. */
    public String title = "";

    /** The description of the info. */
    public String description = "";

    /**
     * The constructor of the NFInfo class, initializes these data value.
     * 
     * @param title The construction parameters.
     * @param description The construction parameters.
     */
    public NFInfo(String title, String description) {
        // Nulls become "" so that compareTo and equals can dereference the fields without a check.
        if (title == null) {
            title = "";
        }
        this.title = title;
        if (description == null) {
            description = "";
        }
        this.description = description;
    }

    /**
     * Reads in the same order as writeToParcel: title, then description.
     */
    protected NFInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when the argument is not an NFInfo. Only the title is
        // compared, unlike in equals.
        NFInfo other = (NFInfo) another;
        return this.title.compareTo(other.title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        // Exact class match, so an NFTvInfo never equals an NFVodInfo with the same text.
        if (other.getClass() != this.getClass())
            return false;
        if (this.title.equals(((NFInfo) other).title)
                && this.description.equals(((NFInfo) other).description)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "title=" + title + "  descrip=" + description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
    }
}
