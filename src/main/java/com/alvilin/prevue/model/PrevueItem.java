/*
 * Models one trailer entry parsed with Gson, with @SerializedName mapping JSON keys to fields. The
 * two source fields are not mapped and are filled in afterwards by PrevueListController.
 */
package com.alvilin.prevue.model;

import com.google.gson.annotations.SerializedName;

public class PrevueItem {
    @SerializedName(value = "_id") // prevue_id
    private String prevueId;

    @SerializedName("title")
    private String title;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("poster")
    private String poster;

    @SerializedName("rating")
    private String rating;

    @SerializedName("definition")
    private int definition;

    @SerializedName("qr_url")
    private String qrUrl;

    @SerializedName("qr_tip_up")
    private String qrTipUp;

    @SerializedName("qr_tip_down")
    private String qrTipDown;

    @SerializedName("show_status")
    private int showStatus;

    @SerializedName("show_status_text")
    private String showStatusText;

    @SerializedName("show_info")
    private String showInfo;

    @SerializedName("price")
    private String price;

    private String primarySource;

    /**
     * Filled from "backup_source" in the raw reply, the same way as primarySource.
     */
    private String backupSource;

    public final int getCategoryId() {
        return categoryId;
    }

    public final String getPrevueId() {
        return prevueId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getPoster() {
        return poster;
    }

    public final String getRating() {
        return rating;
    }

    public final int getDefinition() {
        return definition;
    }

    public final String getQrUrl() {
        return qrUrl;
    }

    public final String getQrTipUp() {
        return qrTipUp;
    }

    public final String getQrTipDown() {
        return qrTipDown;
    }

    public final int getShowStatus() {
        return showStatus;
    }

    /**
     * Only showStatus 2 counts as unavailable; any other value counts as available, including the
     * int default 0 when the key is absent.
     */
    public final boolean isAvailable() {
        return showStatus != 2;
    }

    public final String getShowStatusText() {
        return showStatusText;
    }

    public final String getShowInfo() {
        return showInfo;
    }

    public final String getPrice() {
        return price;
    }

    public final String getPrimarySource() {
        return primarySource;
    }

    public final void setPrimarySource(String p) {
        primarySource = p;
    }

    public final String getBackupSource() {
        return backupSource;
    }

    public final void setBackupSource(String bs) {
        backupSource = bs;
    }

    /**
     * The only setter for a JSON-mapped field, so definition can be changed after parsing.
     */
    public final void setDefinition(int definition) {
        this.definition = definition;
    }
}
