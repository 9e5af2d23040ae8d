/*
 * Looks up the empty-state panel, its message text and four tag images from an Activity's layout,
 * then shows or hides them. showHint renders an action's message as HTML and toggles the four tags
 * as a group; hide removes the panel and the text.
 */
package com.alvilin.livevideo.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Action;
import com.alvilin.livevideo.R;

public final class EmptyHintHolder {

	private View emptyHint;
	private TextView emptyText;
	private ImageView tagTv;
	private ImageView tagVideo;
	private ImageView tagVariety;
	private ImageView tagAnimation;

	/**
	 * The context must be an Activity already showing a layout with these ids; the tag images are
	 * searched for inside the empty_hint view only.
	 */
	public EmptyHintHolder(Context context) {
		emptyHint = ((Activity) context).findViewById(R.id.empty_hint);
		emptyText = (TextView) ((Activity) context).findViewById(R.id.empty_text);
		tagTv = (ImageView) emptyHint.findViewById(R.id.tag_view_tv);
		tagVideo = (ImageView) emptyHint.findViewById(R.id.tag_view_video);
		tagVariety = (ImageView) emptyHint.findViewById(R.id.tag_view_variety);
		tagAnimation = (ImageView) emptyHint.findViewById(R.id.tag_view_animation);
	}

	public final void hide() {
		emptyHint.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
	}

	public final void showHint(Action action, boolean showTag) {
		// A null action leaves the current visibility untouched.
		if (action != null) {
			emptyHint.setVisibility(View.VISIBLE);
			emptyText.setText(Html.fromHtml(action.message));
			emptyText.setVisibility(View.VISIBLE);
			int visibility = showTag ? View.VISIBLE : View.GONE;
			tagTv.setVisibility(visibility);
			tagVideo.setVisibility(visibility);
			tagVariety.setVisibility(visibility);
			tagAnimation.setVisibility(visibility);
		}
	}
}
