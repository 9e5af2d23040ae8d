package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.widget.ScaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the metro screen and its tiles. The layout file's values (halfHeight, paddingX, ...)
 * are design pixels; initParams turns them into the screen pixels the page views read.
 */
public class Page implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /** The page's kind; all but normal carry the notification whose badge the tab shows. */
    public enum Type {
        normal, history, weixin, upgrade
    }

    public String title;
    public String iconUrl;
    public String defaultIconUrl;
    public Type category = Type.normal;
    public int halfHeight;
    public int halfWidth;
    public int paddingX;
    public int paddingY;
    public int statusHeight;
    public int statusPaddingX;
    public int statusPaddingY;
    /** 0 shows the default status bar, any other value the page's own. */
    public int statusBarMode;
    public String clickEvent;

    public int paddingHorizontal;
    public int paddingTop;
    public int lineHeight;
    public int statusBarHeight;
    public int statusBarPaddingHorizontal;
    public int statusBarPaddingVertical;

    private List<ItemData> items = new ArrayList<ItemData>();

    public Page() {
    }

    public Page(Parcel source) {
        title = source.readString();
        iconUrl = source.readString();
        defaultIconUrl = source.readString();
        category = Type.values()[source.readInt()];
        halfHeight = source.readInt();
        halfWidth = source.readInt();
        paddingX = source.readInt();
        paddingY = source.readInt();
        statusHeight = source.readInt();
        statusPaddingX = source.readInt();
        statusPaddingY = source.readInt();
        statusBarMode = source.readInt();
        clickEvent = source.readString();
        source.readList(items, ItemData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeString(defaultIconUrl);
        dest.writeInt(category.ordinal());
        dest.writeInt(halfHeight);
        dest.writeInt(halfWidth);
        dest.writeInt(paddingX);
        dest.writeInt(paddingY);
        dest.writeInt(statusHeight);
        dest.writeInt(statusPaddingX);
        dest.writeInt(statusPaddingY);
        dest.writeInt(statusBarMode);
        dest.writeString(clickEvent);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        public final Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        public final Page[] newArray(int size) {
            return new Page[size];
        }
    };

    public void addItem(ItemData item) {
        items.add(item);
    }

    public List<ItemData> getItems() {
        return items;
    }

    /** Takes the pager's values of the page's Pages for those the page leaves out. */
    public void setPages(Pages pages) {
        if (halfHeight == 0) {
            halfHeight = pages.pagerHalfHeight;
        }
        if (paddingX == 0) {
            paddingX = pages.pagerPaddingX;
        }
        if (paddingY == 0) {
            paddingY = pages.pagerPaddingY;
        }
    }

    public boolean isValid() {
        return !items.isEmpty();
    }

    public String getNotification() {
        switch (category) {
            case history:
                return "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
            case weixin:
                return "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
            case upgrade:
                return "alvilin.intent.action.UPGRADE_NOTIFICATION";
            default:
                return null;
        }
    }

    /** The image URLs of the page's tiles. */
    public List<String> getImageUrls() {
        List<String> urls = new ArrayList<String>();
        for (ItemData item : items) {
            for (String url : item.needDownloadUrl()) {
                if (!StringUtil.isEmpty(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    public void initParams() {
        paddingHorizontal = ScaleUtil.scaleWidth(paddingX);
        paddingTop = ScaleUtil.scaleHeight(paddingY);
        lineHeight = ScaleUtil.scaleHeight(halfHeight);
        statusBarHeight = ScaleUtil.scaleHeight(statusHeight);
        statusBarPaddingHorizontal = ScaleUtil.scaleWidth(statusPaddingX);
        statusBarPaddingVertical = ScaleUtil.scaleHeight(statusPaddingY);
    }

    public void setCategories(List<Category> categories) {
        if (categories == null) {
            return;
        }
        for (ItemData item : items) {
            if (item instanceof CategoryData) {
                ((CategoryData) item).setCategories(categories);
            }
        }
    }

    public boolean isSameItems(Page page) {
        return items.equals(page.items);
    }

    public boolean isSameLayout(Page page) {
        return halfHeight == page.halfHeight && halfWidth == page.halfWidth
                && paddingX == page.paddingX && paddingY == page.paddingY
                && statusHeight == page.statusHeight && statusPaddingX == page.statusPaddingX
                && statusPaddingY == page.statusPaddingY && statusBarMode == page.statusBarMode;
    }

    public void copyLayout(Page page) {
        halfHeight = page.halfHeight;
        halfWidth = page.halfWidth;
        paddingX = page.paddingX;
        paddingY = page.paddingY;
        statusHeight = page.statusHeight;
        statusPaddingX = page.statusPaddingX;
        statusPaddingY = page.statusPaddingY;
        statusBarMode = page.statusBarMode;
        paddingHorizontal = page.paddingHorizontal;
        paddingTop = page.paddingTop;
        lineHeight = page.lineHeight;
        statusBarHeight = page.statusBarHeight;
        statusBarPaddingHorizontal = page.statusBarPaddingHorizontal;
        statusBarPaddingVertical = page.statusBarPaddingVertical;
    }

    public void copyItems(Page page) {
        items = new ArrayList<ItemData>(page.items);
    }

    public void copyFrom(Page page) {
        title = page.title;
        iconUrl = page.iconUrl;
        defaultIconUrl = page.defaultIconUrl;
        category = page.category;
        clickEvent = page.clickEvent;
        copyLayout(page);
        copyItems(page);
    }

    public void clear() {
        copyFrom(new Page());
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Page)) {
            return false;
        }
        Page page = (Page) object;
        return StringUtil.isEqual(title, page.title) && StringUtil.isEqual(iconUrl, page.iconUrl)
                && StringUtil.isEqual(defaultIconUrl, page.defaultIconUrl)
                && category == page.category && StringUtil.isEqual(clickEvent, page.clickEvent)
                && isSameLayout(page) && isSameItems(page);
    }

    @Override
    public int hashCode() {
        return items.size() * 31 + (title == null ? 0 : title.hashCode());
    }
}
