package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter popup's body, built from a category's config ({title, filters: [{key, title, values,
 * names}]}): one row per filter, its title and a ChoiceGridView tagged with its key. Choice 0 of a
 * filter is "all" (no filter); "orderBy" has no "all" and its choices carry {value, name}.
 */
public class CategoryList extends LinearLayout {

    private final Map<String, String> mFields = new LinkedHashMap<String, String>();
    private final List<ChoiceGridView> mGrids = new ArrayList<ChoiceGridView>();
    private View mLeftView;
    private AdapterView.OnItemClickListener mListener;

    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContent(JSONObject config) {
        removeAllViews();
        mFields.clear();
        mGrids.clear();
        JSONArray filters = config.optJSONArray("filters");
        for (int i = 0; filters != null && i < filters.length(); i++) {
            JSONObject filter = filters.optJSONObject(i);
            String key = filter.optString("key");
            JSONArray values = filter.optJSONArray("values");
            JSONArray names = filter.optJSONArray("names");
            boolean order = "orderBy".equals(key);
            List<String> choiceNames = new ArrayList<String>();
            List<Object> choiceValues = new ArrayList<Object>();
            if (!order) {
                choiceNames.add(getContext().getString(R.string.tag_all));
                choiceValues.add(null);
            }
            for (int j = 0; values != null && j < values.length(); j++) {
                String value = values.optString(j);
                String name = names != null ? names.optString(j, value) : value;
                choiceNames.add(name);
                choiceValues.add(order ? new String[] {value, name} : value);
            }
            mFields.put(key, filter.optString("title"));

            LinearLayout row = new LinearLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(filter.optString("title"));
            title.setTextColor(getResources().getColor(R.color.program_choice_title));
            row.addView(title, new LayoutParams(getResources().getDimensionPixelSize(
                    R.dimen.choice_title_width), LayoutParams.WRAP_CONTENT));
            final ChoiceGridView grid = new ChoiceGridView(getContext());
            grid.setTag(key);
            grid.setChoices(choiceNames, choiceValues);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    grid.setChecked(position);
                    if (mListener != null) {
                        mListener.onItemClick(parent, view, position, id);
                    }
                }
            });
            if (mLeftView != null) {
                grid.setNextFocusLeftId(mLeftView.getId());
            }
            row.addView(grid, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row);
            mGrids.add(grid);
        }
    }

    /**
     * The filters' keys and titles, in the config's order.
     */
    public Map<String, String> getFields() {
        return mFields;
    }

    public void setLeftView(DeleteChoiceTextView view) {
        mLeftView = view;
    }

    public void setCheckedPositions(HashMap<String, Integer> positions) {
        for (ChoiceGridView grid : mGrids) {
            Integer position = positions.get(grid.getTag());
            grid.setChecked(position != null ? position : 0);
        }
    }

    public void changeToDefaultStatus() {
        for (ChoiceGridView grid : mGrids) {
            grid.setChecked(0);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
