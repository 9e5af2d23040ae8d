package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.common.util.StringUtil;

import java.io.Serializable;

/**
 * Serializable representation of a video bookmark / watch history.
 *
 * Stores program information and viewing progress.
 */
public class Bookmark implements Parcelable, Serializable {

    /** Program id (column id) */
    public String id;
    /** Category id (category) */
    public int category;
    /** Poster URL (img_url) */
    public String imgUrl;
    /** Program title (title) */
    public String title;
    /** Update text of the program (decription) */
    public String description;
    /** Rating (score) */
    public float score;
    /** Index of the current episode in the program's list (episodes_index) */
    public int episodesIndex;
    /** Last playback position for the current episode (lastposition) */
    public long lastPosition;
    /** Duration of the current episode (duration) */
    public long duration;
    /** Order of the record in the favourites (pos_weight) */
    public long posWeight;
    /** Timestamp of last modification (update_time) */
    public long updateTime;
    /** New episodes since the last visit (is_new) */
    public Boolean isNew;
    /** Picture ratio (ratio) */
    public int ratio;
    /** Site of the source played (provider) */
    public String provider;
    /** Decoder (decoder) */
    public int decoder;
    /** Definition level of the source played (definition) */
    public int definition;
    /** Kind of device that played it (type) */
    public int type;
    /** Device code (type_id) */
    public String typeId;
    /** Device or WeChat user name (name) */
    public String name;
    /** Device kind or WeChat user icon (avatar_url) */
    public String avatarUrl;
    /** Favourite flag; 1 means favourite (is_fav) */
    public int isFav;
    /**
     * Recommended flag (is_recommend)
     */
    public int isRecommend;
    /**
     * Starts at 1 in the default constructor (is_like).
     */
    public int isLike;
    /** Title of the current episode (episode_title) */
    public String episodeTitle;
    /** Episodes of the program (episode_num) */
    public int episodeNum;
    /** Newest episode number (episodes_update_num) */
    public int episodesUpdateNum;
    /** Time played in all (cumulative_player_time) */
    public long cumulativePlayerTime;
    /** Visibility flag; 1 means visible (status) */
    public int status;
    /**
     * Progress cleared from the history; 1 means cleared (clear_last_position)
     */
    public int clearLastPosition;
    /** WeChat user who sent it (wx_openid) */
    public String wxOpenId;
    /** The player's own state, not stored: episode id, program texts, time played this time. */
    public int episodeId;
    public String episodeInfo;
    public String label;
    public String source;
    public int finishState;
    public int style;
    public long playTime;

    /**
     * Defaults use -1 to mean unset for category, lastPosition, duration, decoder, definition
     * and type; strings start empty rather than null.
     */
    public Bookmark() {
        // Immediately set to 0 here; the copy and parcel constructors also overwrite it later.
        clearLastPosition = 0;
        id = "";
        // -1 means no episode chosen yet.
        category = -1;
        imgUrl = "";
        title = "";
        description = "";
        score = 0.0F;
        episodesIndex = 0;
        lastPosition = -1L;
        duration = -1L;
        posWeight = 0L;
        updateTime = 0L;
        // Boxed Boolean, so it can be null after a copy or parcel read even though it starts
        // false.
        isNew = false;
        ratio = 0;
        provider = "";
        decoder = -1;
        definition = -1;
        type = -1;
        typeId = "";
        name = "";
        avatarUrl = "";
        isFav = 0;
        isRecommend = 0;
        isLike = 1;
        episodeTitle = "";
        episodeNum = 0;
        episodesUpdateNum = 0;
        cumulativePlayerTime = 0L;
        wxOpenId = "";
        status = 1;
    }

