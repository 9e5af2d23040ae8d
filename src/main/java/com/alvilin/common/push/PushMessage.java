/*
 * Base for push notifications built from a Bookmark. A subclass supplies the text, a nonzero
 * notification id, its extras, and optionally a shouldNotify gate. show() turns these into a
 * system notification whose tap opens the bookmark's detail screen, or PlayLoadActivity when no
 * detail intent is available. The session id is fixed once per instance and goes into both the
 * Bundle and Map forms of the session data.
 */
package com.alvilin.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.livevideo.PlayLoadActivity;
import com.alvilin.livevideo.R;

import java.util.HashMap;

/**
 * 推送消息的抽象类
 *
 */
public abstract class PushMessage {
	protected Context context;
	protected NotificationCompat.Builder notificationBuilder;
	protected NotificationManager notificationManager;
	protected final Bookmark bookmark;
	protected String sessionId;
	
	public PushMessage(Context context, Bookmark bookmark) throws IllegalArgumentException {
		if(context == null || bookmark == null){
			throw new IllegalArgumentException();
		}
		
		this.context = context;
		this.bookmark = bookmark;
		// Concatenates the bookmark id with the current time, so messages for the same bookmark
		// created at different times get different session ids.
		this.sessionId = this.bookmark.id + SystemUtil.getCurrentTime();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	protected abstract String buildContent();
	/**
	 * 推送消息ID，用来区分不同类型的消息
	 */
	protected abstract int getNotificationId();
	protected abstract Bundle buildExtras();
	/**
	 * 将消息转换成Map
	 */
	public abstract HashMap<String, Object> toMap();
	
	/**
	 * 此消息是否能展示，子类可以覆盖。
	 */
	protected boolean shouldNotify(){
		return true;
	}
	/**
	 * 展示消息
	 * @return true表示展示了消息，false表示因不合适的条件，消息未展示。
	 */
	public final boolean show() throws RuntimeException {
		// 消息类型没有定义
		if (this.getNotificationId() == 0) {
			// The id check runs before shouldNotify, so a subclass returning 0 throws even when it
			// would not have notified.
			throw new RuntimeException("push msg Type is not set correctly");
		}
		
		// shouldNotify runs once per show() call, before any builder is created. A gate with side
		// effects, like the guess-like one, therefore acts even if building later fails.
		if (this.shouldNotify()) {
			// 创建notification builder
			notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.default_user_icon)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(this.buildContent())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);
			// 设置点该消息时要跳转的页面
			PendingIntent pendingIntent = PendingIntent.getActivity(context, this.getNotificationId(), this.buildIntent(),
					PendingIntent.FLAG_CANCEL_CURRENT);
			// FLAG_CANCEL_CURRENT with the notification id as request code means the newest message's
			// intent replaces any earlier pending one of the same message type.
			notificationBuilder.setContentIntent(pendingIntent);
			// 发送消息
			notificationManager.notify(this.getNotificationId(), notificationBuilder.getNotification());
			return true;
		}else{
			return false;
		}

	}
	
	protected Intent buildIntent(){
		Intent intent = SystemUtil.buildDetailIntent(context, bookmark.category, bookmark.id,
				bookmark.imgUrl, bookmark.title, null);
        // The fallback path is used when SystemUtil.buildDetailIntent returns null. It adds the
        // favourite flag only when CategoryCache knows the bookmark's category.
        if (intent == null) {
            intent = new Intent(context, PlayLoadActivity.class);
            intent.putExtra("intent.extra.PROGRAM_ID", bookmark.id);
            intent.putExtra("intent.extra.CATEGORY_ID", bookmark.category);
            intent.putExtra("intent.extra.is_show_fav", 0);
            intent.putExtra("intent.extra.triggered_by_push_msg_notify", true);

            Category category = CategoryCache.getInstance().getCategory(context, bookmark.category);
            if(category!=null){
                intent.putExtra("intent.extra.is_fav", category.favoriteFlag);
            }
            intent.putExtras(this.buildExtras());
        } else {
            // Both branches set the push flag and append buildExtras, so the session keys reach
            // the target activity either way. Only the detail intent gets created_type 3.
            intent.putExtra("intent.extra.triggered_by_push_msg_notify", true);
            intent.putExtra("created_type", 3);
            intent.putExtras(buildExtras());
        }

		return intent;
	}
	
	/**
	 * Builds a fresh Bundle on each call. if_arrive 1 with if_click and if_play 0 records delivery
	 * only, and time_stamp is the build time, not the time inside sessionId.
	 */
	public final Bundle buildSessionBundle(){
		Bundle bundle = new Bundle();
		bundle.putString("session_id", sessionId);
		bundle.putString("device_id", AccountApi.getUuid(context));
		bundle.putString("session_type", "message");
		bundle.putInt("if_arrive", 1);
		bundle.putInt("if_click", 0);
		bundle.putInt("if_play", 0);
		bundle.putLong("time_stamp", SystemUtil.getCurrentTime());
		return bundle;
	}
	
	/**
	 * Holds the same keys and values as buildSessionBundle, in map form for toMap(). Because
	 * time_stamp is read again here, the two forms can differ in it.
	 */
	public final HashMap<String, Object> buildSessionMap(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("session_id", sessionId);
		map.put("device_id", AccountApi.getUuid(context));
		map.put("session_type", "message");
		map.put("if_arrive", 1);
		map.put("if_click", 0);
		map.put("if_play", 0);
		map.put("time_stamp", SystemUtil.getCurrentTime());
		return map;
	}
}
