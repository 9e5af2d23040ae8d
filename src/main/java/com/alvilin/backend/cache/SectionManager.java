/*
 * Keeps per-section page layouts in memory and pushes them to registered remote IMetroCallback
 * clients, doing the reads on a dedicated handler thread. Each read is queued as a
 * MSG_READ_SECTION message whose object is the section id. The handler calls readMetroSync, which
 * asks LayoutParser to load the layout with this object as its callback, so results come back
 * through onLayoutLoaded. A successful load goes through notifyParseFinished, which updates the
 * cache, tells clients about a full replacement or about per-page differences, and schedules the
 * next read. An unsuccessful load is either cached directly or held in pendingPages until
 * refreshLayoutData or removal of the last client promotes it. Network and screen state from the
 * DataLoader listener, together with per-section first-read, retry and network-change counters,
 * decide whether and how soon the next read is queued.
 */
package com.alvilin.backend.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.backend.CallbackList;
import com.alvilin.backend.IMetroCallback;
import com.alvilin.common.image.cache.CacheCallback;
import com.alvilin.common.image.cache.DiskCache;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.LayoutParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectionManager extends BackendManagerBase implements
        DataLoader.LoadListener, LayoutParser.LayoutCallback {
	
	private static final String TAG = "SectionManager";

	/**
	 * The only message code this manager queues; its object is always the section id to read,
	 * which MetroHandler casts to String.
	 */
	private static final int MSG_READ_SECTION = 18;

	private final BackendService service;
	private final DataLoader loader;

	private final CallbackList callbacks = new CallbackList();
	
	/**
	 * Created lazily by getHandler or startHandlerThread and cleared by stopHandlerThread; a later
	 * getHandler call starts a fresh thread.
	 */
	private Handler handler;

	private DiskCache diskCache;
	
	/**同版块下页面缓存*/
	private Map<String, Pages> sectionPages = new HashMap<String, Pages>();
	/**未更新前的缓存页面*/
	private Map<String, Pages> pendingPages = new HashMap<String, Pages>();

    /**
     * Section of the most recently registered callback; network and screen changes only reschedule
     * reads for this section, and they return early while it is empty.
     */
    private String currentSectionId;
    
	/**
	 * Per-section flag that stays true while the section still needs its first valid read: it is
	 * set on registration and cleared after a valid result or a valid cache is found.
	 * readMetroSync passes it to the layout loader and adds false for sections it has never seen.
	 */
	private Map<String, Boolean> firstReadFlags = new HashMap<String, Boolean>();
	/**正在读取布局的标记*/
	private Map<String, Boolean> defaultLayoutFlags = new HashMap<String, Boolean>();
	
	/**
	 * Last states reported through the DataLoader listener; both start false until the first
	 * report.
	 */
	private boolean networkReady = false;
    private boolean screenOn = false;
    
    /**
     * Consecutive invalid results per section while no valid cache exists, used by
     * notifyParseFinished to allow two retries before onReload.
     */
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    
    /**
     * Network state flips per section since the screen was last turned on; from the fifth flip on,
     * network recovery no longer queues a read until onScreenStateChanged resets the count to
     * zero.
     */
    private Map<String, Integer> networkChangeCounts = new HashMap<String, Integer>(); 

	public SectionManager(BackendService service, DataLoader loader) {
		this.service = service;
		this.loader = loader;
	}
    /**
     * 初始化sdcard
     */
    private void initSdcard() {
    	// The disk cache comes from the shared background image fetcher and may be null, in which
    	// case readMetroSync retries this initialisation before each read.
    	diskCache = ImageFetcher.getMetroBackgroundFetcher(service.getApplicationContext()).getDiskCache();
        if (diskCache == null) {
            Logger.warn(getTag(), "&&&&&&&&&&&&&&&&&&&&&&&& can't init sdcard cache.");
        } else {
            Logger.verbose(getTag(), "&&&&&&&&&&&&&&&&&&&&&&&& sdcard cache: "
                    + diskCache.getDirectory());
            // 设置缓存回调
            diskCache.setCallback(new CacheCallback());
        }
    }

    public void requestInitLoad() {
        Logger.info(getTag(), "init---");
        // Queues a read of the fixed section id that start seeds, 30000 ms (30 s) from now, on the
        // handler thread.
        sendMessageDelayed(getHandler().obtainMessage(
                MSG_READ_SECTION, "sohu"),
                30000);
    }

	@Override
	public void onVersion(String iserId) {

	}
	
	@Override
	public void onNetworkStateChanged(boolean networkReady) {
        Logger.verbose(getTag(), "&&&&&&&&&&&&&&&&&&& onNetworkStateChanged: "
                + networkReady);
		// Only real transitions count; repeating the same state is ignored, so the counter below
		// measures flips, not reports.
		if (networkReady != this.networkReady) {
			this.networkReady = networkReady;
			int changeCount = 0;
			if (networkChangeCounts.containsKey(currentSectionId)) {
				changeCount = networkChangeCounts.get(currentSectionId);
			}
			networkChangeCounts.put(currentSectionId, ++changeCount);
			if (StringUtil.isEmpty(currentSectionId)) {
				return;
			}
			if (!networkReady) {
				// While the section's first read is still outstanding, losing the network keeps
				// its queued read; otherwise queued reads are cancelled until the network returns.
				if (!firstReadFlags.get(currentSectionId)) {
					cancelMessage(MSG_READ_SECTION);
				}
			} else {
				// A read is queued on recovery only while the screen is on, a client is registered
				// and the flip count is below five; for example off, on, off, on gives counts 1 to
				// 4 and the last one queues a read, while a further off, on reaches 6 and does
				// not.
				if (screenOn && changeCount < 5
						&& callbacks.size() > 0) {
					Message message = getHandler().obtainMessage(MSG_READ_SECTION, currentSectionId);
					sendMessageDelayed(message, BackendService.getShortestIntervalMs());
				}
			}
		}
	}

	/**
	 * Sends a full page set to one client; a RemoteException, such as one from a client process
	 * that has died, is printed and ignored.
	 */
	private static void sendPages(IMetroCallback callback, Pages pages) {
        try {
            callback.onPagesReplaced(pages);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Chooses the next read delay from the result. A first valid read gives the quick delay and
	 * later valid reads the normal interval. An invalid result with a valid cache also gives the
	 * normal interval, and otherwise up to two retries are allowed before onReload. For
	 * example, three invalid reads in a row with no valid cache give retry, retry, then failure.
	 */
	private void notifyParseFinished(Pages pages, String sectionId) {
        Logger.info(TAG, "notifyParsePagesFinished sectionId = " + sectionId);
        int delayMillis;
        if (pages != null && pages.isValid()) {
        	// A valid result resets the retry count, so later failures get their two retries
        	// again.
        	retryCounts.put(sectionId, 0);
            updatePages(pages, sectionId);
            if (firstReadFlags.containsKey(sectionId) && firstReadFlags.get(sectionId)) {
            	firstReadFlags.put(sectionId, false);
            	delayMillis = BackendService.getShortestIntervalMs();
            } else {
                delayMillis = BackendService.getLauncherTaskSyncInterval();
            }
        } else {
        	Pages pagesCache = sectionPages.get(sectionId);
        	int count = 0;
        	if (retryCounts.containsKey(sectionId)) {
        		count = retryCounts.get(sectionId);
        	}
        	if (pagesCache != null && pagesCache.isValid()) {
        		retryCounts.put(sectionId, 0);
        		delayMillis = BackendService.getLauncherTaskSyncInterval();
        	} else if (count < 2) {
        		retryCounts.put(sectionId, ++count);
        		delayMillis = BackendService.getMediumIntervalMs();
        	} else {
        		retryCounts.put(sectionId, 0);
        		// After the retries run out the counter is reset and no read is queued here, so
        		// the next read must come from a registration, a network change or a screen
        		// change.
        		notifyLoadFailed();
        		return;
        	}
        }

        // The next read is queued only while the network is up and a client is registered;
        // otherwise reading pauses until one of those events queues a read.
        if (networkReady && callbacks.size() > 0) {
        	sendMessageDelayed(getHandler().obtainMessage(
                    MSG_READ_SECTION, sectionId), delayMillis);
        }
    }
    /**
     * 更新页面数据,比较新旧版布局,提供接口更新
     */
    private void updatePages(Pages pages, String sectionId) {
        Pages cachePages = sectionPages.get(sectionId);
        // Clients get the whole set, and the cache is overwritten, on the first read, when nothing
        // is cached, or when the cache is invalid; otherwise only the differences are reported.
        if (firstReadFlags.get(sectionId) || cachePages == null || !cachePages.isValid()) {
            Logger.verbose(getTag(), "update all pages");
            if (cachePages == null) {
                cachePages = new Pages(pages);
                sectionPages.put(sectionId, cachePages);
            } else {
                cachePages.copyFrom(pages);
            }
            for (IInterface interface1 : callbacks.getCallbacks()) {
                IMetroCallback callback = (IMetroCallback) interface1;
                sendPages(callback, pages);
            }
        } else {
            // Differences are reported in three steps: a changed id, sent with the background
            // value as the new id; then changed layout info; then page-by-page changes. Each step
            // copies its new part into the cache only after notifying.
            if (!cachePages.hasSameId(pages)) {
                String pagesId = pages.background;
                for (IInterface interface1 : callbacks.getCallbacks()) {
                    IMetroCallback callback = (IMetroCallback) interface1;
                    try {
                        callback.onPageIdChanged(pagesId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                cachePages.copyId(pages);
            }

            if (!cachePages.hasSameInfo(pages)) {
                for (IInterface interface1 : callbacks.getCallbacks()) {
                    IMetroCallback callback = (IMetroCallback) interface1;
                    try {
                        callback.onPagesUpdated(pages);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                cachePages.copyLayout(pages);
            }

            List<Page> cacheList = cachePages.getPageList();
            List<Page> updateList = pages.getPageList();
            int cacheSize = cacheList.size();
            int updateSize = updateList.size();
            Logger.info(getTag(), "checkPageData oldSize = " + cacheSize + "; size = " + updateSize);
            Page p1;
            // Pages are compared by index. When the cache is longer, for example 5 cached and 3
            // new, indices 0 to 2 are compared and then 4 and 3 are reported as removed, highest
            // first. When the update is longer, for example 2 cached and 4 new, indices 0 to 1 are
            // compared and 2 and 3 are reported as added.
            if (cacheSize >= updateSize) {
                for (int i = 0; i < updateSize; i++) {
                    p1 = updateList.get(i);
                    if (!p1.equals(cacheList.get(i))) {
                        notifyPageChanged(i, p1);
                    }
                }
                for (int i = cacheSize - 1; i >= updateSize; i--) {
                    notifyPageRemoved(i, cacheList.get(i));
                }
            } else {
                for (int i = 0; i < cacheSize; i++) {
                    p1 = updateList.get(i);
                    if (!p1.equals(cacheList.get(i))) {
                        notifyPageChanged(i, p1);
                    }
                }
                for (int i = cacheSize; i < updateSize; i++) {
                    notifyPageAdded(i, updateList.get(i));
                }
            }
            // The cached page list is refilled with the new pages after reporting, so the next
            // comparison starts from what clients were just sent.
            cacheList.clear();
            cacheList.addAll(updateList);
            Logger.info(getTag(), "checkPageData pages.size = " + updateList.size());
        }
    }

    /**
     * Each page notifier loops over all registered clients and catches a RemoteException per
     * client, so one failing client does not stop delivery to the rest.
     */
    private void notifyPageRemoved(int i, Page page) {
        for (IInterface interface1 : callbacks.getCallbacks()) {
            IMetroCallback callback = (IMetroCallback) interface1;
            try {
                callback.onPageUpdated(i, page);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPageAdded(int i, Page page) {
        for (IInterface interface1 : callbacks.getCallbacks()) {
            IMetroCallback callback = (IMetroCallback) interface1;
            try {
                callback.onPageMoved(i, page);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPageChanged(int i, Page page) {
        for (IInterface interface1 : callbacks.getCallbacks()) {
            IMetroCallback callback = (IMetroCallback) interface1;
            try {
                callback.onPageInserted(i, page);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Asks every client to reload once notifyParseFinished has used up the retries for a section
	 * with no valid cache.
	 */
	private void notifyLoadFailed() {
        for (IInterface cb : callbacks.getCallbacks()) {
            try {
                ((IMetroCallback) cb).onReload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onLayoutLoaded(boolean success, Pages pages, List<String> cachedList, 
			String sectionId) {
		Logger.verboseIfLauncherDebug(getTag(), "&&&&&&&&&&&&&&&&&&&&&&&&& onParsePagesFinished, "
				+ success + "  " + pages);
        // A successful load drops any pending layout for the section, since the parsed result
        // replaces it.
        if (success) {// 数据加载成功,更新数据页面信息
        	pendingPages.put(sectionId, null);
            notifyParseFinished(pages, sectionId);
        } else {
			//确认没有注册回调，才直接使用
			if (callbacks.size() == 0) {
				//没有回调时直接放入内存缓存
				sectionPages.put(sectionId, pages);
			} else {//暂存布局，并通知回调
				// With clients registered the layout is not applied yet; it waits for
				// refreshLayoutData or for removal of the last client, and clients only get the
				// list of cached ids.
				pendingPages.put(sectionId, pages);
				for (IInterface interface1 : callbacks.getCallbacks()) {
					IMetroCallback callback = (IMetroCallback) interface1;
					// Any exception from a client is ignored here, not only RemoteException.
					try {
						callback.onPageIdsLoaded(cachedList);
					} catch (Exception e) {
					}
				}
			}
        }
	}

	@Override
	protected void startHandlerThread() {
        // Creates the worker thread only once; the thread keeps running until stopHandlerThread
        // quits its looper.
        if (handler == null) {
            HandlerThread ht = new HandlerThread("Section_Task_Thread");
            ht.start();
            handler = new MetroHandler(ht.getLooper());
        }
	}

	@Override
	protected void stopHandlerThread() {
		if (handler != null) {
            // Pending reads are dropped before the looper is quit, and the main looper is skipped.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
            handler = null;
        }
	}

	@Override
	protected String getMessageName(int what) {
		switch (what) {
		case MSG_READ_SECTION:
			return "MSG_READ_METRO";
		}
		return "MSG_UNKNOWN";
	}

	@Override
	protected Handler getHandler() {
		// Starting the thread on demand lets reads be queued before start or after
		// stopHandlerThread.
		if (handler == null) {
            startHandlerThread();
        }
        return handler;
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Runs on the worker thread; after the base TaskHandler has seen the message, a read message
	 * performs the layout load on this same thread.
	 */
	final class MetroHandler extends TaskHandler {

        public MetroHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_READ_SECTION:
                	readMetroSync((String) msg.obj);
                    break;
            }
        }

    }

	@Override
	public void start() {
		super.start();
        loader.addListener(this);
        // the network and screen states as they are now, as PlayerState asks on its start
        loader.requestUpdate();
        initSdcard();
        // Seeds the fixed section read by requestInitLoad with an empty page set, so it has a
        // cache entry before any client registers.
        sectionPages.put("sohu", new Pages());
	}

	@Override
	public void stop() {
		super.stop();
        // Stops receiving network and screen changes from the loader.
        loader.removeListener(this);
	}

	public void addSectionCallback(IMetroCallback callback, String sectionId) {
		// Every section a client asks for gets a cache entry, empty at first, so the cache has an
		// entry before any read.
		if (!sectionPages.containsKey(sectionId)) {
			sectionPages.put(sectionId, new Pages());
		}
		Logger.info(TAG, "addSectionCallbackSync " + sectionId);
        // Everything below runs only when register returns true; the section becomes current and
        // the loader is asked for a state update.
        if (callbacks.register(callback)) {
        	if (!firstReadFlags.containsKey(sectionId)) {
        		firstReadFlags.put(sectionId, true);
        	}
        	currentSectionId = sectionId;
            loader.requestUpdate();
            Pages pages = sectionPages.get(sectionId);
            if (pages == null) {
            	Logger.verbose(getTag(),"pages is null");
            }
            // A valid cached layout is sent at once, which also marks the first read as done; a
            // refresh is then queued at the shortest interval if the network is up.
            if (pages != null && pages.isValid()) {
            	Logger.verbose(getTag(),"cache layout is valid, mNetworkReady : " + networkReady);
                sendPages(callback, pages);
                pendingPages.put(sectionId, null);
                firstReadFlags.put(sectionId, false);
                if (networkReady) {
                    Message message = getHandler().obtainMessage(
                    		MSG_READ_SECTION, sectionId);
                    sendMessageDelayed(message, BackendService.getShortestIntervalMs());
                }
            } else {
            	// With no valid cache, a section whose first read already finished is read again
            	// at once only if no layout load for it is in progress and no task is running; a
            	// section still on its first read is always queued with no delay.
            	if (!firstReadFlags.get(sectionId)) {
            		boolean busy = false;
            		if (defaultLayoutFlags.get(sectionId) || isTaskRunning()) {
            			busy = true;
            		}
            		if (!busy) {
            			// Marking the section for a first read again makes the loader treat the
            			// next result as a first read, and makes updatePages send every page.
            			firstReadFlags.put(sectionId, true);
            			Logger.verbose(getTag(),"read default layout and data");
            			Message message = getHandler().obtainMessage(MSG_READ_SECTION, sectionId);
            			sendMessageDelayed(message, 0);
            		}
            	} else {
            		firstReadFlags.put(sectionId, true);
            		Logger.verbose(getTag(),"read default layout and data");
            		Message message = getHandler().obtainMessage(MSG_READ_SECTION, sectionId);
            		sendMessageDelayed(message, 0);
            	}
            }
            Logger.info(TAG, "addSectionCallbackSync end");
        } else {
            Logger.info(TAG, "addCallback is false");
        }
	}

	public void removeSectionCallback(IMetroCallback callback, String sectionId) {
		callbacks.unregister(callback);
		// A pending layout is promoted to the cache only when no callbacks remain registered
		// after this one is removed.
		if (pendingPages.get(sectionId) != null && callbacks.size() <= 0) {
			sectionPages.put(sectionId, pendingPages.get(sectionId));
			Logger.verbose(getTag(),"update new layout");
		}
	}
	
	public void readMetroSync(String sectionId) {
		Logger.info(TAG, "readMetroSync sectionId : " + sectionId);
        // Without the network, only sections that already have a first-read entry are read, such
        // as one registered through addSectionCallback; an unknown section is skipped.
        if (!networkReady && !firstReadFlags.containsKey(sectionId)) {
        	Logger.verbose(getTag(),"network is not ready and not first start, don't read metro");
            return;
        }
        // A missing disk cache is retried here; for known sections the read still goes ahead
        // without it, and the null cache is passed to the loader.
        if (diskCache == null) {
            initSdcard();
            if (!firstReadFlags.containsKey(sectionId) && diskCache == null) {
                Logger.warn(getTag(),"not first start and cache is null, do nothing.");
                return;
            }
        }
        if (!firstReadFlags.containsKey(sectionId)) {
        	firstReadFlags.put(sectionId, false);
        }
        // The in-progress flag is set around the loader call, and addSectionCallback checks it
        // before queuing another read for the same section.
        defaultLayoutFlags.put(sectionId, true);
        LayoutParser.loadSectionLayout(service, this, diskCache, 
        		firstReadFlags.get(sectionId), 
        		sectionId);
        defaultLayoutFlags.put(sectionId, false);
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        Logger.verbose(getTag(), "&&&&&&&&&&&&&&&&&&& onScreenStateChanged: "
                + screenOn);
        if (this.screenOn == screenOn) {
            return;
        }
        this.screenOn = screenOn;
        if (StringUtil.isEmpty(currentSectionId)) {
        	return;
        }
        
        // Turning the screen off cancels queued reads unless the current section is still waiting
        // for its first read.
        if (!screenOn) {
        	if (!firstReadFlags.get(currentSectionId)) {
        		cancelMessage(MSG_READ_SECTION);
        	}
        } else {
        	// Turning the screen on resets the network-flip counter and, if the network is up and
        	// the first read is done, queues a refresh at the shortest interval.
        	networkChangeCounts.put(currentSectionId, 0);
        	if (networkReady && !firstReadFlags.get(currentSectionId)) {
        		Message message = getHandler().obtainMessage(MSG_READ_SECTION, currentSectionId);
				sendMessageDelayed(message, BackendService.getShortestIntervalMs());
        	}
        }
    }
    
    public void refreshLayoutData(String sectionId) {
    	// Locks on this manager while the pending layout is applied; the pending entry is cleared
    	// only after notifyParseFinished has updated the cache, notified clients and possibly
    	// queued the next read.
    	synchronized (this) {
    		Logger.info(getTag(), "refreshLayoutData sectionId = " + sectionId);
            Pages pages = pendingPages.get(sectionId);
            if (pages != null) {
            	notifyParseFinished(pages, sectionId);
            	pendingPages.put(sectionId, null);
            }
		}
    }
}
