/*
 * Opens the detail screen for a clicked program, passing its category, id, poster URL and source;
 * entries whose categoryId is 0 are ignored.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.util.SystemUtil;

public final class ItemClickListener implements OnItemClickListener {

	private Context context;

	public ItemClickListener(Context c) {
		context = c;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The attached adapter must hold Program items, or this cast fails.
		Program pro = (Program) parent.getItemAtPosition(position);
		if (pro.categoryId != 0) {
			SystemUtil.startDetailActivity(context, pro.categoryId, pro.id, pro.getPosterUrl(), pro.source);
		}
	}

}
