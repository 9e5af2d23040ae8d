/*
 * Keeps a WeChat link running inside a backend service: it polls an account API for the bind
 * state, opens a push connection once bound, and turns pushed messages into favorites, playback,
 * chat dispatch and media downloads. Broadcast receivers and public methods post message codes to
 * a lazily started task thread, where BindTaskHandler makes the blocking API calls. The push
 * connection is started from a separate static thread through pushHandler. Incoming push data is
 * rebroadcast as an OPERATE_WEIXIN intent, comes back through OperateWeixinReceiver on the main
 * thread, and is routed by operateMessage. The shared state is the enabled, bound and started
 * flags, the failure counters and the delays read from the config JSON.
 */
package com.alvilin.weixin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.WeixinPushCallback;
import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.livetv.db.ChannelDatabase;
import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livetv.TvUiActivity;
import com.alvilin.livevideo.PlayLoadActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ads.AdManager;
import com.alvilin.livevideo.ads.ObjectCache;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinChatDatas;
import com.alvilin.weixin.data.WeixinImageData;
import com.alvilin.weixin.data.WeixinPlayData;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.cache.DownloadImageCache;
import com.alvilin.weixin.weixinphoto.controller.WeixinShareController;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public final class WeixinManager extends BackendManagerBase {
	
	// 微信的总开关
	public static boolean enabled = true;
	
	/**
	 * Assigned only in the constructor; every path uses it for context, broadcasts, resources, the
	 * database and backendBinder calls.
	 */
	private BackendService service;

    /**
     * Listeners registered through addCallback; every dispatch loop and tryHandleFavorite walks it
     * while holding this object's lock.
     */
    private final CallbackList callbacks = new CallbackList();
	/**
	 * Registered in onStart and unregistered in onStop, both only while enabled is true.
	 */
	private BroadcastReceiver bindReceiver;
	private BroadcastReceiver operateReceiver;
	private final String logTag = "WeixinManager";
	/**
	 * Created on first use by startHandlerThread on its own looper; every MSG_ code except
	 * MSG_RECEIVER_PUSH and MSG_SHOW_TOAST is processed here.
	 */
	private Handler taskHandler;
	/**
	 * Built lazily with the no-argument Handler constructor, so it is bound to the looper of
	 * whichever thread first reaches the storage error path in savePushedMedia.
	 */
	private Handler toastHandler;
	/**
	 * Message codes: MSG_RECEIVER_PUSH goes to pushHandler, MSG_SHOW_TOAST goes to toastHandler,
	 * and the rest go to the task handler.
	 */
	private final static int MSG_CHECK_BIND_STATUS = 0x6001;
	private final static int MSG_RECEIVER_PUSH = 0x6002;
	private final static int MSG_UPLOAD_DATA = 0x6003;
	private final static int MSG_REPEAT_BIND_STATUS = 0x6004;
	private final static int MSG_UPDATA_WEIXIN_DATA = 0x6005;
	private final static int MSG_UPDATA_WEIXIN_BIND = 0x6006;
	private final static int MSG_QUERY_WEIXIN_CHATS = 0x6007;
	private final static int MSG_CHECK_PUSH_KEEP_ONLINE = 0x6008;
	private final static int MSG_INSERT_MEDIA = 0x6009;
	
	private final static int MSG_SHOW_TOAST = 0x6010;
	private final static int MSG_CHECK_OPEN_WEIXIN_STATUS = 0x6011;
	private final static int MSG_SYNC_CLOUD_DATA = 0x6012;
	private final static int MSG_WEIXIN_STATISTICS = 0x6013;
	
	private final static int MSG_STOP_WEIXIN = 0x6014;
	
	/**
	 * Base bind polling interval in seconds; it is multiplied by 1000 when scheduled, so the
	 * default of 10 gives 10000 ms.
	 */
	private int repeatBindTime = 10;
	/**
	 * Set by updateBoundState, and also set to true by onMessage whenever push data arrives; it
	 * gates uploads, config reloads and the statistics report.
	 */
	private boolean bound;
	/**
	 * Set to true by startPush and reset only in onStart; while it is true, updateBoundState does
	 * not start push again.
	 */
	private boolean started = false;
	/**
	 * Written by onOnlineReply on the push thread and read and cleared by the keep-online check on
	 * the task thread; volatile lets each thread see the other's write.
	 */
	private volatile boolean serverOnline = false;
	/**
	 * Consecutive onOnline calls since the last reply; onOnlineReply sets it back to 0.
	 */
	private volatile int pushFailCount = 0;
	/**
	 * Consecutive replies with a nonzero status; a zero status or a forced reconnect sets it back
	 * to 0.
	 */
	private volatile int keepOnLineFailCount = 0;
	/**
	 * Counts MSG_REPEAT_BIND_STATUS polls since the last BIND_WEIXIN broadcast, which resets it;
	 * it drives the backoff and the poll cap.
	 */
	private int repeatBindCount = 0;
	
	// weixin config
	private int maxRepeatBindCount = 200; // 最大轮询次数
    /**
     * These defaults and maxRepeatBindCount are overwritten by loadWeixinConfig only with positive
     * values from the config JSON; delays that are already queued keep their old values.
     */
    private int repeatBindStep = 20; // 轮询时间步进
    private int maxSendFailCount = 10; // 连接服务器的心跳(失败)重试次数
    private int maxPushFailCount = 120; // push 服务失败重连次数
    private int uploadPushDelay = 3600; // push统计信息上传到服务器时间(s)
    private int stopPushDelay = 600; // 关闭push的延迟时间(s)
	
	/**
	 * Created by the first startPush and then reused: later starts stop it and reconnect it rather
	 * than building a new one.
	 */
	private WeixinPushConnection pushClient;
	/**
	 * Shared by every instance and started in the static block, so its looper exists before any
	 * instance field initializer runs.
	 */
	private static HandlerThread pushThread;
    /**
     * Runs pushClient.start on the push thread so that connecting never blocks the task thread; it
     * skips the start if no listener has been set, which is why startPush sets one before posting.
     */
    private Handler pushHandler = new Handler(pushThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RECEIVER_PUSH:
                if (pushClient != null && pushClient.getListener() != null) {
                    pushClient.start(service);
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Set by pauseStatistics and cleared by refreshBindState; while it is true the statistics run
     * skips the report.
     */
    private boolean statisticsPaused = false;
	
	static {
		// Runs once at class load, before pushHandler's initializer calls pushThread.getLooper().
		pushThread = new HandlerThread("pushWorkThread");
		pushThread.start();
	}
	
	/**
	 * Created on the first successful savePushedMedia with the share cache path; its listener
	 * records each finished download.
	 */
	private DownloadImageCache mediaCache;

	/**
	 * Queues the upload only while enabled and bound, and otherwise just logs. The handler reads
	 * the channel from obj and the status from arg1.
	 */
	public void uploadChannelStatus(int status, final Channel channel) {
		if(enabled && bound) {
			Logger.verboseIfLauncherDebug(logTag, "isBindWeixin   UPLOAD TV status = " + status);
			// A delay of 0 still moves the API call off the caller's thread and onto the task
			// thread.
			final Message msg = SystemUtil.obtainMessage(MSG_UPLOAD_DATA, channel, status);
			Logger.verboseIfLauncherDebug(logTag, "MSG_UPLOAD_DATA   UPLOAD TV msg = " + msg.what);
			sendMessageDelayed(msg, 0);
		} else {
			Logger.verboseIfLauncherDebug(logTag, "unBindWeixin");
		}
	}

	/**
	 * Same path as uploadChannelStatus, but the Bookmark is sent to uploadBookmark.
	 */
	public void uploadBookmarkStatus(int status, final Bookmark favorite) {
		if(enabled && bound) {
			Logger.verboseIfLauncherDebug(logTag, "isBindWeixin   UPLOAD status = " + status);
			final Message msg = SystemUtil.obtainMessage(MSG_UPLOAD_DATA, favorite, status);
			Logger.verboseIfLauncherDebug(logTag, "MSG_UPLOAD_DATA   UPLOAD msg = " + msg.what);
			sendMessageDelayed(msg, 0);
		} else {
			Logger.verboseIfLauncherDebug(logTag, "unBindWeixin");
		}
	}

    /**
     * Passes the callback to CallbackList.register; it then receives chats, sync events, bind
     * changes and favorite requests.
     */
    public void addCallback(WeixinPushCallback callback) {
        callbacks.register(callback);
    }

    public void removeCallback(WeixinPushCallback callback) {
        callbacks.unregister(callback);
    }

    /**
     * Swallows each callback's exception so that one failing listener does not stop the others; it
     * is synchronized on this, like the other dispatchers.
     */
    public void dispatchChats(WeixinChatDatas chats) {
        synchronized (this) {
            for (Object o : callbacks.getCallbacks()) {
                try {
                    ((WeixinPushCallback) o).onChatDatasReceived(chats);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Called from operateMessage for each parsed chat, which may be null if parsing failed.
     */
    private void dispatchChat(WeixinChat chat) {
        synchronized (this) {
            for (Object o : callbacks.getCallbacks()) {
                try {
                    ((WeixinPushCallback) o).onChatReceived(chat);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Tells each listener through onSyncStarted that chat data is about to follow, when the
     * chat-prepare event arrives.
     */
    private void dispatchEmptyEvent() {
        synchronized (this) {
            for (Object o : callbacks.getCallbacks()) {
                try {
                    ((WeixinPushCallback) o).onSyncStarted();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Offers the favorite change to the listeners in order. The first listener that returns
     * without throwing decides the result and ends the loop, even if it returned false, while a
     * listener that throws is skipped. With no listeners it returns false, and callers fall back
     * to their own handling.
     */
    private boolean tryHandleFavorite(String id, boolean isAdd) {
        boolean handled = false;
        synchronized (this) {
            for (Object o : callbacks.getCallbacks()) {
                try {
                    handled = ((WeixinPushCallback) o).handleMessage(id, isAdd);
                } catch (Exception ignore) {
                    continue;
                }
                break;
            }
        }
        return handled;
    }

    /**
     * Picks the API by runtime type: a Channel goes to uploadChannel and a Bookmark goes to
     * uploadBookmark. A null object is still sent as a null bookmark. Any other type makes no call
     * and returns false.
     */
    private boolean uploadStatus(int status, Object o) {
        boolean response = false;
        if(o != null) {
        	if(o instanceof Channel) {
        		response = AccountApi.uploadChannel(service.getApplicationContext(), status, (Channel)o);
        	} else if(o instanceof Bookmark) {
        		response = AccountApi.uploadBookmark(service.getApplicationContext(), status, (Bookmark)o);
        	}
		} else {
			response = AccountApi.uploadBookmark(service.getApplicationContext(), status, null);
		}
        return response;
    }

	public WeixinManager(BackendService service) {
		this.service = service;
	}

	/**
	 * Linear scan on openId that returns the first match, so with duplicate ids the earlier entry
	 * wins. It returns null for a null list, an empty id or no match.
	 */
	public static WeixinUser findUser(List<WeixinUser> users, String userId) {
		if (users != null && !StringUtil.isEmpty(userId)) {
			for (int i = 0; i < users.size(); i++) {
				WeixinUser user = users.get(i);
				if (userId.equals(user.openId)) {
					return user;
				}
			}
		}
		return null;
	}
	
	/**
	 * Resets bound and started so that each start begins unbound, queues an immediate bind check,
	 * and registers both receivers. Both require BackendService.BROADCAST_PERMISSION from senders
	 * and are given a null scheduler, so onReceive runs on the main thread.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (enabled) {
			Logger.verboseIfLauncherDebug(logTag, "WeixinManager      create~~~~~~~~`"); 
			bound = false;
			started = false;
			scheduleMessage(MSG_CHECK_BIND_STATUS, 0);
			
			bindReceiver = new BindWeixinReceiver();
			IntentFilter filter = new IntentFilter("intent.action.BIND_WEIXIN");
			service.registerReceiver(bindReceiver, filter, BackendService.BROADCAST_PERMISSION, null);
			Logger.verboseIfLauncherDebug(logTag, "registerReceiver~~~~~~~INTENT_ACTION_OPERATE_WEIXIN"); 
			
			operateReceiver = new OperateWeixinReceiver();
			filter = new IntentFilter("intent.action.OPERATE_WEIXIN");
			service.registerReceiver(operateReceiver, filter, BackendService.BROADCAST_PERMISSION, null);
		}
	}
	
	/**
	 * super.onStop and the unregistering both happen only while enabled is true.
	 */
	@Override
	public void onStop() {
		if (enabled) {
			super.onStop();
			Logger.verboseIfLauncherDebug(logTag, "unregisterReceiver~~~~~~~INTENT_ACTION_OPERATE_WEIXIN"); 
			service.unregisterReceiver(bindReceiver);
			service.unregisterReceiver(operateReceiver);
		}
	}

	/**
	 * Returns the constant's name for each listed code, and null for the others, such as
	 * MSG_STOP_WEIXIN and MSG_SHOW_TOAST.
	 */
	@Override
	protected String getMessageName(int what) {
		String name;
		switch (what) {
		case MSG_CHECK_BIND_STATUS:
			name = "MSG_CHECK_BIND_STATUS";
			break;
		case MSG_RECEIVER_PUSH:
			name = "MSG_RECEIVER_PUSH";
			break;
		case MSG_UPLOAD_DATA:
			name = "MSG_UPLOAD_DATA";
			break;
		case MSG_REPEAT_BIND_STATUS:
			name = "MSG_REPEAT_BIND_STATUS";
			break;
		case MSG_UPDATA_WEIXIN_DATA:
			name = "MSG_UPDATA_WEIXIN_DATA";
			break;
		case MSG_UPDATA_WEIXIN_BIND:
			name = "MSG_UPDATA_WEIXIN_BIND";
			break;
		case MSG_QUERY_WEIXIN_CHATS:
			name = "MSG_QUERY_WEIXIN_CHATS";
			break;
		case MSG_CHECK_PUSH_KEEP_ONLINE:
			name = "MSG_CHECK_PUSH_KEEP_ONLINE";
			break;
		case MSG_INSERT_MEDIA:
			name = "MSG_INSERT_MEDIA";
			break;
		case MSG_CHECK_OPEN_WEIXIN_STATUS:
			name = "MSG_CHECK_OPEN_WEIXIN_STATUS";
			break;
		case MSG_SYNC_CLOUD_DATA:
			name = "MSG_SYNC_CLOUD_DATA";
			break;
		case MSG_WEIXIN_STATISTICS:
			name = "MSG_WEIXIN_STATISTICS";
			break;
		default:
			name = null;
			break;
		}
		return name;
	}
	
	/**
	 * Handles the bind-window broadcast. If the state is already bound or the intent reports a
	 * bind, it marks the state bound and stops polling when the window is closed. If unbound with
	 * the window shown, it reloads config, restarts push and starts polling. If unbound with the
	 * window closed, it schedules push shutdown and stops polling.
	 */
	private class BindWeixinReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!enabled) {
				return;
			}
			String action = intent.getAction();
			if("intent.action.BIND_WEIXIN".equals(action)) {
				// A new bind attempt gets the full polling budget and the fast early interval
				// again.
				repeatBindCount = 0;
				boolean isBind = intent.getBooleanExtra("isBindWeixin", false);
				// A missing extra counts as the window being shown.
				boolean isShowQRWindow = intent.getBooleanExtra("isShowWeixinWindow", true);
				Logger.verboseIfLauncherDebug(logTag, "BindWeixinReceiver  isBindWeixin = " + bound + "isShowQRWindow =" + isShowQRWindow); 
				if(bound || isBind) {
					updateBoundState(true);
					if(!isShowQRWindow) {
						cancelMessage(MSG_REPEAT_BIND_STATUS);
					}
				} else {
					if(isShowQRWindow) {
					    loadWeixinConfig(context);
						startPush();
						// The first poll runs after repeatBindTime seconds, which is 10 s with the
						// defaults.
						scheduleMessage(MSG_REPEAT_BIND_STATUS, repeatBindTime * 1000);
					} else {
						// The shutdown waits stopPushDelay seconds, 600 by default. A bind check
						// that finds a new bind, or MSG_UPDATA_WEIXIN_BIND, cancels it, so binding
						// within that window keeps push running.
						scheduleMessage(MSG_STOP_WEIXIN, stopPushDelay * 1000);
						cancelMessage(MSG_REPEAT_BIND_STATUS);
					}
				}
			}
		}
	}
	
	/**
	 * Receives the data that pushListener.onMessage rebroadcasts and passes the weixinMsg extra to
	 * operateMessage on the main thread. A missing bundle or an empty string is ignored.
	 */
	private class OperateWeixinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!enabled) {
				return;
			}
			Bundle bundle = intent.getExtras();
			Logger.verboseIfLauncherDebug(logTag, "WeixinReceiver~~~~~~~~~~~~"); 
			String msg = "";
			if(bundle != null) {
				msg = bundle.getString("weixinMsg");
			}
			if(!StringUtil.isEmpty(msg)){
				operateMessage(msg);
			}
		}
	}
	
	/**
	 * Starts the thread on demand, so messages scheduled before startHandlerThread was called
	 * still get a handler.
	 */
	@Override
	protected Handler getHandler() {
	    if (taskHandler == null) {
	        startHandlerThread();
	    }
	    return taskHandler;
	}
	
	/**
	 * Idempotent: once taskHandler exists, later calls create no second thread.
	 */
	@Override
	protected void startHandlerThread() {
		if(taskHandler == null) {
			Logger.verboseIfLauncherDebug(logTag, "~~~~~~~`createTaskHandler"); 
			HandlerThread handlerThread = new HandlerThread("Bind_Weixin_Thread");
			handlerThread.start();
			taskHandler = new BindTaskHandler(handlerThread.getLooper());
		}
	}

	/**
	 * Drops every pending message and callback before quitting, so no queued API call runs after
	 * the stop.
	 */
	@Override
	protected void stopHandlerThread() {
		if (taskHandler != null) {
			taskHandler.removeCallbacksAndMessages(null);
			taskHandler.getLooper().quit();
		}
	}

	@Override
	protected String getTag() {
		return logTag;
	}
	
	/**
	 * Runs on Bind_Weixin_Thread, so the API, database and file work in each case stays off the
	 * main thread.
	 */
	class BindTaskHandler extends TaskHandler {
		public BindTaskHandler(android.os.Looper looper) {
			super(looper);
		};
		
		@Override
        public void handleMessage(Message msg) {
		    Logger.verboseIfLauncherDebug(logTag, "handleMessage ~~~~~~~~~");
		    if (!enabled) {
		        return;
		    }
			switch (msg.what) {
			// Compares the server's answer with the bound field. Only on a change does it update
			// the state. On becoming bound it cancels any pending shutdown, saves each item
			// returned by getWeixinMedia through savePushedMedia, and then calls
			// deleteWeixinMedia.
			case MSG_CHECK_BIND_STATUS: {
				boolean oldStatus = AccountApi.isWeixinBound(service);
				boolean isBind = AccountApi.checkWeixinBind(service, oldStatus, true);
				Logger.verboseIfLauncherDebug("AccountApi", "MSG_CHECK_BIND_STATUS   isBind = " + isBind);
				if(bound != isBind) {
					updateBoundState(isBind);
					if(isBind) {
						cancelMessage(MSG_STOP_WEIXIN);
						List<WeixinMediaData> list = AccountApi.getWeixinMedia(service);
						if(list != null && list.size() > 0) {
							for(int i = 0; i < list.size(); i ++) {
								savePushedMedia(list.get(i));
							}
							AccountApi.deleteWeixinMedia(service);
						}
					}
				}
				break;
			}
			// Config is reloaded only while bound; otherwise the message does nothing.
			case MSG_UPDATA_WEIXIN_DATA:
			    if (bound) {
			        loadWeixinConfig(service);
			    }
			    break;
			// Cancels the pending shutdown, refreshes the stored users, then broadcasts the full
			// and the bound user lists.
			case MSG_UPDATA_WEIXIN_BIND:
				cancelMessage(MSG_STOP_WEIXIN);
				AccountApi.updateWeixinUsers(service);
				sendBindUsers();
				break;
			// obj is the Channel, the Bookmark or null, and arg1 is the status, as queued by the
			// upload methods.
			case MSG_UPLOAD_DATA: {
				Logger.verboseIfLauncherDebug(logTag, "MSG_UPLOAD_DATA ~~~~~~~~~"); 
				final Object obj = msg.obj;
				final int uploadStatus = msg.arg1;
				final boolean response = uploadStatus(uploadStatus, obj);
				Logger.verboseIfLauncherDebug(logTag, "response = " + response); 
				break;
			}
			// Bind polling with backoff. With the defaults (10 s, step 20, cap 200), polls 1 to 40
			// repeat every 10 s. Poll 41 gives 41/20 = 2, so 20 s. Poll 60 gives 30 s and poll 200
			// gives 100 s. Poll 201 exceeds the cap and polling stops.
			case MSG_REPEAT_BIND_STATUS: {
				// Counted before the check, so the cap and the backoff use the number of the poll
				// that is running now.
				repeatBindCount++;
				boolean oldStatus = AccountApi.isWeixinBound(service);
				boolean isBind = AccountApi.checkWeixinBind(service, oldStatus, false);
				Logger.verboseIfLauncherDebug("AccountApi", "MSG_REPEAT_BIND_STATUS   isBind = " + isBind); 
				if(isBind) {
					updateBoundState(true);
					// Clears any duplicate poll before MSG_UPDATA_WEIXIN_BIND refreshes and
					// broadcasts the users.
					removeMessages(MSG_REPEAT_BIND_STATUS);
					sendEmptyMessage(MSG_UPDATA_WEIXIN_BIND);
				} else {
					if(repeatBindCount > maxRepeatBindCount) {
						removeMessages(MSG_REPEAT_BIND_STATUS);
					} else if(repeatBindCount > 40) {
						// Integer division grows the interval by one base step for every
						// repeatBindStep polls.
						int multiple = repeatBindCount / repeatBindStep;
						// Guards a configured step larger than 40, e.g. step 50 at poll 41 gives
						// 0, which is raised to 2 so the interval is at least double the base.
						if (multiple <= 1)
							multiple = 2;
						sendEmptyMessageDelayed(MSG_REPEAT_BIND_STATUS, multiple * repeatBindTime * 1000);
					} else {
						sendEmptyMessageDelayed(MSG_REPEAT_BIND_STATUS, repeatBindTime * 1000);
					}
				}
				break;
			}
			// obj carries the name and arg1 the type; a null or empty result is not dispatched.
			case MSG_QUERY_WEIXIN_CHATS: {
                String name = (String) msg.obj;
                int type = msg.arg1;
                WeixinChatDatas chats = AccountApi.getWeixinChats(name, type, service);
                if (chats != null && !chats.isEmpty()) {
                    dispatchChats(chats);
                }
                break;
            }
			// A wrong obj type or a failure inside savePushedMedia is swallowed, so one bad item
			// does not stop the thread.
			case MSG_INSERT_MEDIA:
				try {
                    WeixinMediaData media = (WeixinMediaData) msg.obj;
                    savePushedMedia(media);
                } catch (Exception e) {
                }
                break;
			// Watchdog: each onOnlineReply sets serverOnline, and this check clears it. If no
			// reply arrived since the previous check, push is restarted. It reschedules itself
			// every 3 × keepOnlineTime seconds; updateBoundState sets the first check at 2 ×
			// keepOnlineTime.
			case MSG_CHECK_PUSH_KEEP_ONLINE: {
				if (serverOnline) {
					serverOnline = false;
					Logger.verboseIfLauncherDebug("TTPush", "check push server online----------------------");
				} else {
					Logger.verboseIfLauncherDebug("TTPush", "check push server Not online!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					if(service != null) {
						startPush();
					}
				}
				sendEmptyMessageDelayed(MSG_CHECK_PUSH_KEEP_ONLINE, 3 * WeixinPushConnection.keepOnlineTime * 1000);
				break;
			}
			// Exceptions from the backend binder are printed and the message is dropped without a
			// retry.
			case MSG_SYNC_CLOUD_DATA: {
				try {
					service.backendBinder.uploadData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Applies the status from AdManager: 1 turns the switch on and starts push if it was
			// off, and 0 turns it off and stops the connection.
			case MSG_CHECK_OPEN_WEIXIN_STATUS: {
				int status = AdManager.getWeixinStatus(service);
				// return instead of break also skips super.handleMessage at the end of this
				// method.
				if(status == -1) {
					return;
				}
				if(status == 1) {
				    if(!enabled) {
						enabled = true;
						startPush();
                    }
					break;
				}
				if(status == 0) {
					if(enabled) {
						enabled = false;
						if (pushClient != null) {
						    pushClient.stop();
						}
					}
					break;
				}
				break;
			}
			// Periodic report: reads the error cache as a set without the "0" entry, plus the
			// stored push count. It reports only while enabled, bound, unpaused and with a count
			// above 0, and clears the count only when the report succeeds. The error cache file is
			// deleted whether or not a report was sent.
			case MSG_WEIXIN_STATISTICS: {
				try {
					final String diskPath = service.getFilesDir() + "/weixin_error_cache";
                    final HashSet<String> errorSet = readErrorCache(service);
					if (null != errorSet) {
                        errorSet.remove("0");
                    }
					final int pushCount = getCount(service, "pushCount");
					// With a count of 0 nothing is sent, but the cache file is still deleted
					// below.
					if (enabled && bound && pushCount > 0
                            && !statisticsPaused) {
						final boolean response = AccountApi.reportWeixinLog(service, pushCount, errorSet);
						if (response) {
							resetCount(service, "pushCount");
						}
					}
					FileUtils.deleteFile(diskPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Removing first means an immediate run from pauseStatistics replaces the pending
				// one, so only one hourly chain (3600 s by default) remains.
				removeMessages(MSG_WEIXIN_STATISTICS);
				sendEmptyMessageDelayed(MSG_WEIXIN_STATISTICS, uploadPushDelay * 1000);
				break;
			}
			// Tears down push after the delay set when the bind window closed unbound.
			case MSG_STOP_WEIXIN: {
				stopWeixin();
				break;
			}
			default:
				break;
			}
			// Reached by every case except the early return for status -1.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Records the state. Only the first switch to bound while started is false starts push, runs
	 * an immediate cloud sync and arms the keep-online watchdog. Becoming unbound here does not
	 * stop the connection.
	 */
	private void updateBoundState(boolean boundState) {
		bound = boundState;
		if(enabled) {
			if(bound && !started) {
			    startPush();
                scheduleMessage(MSG_SYNC_CLOUD_DATA, 0);
                scheduleMessage(MSG_CHECK_PUSH_KEEP_ONLINE, WeixinPushConnection.keepOnlineTime * 1000 * 2);
            }
		}
	}
	
	/**
	 * Sets started first so updateBoundState will not start push again.
	 */
	private void startPush() {
	    started = true;
        // Only the first start creates the connection and starts the statistics chain, with its
        // first run after uploadPushDelay seconds.
        if (pushClient == null) {
            pushClient = new WeixinPushConnection();
            scheduleMessage(MSG_WEIXIN_STATISTICS, uploadPushDelay * 1000);
        } else {
            // A reconnect: the existing connection is stopped before start is posted again.
            pushClient.stop();
        }
        // Must come before the post, because pushHandler skips pushClient.start while the listener
        // is null.
        pushClient.setListener(pushListener);
        pushHandler.sendEmptyMessage(MSG_RECEIVER_PUSH);
	}
	
	/**
	 * Stops the connection and cancels the watchdog, the statistics and any pending reconnect.
	 * started stays true, so a later updateBoundState(true) does not restart push; a BIND_WEIXIN
	 * broadcast with the window shown does.
	 */
	private void stopWeixin() {
		if (pushClient != null) {
			pushClient.stop();
		}
		cancelMessage(MSG_CHECK_PUSH_KEEP_ONLINE);
		cancelMessage(MSG_WEIXIN_STATISTICS);
		if(pushHandler != null) {
			pushHandler.removeMessages(MSG_RECEIVER_PUSH);
		}
	}
	
	/**
	 * Runs on the main thread from OperateWeixinReceiver and routes on the parsed type. "evt"
	 * covers favorite changes, subscription changes and chat preparation. "cmd" covers play
	 * requests. "msg" covers chats and media. Types it does not recognize are ignored.
	 */
	private void operateMessage(String msg) {
		Logger.debug(logTag, "do operate message in weixin manager...."); 
		Logger.verboseIfLauncherDebug(logTag, "**********Start***********"); 
		Logger.verboseIfLauncherDebug(logTag, msg + ""); 
		Logger.verboseIfLauncherDebug(logTag, "**********End***********"); 
		String type = WeixinMessageParser.parseType(msg);
		if(type.equals("evt")) {
			// 事件
			int eventType = WeixinMessageParser.parseEvent(msg);
			// Favorite add: with a category, the program is fetched in the background and then
			// favorited for the sender's open id. Without one, the listeners get the change first
			// and the channel database is the fallback.
			if(eventType == WeixinMessageParser.EVT_BIND) {
				WeixinImageData image = WeixinMessageParser.parseImageData(msg);
				// A null image or the pid "undefined" is skipped, so no empty favorite is
				// recorded.
				if(image != null && !image.pid.equals("undefined")) {
					if (!StringUtil.isEmpty(image.category)) {
						MediaFetchTask task = new MediaFetchTask(MediaFetchTask.ACTION_FAVORITE,
								image.wxOpenId);
						task.execute(image.category, image.pid);
					} else if(!tryHandleFavorite(image.pid, true)) {
						ChannelDatabase.getInstance(service).setFavorite(true, image.pid);
					}
				}
			} else if(eventType == WeixinMessageParser.EVT_UNBIND) {
				WeixinImageData image = WeixinMessageParser.parseImageData(msg);
				if(image != null && !image.pid.equals("undefined")) {
					if (!StringUtil.isEmpty(image.category)) {
						MediaFetchTask task = new MediaFetchTask(MediaFetchTask.ACTION_UNFAVORITE,
								image.wxOpenId);
						task.execute(image.category, image.pid);
					} else if(!tryHandleFavorite(image.pid, false)) {
						ChannelDatabase.getInstance(service).setFavorite(false, image.pid);
					}
				}
			} else if(eventType == WeixinMessageParser.EVT_SUBSCRIBE) {
			    // Subscribe and unsubscribe both refresh the user list on the task thread.
			    scheduleMessage(MSG_UPDATA_WEIXIN_BIND, 0);
			} else if(eventType == WeixinMessageParser.EVT_UNSUBSCRIBE) {
			    scheduleMessage(MSG_UPDATA_WEIXIN_BIND, 0);
			} else if(eventType == WeixinMessageParser.EVT_CHAT_PREPARE) {
				dispatchEmptyEvent();
			}
		} else if(type.equals("cmd")) {
			// 播放指令
			int cmd = WeixinMessageParser.parseCmd(msg);
			// Play command: category 0 opens live TV on the given channel. Any other category
			// plays a program, fetched in the background if ObjectCache has no copy.
			if(cmd == WeixinMessageParser.CMD_PLAY) {
				WeixinPlayData play = WeixinMessageParser.parseChatData(msg);
				if(play != null) {
					// The pid is stored as the last channel before the sticky broadcast, so
					// receivers registered later still get the update.
					if(play.category == 0) {
						showPushToast(play);
						String programId = play.pid;
						LauncherSettings.setLastChannelId(service, programId);
						Intent intent = new Intent("intent.action.tv.UPDATE_LAST_CHANNEL");
						service.sendStickyBroadcast(intent);
						Intent intentTv = new Intent(service, TvUiActivity.class);
						intentTv.putExtra("intent.extra.is_entrance_actvitiy", false);
						// NEW_TASK is needed because the service context has no activity task to
						// start into.
						intentTv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SystemUtil.startActivitySafely(service, intentTv);
					} else {
						if(service == null) {
							Logger.verboseIfLauncherDebug(logTag, "WeixinReceiver   gotoPlay!!!!!!! mContext == null");
							return;
						}
						// Stays null for an empty pid, which forces a fetch.
						Program program = null;
						if(!StringUtil.isEmpty(play.pid)) {
							program = (Program) (ObjectCache.getInstance().get(play.pid));
						}
						showPushToast(play);
						// MediaFetchTask gets play.index as the episode id that findChannelIndex
						// later matches.
						if (program == null) {
							// 如果缓存没有播放剧集信息，强制拉取，并且缓存
							MediaFetchTask task = new MediaFetchTask(MediaFetchTask.ACTION_MEDIA,
									play.index);
							task.execute(String.valueOf(play.category), play.pid);
						} else {
							int index = findChannelIndex(program, play.index);
							playVideo(play.pid, play.category, index);
						}
					}
				}
			} 
		} else if(type.equals("msg")) {
			// 聊天与媒体消息
			int msgType = WeixinMessageParser.parseMsgType(msg);
			// Chat messages are dispatched directly; media messages go to the task thread.
			if(msgType == WeixinMessageParser.MSG_CHAT) {
				WeixinChat chat = WeixinMessageParser.parseChat(msg);
				dispatchChat(chat);
			} else if(msgType == WeixinMessageParser.MSG_MEDIA){
				WeixinMediaData media = WeixinMessageParser.parseMediaData(msg);
				// Video media is skipped; only other media types are saved.
				if(media != null && !media.mediaType.equals("video")) {
					Logger.verboseIfLauncherDebug(logTag, "parseMedia~~~ + media.mediaUrl = " + media.mediaUrl); 
					// Queued so that the database write and the download start in savePushedMedia
					// run on the task thread.
					final Message mediaMsg = SystemUtil.obtainMessage(MSG_INSERT_MEDIA, media, 0);
					sendMessageDelayed(mediaMsg, 0);
				}
			}
		}
	}
	
    /**
     * Picks one of four strings: known user with a title uses toast1 (nickname, title), and known
     * user without a title uses toast2 (nickname). Unknown user or no open id uses toast3 (title)
     * or toast4. The avatar is loaded only when the user has an image URL.
     */
    private void showPushToast(WeixinPlayData weixinChat) {
        String userHeadImgUrl = "";      
        String toastMsg = "";
        if(!StringUtil.isEmpty(weixinChat.wxOpenId)) {
            WeixinUser weixinUser = WeixinDbManager.getInstance(service).getUser(weixinChat.wxOpenId);
            if(weixinUser != null) {
            	userHeadImgUrl = weixinUser.userImg;
            	if(!StringUtil.isEmpty(weixinChat.title)) {
                	toastMsg = service.getResources().getString(R.string.weixin_push_toast1, 
                			weixinUser.nickName, weixinChat.title);
                } else {
                	toastMsg = service.getResources().getString(R.string.weixin_push_toast2, 
                			weixinUser.nickName);
                }
            } else {
            	if(!StringUtil.isEmpty(weixinChat.title)) {
            		toastMsg = service.getResources().getString(R.string.weixin_push_toast3, weixinChat.title);
                } else {
                	toastMsg = service.getResources().getString(R.string.weixin_push_toast4);
                }
            }
        } else {
        	if(!StringUtil.isEmpty(weixinChat.title)) {
        		toastMsg = service.getResources().getString(R.string.weixin_push_toast3, weixinChat.title);
            } else {
            	toastMsg = service.getResources().getString(R.string.weixin_push_toast4);
            }
        }
        Context context = service;
        View v = LayoutInflater.from(context).inflate(R.layout.layout_weixin_toast_view, null);
        if(!StringUtil.isEmpty(userHeadImgUrl)){
        	CircleImageView user_icon = (CircleImageView) v.findViewById(R.id.user_icon);
            ImageFetcher.getImageFetcher(context).displayImageSimple(userHeadImgUrl, user_icon);
        }
        TextView toast_msg = (TextView)v.findViewById(R.id.toast_msg);
        toast_msg.setText(toastMsg);
        Toast toast = new Toast(context.getApplicationContext());
        // Pins the toast to the top edge across the full width; with LENGTH_LONG it stays up for
        // the long toast duration.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, -2);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();
    }
    
    /**
     * Shows obj as a plain long toast; an empty text or a null service shows nothing.
     */
    private class ToastHandler extends Handler{
        
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_TOAST:
                String text = (String)msg.obj;
                if(service != null && !StringUtil.isEmpty(text)){
                	Toast.makeText(service, text, Toast.LENGTH_LONG).show();
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

	/**
	 * The second argument is the category: it goes into CATEGORY_ID and is used to look up the
	 * Category whose favoriteFlag is added to the intent. The third is the episode position from
	 * findChannelIndex.
	 */
	private void playVideo(String progarmId, int episodeIndex, int current) {
		Intent intent = new Intent(service, PlayLoadActivity.class);
		intent.putExtra("intent.extra.PROGRAM_ID", progarmId);
		intent.putExtra("intent.extra.CATEGORY_ID", episodeIndex);
		intent.putExtra("intent.extra.CURRENT", current);
		// Only logged; it does not change the intent.
		final String topActivity = getTopActivity(service);
		Logger.verboseIfLauncherDebug(logTag, "topActivity = " + topActivity);
		Category category = CategoryCache.getInstance().getCategory(service, episodeIndex);
		if (null != category)
			intent.putExtra("intent.extra.is_fav", category.favoriteFlag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
	
	/**
	 * Fetches a program in the background. For ACTION_MEDIA the constructor's string is the
	 * episode id to match, and for the favorite actions it is the sender's open id. params[0] is
	 * the category id and params[1] the program id.
	 */
	private class MediaFetchTask extends AsyncTask<String, Void, Program> {

		public final static int ACTION_MEDIA = 1;
		public final static int ACTION_FAVORITE = 2;
		public final static int ACTION_UNFAVORITE = 3;

		public int action = 0;
		
		private String channelId = "";
		private String bookmarkId = "";
		
		/**
		 * Only one of the two ids is set; the other stays empty.
		 */
		public MediaFetchTask(int action, String channelId) {
			this.action = action;
			if(action == ACTION_MEDIA) {
				this.channelId = channelId;
			} else {
				this.bookmarkId = channelId;
			}
		}

		/**
		 * The favorite change runs on the background thread together with the fetch. Any
		 * exception, including a non-numeric category id, yields a null result.
		 */
		@Override
		protected Program doInBackground(String... params) {
			Program program = null;
			try {
				String categoryId = params[0];
				String pId = params[1];
				program = fetchChannel(categoryId, pId);
				if (program != null) {
					if (action == ACTION_FAVORITE) {
						handleFavorite(program, bookmarkId, true);
					} else if (action == ACTION_UNFAVORITE) {
						handleFavorite(program, bookmarkId, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				program = null;
			}
			return program;
		}

		/**
		 * Runs on the main thread. Only ACTION_MEDIA continues, caching the program by id so a
		 * repeat play skips the fetch, then starting playback.
		 */
		@Override
		protected void onPostExecute(Program program) {
			super.onPostExecute(program);
			switch(action) {
			case ACTION_MEDIA:
				if (program != null) {
					// 缓存影片
					ObjectCache.getInstance().put(program.id, program);
					int index = findChannelIndex(program, channelId);
			        playVideo(program.id, program.categoryId, index);
				}
				break;
			}
		}
	}

	/**
	 * Returns the position of the first episode whose numeric id equals channelId. Example: ids
	 * [101, 102, 105] with "105" gives 2. A null program, an empty or non-numeric id, or no match
	 * all give 0, the same as the first episode.
	 */
	private static int findChannelIndex(final Program program, final String channelId) {
		int index = 0;
		if(program == null || StringUtil.isEmpty(channelId)) {
			return index;
		}
		
		try {
			int temp = Integer.parseInt(channelId);
			final List<EpisodeInfo> episodeList = program.episodes;
			for (int i = 0; i < episodeList.size(); i ++) {
				if(temp == episodeList.get(i).id) {
					index = i;
					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return index;
	}

	/**
	 * Fills in the category from the request when the returned program has 0. A non-numeric
	 * categoryId throws NumberFormatException, which doInBackground catches.
	 */
	protected static Program fetchChannel(final String categoryId, final String programId) throws RemoteException, IOException, ApiNetworkException, ApiException, ApiDataException {
		Program program = VideoHttpApi.getInstance().getProgramInfo(categoryId, programId);
		if (program != null && program.categoryId == 0)
			program.categoryId = Integer.valueOf(categoryId);
		return program;
	}
	
	/**
	 * 下载推送的媒体并存储下来
	 * @param media
	 */
	public  void savePushedMedia(WeixinMediaData media) {
	    // Saves one pushed media item. If storage is unavailable it posts a toast and saves
	    // nothing. Otherwise it stores the record, then downloads the file keyed by media.id, and
	    // the cache listener records the result.
	    if(media == null) {
	        return;
	    }
	    if(service == null) {
	        return;
	    }
		final Context appContext = service;
	    boolean isMediaDisk = true;
		// 0 means storage is usable; 1 means no space, 2 a full cache, and 3 or any other value no
		// disk.
		int storageState = WeixinShareController.resolveStorageState(appContext);
		if (storageState != 0) {
		    isMediaDisk = false;
		    Logger.verboseIfLauncherDebug(logTag, "onReceive   push media  disk  error ~~~~~~~~~~~~~~~~~~~~~~");
		    String text = appContext.getString(R.string.weixin_share_push_no_disk);
		    if(storageState == 1){
		        text = appContext.getString(R.string.weixin_share_push_no_space);
		    }else if(storageState == 2){
		        text = appContext.getString(R.string.weixin_share_push_cache_full);
		    }else if(storageState == 3) {
		        text = appContext.getString(R.string.weixin_share_push_no_disk);
		    }
		    if(toastHandler == null){
		        toastHandler = new ToastHandler();
		    }
		    Message msg = SystemUtil.obtainMessage(MSG_SHOW_TOAST, text, 0);
		    toastHandler.sendMessage(msg);
		}
		// Nothing is stored when storage failed, so no record is left without a file.
		if(isMediaDisk) {
	        if(mediaCache == null){
	            String externalFiles = WeixinShareController.getCachePath(service);
	            // An empty cache path returns before the database write, so mediaCache stays null
	            // and the next call tries again.
	            if (StringUtil.isEmpty(externalFiles))
	                return;
	            mediaCache = new DownloadImageCache(externalFiles);
	            // On each finished download it updates the stored path, reloads the record,
	            // broadcasts it as INSERT_WEIXIN_MEDIA and posts the new-picture notification.
	            // Both notify methods return false.
	            mediaCache.setListener(new DownloadImageCache.CacheListener() {
	                @Override
	                public boolean notifyPending(String key) {
	                    return false;
	                }
	                @Override
	                public boolean notifyDownloaded(String key, String value) {
	                    if (service != null) {
	                        WeixinDbManager.getInstance(service).updateMediaPath(key, value);
	                        WeixinMediaData media = WeixinDbManager.getInstance(service).getMedia(value);
	                        Intent msgIntent = new Intent("intent.action.INSERT_WEIXIN_MEDIA"); 
	                        msgIntent.putExtra("weixinMedia", media); 
	                        service.sendBroadcast(msgIntent);
	                        Bundle msgBundle = new Bundle();
	                        msgBundle.putBoolean("state", true);
	                        service.getNotificationManager().sendNotification("alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION", msgBundle);
	                    }
	                    return false;
	                }
	            });
	        }
	        // The record is saved before the download starts, so updateMediaPath has a row to
	        // update when the file arrives.
	        WeixinDbManager.getInstance(service).saveMedia(media);
			mediaCache.downloadToCache(media.mediaUrl, media.id);	
		}
	}
	
	/**
	 * Clears the statistics pause. While enabled and bound it queues, with no delay, the remote
	 * switch check, a config reload and a cloud sync.
	 */
	public void refreshBindState() {
		statisticsPaused = false;
	    if(enabled && bound) {
	    	scheduleMessage(MSG_CHECK_OPEN_WEIXIN_STATUS, 0);
	    	scheduleMessage(MSG_UPDATA_WEIXIN_DATA, 0);
	    	scheduleMessage(MSG_SYNC_CLOUD_DATA, 0);
	    }
	}
	
	// 暂停统计
	public void pauseStatistics(){
		// Queues an immediate statistics run, then sets the pause. While paused, each run skips
		// the report but still deletes the error cache and reschedules, until refreshBindState
		// clears the flag.
		scheduleMessage(MSG_WEIXIN_STATISTICS, 0);
		statisticsPaused = true;
	}
	
    /**
     * Public entry that reads the config with the service as context, on the caller's thread.
     */
    public void loadConfig() {
        loadWeixinConfig(service);
    }

	/**
     * load config
     * @param context
     */
    private void loadWeixinConfig(final Context context) {
        // Reads AppSettings.weixinConfig and replaces each field only with a positive value. A
        // missing key, 0, a negative or a non-number (optInt gives 0) keeps the current value.
        // Example: {"repeat_bind_time":15,"stop_push_delay":0} sets 15 s polling and keeps 600 s.
        // Malformed JSON is printed and changes nothing.
        if (context != null) {
            final String weixinConfig = AppSettings.weixinConfig;
            try {
                if (!StringUtil.isEmpty(weixinConfig)) {
                    JSONObject jsonObject = new JSONObject(weixinConfig);
                    // The key check is a substring test on the raw text, then optInt reads the
                    // value.
                    if (weixinConfig.contains("repeat_bind_time")) {
                        int temp = jsonObject.optInt("repeat_bind_time");
                        if (temp > 0) {
                            repeatBindTime = temp;
                        }
                    }
                    if (weixinConfig.contains("max_repeat_get_stat")) {
                        int temp = jsonObject.optInt("max_repeat_get_stat");
                        if (temp > 0) {
                            maxRepeatBindCount = temp;
                        }
                    }
                    if (weixinConfig.contains("increase_repeat_get_stat")) {
                        int temp = jsonObject.optInt("increase_repeat_get_stat");
                        if (temp > 0) {
                            repeatBindStep = temp;
                        }
                    }
                    if (weixinConfig.contains("max_send_fail_count")) {
                        int temp = jsonObject.optInt("max_send_fail_count");
                        if (temp > 0) {
                            maxSendFailCount = temp;
                            Log.d(logTag, "READ   WEIXIN_CONFIG_JSON        MAX_SEED_FAIL_COUNT = " + maxSendFailCount);
                        }
                    }
                    if (weixinConfig.contains("max_push_fail_count")) {
                        int temp = jsonObject.optInt("max_push_fail_count");
                        if (temp > 0) {
                            maxPushFailCount = temp;
                            Log.d(logTag, "READ   WEIXIN_CONFIG_JSON        MAX_PUSH_FAIL_COUNT = " + maxPushFailCount);
                        }
                    }
                    if (weixinConfig.contains("stop_push_delay")) {
                        int temp = jsonObject.optInt("stop_push_delay");
                        if (temp > 0) {
                            stopPushDelay = temp;
                        }
                    }
                    if (weixinConfig.contains("upload_push_delay")) {
                        int temp = jsonObject.optInt("upload_push_delay");
                        if (temp > 0) {
                            uploadPushDelay = temp;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Read-modify-write on the "alvilin_weixin" preferences, with commit writing synchronously.
	 * onMessage calls it for each push.
	 */
	public static void incrementCount(final Context context, final String key) {
        if (null != key) {
            SharedPreferences settings = context.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
            int v = settings.getInt(key, 0) + 1;
            settings.edit().putInt(key, v).commit();
        }
    }
	
	/**
	 * Called after a successful statistics report so the next report counts only new pushes.
	 */
	public static void resetCount(final Context context, final String key) {
        if (null != key) {
            SharedPreferences settings = context.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
            settings.edit().putInt(key, 0).commit();
        }
    }
	
	/**
	 * Returns 0 for a null key or a key never stored.
	 */
	public static int getCount(final Context context, final String key) {
        int count = 0;
        if (null != key) {
            SharedPreferences settings = context.getSharedPreferences("alvilin_weixin", Context.MODE_PRIVATE);
            count = settings.getInt(key, 0);
        }
        return count;
    }
	
	/**
	 * Returns the media count kept by WeixinDbManager.
	 */
	public int getUnreadCount() {
        return WeixinDbManager.getInstance(service).getMediaCount();
    }
	
	/**
	 * Deletes the database rows first. Only if that succeeds is the cache directory removed, on a
	 * new thread, so the caller does not wait on file I/O. It returns true before the files are
	 * gone, and false on failure or exception.
	 */
	public boolean clearAllMedias() {
        try {
        	WeixinDbManager saver = WeixinDbManager.getInstance(service);
            if(saver.deleteAllMedias()) {
                final String diskPath = WeixinShareController.getCachePath(service);
                Logger.verboseIfLauncherDebug(logTag, "clearAllMedias diskPath = " + diskPath); 
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!StringUtil.isEmpty(diskPath)){
                            FileUtils.deleteFile(new File(diskPath));
                        }
                    }
                }).start();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Passes bindChanged to every listener's onEnabledChanged, ignoring each listener's exception.
	 */
	public void notifyBindChanged(boolean bindChanged) {	    
        synchronized (this) {
            for (Object o : callbacks.getCallbacks()) {
                try {
                	((WeixinPushCallback) o).onEnabledChanged(bindChanged);
                } catch (Exception ignore) {
                }
            }
        }
    }
	
	/**
     * 删除指定路径的文件
     * @param path
     * @return 文件存在并已删除时为 true
     */
    private static boolean deleteFile(String path) {
        // Returns true whenever the file existed, whatever File.delete returned; an empty path or
        // a missing file returns false.
        boolean response = false;
        if (!StringUtil.isEmpty(path)) {
            try {
            	File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    response = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
    
    /**
     * On a new thread it deletes the row, then the file at mediaPath. If no path was recorded it
     * deletes the cache location for the id, and only when mediaCache exists.
     */
    public void deleteMediaFiles(final WeixinMediaData media) {
        if (media != null) {
            new Thread() {
                @Override
                public void run() {
                    WeixinDbManager.getInstance(service).deleteMedia(media.id);
                    if(!StringUtil.isEmpty(media.mediaPath)) {
                    	deleteFile(media.mediaPath);
                    } else {
                    	if (mediaCache != null) {
                    		String path = mediaCache.getCachePath(media.id);
                    		deleteFile(path);
                    	}
                    }
                }
            }.start();
        }
    }
    
    /**
     * One entry per line of files/weixin_error_cache; duplicate lines collapse in the set. It
     * returns null when the file is absent or a read fails.
     */
    private static HashSet<String> readErrorCache(final Context context) {
        HashSet<String> errorCache = null;
        File cacheFile = new File(context.getFilesDir() + "/weixin_error_cache");
        if (cacheFile.exists()) {
            try {
                FileInputStream is = new FileInputStream(cacheFile);
                errorCache = new HashSet<String>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    errorCache.add(line);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                errorCache = null;
            }
        }
        return errorCache;
    }
    
    /**
     * Broadcasts both user lists as parcelable extras; the casts require WeixinDbManager to return
     * ArrayList instances.
     */
    private void sendBindUsers() {
    	 if(service != null) {
    		 Intent intent = new Intent("intent.action.BIND_WEIXIN_TRANSFORM");
    		 List<WeixinUser> all = WeixinDbManager.getInstance(service).getAllUsers();
    		 List<WeixinUser> users = WeixinDbManager.getInstance(service).getBoundUsers();
    		 Logger.verboseIfLauncherDebug(logTag, "bindUsers  =" + users.size());
    		 intent.putParcelableArrayListExtra("weixinAllUsers", (ArrayList<? extends Parcelable>) all);
    		 intent.putParcelableArrayListExtra("weixinBindUsers", (ArrayList<? extends Parcelable>) users);
    		 service.sendBroadcast(intent);
    	 }
     }
    
    /**
     * Runs on the MediaFetchTask thread. Listeners get the change first. Otherwise an add fills a
     * bookmark (new or existing) from the program, tags it with the sender, then adds and syncs
     * it. A removal deletes the bookmark and syncs a discard that carries only the id.
     */
    private void handleFavorite(Program program, String weixinName, boolean isFavorite) {
        if (tryHandleFavorite(program.id, isFavorite)) {
            return;
        }
        if (program != null) {
        	// favoriteFlag on this category picks the sync list below: not one goes to
        	// "video_chase_drama", one goes to "video_favorite".
        	Category category = CategoryCache.getInstance().getCategory(service, program.categoryId);
            Bookmark favorite = null;
            try {
                favorite = service.backendBinder.getHistory(program.id);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
            if (isFavorite) {
                if (null == favorite) {
                    favorite = new Bookmark();
                }
                final Program programCopy = program;
                favorite.category = programCopy.categoryId;
                favorite.imgUrl = programCopy.getPosterUrl();
                favorite.description = programCopy.description;
                favorite.score = programCopy.rating;
                favorite.id = programCopy.id;
                favorite.duration = SystemUtil.getCurrentTime();
                favorite.type = PlayerUtils.getDeviceType();
                favorite.typeId = PlayerUtils.getDeviceCode();
                favorite.isFav = 1;
                favorite.episodesUpdateNum = programCopy.episodesUpdateNum;
                favorite.title = programCopy.title;
                long maxCreateTime = 0;
                try {
                	maxCreateTime = service.backendBinder.getMaxPosWeight();
                } catch (Exception e) {
        			e.printStackTrace();
        		}
                // Moves the bookmark above every existing weight. Example: max 57 and weight 0
                // gives 58; a weight already at 57 or more is left as it is.
                if (favorite.posWeight < maxCreateTime) {
                    favorite.posWeight = maxCreateTime + 1;
                }	
                WeixinUser user = null;
                if(WeixinDbManager.getInstance(service) != null) {
                	user = WeixinDbManager.getInstance(service).getUser(weixinName);
                }
                if(user != null) {
                	favorite.name = user.nickName;
                	favorite.avatarUrl = user.userImg;
                }
                favorite.wxOpenId = weixinName;
                try {
                	service.backendBinder.addFavorite(favorite);
                	// Only the "video_favorite" path also runs doPriorityCache.
                	if (!PlayerUtils.isValueOne(category.favoriteFlag)) {
        	        	Logger.verboseIfLauncherDebug(logTag, "ITEM_VIDEO_CHASEDRAMA~~~~~~~~");
        	        	service.backendBinder.syncBookmark("video_chase_drama", "add", favorite, false);
                	} else {
        	        	Logger.verboseIfLauncherDebug(logTag, "ITEM_VIDEO_FAVORITE~~~~~~~~");
        	        	service.backendBinder.syncBookmark("video_favorite", "add", favorite, false);
        	    		doPriorityCache(service, category.favoriteFlag, program);
                	}
                } catch (Exception e) {
        			e.printStackTrace();
        		}
            } else {
            	// The discard bookmark carries only the id, which is all the sync receives for a
            	// removal.
            	try {
            		service.backendBinder.deleteBookmark(program.id);
            		Bookmark discarded = new Bookmark();
            		discarded.id = program.id;
            		if (!PlayerUtils.isValueOne(category.favoriteFlag))
						service.backendBinder.syncBookmark("video_chase_drama", "discard", discarded, false);
            		else
            			service.backendBinder.syncBookmark("video_favorite", "discard", discarded, false);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        }
    }
    
    /**
     * Runs only on a Webox device. The caller passes category.favoriteFlag as categoryId, and only
     * the value one builds new-episode cache data. A new entry is added when none exists for that
     * program and episode. An existing entry with priority 3 has its storePath file deleted.
     */
    private void doPriorityCache(BackendService service, int categoryId,
            Program program) {
        if (!AbsMediaPlayer.isWeboxDevice())
            return;
        VideoPlayerCacheData data = null;
        if(PlayerUtils.isValueOne(categoryId)){
        	data = VideoPlayerCacheManager.getNewEpisodeCacheData(service, program);
        }
        if (data == null) {
            Logger.info(logTag, "addVideoPlayerCacheData cacheData is null-----------");
            return;
        }
        try {
            VideoPlayerCacheData cacheComparedData = service.backendBinder.getCacheData(data.programId, data.episodesIndex);
            if (cacheComparedData == null) {
                service.backendBinder.addCacheData(data);
            } else {
                Logger.info(logTag, "cache data is exists");
                if(cacheComparedData.priority == 3){
                    // 删除缓存文件
                    FileUtils.deleteFile(data.storePath);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the class name of the top activity of the most recent task; it returns "" for a null
     * context, an empty task list or any exception.
     */
    private static String getTopActivity(final Context context) {
        if (context == null) {
            return "";
        }
        final ActivityManager am =  (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested.
        final List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (info.size() > 0) {
            try {
                String activityName = info.get(0).topActivity.getClassName();
                if (activityName != null && activityName.contains("com.alvilin")) {
                }
                return activityName;
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }
    
    /**
     * Listener called by the push connection. It counts connection failures and replies, feeds the
     * keep-online watchdog, and rebroadcasts each non-empty message to this package.
     */
    private WeixinPushConnection.PushListener pushListener = new WeixinPushConnection.PushListener() {

        // Each call counts as a failure and schedules a reconnect after 10 s. At maxPushFailCount
        // (120 by default), after at least 119 retries, about 20 minutes, the process exits.
        @Override
        public void onOnline() {
            Logger.verboseIfLauncherDebug("TTPush", "onFail----------");
            pushFailCount++;
            if (pushFailCount < maxPushFailCount) {
                pushHandler.sendEmptyMessageDelayed(MSG_RECEIVER_PUSH, 10000);
            } else {
                Logger.error("TTPush", "onFail----------mPushFailCount = " + pushFailCount);
                System.exit(0);
            }
        }

        // Any reply clears the connection failure count and sets serverOnline for the watchdog. A
        // status of 0 clears the keep-online failures. Nonzero statuses are counted, and the 11th
        // in a row (default maxSendFailCount 10) forces a stop and reconnect.
        @Override
        public void onOnlineReply(int status) {
            Logger.verboseIfLauncherDebug("TTPush", "onKeepOnLine-------------------");
            pushFailCount = 0;
            if (status == 0) {
                keepOnLineFailCount = 0;
            } else {
                keepOnLineFailCount++;
                if (keepOnLineFailCount > maxSendFailCount) {
                    keepOnLineFailCount = 0;
                    if (pushClient != null) {
                        pushClient.stop();
                    }
                    pushHandler.sendEmptyMessage(MSG_RECEIVER_PUSH);
                }
            }
            serverOnline = true;
        }

        // Counts the push for statistics, marks the state bound, and sends the data to
        // OperateWeixinReceiver so it is parsed on the main thread.
        @Override
        public void onMessage(String data) {
            Logger.verboseIfLauncherDebug("TTPush", "onPush----------data = " + data);
            if (!StringUtil.isEmpty(data)) {
                incrementCount(service, "pushCount");
                bound = true;
                Intent intent = new Intent("intent.action.OPERATE_WEIXIN");
                // setPackage restricts delivery to receivers in this app's own package.
                intent.setPackage(service.getPackageName());
                intent.putExtra("weixinMsg", data);
                service.sendBroadcast(intent);
            }
        }

        @Override
        public void onNoData() {
            Logger.verboseIfLauncherDebug("TTPush", "onEmpter----------");
        }

        @Override
        public void onMessageError(String e) {
            Logger.error("TTPush", "onError--------------msg = " + e);
        }
    };

}
