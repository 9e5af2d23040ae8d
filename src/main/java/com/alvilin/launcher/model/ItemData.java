package com.alvilin.launcher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.util.ItemLinkUtil;
import com.alvilin.launcher.util.LayoutParser;
import com.alvilin.launcher.widget.MirrorItemView;
import com.alvilin.livevideo.R;

import java.io.Serializable;
import java.util.Map;

/**
 * One tile of a metro page, read from a Data element of the layout file. It is parcelled inside
 * its Page to the screens and saved with the Layout; its view is built once and kept.
 */
public abstract class ItemData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Views whose label follows the tile's focus. */
    public interface LabelVisibility {
        void showLabel(boolean visible);
    }

    /** Hears when a tile hands over to another one (its backup). */
    public interface NotifyChangeListener {
        void onChangeData(ItemData data);
    }

    /** Where a tile's icon and label panel sits. */
    public enum PanelGravity {
        center, left, right, top, bottom
    }

    public int width;
    public int height;
    public String link;
    public String background;
    /** Asset path shown while the background loads or when it fails. */
    public String defBackground;
    public String label;
    public String icon;
    public String defIcon;
    public String apiUrl;
    /** "1" always, "0" on focus only, else no label. */
    public String showLabel;
    public String clickEvent;
    public String startTime;
    public String endTime;
    public String backupId;
    public ItemData backupData;
    public String url;
    public int index;
    public String mContent;
    public String subjectBackground;
    public String subjectForeground;
    public boolean drawReflection;

    protected transient MirrorItemView mView;
    protected transient NotifyChangeListener mNotifyChangeListener;

    public ItemData(Map<String, String> attrs, String clickEvent) {
        width = StringUtil.toInt(attrs.get("width"));
        height = StringUtil.toInt(attrs.get("height"));
        link = attrs.get("link");
        background = attrs.get("background");
        defBackground = attrs.get("def_background");
        label = attrs.get("label");
        icon = attrs.get("icon");
        defIcon = attrs.get("def_icon");
        apiUrl = attrs.get("api_url");
        showLabel = attrs.get("show_label");
        this.clickEvent = clickEvent;
        startTime = attrs.get("start_time");
        endTime = attrs.get("end_time");
        backupId = attrs.get("backup");
        url = attrs.get("url");
        index = StringUtil.toInt(attrs.get("index"));
        mContent = attrs.get("content");
        subjectBackground = attrs.get("subject_background");
        subjectForeground = attrs.get("subject_foreground");
    }

    public ItemData(String height, String width, String apiUrl, String link, String background,
            String label, String defBackground) {
        this.height = StringUtil.toInt(height);
        this.width = StringUtil.toInt(width);
        this.apiUrl = apiUrl;
        this.link = link;
        this.background = background;
        this.label = label;
        this.defBackground = defBackground;
    }

    public ItemData(Parcel source) {
        width = source.readInt();
        height = source.readInt();
        link = source.readString();
        background = source.readString();
        defBackground = source.readString();
        label = source.readString();
        icon = source.readString();
        defIcon = source.readString();
        apiUrl = source.readString();
        showLabel = source.readString();
        clickEvent = source.readString();
        startTime = source.readString();
        endTime = source.readString();
        backupId = source.readString();
        url = source.readString();
        index = source.readInt();
        mContent = source.readString();
        subjectBackground = source.readString();
        subjectForeground = source.readString();
        drawReflection = source.readInt() != 0;
        backupData = source.readParcelable(ItemData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(link);
        dest.writeString(background);
        dest.writeString(defBackground);
        dest.writeString(label);
        dest.writeString(icon);
        dest.writeString(defIcon);
        dest.writeString(apiUrl);
        dest.writeString(showLabel);
        dest.writeString(clickEvent);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(backupId);
        dest.writeString(url);
        dest.writeInt(index);
        dest.writeString(mContent);
        dest.writeString(subjectBackground);
        dest.writeString(subjectForeground);
        dest.writeInt(drawReflection ? 1 : 0);
        dest.writeParcelable(backupData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The tile's content view, inflated for each new view. */
    protected abstract View getInnerView(Context context);

    /** Binds this data to the content view of mView. */
    protected abstract void setData();

    /**
     * The tile's view: the content view over its reflection, built on the first call and the
     * same instance afterwards.
     */
    /** The tile's view; a new one when the last is shown elsewhere or belongs to another screen. */
    public View getView(Context context) {
        if (mView == null || mView.getContext() != context || mView.getParent() != null) {
            mView = new MirrorItemView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            mView.setContentView(getInnerView(context), params);
            setData();
        }
        return mView;
    }

    /** The notification action whose badge this tile shows, or null. */
    public String getNotification() {
        return null;
    }

    public boolean isValid() {
        return width > 0 && height > 0;
    }

    /** Images that must be on disk before the tile shows. */
    public String[] needDownloadUrl() {
        return new String[] {background};
    }

    /** Whether the tile has an image of its own to load; else its default is decoded. */
    public boolean hasProloadImage() {
        return LayoutParser.isDownloadable(background);
    }

    public void linkTo(Context context) {
        ItemLinkUtil.openItemLink(context, this);
    }

    /**
     * Frees the bitmap drawn behind a tile that is not showing; the content view fetches it
     * again when it next draws.
     */
    public void recycleBitmap(boolean recycle) {
        Bitmap bitmap = getBackgroundBitmap();
        if (recycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Puts the placeholder behind the tile and binds its data again, so its image is fetched anew. */
    public void resetBackgroundBitmap() {
        if (mView != null && mView.getContentView() != null) {
            mView.getContentView().setBackgroundResource(R.drawable.metro_page_background);
            setData();
        }
    }

    private Bitmap getBackgroundBitmap() {
        if (mView == null || mView.getContentView() == null) {
            return null;
        }
        Drawable drawable = mView.getContentView().getBackground();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        ItemData data = (ItemData) object;
        return width == data.width
                && height == data.height
                && index == data.index
                && StringUtil.isEqual(link, data.link)
                && StringUtil.isEqual(background, data.background)
                && StringUtil.isEqual(defBackground, data.defBackground)
                && StringUtil.isEqual(label, data.label)
                && StringUtil.isEqual(icon, data.icon)
                && StringUtil.isEqual(defIcon, data.defIcon)
                && StringUtil.isEqual(apiUrl, data.apiUrl)
                && StringUtil.isEqual(showLabel, data.showLabel)
                && StringUtil.isEqual(clickEvent, data.clickEvent)
                && StringUtil.isEqual(startTime, data.startTime)
                && StringUtil.isEqual(endTime, data.endTime)
                && StringUtil.isEqual(backupId, data.backupId)
                && StringUtil.isEqual(url, data.url)
                && StringUtil.isEqual(mContent, data.mContent);
    }

    @Override
    public int hashCode() {
        return (link == null ? 0 : link.hashCode()) * 31 + width * 7 + height;
    }
}
