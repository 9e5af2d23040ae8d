/*
 * Gson-mapped link entry. visited is transient, so Gson neither reads nor writes it, and it stays
 * a local flag that starts false.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

public class ProgramLinkInfo {
    @SerializedName("title")
    public String title;
    @SerializedName("count")
    public int count;
    @SerializedName("url")
    public String url;
    @SerializedName("focus")
    public int focus;
    @SerializedName("action")
    public String action;

    public transient boolean visited = false;

}
