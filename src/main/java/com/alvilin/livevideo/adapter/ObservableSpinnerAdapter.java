/*
 * Base adapter usable by both lists and spinners. Data-set observers are held in a
 * DataSetObservable and are told of a change or an invalidation through the notify methods. A
 * single optional listener receives selection and change callbacks. Subclasses supply the count,
 * items, ids and row views.
 */
package com.alvilin.livevideo.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public abstract class ObservableSpinnerAdapter implements ListAdapter, SpinnerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    // 监听选中某一项的变化
    private AdapterChangeListener listener = null;

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataChanged() {
        observable.notifyChanged();
    }

    /**
     * Only one listener is kept, and with none set, this method and notifyListenerItemSelected do
     * nothing.
     */
    public final void notifyListenerChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public final void notifyListenerItemSelected(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public final void notifyDataInvalidated() {
        observable.notifyInvalidated();
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Drop-down rows reuse getView, so the open list shows the same rows as the closed spinner.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Every row reports type 0 out of one type in total, so any recycled view may be passed to
     * getView for any position.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public boolean isEnabled(int position) {
        return true;
    }
    
    public final void setListener(AdapterChangeListener listener) {
        this.listener = listener;
    }
    
    public interface AdapterChangeListener {
        void onItemSelected(int pos);
        
        void onChanged();
    }
}
