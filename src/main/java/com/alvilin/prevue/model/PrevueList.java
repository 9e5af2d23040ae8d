package com.alvilin.prevue.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The trailer list: its title and subtitle, and its items, as the list answer gives them. */
public class PrevueList {

    @SerializedName("title")
    private String title;

    @SerializedName("sub_title")
    private String subTitle;

    @SerializedName("items")
    private List<PrevueItem> items;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<PrevueItem> getItems() {
        return items;
    }

    /** The items, as the list screen names them. */
    public List<PrevueItem> getPrevues() {
        return items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
