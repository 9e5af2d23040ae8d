package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.common.api.impl.types.Category;

import java.util.List;
import java.util.Map;

/**
 * A video category tile (combina subtype "Category", link "LiveVideo:&lt;category id&gt;"); its
 * hint counts the category's programs once the categories are known.
 */
public class CategoryData extends CombData {

    private static final long serialVersionUID = 1L;

    public CategoryData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
    }

    public CategoryData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<CategoryData> CREATOR = new Parcelable.Creator<CategoryData>() {
        public final CategoryData createFromParcel(Parcel source) {
            return new CategoryData(source);
        }

        public final CategoryData[] newArray(int size) {
            return new CategoryData[size];
        }
    };

    void setCategories(List<Category> categories) {
        String[] param = link == null ? new String[0] : link.split(":");
        for (Category category : categories) {
            if (param.length > 1 && String.valueOf(category.id).equals(param[1])) {
                hint = "(" + category.count + ")";
            }
        }
    }
}
