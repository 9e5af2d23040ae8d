/*
 * Adapter that feeds a list of playlists into an AbsListView, showing each as a fixed-size
 * checkable text row with a heart icon when the playlist is liked. Row sizes are read from
 * dimension resources and scaled once in the constructor. The icon and its padding are loaded
 * lazily into static fields, so every adapter instance shares them. The caller selects a row
 * through setCheckedPosition, and getView draws that checked state on each row it binds.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.music.model.Playlist;

import java.util.ArrayList;
import java.util.Iterator;

public final class MusicCategoryAdapter extends BaseAdapter {

    /**
     * A value of -1 means no row is checked, because getView only checks a row whose position
     * equals this value.
     */
    private int checkedPosition = -1;
    /**
     * The caller's list is kept by reference, so later changes to it show up at the next redraw.
     */
    private ArrayList<Playlist> categories;
    
    // Shared by all adapter instances, loaded lazily
    private static Drawable likeDrawable;
    /**
     * A value of zero or less means not loaded yet, so getIconPadding repeats the resource lookup
     * while it stays there.
     */
    private static int iconPadding;

    /**
     * These sizes are only applied to freshly inflated rows in getView.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemPadding;
    
    private Context context;
    
    /**
     * A null data list becomes an empty list, so getCount returns 0 rather than failing.
     */
    public MusicCategoryAdapter(Context context, ArrayList<Playlist> data) {
        if (context == null) {
            throw new IllegalArgumentException("context must not null");
        }
        try {
            this.context = context;
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.dip_132);
            itemWidth = ScaleUtil.scaleWidth(itemWidth);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dip_61);
            itemHeight = ScaleUtil.scaleHeight(itemHeight);
            itemPadding = context.getResources().getDimensionPixelSize(R.dimen.dip_16);
            itemPadding = ScaleUtil.scaleWidth(itemPadding);
            if (data != null) {
                categories = data;
            } else {
                categories = new ArrayList<Playlist>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The first call resolves and scales the selector using this adapter's context, and every
     * later call from any instance returns that same Drawable.
     */
    private Drawable getLikeDrawable() {
        try {
            if (likeDrawable == null) {
                likeDrawable = context.getResources().getDrawable(R.drawable.music_like_selector);
                ScaleUtil.scaleDrawable(likeDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return likeDrawable;
    }
    
    private int getIconPadding() {
        try {
            if (iconPadding <= 0) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.dip_13);
                iconPadding = ScaleUtil.scaleWidth(padding);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconPadding;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }
    
    /**
     * Returns the first playlist whose title matches, or null. TextUtils.equals treats two nulls
     * as equal, so a null name matches a playlist whose title is null.
     */
    public Playlist findByName(String name) {
        if (categories != null) {
            Iterator<Playlist> iterator = categories.iterator();
            while (iterator.hasNext()) {
                Playlist item = iterator.next();
                if (item != null && TextUtils.equals(name, item.title)) {
                    return item;
                }
            }
        }
        return null;
    }
    
    public void setCheckedPosition(int pos) {
        checkedPosition = pos;
    }

    /**
     * Returns 0 for an empty name or when nothing matches, which looks the same as a match at the
     * first row.
     */
    public int indexOfName(String name) {
        if (categories != null && !TextUtils.isEmpty(name)) {
            int size = categories.size();
            for (int index = 0; index < size; ++index) {
                Playlist item = categories.get(index);
                if (item != null && TextUtils.equals(name, item.title)) {
                    return index;
                }
            }
        }
        return 0;
    }

    /**
     * Out-of-range positions, such as -1 or size, give null instead of throwing.
     */
    public Playlist getItemAt(int position) {
        Playlist data = null;
        if (categories != null) {
            int size = categories.size();
            if (position >= 0 && position < size) {
                data = categories.get(position);
            }
        }
        return data;
    }
    
    public ArrayList<Playlist> getCategories() {
        return categories;
    }
    
    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= categories.size()) {
            return null;
        }
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps the size and padding it got when it was first inflated.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The inflated root is later cast to both TextView and CheckedTextView, so it must be
            // a CheckedTextView.
            view = inflater.inflate(R.layout.music_category_layout, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
            view.setLayoutParams(layoutParams);
            view.setPadding(itemPadding, 0, 0, 0);
        }
        if (position >= 0 && position < categories.size()) {
            Playlist data = categories.get(position);
            if (data != null) {
                ((TextView) view).setText(data.albumId);
                // Both branches set the drawable, because a recycled row may still show the heart
                // of an earlier row. For example, a view last bound to liked row 3 and reused for
                // unliked row 7 would keep its icon without the else branch.
                if (data.isLiked()) {
                    ((TextView) view).setCompoundDrawables(getLikeDrawable(), null, null, null);
                    ((TextView) view).setCompoundDrawablePadding(getIconPadding());
                } else {
                    ((TextView) view).setCompoundDrawables(null, null, null, null);
                    ((TextView) view).setCompoundDrawablePadding(0);
                }
            }
        }
        // The checked state is set on every bind, so a reused view never keeps the checkmark of
        // its earlier row.
        if (checkedPosition == position) {
            ((CheckedTextView) view).setChecked(true);
        } else {
            ((CheckedTextView) view).setChecked(false);
        }
		return view;
	}

}
