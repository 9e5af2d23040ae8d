/*
 * Program list adapter that only swaps the row layout for sports_item, keeping the default of no
 * item animation.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.livevideo.R;

public final class SportsProgramAdapter extends ProgramListAdapter {

	public SportsProgramAdapter(Context incontext, ImageFetcher fetcher) {
		super(incontext, fetcher);
	}

	@Override
	protected final int getItemLayout() {
		return R.layout.sports_item;
	}

}
