/*
 * Gson-mapped group of programs: a numeric category value and the ProgramInfo entries under it.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramCategoryList {
    @SerializedName("category")   public int category;
    @SerializedName("data")       public List<ProgramInfo> data;
}
