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
import com.alvilin.backend.IServerCallback;
import com.alvilin.backend.ServerList;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.image.cache.DiskCache;
import com.alvilin.common.util.Logger;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.model.Pages;
import com.alvilin.launcher.util.LayoutParser;

import java.util.List;

/**
 * The launcher's side of the backend: keeps the home screen's layout fresh for the registered
 * IMetroCallbacks (as SectionManager does for sections), and switches the server domains on the
 * failures the screens report, telling the IServerCallbacks the domains in use.
 */
public final class PlayerState extends BackendManagerBase implements DataLoader.LoadListener,
        LayoutParser.LayoutCallback {

    private static final String TAG = "PlayerState";
    private static final int MSG_READ_METRO = 1;

    private final BackendService service;
    private final DataLoader loader;
    private final CallbackList metroCallbacks = new CallbackList();
    private final CallbackList serverCallbacks = new CallbackList();
    private ServerList serverList;
    private DiskCache diskCache;
    private Handler handler;
    /** The layout the launcher shows, and a newer one waiting for its images to be loaded. */
    private Pages pages = new Pages();
    private Pages pendingPages;
    private boolean firstRead = true;
    private boolean networkReady = false;
    private int retryCount = 0;

    public PlayerState(BackendService service, DataLoader loader) {
        this.service = service;
        this.loader = loader;
    }

    @Override
    protected void onCreate() {
        serverList = new ServerList(service);
    }

    @Override
    protected void onStart() {
        loader.addListener(this);
        loader.requestUpdate();
        scheduleMessage(MSG_READ_METRO, 0);
    }

    @Override
    protected void onStop() {
        loader.removeListener(this);
    }

    /** Whether a launcher is registered. */
    public boolean isPlayerActive() {
        return metroCallbacks.size() > 0;
    }

    /** A request to a server type succeeded or failed; repeated failures switch its domain. */
    public void updatePlayerState(String type, boolean success) {
        if (success) {
            serverList.resetErrorCount(type);
        } else if (serverList.trySwitchDomain(type)) {
            notifyServers();
        }
    }

    /** As updatePlayerState, switching only when the failed url is on the domain in use. */
    public void updatePlayerStateWithSource(String type, boolean success, String url) {
        if (success) {
            serverList.resetErrorCount(type);
        } else if (serverList.switchServerList(type, url)) {
            notifyServers();
        }
    }

    /** The settings changed: the server list is read again. */
    public void reloadState() {
        if (serverList.loadServerList()) {
            notifyServers();
        }
    }

    public void addServerCallback(IServerCallback callback) {
        serverCallbacks.register(callback);
    }

    public void removeServerCallback(IServerCallback callback) {
        serverCallbacks.unregister(callback);
    }

    /**
     * Registers a launcher that shows clientPages; it hears what differs from the layout held
     * here, and a fresh read follows soon.
     */
    public synchronized void addMetroCallbackWithPages(IMetroCallback callback, Pages clientPages) {
        if (!metroCallbacks.register(callback)) {
            return;
        }
        if (pages.isValid()) {
            if (clientPages == null || !clientPages.isValid()) {
                sendPages(callback, pages);
            } else {
                sendDifferences(callback, clientPages, pages);
            }
        }
        if (networkReady) {
            getHandler().removeMessages(MSG_READ_METRO);
            scheduleMessage(MSG_READ_METRO, BackendService.getShortestIntervalMs());
        }
    }

    public synchronized void removeMetroCallback(IMetroCallback callback) {
        metroCallbacks.unregister(callback);
        if (metroCallbacks.size() == 0 && pendingPages != null) {
            pages = pendingPages;
            pendingPages = null;
        }
    }

    /**
     * The launcher has loaded the images of the waiting layout: it takes the layout's changes,
     * or the whole layout when forced.
     */
    public synchronized void onAllBitmapsLoaded(boolean forceRefreshAllPages) {
        if (pendingPages == null) {
            return;
        }
        for (IInterface callback : metroCallbacks.getCallbacks()) {
            if (forceRefreshAllPages) {
                sendPages((IMetroCallback) callback, pendingPages);
            } else {
                sendDifferences((IMetroCallback) callback, pages, pendingPages);
            }
        }
        pages = pendingPages;
        pendingPages = null;
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        if (connected && !networkReady && !firstRead) {
            scheduleMessage(MSG_READ_METRO, BackendService.getShortestIntervalMs());
        }
        networkReady = connected;
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
    }

    @Override
    public void onVersion(String version) {
    }

    /**
     * The first read takes the saved layout (or the app's own); later ones download the layout
     * and its images.
     */
    @Override
    public synchronized void onLayoutLoaded(boolean isCache, Pages result, List<String> imageList,
            String sectionId) {
        int delay;
        if (result != null && result.isValid()) {
            retryCount = 0;
            if (!isPlayerActive() || !pages.isValid()) {
                pages = result;
                for (IInterface callback : metroCallbacks.getCallbacks()) {
                    sendPages((IMetroCallback) callback, pages);
                }
            } else if (!hasSameContent(pages, result)) {
                pendingPages = result;
                for (IInterface callback : metroCallbacks.getCallbacks()) {
                    try {
                        ((IMetroCallback) callback).onPageIdsLoaded(imageList);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            delay = firstRead ? BackendService.getShortestIntervalMs()
                    : BackendService.getLauncherTaskSyncInterval();
            firstRead = false;
        } else if (retryCount < 2) {
            retryCount++;
            delay = BackendService.getMediumIntervalMs();
        } else {
            retryCount = 0;
            for (IInterface callback : metroCallbacks.getCallbacks()) {
                try {
                    ((IMetroCallback) callback).onReload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            delay = BackendService.getLauncherTaskSyncInterval();
        }
        if (networkReady || firstRead) {
            scheduleMessage(MSG_READ_METRO, delay);
        }
    }

    private void readLayout() {
        if (diskCache == null) {
            diskCache = ImageFetcher.getMetroBackgroundFetcher(service.getApplicationContext())
                    .getDiskCache();
        }
        LayoutParser.loadLayout(service, this, diskCache, firstRead);
    }

    private static boolean hasSameContent(Pages a, Pages b) {
        return a.hasSameId(b) && a.hasSameInfo(b) && a.getPageList().equals(b.getPageList());
    }

    private static void sendPages(IMetroCallback callback, Pages pages) {
        try {
            callback.onPagesReplaced(pages);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page callbacks carry the names SectionManager uses: onPageInserted for a changed page,
     * onPageMoved for an added one and onPageUpdated for a removed one.
     */
    private static void sendDifferences(IMetroCallback callback, Pages shown, Pages next) {
        try {
            if (!shown.hasSameId(next)) {
                callback.onPageIdChanged(next.background);
            }
            if (!shown.hasSameInfo(next)) {
                callback.onPagesUpdated(next);
            }
            List<Page> old = shown.getPageList();
            List<Page> now = next.getPageList();
            for (int i = 0; i < Math.min(old.size(), now.size()); i++) {
                if (!now.get(i).equals(old.get(i))) {
                    callback.onPageInserted(i, now.get(i));
                }
            }
            for (int i = old.size() - 1; i >= now.size(); i--) {
                callback.onPageUpdated(i, old.get(i));
            }
            for (int i = old.size(); i < now.size(); i++) {
                callback.onPageMoved(i, now.get(i));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyServers() {
        String domain = serverList.getDomain("list_server");
        String epgDomain = serverList.getDomain("list_tv_epg");
        Logger.info(TAG, "server domains: " + domain + " " + epgDomain);
        for (IInterface callback : serverCallbacks.getCallbacks()) {
            try {
                ((IServerCallback) callback).onServerEvent(domain, epgDomain);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void startHandlerThread() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Player_State_Thread");
            thread.start();
            handler = new StateHandler(thread.getLooper());
        }
    }

    @Override
    protected void stopHandlerThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    protected Handler getHandler() {
        if (handler == null) {
            startHandlerThread();
        }
        return handler;
    }

    @Override
    protected String getMessageName(int what) {
        return what == MSG_READ_METRO ? "MSG_READ_METRO" : "MSG_UNKNOWN";
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    final class StateHandler extends TaskHandler {

        StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_READ_METRO) {
                readLayout();
            }
        }
    }
}
