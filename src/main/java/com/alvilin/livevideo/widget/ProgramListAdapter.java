/*
 * List adapter over programs, like the grid adapter but with an overridable row layout, a
 * constructor flag for item animation and no special handling of the first row. setData and
 * appendData share one backing list held by DataListAdapter, and clear empties it in place. Each
 * row is bound through ProgramGridItem with a preview mode read from the hosting activity.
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

public class ProgramListAdapter extends DataListAdapter<Program> {

	protected ImageFetcher imageFetcher;
	protected LayoutInflater inflater;
	protected Context context;
	protected boolean showAnimation;

	/**
	 * Defaults to no item animation.
	 */
	public ProgramListAdapter(final Context inContext,
			final ImageFetcher fetcher){
		this(inContext, fetcher, false);
	}
	public ProgramListAdapter(final Context inContext, final ImageFetcher fetcher, final boolean isShowAnimation) {
		context = inContext;
		inflater = LayoutInflater.from(context);
		imageFetcher = fetcher;
		showAnimation = isShowAnimation;
	}

	/**
	 * Subclasses override this to swap the row layout; any layout returned must have a
	 * ProgramGridItem root, since getView casts to it.
	 */
	protected int getItemLayout() {
		return R.layout.program_item;
	}

	/**
	 * Poster URLs for [start, end) clamped to the item count, forward when dir is 0 and backward
	 * otherwise; e.g. count 3, start 1, end 10, dir 0 gives indices 1 and 2.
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

	/**
	 * Re-requests each visible cell's poster; every child of the grid must be a ProgramGridItem.
	 */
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

	public final void clear() {
		if (data != null) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	public final void appendData(final EpisodeList<Program> newData) {
		if (newData == null || newData.size() == 0) {
			return;
		}
		if (data != null) {
			if (newData != null && newData.size() != 0) {
				// Grows the existing list in place, so the list passed to setData grows too.
				this.data.addAll(newData);
				notifyDataSetChanged();
			}
		} else {
			super.setData(newData);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
			programItemView = inflater.inflate(getItemLayout(), null);
			((ProgramGridItem) programItemView).setImageFetcher(imageFetcher);
			((ProgramGridItem) programItemView).setIsShowAnimation(showAnimation);
		}
		Program item = (Program) getItem(position);
		((ProgramGridItem) programItemView).setItemData(item, previewMode);
		// Unlike ProgramGridAdapter, the view is not tagged with its program.
		return programItemView;
	}
}
