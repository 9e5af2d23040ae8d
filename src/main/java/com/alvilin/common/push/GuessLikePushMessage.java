/*
 * Builds the guess-you-like notification for a bookmark and decides from PushMessageHandler's
 * stored dates and flags whether it may show. shouldNotify rejects it before the first app resume
 * and on the first day. Once the handler is marked blocked, it allows at most one message per
 * forbid-day gap, measured from the recorded date. While not yet blocked, it always shows, but
 * flips the handler to blocked if guess-like is no longer allowed.
 */
package com.alvilin.common.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.Logger;
import com.alvilin.livevideo.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 猜你喜欢消息
 */
public final class GuessLikePushMessage extends PushMessage {

	private final String messageType;

	public GuessLikePushMessage(Context context, Bookmark bookmark) {
		super(context, bookmark);
		messageType = context.getResources().getString(R.string.push_msg_type_guess_you_like);
	}

	@Override
	protected final String buildContent() {
		String content = context.getResources().getString(R.string.push_msg_guess_you_like, bookmark.title);
		return content;
	}

	@Override
	protected final int getNotificationId() {
		// Also used as the PendingIntent request code in PushMessage.show. A newer guess-like
		// message therefore replaces the previous one instead of stacking.
		return 5;
	}

	@Override
	public final Bundle buildExtras() {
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

	@Override
	protected final boolean shouldNotify() {
		final String logTag = "PushMessageGuessLike";
		Calendar today = PushMessageHandler.getCalendar();
		Long firstResumeDate = PushMessageHandler.getFirstResumeDate();
		if(firstResumeDate==null){
			// 从未启动过应用，不推送
			return false;
		}else{
			// Used only for the year and day-of-year check below. With the first resume on day 40,
			// today being day 40 of the same year is rejected, day 41 passes, and any later year
			// passes regardless of the day.
			Calendar firstResumeCal = Calendar.getInstance();
			firstResumeCal.setTimeInMillis(firstResumeDate.longValue());
			// 第一次启动应用后第一天内，不推送
			if((today.get(Calendar.YEAR) <= firstResumeCal.get(Calendar.YEAR))
					&& (today.get(Calendar.DAY_OF_YEAR) <= firstResumeCal.get(Calendar.DAY_OF_YEAR))){
				Logger.debug(logTag, "ignore the first day guess like push message");
				return false;
			}else{
				if(PushMessageHandler.isGuessLikeBlocked()){
					Logger.verbose(logTag, "guess like push message should check forbid day gap!");
					Long recordDate = PushMessageHandler.getRecordDate();
					// Without a recorded date, the gap is measured from the first resume.
					long date = recordDate==null?firstResumeDate:recordDate;
					// 距记录日的天数
					long difference = (today.getTimeInMillis() - date) / 86400000L;
					// Whole days truncate: 6.9 days counts as 6, which is still below a gap of 7.
					if(difference < PushMessageHandler.getGuessLikeForbidDays()){
						Logger.debug(logTag, "guess like record day is too near today");
						return false;
					}else{
						// Storing today as the record date restarts the gap, so the next
						// guess-like push waits another full forbid period.
						PushMessageHandler.setRecordDate(today.getTimeInMillis());
						Logger.debug(logTag, "guess like allowed.record day is far from today");
						return true;
					}
				}else{
					// Blocking happens after the allowance check, so this message still shows, and
					// the forbid-day branch applies from the next call on.
					if(!PushMessageHandler.isGuessLikeAllowed()){
						Logger.debug(logTag, "guess like push message now set blocked!");
						PushMessageHandler.setGuessLikeBlocked();
					}
					return true;
				}
			}
		}
	}
	
	@Override
	protected final Intent buildIntent(){
		Intent intent = super.buildIntent();
		intent.putExtra("intent.extra.triggered_by_push_msg_guess_like", true);
		return intent;
	}

}
