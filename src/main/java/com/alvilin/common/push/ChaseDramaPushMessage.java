package com.alvilin.common.push;

import android.content.Context;
import android.os.Bundle;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.livevideo.R;

import java.util.HashMap;

/**
 * 追剧消息
 */
public final class ChaseDramaPushMessage extends PushMessage {

	private final String  messageType;
	public ChaseDramaPushMessage(Context context, Bookmark bookmark) {
		super(context, bookmark);
		messageType = context.getResources().getString(R.string.push_msg_type_chase_drama_update);
	}

	@Override
	public final String buildContent() {
		// The count shown is episodesUpdateNum, or 1 when it is zero or negative, so the text never
		// reports zero.
		String content = context.getResources().getString(R.string.push_msg_chase_drama, bookmark.title,
				bookmark.episodesUpdateNum > 0?bookmark.episodesUpdateNum:1);
		int resId = R.string.push_msg_chase_drama_tail1;
		// Only category 1, 3, 4 and 7 is matched; every other value, including 1, falls back
		// to the first tail.
		switch (bookmark.category) {
			case 1:
				resId = R.string.push_msg_chase_drama_tail1;
				break;
			case 3:
				resId = R.string.push_msg_chase_drama_tail2;
				break;
			case 4:
			case 7:
				resId = R.string.push_msg_chase_drama_tail3;
				break;
			default:
				resId = R.string.push_msg_chase_drama_tail1;
				break;
		}
		content += context.getResources().getString(resId);
		return content;
	}
	
	@Override
	protected final int getNotificationId() {
		// Each subclass returns a fixed id, so a newer chase-drama notification replaces the
		// previous one instead of stacking.
		return 1;
	}
	
	@Override
	protected final Bundle buildExtras() {
		// The extras carry the shared session fields plus message_type, matching what toMap
		// reports.
		Bundle bundle = this.buildSessionBundle();
		bundle.putString("message_type", messageType);
		return bundle;
	}
	
	@Override
	public final HashMap<String, Object> toMap() {
		HashMap<String, Object> map = buildSessionMap();
		map.put("message_type", messageType);
		return map;
	}

	
}
