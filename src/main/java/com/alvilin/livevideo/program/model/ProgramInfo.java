/*
 * Gson-mapped record of one program, with each @SerializedName key filling the public field below
 * it. ProgramRecommendItem.setItemData reads the cover, title, info text, recommend mark, corner
 * tag pair and categoryId to fill one tile.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

public class ProgramInfo {

    @SerializedName("category_id")      public int categoryId;
    @SerializedName("_id")              public String programId;
    @SerializedName("title")            public String title;
    @SerializedName("cover_image")      public String coverImage;
    @SerializedName("infotext")         public String infoText;
    @SerializedName("recommend_mark")   public String recommendMark;
    @SerializedName("corner_tag_text")  public String cornerTagText;
    @SerializedName("corner_tag_type")  public String cornerTagType;

    @SerializedName("poster")           public String poster;
    @SerializedName("link_item_id")     public String linkItemId;

}
