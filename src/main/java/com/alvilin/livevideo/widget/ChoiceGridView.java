package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvilin.livevideo.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One filter group of the filter popup: a row of choices, each a TextView tagged with its value;
 * the checked choice is drawn activated. The grid itself is tagged with the group's key.
 */
public class ChoiceGridView extends GridView {

    private static final Set<ChoiceGridView> sGrids =
            Collections.newSetFromMap(new WeakHashMap<ChoiceGridView, Boolean>());

    private List<String> mNames = Collections.emptyList();
    private List<Object> mValues = Collections.emptyList();
    private int mChecked;

    public ChoiceGridView(Context context) {
        this(context, null);
    }

    public ChoiceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sGrids.add(this);
        setAdapter(new ChoiceAdapter());
    }

    public void setChoices(List<String> names, List<Object> values) {
        mNames = names;
        mValues = values;
        setNumColumns(names.size());
        setChecked(0);
    }

    public void setChecked(int position) {
        mChecked = position;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        setSelection(position);
    }

    /**
     * Moves every group's selection back to its checked choice, as when the popup closes.
     */
    public static void changeToDefaultStatus() {
        for (ChoiceGridView grid : sGrids) {
            grid.setSelection(grid.mChecked);
        }
    }

    private class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(getContext());
                text.setTextColor(getResources().getColorStateList(R.color.category_child_item_color));
            }
            text.setText(mNames.get(position));
            text.setTag(mValues.get(position));
            // Activated, not selected: the grid sets its children's selected state as it lays them out.
            text.setActivated(position == mChecked);
            return text;
        }
    }
}
