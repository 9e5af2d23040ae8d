package com.alvilin.backend.channel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvilin.backend.BackendService;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.api.TvChannelApi;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelCategoryCache;
import com.alvilin.common.entity.livetv.ChannelGroup;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.region.db.RegionDbManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ChannelUpdater implements CategoryListener,
		ChannelEventListener {

	private BackendService service;
	private ChannelDatabase channelStore;

	/**
	 * These are constants defining different channel types.
	 */
	protected static final int TYPE_CHANNEL_DEFAULT = 0;
	protected static final int TYPE_CHANNEL_CUSTOM = 5;
	protected static final int TYPE_CATEGORY_CUSTOM = 1;

	/**
	 * These are constants defining different message code.
	 */
	private static final int MSG_CATEGORY_UPDATE = 0;
	private static final int MSG_CHANNEL_UPDATE = 1;
	private static final int MSG_ACCOUNT_UPDATE = 2;
	private static final int MSG_REGION_QUERY = 3;
	private static final int MSG_CATEGORY_LOAD = 4;
	private static final int MSG_CHANNEL_LOAD = 5;
	public static final int MSG_CUSTOM_CHANNEL_LOAD = 6;

	/**
	 * One worker thread, started when the class loads, is shared by every instance; all network,
	 * database and listener work posted here runs in turn on it.
	 */
	private static HandlerThread workerThread;
	static {
		workerThread = new HandlerThread("TvChannelUpdateThread");
		workerThread.start();
	}

	private OnCategoryLoadListener categoryListener;
	private OnAllChannelsListener allChannelsListener;
	private OnCustomChannelsListener customChannelsListener;

	/**
	 * A callback interface used to notify users' online custom channels are
	 * loaded.
	 */
	public interface OnCustomChannelsListener {
		/**
		 * Notify users online custom channels are loaded.<br/>
		 * This function is called on the updater's worker thread.
		 * 
		 * @param size
		 *            the count of custom channels, or a negative status code
		 */
		void onCustomChannelsChanged(int size);
	}

	/**
	 * A callback interface used to notify users all channels are loaded.
	 */
	public interface OnAllChannelsListener {
		/**
		 * Notify users all channels are loaded.
		 */
		void onChannelsLoaded();
	}

	/**
	 * A callback interface used to notify users all categories are loaded.
	 */
	public interface OnCategoryLoadListener {
		/**
		 * Notify users all categories are loaded.
		 * 
		 * @param type
		 *            the type of category.
		 */
		void onCategoryLoaded(int type);
	}

	// -- Handler for all category and channel update messages
	private Handler handler = new Handler(workerThread.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CATEGORY_UPDATE:
				syncCategories(msg.arg1);
				break;

			case MSG_CHANNEL_UPDATE:
				mergeRemoteChannels(msg.arg1);
				break;

			case MSG_ACCOUNT_UPDATE:
				syncChannelGroup();
				break;

			case MSG_REGION_QUERY:
				BackendService service = ChannelUpdater.this.service;
				String localRegion = LauncherSettings
						.getLocalRegion(service);
				try {
					String result = HttpBaseApi.fetchString(
							HttpSetting.queryRegionUrl);
					Log.v("ConfigApi", "queryRegion get str: " + result);
					JSONObject jsonRegion = new JSONObject(result);
					// The province is only saved when no local region is set, so a region the user
					// already set is kept; city and isp are always overwritten when present.
					if (StringUtil.isEmpty(localRegion)) {
						String province = jsonRegion.optString("province");
						if (!StringUtil.isEmpty(province)) {
							SystemUtil.putSystemSetting(service,
									"local_region",
									province);
						}
					}
					String city = jsonRegion.optString("city");
					if (!StringUtil.isEmpty(city)) {
						SystemUtil.putSystemSetting(service,
								"local_city", city);
					}
					String isp = jsonRegion.optString("isp");
					if (!StringUtil.isEmpty(isp)) {
						SystemUtil.putSystemSetting(service,
								"local_isp", isp);
					}

					// replace the region names with their codes and save them
					RegionDbManager regionDbManager = RegionDbManager
							.getInstance(service);
					jsonRegion.put("country", regionDbManager
							.getEncodeNum(jsonRegion.optString("country")));
					jsonRegion.put("province",
							regionDbManager.getEncodeNum(jsonRegion
									.optString("province")));
					jsonRegion.put("city", regionDbManager
							.getEncodeNum(city));
					jsonRegion.put("district",
							regionDbManager.getEncodeNum(jsonRegion
									.optString("district")));
					jsonRegion.put("isp", regionDbManager
							.getEncodeNum(isp));
					// JSONObject.toString never returns null, so this check never blocks the
					// write; the file is written after each successful parse.
					if (!StringUtil.isEmpty(jsonRegion.toString())) {
						FileUtils.writeFile(service, "region",
								jsonRegion.toString(),
								Context.MODE_PRIVATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case MSG_CATEGORY_LOAD:
				if (ChannelUpdater.this.categoryListener != null) {
					Log.v("TvChannelUpdator", "notify load channel category");
					ChannelUpdater.this.categoryListener
							.onCategoryLoaded(msg.arg1);
				}
				break;

			case MSG_CHANNEL_LOAD:
				if (ChannelUpdater.this.allChannelsListener != null) {
					Log.v("TvChannelUpdator", "notify load all channels");
					ChannelUpdater.this.allChannelsListener.onChannelsLoaded();
				}
				break;

			case MSG_CUSTOM_CHANNEL_LOAD:
				if (ChannelUpdater.this.customChannelsListener != null) {
					Log.v("TvChannelUpdator",
							"notify update online custom channels: "
									+ msg.arg1);
					ChannelUpdater.this.customChannelsListener
							.onCustomChannelsChanged(msg.arg1);
				}
				break;
			}
		}
	};

	/**
	 * Constructor of ChannelUpdater.
	 * 
	 * @param serv
	 *            the backend service used for settings, files and the
	 *            channel database.
	 */
	public ChannelUpdater(BackendService serv) {
		this.service = serv;
		this.channelStore = ChannelDatabase.getInstance(this.service);
	}

	/**
	 * Sends the local custom channels to the server and stores the returned
	 * group locally.
	 */
	private void syncChannelGroup() {
		List<Channel> channels = this.channelStore.loadCustomChannels();

		ChannelGroup group = new ChannelGroup(-1, null, channels, null);
		BackendService tmp = this.service;
		group = TvChannelApi.importCustomChannels(group);

		// Only a non-empty returned group is stored; it is inserted when there were no local
		// custom channels and updated otherwise.
		if (group != null && group.channels != null && group.channels.size() > 0) {
			group.groupInfo = this;
			if (channels.size() <= 0) {
				this.channelStore.insertGroup(group);
			} else {
				this.channelStore.updateGroup(group);
			}
		}
	}

	/**
	 * Loads the channel categories from the server and stores them if they
	 * differ from the local ones. Runs on the worker thread.
	 * 
	 * @param channelType
	 *            is the type of the channels who associate this category.
	 */
	private void syncCategories(int channelType) {
		ChannelCategoryCache cagtCache;
		if (this.channelStore.hasCategoryCache(channelType)) {
			cagtCache = TvChannelApi.loadChannelCategories(this.service,
					channelType, true);
		} else {
			cagtCache = TvChannelApi.loadChannelCategories(this.service,
					channelType, false);
		}

		if (cagtCache.categories == null || cagtCache.categories.size() <= 0) {
			return;
		}

		// all categories were deleted on the server side
		if (cagtCache.categories.get(0).ordinal == -1) {
			this.channelStore.deleteCategories(channelType);
			if (channelType == TYPE_CATEGORY_CUSTOM) {
				Log.v("TvChannelUpdator",
						"all custom categories deleted on server side");
				AccountApi.isUnboundOnServer(this.service);
				postMessage(MSG_CATEGORY_LOAD, 0);
			}
			return;
		}

		List<ChannelCategory> newData = cagtCache.categories;
		List<ChannelCategory> oldData = this.channelStore
				.getCategories(channelType);

		boolean identical = false;
		int beginIdx = 1;
		// The stored category list carries one extra leading entry that the server list lacks, so
		// its size is counted without it and it is removed before comparing. For example, 4 stored
		// entries compare against 3 remote ones.
		int oldSize = oldData.size() - beginIdx;
		int newSize = newData.size();

		// Categories are compared in order; any difference in id, type, name or logo, or a
		// different count, makes the whole server list get stored again.
		if ((newSize > 0) && (oldSize == newSize)) {
			oldData.remove(0);
			for (int i = 0; i < oldSize; i++) {
				ChannelCategory oldItem = oldData.get(i);
				ChannelCategory newItem = newData.get(i);
				identical = (oldItem.ordinal == newItem.ordinal
						&& oldItem.category == newItem.category
						&& StringUtil.isEqual(oldItem.title,
								newItem.title) && StringUtil.isEqual(
						oldItem.model, newItem.model));

				if (!identical) {
					break;
				}
			}

			if (identical) {
				Log.v("TvChannelUpdator", "channel category not changed");
				return;
			}
		}

		cagtCache.loadState = this;
		this.channelStore.insertCategory(cagtCache);
	}

	/**
	 * Matches a remote channel against the local channels, removing local
	 * sources the remote channel no longer has and removing the matched
	 * channel from the local list.
	 * 
	 * @param localChannels
	 *            the local channels still to be matched
	 * @param remoteChannel
	 *            the channel got from the server
	 * @return true if need refresh sources.
	 */
	private boolean mergeChannel(List<Channel> localChannels,
			Channel remoteChannel) {
		if (localChannels == null || remoteChannel == null) {
			return false;
		}
		int size = localChannels.size();
		boolean newFound = true;
		int i;
		for (i = 0; i < size; i++) {
			Channel localChannel = localChannels
					.get(i);
			if (localChannel.channelCode.equals(remoteChannel.channelCode)) {
				// matched
				List<String> localSource = localChannel.channelSources;
				List<String> srcList = remoteChannel.channelSources;
				if (localSource != null && srcList != null) {
					int len = localSource.size();
					for (int j = 0; j < len; j++) {
						int srcSize = srcList.size();
						String url = localSource.get(j);
						if (url != null && !url.equals("")) {
							int k;
							for (k = 0; k < srcSize; k++) {
								if (url.equals(srcList.get(k))) {
									// found local source at remote, just break
									break;
								}
							}
							// k reaches srcSize only when no remote source equals this local url,
							// so only sources the server dropped are removed; null or empty local
							// urls are skipped.
							if (k >= srcSize) {
								// not found local source from remote source
								// so remove it.
								this.channelStore.removeSource(url);
							}
						}
					}
				}
				newFound = (localChannel.channelIndex != remoteChannel.channelIndex
						|| localChannel.channelType != remoteChannel.channelType
						|| !StringUtil.isEqual(localChannel.channelName, remoteChannel.channelName)
						|| !StringUtil.listsEqual(localChannel.channelTags, remoteChannel.channelTags)
						|| !StringUtil.listsEqual(localChannel.channelSources, 
								remoteChannel.channelSources)
						|| !StringUtil.isEqual(localChannel.channelGroupId, 
								remoteChannel.channelGroupId) || !remoteChannel.channelActive);
				// Removing the matched entry leaves only unmatched channels in the list, which the
				// caller later treats as deleted on the server side. Breaking right after keeps
				// the loop from reading past the shortened list.
				localChannels.remove(i);
				break;
			}
		}

		// A remote channel counts only if it matched a local one (i < size, the loop broke early)
		// or is active; on a match, newFound is true only when some field differs or the remote
		// channel is not active. An unmatched, inactive remote channel is therefore never
		// returned as changed.
		boolean needRefresh = !(i >= size) || remoteChannel.channelActive;
		return needRefresh && newFound;
	}

	/**
	 * check whether channel groups got from server are changed. Merge them with
	 * local channel list if needed.
	 * 
	 * @param channelType
	 *            the type of the channels, default or custom.
	 */
	private void mergeRemoteChannels(int channelType) {
		int i = 0;
		List<Channel> newList = new ArrayList<Channel>();
		String groupInfo = null;
		try {
			ChannelGroup group = null;
			if (channelType == TYPE_CHANNEL_CUSTOM) {
				groupInfo = SystemUtil.getSystemSetting(this.service,
						"custom_channel_sequence");
				group = TvChannelApi.loadCustomChannelList(this.service);
			} else {
				groupInfo = SystemUtil.getSystemSetting(this.service,
						"default_channel_sequence");
				group = TvChannelApi.loadServerChannelList(this.service);
			}
			// A null group or an empty list whose sequence differs from the saved one counts as a
			// failed load; an empty list with the saved sequence means nothing changed on the
			// server.
			if (group == null || (group.channels.size() <= 0 && group.groupName 
					!= null && !group.groupName.equals(groupInfo))) {
				Log.w("TvChannelUpdator", "get remote channel list failed!");
				if (channelType == TYPE_CHANNEL_CUSTOM) {
					postMessage(MSG_CUSTOM_CHANNEL_LOAD, -101);
				}
				return;
			} else {
				if (group.channels.size() <= 0 && 
						group.groupName != null && group.groupName
						.equals(groupInfo)) {
					Log.w("TvChannelUpdator", "remote channel not changed!");
					return;
				}
				Log.v("TvChannelUpdator",
						"load remote channel list from network success");
				group.groupInfo = this;
			}

			List<Channel> remoteChannels = group.channels;

			// For custom channels the first remote entry may carry a status in channelType: -1
			// means all were deleted on the server, -101 a failed load, -100 no change. These are
			// checked before any merge.
			if (channelType == TYPE_CHANNEL_CUSTOM) {
				// The saved custom sequence is cleared while no local custom channels exist.
				if (this.channelStore.isCustomChannelsEmpty()) {
					SystemUtil.putSystemSetting(this.service,
							"custom_channel_sequence", "");
				}
				// all custom channels were deleted on the server side
				if (remoteChannels.get(0).channelType == -1) {
					Log.v("TvChannelUpdator",
							"all custom channels deleted on server side");
					this.channelStore.deleteChannels(group);
					this.channelStore.clearCustomChannels();
					AccountApi.isUnboundOnServer(this.service);
					return;
				} else if (remoteChannels.get(0).channelType == -101) {
					Log.v("TvChannelUpdator",
							"get online custom channel failed");
					postMessage(MSG_CUSTOM_CHANNEL_LOAD, -101);
					return;
				} else if (remoteChannels.get(0).channelType == -100) {
					Log.v("TvChannelUpdator",
							"online custom channel not changed");
					postMessage(MSG_CUSTOM_CHANNEL_LOAD, -100);
					return;
				}
			}

			List<Channel> localChannels;
			Log.v("TvChannelUpdator", "merge with local channels");
			if (channelType == TYPE_CHANNEL_DEFAULT) {
				localChannels = this.channelStore.loadDefaultChannels();
			} else if (channelType == TYPE_CHANNEL_CUSTOM) {
				localChannels = this.channelStore.loadCustomChannels();
			} else {
				// other channel types have no local channels to merge
				localChannels = new ArrayList<Channel>();
			}
			int localChannelSize = localChannels.size();
			int remoteChannelSize = remoteChannels.size();

			// With a pending database update or no local channels there is nothing to merge
			// against, so the whole remote group is inserted as it is.
			if (this.channelStore.hasPendingUpdate() || localChannelSize <= 0) {
				this.channelStore.insertGroup(group);
			} else {
				if (localChannelSize > 0) {
					for (i = 0; i < remoteChannelSize; i++) {
						if (mergeChannel(localChannels, remoteChannels.get(i))) {
							newList.add(remoteChannels.get(i));
						}
					}

					// just clear the active flag from these "deleted" channels
					// keep other channel states intact.
					localChannelSize = localChannels.size();
					if (localChannelSize > 0) {
						for (i = 0; i < localChannelSize; i++) {
							Logger.verboseIfLauncherDebug("TvChannelUpdator",
									"local channel: "
											+ localChannels.get(i).channelName
											+ " is deleted");
							localChannels.get(i).channelActive = false;
						}
						newList.addAll(localChannels);
					}

					int newSize = newList.size();

					// An empty change list means every remote channel matched unchanged and no
					// local channel was left over, so the store is not touched; custom listeners
					// get -100, the same code as "not changed".
					if (newSize <= 0) {
						if (channelType == TYPE_CHANNEL_CUSTOM) {
							postMessage(MSG_CUSTOM_CHANNEL_LOAD, -100);
						}
						return;
					}

					// Stored sources of channels that are not active are removed before the group
					// update.
					for (i = 0; i < newSize; i++) {
						Channel channel = newList.get(i);
						if (!channel.channelActive) {
							List<String> sources = this.channelStore
									.getSourceUrls(channel);
							this.channelStore.removeSources(sources);
						}
					}

					group.channels = newList;
					this.channelStore.updateGroup(group);
					Log.v("TvChannelUpdator", "find " + newSize
							+ " remote channels updated");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sync the user's custom channels from server.
	 */
	public final void syncChannels() {
		postMessage(MSG_ACCOUNT_UPDATE, 0);
	}

	/**
	 * Request for a categories update.
	 */
	public final void loadCategories(int channelType) {
		postMessage(MSG_CATEGORY_UPDATE, channelType);
	}

	/**
	 * Set a {@link OnCustomChannelsListener} for user to notify when online
	 * custom channels is loaded.
	 * 
	 * @param l
	 *            a {@link OnCustomChannelsListener} for notify user.
	 */
	public final void setCustomChannelsListener(
			OnCustomChannelsListener l) {
		this.customChannelsListener = l;
	}

	/**
	 * Set a {@link OnAllChannelsListener} for user to notify when all channels
	 * is loaded.
	 * 
	 * @param listener
	 *            a {@link OnAllChannelsListener} for notify user.
	 */
	public final void setAllChannelsListener(OnAllChannelsListener listener) {
		this.allChannelsListener = listener;
	}

	/**
	 * Set a {@link OnCategoryLoadListener} for user to notify when category is
	 * loaded.
	 * 
	 * @param categoryListener
	 *            a {@link OnCategoryLoadListener}.
	 */
	public final void setCategoryListener(
			OnCategoryLoadListener categoryListener) {
		this.categoryListener = categoryListener;
	}

	/**
	 * callback of category inserted. Just save the category sequence.
	 */
	@Override
	public final void onCategoryInserted(ChannelCategoryCache cagtCache) {
		if (cagtCache != null) {
			Log.v("TvChannelUpdator", "channel category insert, sequence: "
					+ cagtCache.cacheKey);
			// The categoryId of the cache is compared with the category type constant, so the
			// custom category sequence goes to settings and others are saved beside their cache
			// file.
			if (cagtCache.categoryId == TYPE_CATEGORY_CUSTOM) {
				SystemUtil.putSystemSetting(this.service,
						"custom_category_sequence", cagtCache.cacheKey);
			} else {
				FileUtils.saveCacheKey(cagtCache.cacheFile, cagtCache.cacheKey);
			}
			// Listeners are notified through the worker handler, so they run on the worker thread
			// after this callback returns.
			postMessage(MSG_CATEGORY_LOAD, cagtCache.categoryId);
			postMessage(MSG_CHANNEL_LOAD, cagtCache.categoryId);
		}
	}

	/**
	 * Called when a {@link ChannelGroup} is either updated or inserted.
	 */
	@Override
	public final void onChannelUpdated(ChannelGroup group) {
		if (group != null) {
			Log.v("TvChannelUpdator",
					"channel updated, sequence: " + group.groupName);
			// groupId selects the kind of group: the custom type stores its sequence and reports
			// the count unless the first channel carries the -1 marker; -1 reports the count of an
			// imported online group; the default type stores its sequence only.
			if (group.groupId == TYPE_CHANNEL_CUSTOM) {
				SystemUtil.putSystemSetting(this.service,
						"custom_channel_sequence", group.groupName);
				// Notify user custom channel updated.
				if (group.channels != null && group.channels.size() > 0
						&& group.channels.get(0).channelType != -1) {
					postMessage(MSG_CUSTOM_CHANNEL_LOAD, group.channels.size());
				}
			} else if (group.groupId == -1) {
				// notify user online custom channel loaded.
				if (group.channels != null) {
					postMessage(MSG_CUSTOM_CHANNEL_LOAD, group.channels.size());
				}
			} else if (group.groupId == TYPE_CHANNEL_DEFAULT) {
				SystemUtil.putSystemSetting(this.service,
						"default_channel_sequence", group.groupName);
			}
			postMessage(MSG_CHANNEL_LOAD, group.groupId);
		}
	}

	/**
	 * Request a query of the local region from the server; the result is
	 * saved in the settings and in the "region" file.
	 */
	public final void queryRegion() {
		postMessage(MSG_REGION_QUERY, 0);
	}

	/**
	 * Request channels' update.
	 * 
	 * @param type
	 *            is either default channel list from server or custom channel
	 *            list from server or local.
	 */
	public final void loadChannels(int type) {
		postMessage(MSG_CHANNEL_UPDATE, type);
	}

	/**
	 * A wrapper function of {@link Handler#sendMessage(Message)}.
	 * <p>
	 * First remove all messages sent to our handler with the same "what"
	 * parameter, then send this message.
	 * 
	 * @param what
	 *            Value to assign to the returned Message.what field.
	 * @param type
	 *            category type or channel type.
	 * 
	 * @see Handler#sendMessage(Message)
	 */
	private void postMessage(int what, int type) {
		// Pending messages with the same what are dropped first, so repeated requests collapse
		// into the newest one, and its arg1 wins; a request already running is not affected.
		this.handler.removeMessages(what);
		Message msg = SystemUtil.obtainMessage(what, null, type);
		this.handler.sendMessage(msg);
	}
}
