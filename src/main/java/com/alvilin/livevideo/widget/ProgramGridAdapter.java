/*
 * Grid adapter over a list of programs that binds each cell through ProgramGridItem. Data arrives
 * whole through setData or in batches through appendData, both sharing the single list kept by
 * DataListAdapter, and clear empties that list in place. getView asks the hosting activity for a
 * preview mode and skips rebinding the first cell on rapid repeats, while refreshImages reloads
 * posters of the visible cells and getItemNames collects poster URLs for a range.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SubjectActivity;
import com.alvilin.section.SectionProgramListActivity;

import java.util.ArrayList;
import java.util.List;

public final class ProgramGridAdapter extends DataListAdapter<Program> {

	protected ImageFetcher imageFetcher;
	protected LayoutInflater inflater;
	protected Context context;
	protected boolean showAnimation;
	private long lastClickTime = 0L;

	public ProgramGridAdapter(final Context inContext, final ImageFetcher fetcher) {
		context = inContext;
		inflater = LayoutInflater.from(context);
		imageFetcher = fetcher;
		showAnimation = false;
	}

	/**
	 * Returns poster URLs for indices [start, end) clamped to [0, count): dir 0 walks forward, any
	 * other dir backward. Example: count 5, start -2, end 8, dir 1 gives indices 4, 3, 2, 1, 0;
	 * start at or past end gives an empty list.
	 */
	public final List<String> getItemNames(int start, int end, int dir) {
		int count = getCount();
		List<String> list = new ArrayList<String>();
		int minIndex = (start < 0) ? 0 : start;
		int maxIndex = (end > count) ? count : end;
		if (dir == 0) {
			for (int i = minIndex; i < maxIndex; i++) {
				list.add(((Program) getItem(i)).getPosterUrl());
			}
		} else {
			for (int i = maxIndex - 1; i >= minIndex; i--) {
				list.add(((Program) getItem(i)).getPosterUrl());
			}
		}
		return list;
	}

	public final void clear() {
		// Empties the list in place so its reference stays shared; with no data it does nothing.
		if (data != null) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	public final void refreshImages(GridView grid) {
		int childCount = grid.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ProgramGridItem item = (ProgramGridItem) grid.getChildAt(i);
			if (item != null) {
				imageFetcher.displayImageSimple(item.getImageUrl(),
						item.getImageView());
			}
		}
		Log.v("ProgramAdapter",
				"refresh image for " + childCount + " child view");
	}

	@Override
	public final void setData(final EpisodeList<Program> data) {
		super.setData(data);
	}

	public final void appendData(final EpisodeList<Program> newData) {
		if (newData == null || newData.size() == 0) {
			return;
		}
		if (data != null) {
			if (newData != null && newData.size() != 0) {
				// Appends into the list already held, so the list given to an earlier setData
				// grows too.
				this.data.addAll(newData);
				notifyDataSetChanged();
			}
		} else {
			// With no list yet, the new batch itself becomes the backing list.
			super.setData(newData);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuse the first view when it is requested again within 100 ms
		if (position == 0) {
			long currentTime = System.currentTimeMillis();
			// Repeated requests for position 0 within 100 ms reuse the recycled view unchanged and
			// skip rebinding when it still shows the same program.
			if (currentTime - lastClickTime < 100) {
				if (convertView != null && convertView.getTag() == getItem(0)) {
					lastClickTime = currentTime;
					return convertView;
				}
			}
			lastClickTime = currentTime;
		}
		// Any context other than the three activities below keeps preview mode 0.
		int previewMode = 0;
		if (context instanceof ProgramListActivity) { // 该Adapter被多种Activity共用了，所以需要这些判断
			previewMode = ((ProgramListActivity) context).getPreviewMode();
		} else if (context instanceof SubjectActivity) {
			previewMode = ((SubjectActivity) context).getPreviewMode();
		} else if (context instanceof SectionProgramListActivity) {
			previewMode = ((SectionProgramListActivity) context).getPreviewMode();
		}
		View programItemView = convertView;
		if (programItemView == null) {
			// Inflated without a parent; the layout root must be a ProgramGridItem, which gets the
			// fetcher and animation flag once per new view.
			programItemView = inflater.inflate(R.layout.program_grid_item, null);
			((ProgramGridItem) programItemView).setImageFetcher(imageFetcher);
			((ProgramGridItem) programItemView).setIsShowAnimation(showAnimation);
		}
		Program item = (Program) getItem(position);
		((ProgramGridItem) programItemView).setItemData(item, previewMode);
		// Tagging the view with its program lets the position-0 check above compare by identity.
		programItemView.setTag(item);
		return programItemView;
	}

}
