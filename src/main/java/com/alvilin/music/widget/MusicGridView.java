/*
 * Playlist grid that changes how left and right D-pad presses behave. At the first or last column
 * of a row, focus moves to the nearest view outside the grid in that direction. Right on the last
 * item may jump to another cell instead. Any other press falls back to the default GridView
 * handling. Playlist lookups and the checked position go to the MusicCategoryAdapter given through
 * setMusicAdapter.
 */
package com.alvilin.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.widget.BaseGridView;
import com.alvilin.music.model.Playlist;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MusicGridView extends BaseGridView {
    
    private MusicCategoryAdapter mAdapter;
    /**
     * The reflected field is cached after the first lookup so that later reads skip the search.
     */
    private Field mNumColumnsField;
    
    public MusicGridView(Context context) {
        super(context);
    }

    public MusicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Reads GridView's private column count by reflection. Returns -1 if this fails.
     */
    private int getReflectNumComlumns() {
        try {
            Field f = mNumColumnsField;
            if (f == null) {
                f = GridView.class.getDeclaredField("mNumColumns");
                mNumColumnsField = f;
                f.setAccessible(true);
            }
            return (Integer) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Searches the whole view tree from this grid in the given direction. If no candidate exists,
     * the result stays true, so the key is treated as handled and focus stays put. False comes
     * only from a root that is not a ViewGroup or from a refused focus request.
     */
    private boolean searchFocus(boolean isRight) {
        View rootView = getRootView();
        boolean result = true;
        if (rootView != null && rootView instanceof ViewGroup) {
            FocusFinder focusFinder = FocusFinder.getInstance();
            int direction = isRight ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
            View view = focusFinder.findNextFocus((ViewGroup)rootView, this, direction);
            if (view != null) {
                result = view.requestFocus();
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * rowNumber is the column index within the row. With 4 columns, position 4 gives 0 (left edge)
     * and position 7 gives 3 (right edge). Right on the last item when it is not in the last
     * column and there is more than one row selects total - columns: with 10 items this is 6. Any
     * other case returns false.
     */
    private boolean selectItem(boolean isRight) {
        boolean result = false;
        int currentPos = getSelectedItemPosition();
        int total = getCount();
        if (currentPos >= 0 && currentPos < total) {
            int columns = getNumColumns();
            int rowNumber = currentPos % columns;
            if (!isRight) {
                if (rowNumber == 0) {
                    result = searchFocus(isRight);
                }
            } else {
                if (rowNumber == columns - 1) {
                    result = searchFocus(isRight);
                } else if (currentPos == total - 1 && total > columns) {
                    setSelection(total - columns);
                    result = true;
                }
            }
        }
        return result;
    }
    
    public Playlist getAlbum(int position) {
        return (mAdapter == null ? null : mAdapter.getItemAt(position));
    }
    
    public Playlist getAlbumById(String categoryName) {
        return (mAdapter == null ? null : mAdapter.findByName(categoryName));
    }
    
    /**
     * Returns 0 when there is no adapter, which cannot be told apart from the first position.
     */
    public int getAlbumPosition(String categoryName) {
        return (mAdapter == null ? 0 : mAdapter.indexOfName(categoryName));
    }
    
    public int getCheckedPosition() {
        return  (mAdapter == null ? -1 : mAdapter.getCheckedPosition());
    }
    
    /**
     * Falls back to reflection on platform versions where GridView does not have getNumColumns().
     */
    @Override
    public int getNumColumns() {
        int result = -1;
        try {
            result = super.getNumColumns();
        } catch (NoSuchMethodError e) {
            Log.w("ChoiceGridView", "NoSuchMethodError: getNumColumns() I");
            result = getReflectNumComlumns();
        }
        return result;
    }

    /**
     * Only left and right are intercepted. The default handling runs when selectItem returns false
     * or throws, for example on a zero column count.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean selectResult = true;
        boolean result = true;
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
           return super.onKeyDown(keyCode, event);
        }
        boolean isRight = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        try {
            selectResult = selectItem(isRight);
        } catch (Exception e) {
            e.printStackTrace();
            result = super.onKeyDown(keyCode, event);
            return result;
        }
        if (!selectResult) {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    /**
     * Empties the adapter's list in place without notifying the adapter.
     */
    public void release() {
        synchronized (this) {
            if (mAdapter != null) {
                ArrayList<Playlist> list = mAdapter.getCategories();
                if (list != null)
                   list.clear();
            }
        }
    }
    
    public void setCheckedPosition(int position) {
        if (mAdapter != null) {
            mAdapter.setCheckedPosition(position);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * A null adapter is ignored and the current one is kept.
     */
    public void setMusicAdapter(MusicCategoryAdapter adapter) {
        if (adapter != null) {
            setAdapter(adapter);
            mAdapter = adapter;
            mAdapter.notifyDataSetChanged();
        }
    }

}