    /**
     * Field-by-field shallow copy; a null argument throws NullPointerException.
     */
    public Bookmark(Bookmark bookmark) {
        // This first assignment is overwritten from the source further down.
        clearLastPosition = 0;
        id = bookmark.id;
        category = bookmark.category;
        imgUrl = bookmark.imgUrl;
        title = bookmark.title;
        description = bookmark.description;
        score = bookmark.score;
        episodesIndex = bookmark.episodesIndex;
        lastPosition = bookmark.lastPosition;
        duration = bookmark.duration;
        posWeight = bookmark.posWeight;
        updateTime = bookmark.updateTime;
        isNew = bookmark.isNew;
        ratio = bookmark.ratio;
        provider = bookmark.provider;
        decoder = bookmark.decoder;
        definition = bookmark.definition;
        type = bookmark.type;
        typeId = bookmark.typeId;
        name = bookmark.name;
        avatarUrl = bookmark.avatarUrl;
        isFav = bookmark.isFav;
        isRecommend = bookmark.isRecommend;
        isLike = bookmark.isLike;
        episodeTitle = bookmark.episodeTitle;
        episodeNum = bookmark.episodeNum;
        episodesUpdateNum = bookmark.episodesUpdateNum;
        cumulativePlayerTime = bookmark.cumulativePlayerTime;
        clearLastPosition = bookmark.clearLastPosition;
        wxOpenId = bookmark.wxOpenId;
        status = bookmark.status;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any field change must be made in both
     * methods.
     */
    public Bookmark(Parcel parcel) {
        clearLastPosition = 0;
        id = parcel.readString();
        category = parcel.readInt();
        imgUrl = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        score = parcel.readFloat();
        episodesIndex = parcel.readInt();
        lastPosition = parcel.readLong();
        duration = parcel.readLong();
        posWeight = parcel.readLong();
        updateTime = parcel.readLong();
        // isNew travels as a Serializable, so a null value round-trips as null.
        isNew = (Boolean)parcel.readSerializable();
        ratio = parcel.readInt();
        provider = parcel.readString();
        decoder = parcel.readInt();
        definition = parcel.readInt();
        type = parcel.readInt();
        typeId = parcel.readString();
        name = parcel.readString();
        avatarUrl = parcel.readString();
        isFav = parcel.readInt();
        isRecommend = parcel.readInt();
        isLike = parcel.readInt();
        episodeTitle = parcel.readString();
        episodeNum = parcel.readInt();
        episodesUpdateNum = parcel.readInt();
        cumulativePlayerTime = parcel.readLong();
        clearLastPosition = parcel.readInt();
        wxOpenId = parcel.readString();
        status = parcel.readInt();
    }

    /**
     * A favourite: only the exact value 1 counts; any other value, including 2, is false.
     */
    public final boolean isCompleted() {
        return isFav == 1;
    }

    /**
     * Only 1 means visible; the default constructor sets it to 1.
     */
    public final boolean isVisible() {
        return status == 1;
    }

    /**
     * Progress cleared from the history: only 1 counts.
     */
    public final boolean isDeleted() {
        return clearLastPosition == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Bookmarks are equal when program ids match, whatever the episode or progress; hashCode
     * follows the same key.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Bookmark) {
            return StringUtil.isEqual(id, ((Bookmark)obj).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null id falls back to identity hash; two distinct null-id bookmarks may still be
        // equal through StringUtil.isEqual, which breaks the hash contract for that case.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeInt(category);
        parcel.writeString(imgUrl);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeFloat(score);
        parcel.writeInt(episodesIndex);
        parcel.writeLong(lastPosition);
        parcel.writeLong(duration);
        parcel.writeLong(posWeight);
        parcel.writeLong(updateTime);
        // Written as Serializable to keep the boxed type and allow null.
        parcel.writeSerializable(isNew);
        parcel.writeInt(ratio);
        parcel.writeString(provider);
        parcel.writeInt(decoder);
        parcel.writeInt(definition);
        parcel.writeInt(type);
        parcel.writeString(typeId);
        parcel.writeString(name);
        parcel.writeString(avatarUrl);
        parcel.writeInt(isFav);
        parcel.writeInt(isRecommend);
        parcel.writeInt(isLike);
        parcel.writeString(episodeTitle);
        parcel.writeInt(episodeNum);
        parcel.writeInt(episodesUpdateNum);
        parcel.writeLong(cumulativePlayerTime);
        parcel.writeInt(clearLastPosition);
        parcel.writeString(wxOpenId);
        parcel.writeInt(status);
    }

    public static final Parcelable.Creator<Bookmark> CREATOR =
            new Parcelable.Creator<Bookmark>() {

                @Override
                public final Bookmark createFromParcel(Parcel parcel) {
                    return new Bookmark(parcel);
                }

                @Override
                public final Bookmark[] newArray(int i) {
                    return new Bookmark[i];
                }
            };
}
