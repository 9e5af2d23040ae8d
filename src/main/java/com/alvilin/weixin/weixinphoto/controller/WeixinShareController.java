/*
 * Runs account and media work for the photo-sharing screen on one background HandlerThread and
 * reports results through a ControllerCallback, so callbacks fire on that worker thread rather
 * than on the caller's thread. Public methods such as refreshData, resumeSync and saveWeixinUser
 * only post messages, and ControllerHandler performs the AccountApi and WeixinDbManager calls in
 * queue order. The storage choice is shared through the static storageState and cachePath, which
 * resolveStorageState, getCachePath and createCache all write, so every instance sees the last
 * directory picked. createCache must succeed before cacheMedia or displayMedia do anything, and
 * the controller then acts as the cache's listener so database rows follow the downloads. release
 * stops the worker thread, after which posted work no longer runs.
 */
package com.alvilin.weixin.weixinphoto.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.weixin.weixinphoto.cache.DownloadImageCache;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WeixinShareController implements DownloadImageCache.CacheListener {
    private final String tag = "WeixinShareControler";

    /**
     * Message codes for ControllerHandler. sendDelayedMessage coalesces messages by these values,
     * so each one must stay distinct.
     */
    private final int MSG_LOAD_MEDIA_LIST = 1;
    private final int MSG_FILTER_MEDIA_LIST = 2;
    private final int MSG_CHECK_BIND = 3;
    private final int MSG_LOAD_TOKEN = 4;
    private final int MSG_SAVE_USER = 5;

    private Context context;
    private HandlerThread workThread;
    private ControllerHandler handler;
    private ControllerCallback listener;

    private DownloadImageCache cache;

    /**
     * Shared by all instances. It is 1 when less than 15 MiB (15,728,640 bytes) is free, 2 when
     * the directory already holds more than Integer.MAX_VALUE bytes, 3 when no directory could be
     * chosen, and 0 otherwise.
     */
    private static int storageState = 0;
    /**
     * Last directory picked by resolveStorageState, getCachePath or createCache. Once it is
     * non-empty, getCachePath returns it without checking again.
     */
    private static String cachePath = null;
    private boolean isBound = false;
    /**
     * Volatile because resumeSync and sendBindBroadcast write it on the caller's thread, while the
     * MSG_CHECK_BIND case reads it on the worker thread.
     */
    private volatile boolean isWindowShown = false;

    /**
     * ControllerHandler invokes these callbacks, so they run on the worker thread. An
     * implementation that touches views must pass the work to the main thread itself.
     */
    public static interface ControllerCallback {

        public void onUsersLoaded(List<WeixinUser> users);

        public void onUnsavedMediaLoaded(List<WeixinMediaData> medias);

        public void onTokenLoaded(String token);

        public void onBindResult(boolean result);
    }

    /**
     * Starts the worker thread at once so its looper exists for the handler. Each controller owns
     * one thread until release quits it.
     */
    public WeixinShareController(Context context) {
        this.context = context;
        workThread = new HandlerThread("WorkThread");
        workThread.start();
        handler = new ControllerHandler(workThread.getLooper());
    }

    /**
     * Uses external DCIM when an SD card reports a non-zero size. Otherwise it uses a DCIM folder
     * under the app files directory, but only if that volume's total space exceeds 512 MiB
     * (536,870,912 bytes). It creates the directory if missing, records it in cachePath and grades
     * it; for example, 10 MiB free gives state 1 even for an empty directory. A failure while
     * measuring the directory size is printed and counted as 0 bytes.
     */
    public static int resolveStorageState(Context context) {
        int state = 3;
        if (FileUtils.isSdcardMounted() && FileUtils.getSdCardTotalSize() > 0) {
            File dir = FileUtils.getExternalDirectory(context, Environment.DIRECTORY_DCIM);
            if (dir == null) {
                storageState = state;
                return state;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long diskSize = FileUtils.getAvailableSpace(dir);
            long cacheUseSize = 0;
            try {
                cacheUseSize = FileUtils.getDirectorySize(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (diskSize < 1024 * 1024 * 15) {
                storageState = 1;
            } else if (cacheUseSize > Integer.MAX_VALUE) {
                storageState = 2;
            } else {
                storageState = 0;
            }
            cachePath = dir.getAbsolutePath();
            return storageState;
        } else {
            File inPath = context.getFilesDir();
            long totalSize = FileUtils.getTotalSpace(inPath.getAbsolutePath());
            // Internal storage is considered only on volumes larger than 512 MiB. A smaller volume
            // gives state 3 and leaves cachePath unchanged.
            if (totalSize > 1024 * 1024 * 512) {
                cachePath = getDcimPath(context);
            } else {
                storageState = state;
                return storageState;
            }
            // Free space is measured on the files directory's volume, which also holds the DCIM
            // subfolder.
            long diskSize = FileUtils.getAvailableSpace(inPath.getAbsolutePath());
            long cacheUseSize = 0;
            if (!StringUtil.isEmpty(cachePath)) {
                File dir = new File(cachePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    cacheUseSize = FileUtils.getDirectorySize(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (diskSize < 1024 * 1024 * 15) {
                    storageState = 1;
                } else if (cacheUseSize > Integer.MAX_VALUE) {
                    storageState = 2;
                } else {
                    storageState = 0;
                }
            } else {
                storageState = state;
                return state;
            }
            return storageState;
        }
    }

    private class ControllerHandler extends Handler {

        ControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs to completion before the next message is handled, so the database and
            // AccountApi calls never overlap within one controller.
            switch (msg.what) {
            case MSG_LOAD_MEDIA_LIST:
                List<WeixinUser> users = AccountApi.getWeixinUsers(context);
                if (listener != null) {
                    listener.onUsersLoaded(users);
                }
                break;
            case MSG_FILTER_MEDIA_LIST:
                List<WeixinMediaData> medias = AccountApi.getWeixinMedia(context);
                List<WeixinMediaData> unSavedMedias = new ArrayList<WeixinMediaData>();
                // A null list ends handling early, which skips both the callback and the super
                // call.
                if (medias == null) {
                    return;
                }
                if (medias != null && medias.size() > 0) {
                    // Only entries for which saveMedia returns true are collected and passed to
                    // onUnsavedMediaLoaded.
                    for (int i = 0; i < medias.size(); i++) {
                        if (WeixinDbManager.getInstance(context).saveMedia(medias.get(i))) {
                            unSavedMedias.add(medias.get(i));
                        }
                    }
                    // The media list is deleted through AccountApi after every entry has been
                    // offered to the database, whatever saveMedia returned.
                    AccountApi.deleteWeixinMedia(context);
                }
                if (listener != null && unSavedMedias.size() > 0) {
                    listener.onUnsavedMediaLoaded(unSavedMedias);
                }
                break;
            case MSG_CHECK_BIND:
                // The previous bound flag is passed to checkWeixinBind, and the result becomes
                // isBound for later broadcasts.
                boolean bLastRes = AccountApi.isWeixinBound(context);
                isBound = AccountApi.checkWeixinBind(context, bLastRes, false);

                // The broadcast goes out only while resumeSync has marked the window shown and
                // sendBindBroadcast has not since cleared it.
                if (isWindowShown && !context.isRestricted()) {
                    Intent intent = new Intent("intent.action.BIND_WEIXIN");
                    intent.putExtra("isBindWeixin", isBound);
                    context.sendBroadcast(intent);
                }
                break;
            case MSG_LOAD_TOKEN:
                if (context != null) {
                    String token = AccountApi.getWeixinQrcode(context);
                    if (!StringUtil.isEmpty(token) && listener != null) {
                        listener.onTokenLoaded(token);
                    }
                }
                break;
            // Calls unbindWeixin for the user's openId and, when that returns true, marks the user
            // unbound in the database. The listener receives false when the user is null or the
            // call returns false.
            case MSG_SAVE_USER:
                boolean bind = false;
                WeixinUser user = (WeixinUser) msg.obj;
                if (user != null) {
                    bind = AccountApi.unbindWeixin(context, user.openId);
                    if (bind) {
                        WeixinDbManager.getInstance(context).updateUserBindStatus(user.openId, false, user);
                    }
                }
                if (listener != null) {
                    listener.onBindResult(bind);
                }
                break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Drops any queued message with the same code before posting a new one. Repeated calls made
     * before the worker reaches the message therefore run that step once.
     */
    private void sendDelayedMessage(int msgWhat) {
        handler.removeMessages(msgWhat);
        handler.sendEmptyMessageDelayed(msgWhat, 0);
    }

    /**
     * Returns cachePath if it is already set. Otherwise it picks a directory much as
     * resolveStorageState does, but without grading it or touching storageState. Here the internal
     * fallback compares available space, not total space, against 512 MiB. It returns null when
     * neither location qualifies.
     */
    public static String getCachePath(Context context) {
        String path = null;
        if (StringUtil.isEmpty(cachePath)) {
            if(FileUtils.isSdcardMounted() && FileUtils.getSdCardTotalSize() > 0) {
                File dir = FileUtils.getExternalDirectory(context, Environment.DIRECTORY_DCIM);
                if(dir == null) {
                    return path;
                }
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                cachePath = dir.getAbsolutePath();
                path = cachePath;
            } else {
                long totalSize = FileUtils.getAvailableSpace(context.getFilesDir());
                if(totalSize > 1024 * 1024 * 512) {
                    cachePath = getDcimPath(context);
                    if (!StringUtil.isEmpty(cachePath)) {
                        path = cachePath;
                    }
                }
            }
        } else {
            path = cachePath;
        }
        return path;
    }

    /**
     * Joins the files directory with DCIM and adds a separator only when one is missing:
     * "/data/app/files" becomes "/data/app/files/DCIM". Returns null when the parent path is
     * empty.
     */
    private static String getDcimPath(Context context) {
        String dir = null;
        String parent = context.getFilesDir().getAbsolutePath();
        if (StringUtil.isEmpty(parent)) {
            return dir;
        }
        if (!parent.endsWith("/")) {
            dir = parent + "/" + "DCIM";
        } else {
            dir = parent + "DCIM";
        }
        return dir;
    }

    /**
     * Queues user loading before media filtering, and the worker runs them in that order.
     */
    public final void refreshData() {
        sendDelayedMessage(MSG_LOAD_MEDIA_LIST);
        sendDelayedMessage(MSG_FILTER_MEDIA_LIST);
    }

    public final void saveWeixinUser(WeixinUser user) {
        // This message is not coalesced, so several users can be queued. The handler reads the
        // user back from msg.obj.
        Message msg = SystemUtil.obtainMessage(MSG_SAVE_USER, user, 0);
        handler.sendMessage(msg);
    }

    public final void setListener(ControllerCallback listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until createCache has built a cache.
     */
    public final void cacheMedia(WeixinMediaData media) {
        if (media != null && cache != null) {
            cache.prefetchUrl(media.mediaUrl, media.fileName);
        }
    }

    public final void displayMedia(WeixinMediaData media, ImageView view) {
        if (media != null && view != null && cache != null) {
            // A stored local path is preferred; the URL is used only when mediaPath is empty.
            if (StringUtil.isEmpty(media.mediaPath)) {
                cache.loadUrlIntoView(media.mediaUrl, view, media.fileName);
            } else {
                cache.loadPathIntoView(media.mediaPath, view, media.fileName);
            }
        }
    }

    /**
     * Marks the window shown before queuing the bind check, so that check is allowed to broadcast.
     */
    public final void resumeSync() {
        isWindowShown = true;
        sendDelayedMessage(MSG_LOAD_TOKEN);
        sendDelayedMessage(MSG_CHECK_BIND);
    }
    
    /**
     * Chooses storage like resolveStorageState, then builds the cache in the chosen directory.
     * Returns null with state 3 when no location is usable. The cache size is a quarter of
     * FileUtils.getStorageMb(context), multiplied by 1024 * 1024.
     */
    public final DownloadImageCache createCache() {
        // On success a cache is built in the chosen directory. For example, getStorageMb returning
        // 400 gives 1024 * 1024 * 100 = 104,857,600 bytes. The controller registers itself as the
        // cache listener so downloads update the database.
        if(FileUtils.isSdcardMounted() && FileUtils.getSdCardTotalSize() > 0) {
            File path = FileUtils.getExternalDirectory(context, Environment.DIRECTORY_DCIM);
            long diskSize = FileUtils.getAvailableSpace(path);
            if (path == null) {
                storageState = 3;
                return null;
            }
            if (!path.exists()) {
                path.mkdirs();
            }
            long cacheUseSize = 0;
            try {
                cacheUseSize = FileUtils.getDirectorySize(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Logger.verboseIfLauncherDebug(tag, "diskSize = " + diskSize + " cacheUseSize = " + cacheUseSize);
            
            if (diskSize < 1024 * 1024 * 15) {
                storageState = 1;
            } else if (cacheUseSize > Integer.MAX_VALUE) {
                storageState = 2;
            } else {
                storageState = 0;
            }
            cachePath = path.getAbsolutePath();
            
            cache = new DownloadImageCache(1024 * 1024 * (FileUtils.getStorageMb(context) / 4),cachePath);
            cache.setListener(this);
            return cache;
        } else {
            File inPath = context.getFilesDir();
            long totalSize = FileUtils.getTotalSpace(inPath.getAbsolutePath());
            if (totalSize > 1024 * 1024 * 512) {
                cachePath = getDcimPath(context);
            } else {
                storageState = 3;
                return null;
            }
            long diskSize = FileUtils.getAvailableSpace(inPath.getAbsolutePath());
            long cacheUseSize = 0;
            if (!StringUtil.isEmpty(cachePath)) {
                File path = new File(cachePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                try {
                    cacheUseSize = FileUtils.getDirectorySize(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (diskSize < 1024 * 1024 * 15) {
                    storageState = 1;
                } else if (cacheUseSize > Integer.MAX_VALUE) {
                    storageState = 2;
                } else {
                    storageState = 0;
                }
                cache = new DownloadImageCache(1024 * 1024 * (FileUtils.getStorageMb(context) / 4),cachePath);
                cache.setListener(this);
                return cache;
            }
            // Reached when getDcimPath yields an empty path.
            storageState = 3;
            return null;
        }
    }

    /**
     * Removes the media row for the key. Returns false only when no database manager is available.
     */
    @Override
    public final boolean notifyPending(String key) {
        
        Log.e("WeixinShareControler", "deleteData~~~~~~~~~~~~~~~~mediaId = " + key);
        boolean delete = true;

        if (WeixinDbManager.getInstance(context) != null) {
            WeixinDbManager.getInstance(context).deleteMedia(key);
        } else delete = false;
        return delete;
    }

    /**
     * Stores the downloaded file path against the key. Returns the database update's result, or
     * false when no manager exists.
     */
    @Override
    public final boolean notifyDownloaded(String key, String path) {
        boolean delete = true;
        if (WeixinDbManager.getInstance(context) != null) {
            delete = WeixinDbManager.getInstance(context).updateMediaPath(key, path);
        } else delete = false;
        return delete;
    }
    
    /**
     * Reruns the whole storage check on each call, which can create directories and overwrite the
     * shared cachePath.
     */
    public final int getStorageState() {
        return resolveStorageState(context);
    }
    
    /**
     * Clears isWindowShown so later bind checks stay silent. It then broadcasts the last known
     * bind result, with the window flag false, on the caller's thread.
     */
    public final void sendBindBroadcast() {
        isWindowShown = false;
        Intent intent = new Intent("intent.action.BIND_WEIXIN");
        intent.putExtra("isBindWeixin", isBound);
        intent.putExtra("isShowWeixinWindow", false);
        context.sendBroadcast(intent);
    }
    
    /**
     * Cancels all queued work, stops the worker looper and frees the cache's memory. The
     * controller cannot run posted work after this.
     */
    public final void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (workThread != null) {
            workThread.quit();
        }
        if(cache != null){
            cache.clearMemory();
        }
    }
}
