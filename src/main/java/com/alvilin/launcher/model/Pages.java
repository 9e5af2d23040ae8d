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
 * All pages of a metro screen with the attributes of its tab strip and status bar; background is
 * the screen's background image, which also stands as the pages' id.
 */
public class Pages implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public String background;
    public int tabHeight;
    public int tabPaddingX;
    public int tabPaddingY;
    public int pagerPaddingX;
    public int pagerPaddingY;
    public int pagerHalfHeight;
    public int statusHeight;
    public int statusPaddingX;
    public int statusPaddingY;

    public int tabPaddingHorizontal;
    public int tabPaddingVertical;
    public int statusPaddingHorizontal;
    public int statusPaddingVertical;
    public boolean paramsInitialized;

    private List<Page> pages = new ArrayList<Page>();

    public Pages() {
    }

    public Pages(Pages pages) {
        copyFrom(pages);
    }

    public Pages(Parcel source) {
        background = source.readString();
        tabHeight = source.readInt();
        tabPaddingX = source.readInt();
        tabPaddingY = source.readInt();
        pagerPaddingX = source.readInt();
        pagerPaddingY = source.readInt();
        pagerHalfHeight = source.readInt();
        statusHeight = source.readInt();
        statusPaddingX = source.readInt();
        statusPaddingY = source.readInt();
        source.readTypedList(pages, Page.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(background);
        dest.writeInt(tabHeight);
        dest.writeInt(tabPaddingX);
        dest.writeInt(tabPaddingY);
        dest.writeInt(pagerPaddingX);
        dest.writeInt(pagerPaddingY);
        dest.writeInt(pagerHalfHeight);
        dest.writeInt(statusHeight);
        dest.writeInt(statusPaddingX);
        dest.writeInt(statusPaddingY);
        dest.writeTypedList(pages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Pages> CREATOR = new Parcelable.Creator<Pages>() {
        public final Pages createFromParcel(Parcel source) {
            return new Pages(source);
        }

        public final Pages[] newArray(int size) {
            return new Pages[size];
        }
    };

    public void addPage(Page page) {
        pages.add(page);
    }

    public void insertPage(int index, Page page) {
        pages.add(index, page);
    }

    public void removePage(int index) {
        pages.remove(index);
    }

    public void replacePage(int index, Page page) {
        pages.set(index, page);
    }

    public List<Page> getPageList() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    public boolean isValid() {
        return !pages.isEmpty();
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean hasSameId(Pages other) {
        return StringUtil.isEqual(background, other.background);
    }

    public void copyId(Pages other) {
        background = other.background;
    }

    public boolean hasSameInfo(Pages other) {
        return tabHeight == other.tabHeight && tabPaddingX == other.tabPaddingX
                && tabPaddingY == other.tabPaddingY && pagerPaddingX == other.pagerPaddingX
                && pagerPaddingY == other.pagerPaddingY && pagerHalfHeight == other.pagerHalfHeight
                && statusHeight == other.statusHeight && statusPaddingX == other.statusPaddingX
                && statusPaddingY == other.statusPaddingY;
    }

    public void copyLayout(Pages other) {
        tabHeight = other.tabHeight;
        tabPaddingX = other.tabPaddingX;
        tabPaddingY = other.tabPaddingY;
        pagerPaddingX = other.pagerPaddingX;
        pagerPaddingY = other.pagerPaddingY;
        pagerHalfHeight = other.pagerHalfHeight;
        statusHeight = other.statusHeight;
        statusPaddingX = other.statusPaddingX;
        statusPaddingY = other.statusPaddingY;
        tabPaddingHorizontal = other.tabPaddingHorizontal;
        tabPaddingVertical = other.tabPaddingVertical;
        statusPaddingHorizontal = other.statusPaddingHorizontal;
        statusPaddingVertical = other.statusPaddingVertical;
        paramsInitialized = other.paramsInitialized;
    }

    public void copyFrom(Pages other) {
        copyId(other);
        copyLayout(other);
        pages = new ArrayList<Page>(other.pages);
    }

    public void clear() {
        copyFrom(new Pages());
    }

    /** Turns the design pixels of the tab and status paddings into screen pixels, the pages' too. */
    public void initParams() {
        tabPaddingHorizontal = ScaleUtil.scaleWidth(tabPaddingX);
        tabPaddingVertical = ScaleUtil.scaleHeight(tabPaddingY);
        statusPaddingHorizontal = ScaleUtil.scaleWidth(statusPaddingX);
        statusPaddingVertical = ScaleUtil.scaleHeight(statusPaddingY);
        for (Page page : pages) {
            page.initParams();
        }
        paramsInitialized = true;
    }

    public void setCategories(List<Category> categories) {
        for (Page page : pages) {
            page.setCategories(categories);
        }
    }
}
