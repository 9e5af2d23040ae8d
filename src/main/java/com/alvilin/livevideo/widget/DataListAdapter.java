/*
 * Base list adapter that backs a view with an EpisodeList of models; a null list counts as zero
 * items and as empty, while getItem expects data to have been set.
 */
package com.alvilin.livevideo.widget;

import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Model;

public abstract class DataListAdapter<T extends Model> extends BaseAdapter {

	protected EpisodeList<T> data = null;

	public void setData(final EpisodeList<T> inData) {
		data = inData;
		// Invalidated rather than changed, telling attached views the old contents are gone, not
		// merely updated.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return data == null ? true : data.isEmpty();
	}

}
