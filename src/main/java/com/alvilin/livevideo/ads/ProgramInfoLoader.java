/*
 * Loads a bookmark's program page by page on its own HandlerThread and reports the result on the
 * thread that created the loader. The constructor starts the worker and queues the first fetch.
 * FetchHandler merges each page's episodes into programInfo and queues itself again until
 * hasEnoughEpisodes is satisfied or the pages cover episodeCount. resultHandler then passes
 * programInfo, null on an error, and the bookmark to the listener, and quits the worker thread.
 */
package com.alvilin.livevideo.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.cache.ConfigurationCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.Logger;

/**
 * 获取节目信息的加载器。
 */
public final class ProgramInfoLoader {
    /**
     * 通知加载结果的句柄。
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The listener may receive a null program. Quitting the worker afterward ends its
            // thread, so no further fetches run.
            if (callback != null) {
                Logger.info("ProgramInfoLoadTask ", "onProgramInfoLoadComplete");
                callback.onProgramInfoLoaded(programInfo, bookmark);
            }
            if (workerThread != null) {
                workerThread.quit();
            }
        }
    };

    /**
     * 监听节目加载完成的回调。
     */
    public interface ProgramInfoListener {
        /**
         * 节目信息加载完成的回调方法。
         *
         * @param info          Program对象。
         * @param currBookmark  在加载节目信息时对应的书签记录。
         */
        public void onProgramInfoLoaded(Program info, Bookmark currBookmark);
    }
    private HandlerThread workerThread;
    private ProgramInfoListener callback;
    private Program programInfo;
    private Bookmark bookmark;
    private int cacheEpisode;
    private int pageSize;
    private int pageIndex;

    /**
     * The no-argument Handler above binds to the calling thread's Looper, so the loader must be
     * built on a thread that has one. With a null bookmark no thread starts and the listener is
     * never called.
     */
    public ProgramInfoLoader(Bookmark bookmark, int cacheEpisode, ProgramInfoListener callback) {
        if (bookmark == null) {
            return;
        }
        this.bookmark = bookmark;
        this.cacheEpisode = cacheEpisode;
        this.callback = callback;
        this.workerThread = new HandlerThread("LoadProgramInfoThread_" + bookmark.id);
        this.workerThread.start();

        // The first fetch is queued once pageIndex and pageSize are set.
        pageIndex = 0;
        // The page size is whatever ConfigurationCache's getTimeout() returns.
        pageSize = ConfigurationCache.getInstance().getTimeout();
        // getLooper waits until the new thread's Looper is ready, so the message always has a
        // queue to land in.
        new FetchHandler(workerThread.getLooper()).sendEmptyMessage(0);
    }

    /**
     * 判断获取的program的剧集是否足够
     *
     * @param program 节目信息
     * @param assignCacheEpisode 要匹配的providerId
     * @return true表示获取充足
     */
    public final boolean hasEnoughEpisodes(Program program, int assignCacheEpisode) {
        Logger.info("ProgramInfoLoadTask", "program.episode_totle = " + program.episodeCount
                + "; mAssignCacheEpisode = " + cacheEpisode
                + "; program.providers.size() = " + program.episodes.size());

        // The field cacheEpisode picks the mode and the parameter is matched against. In mode -1,
        // every episode must be loaded, so 20 loaded of an episodeCount of 40 gives false.
        // Otherwise one episode whose providerId matches is enough.
        if (cacheEpisode != -1) {
            for (EpisodeInfo episode : program.episodes) {
                if (episode.providerId == assignCacheEpisode) {
                    return true;
                }
            }
        } else {
            if (program.episodes.size() == program.episodeCount) {
                return true;
            }
        }
        return false;
    }


    public class FetchHandler extends Handler {
        public FetchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.info("ProgramInfoLoadTask", "getProgram start mPageIndex = " + pageIndex);
            try {
                // The request sends the bookmark's category as the program id and the bookmark's
                // id as the video id.
                String programId = String.valueOf(bookmark.category);
                String videoId = bookmark.id;
                String pageIndexString = String.valueOf(pageIndex);
                String pageSizeString = String.valueOf(pageSize);
                Program tmp = VideoHttpApi.getInstance()
                        .getProgramInfoPaged(programId, videoId, pageIndexString, pageSizeString);

                // A category of 0 is filled in from the bookmark's category.
                if (tmp != null && tmp.categoryId == 0) {
                    tmp.categoryId = Integer.valueOf(programId);
                }

                if (tmp != null) {
                    if (programInfo == null) {
                        programInfo = tmp;
                    } else {
                        // Later pages only add episodes. All other fields stay as the first page
                        // set them.
                        programInfo.episodes.addAll(tmp.episodes);
                    }

                    // A count above the stated total counts as an error: the result becomes null
                    // and is reported at once, with no further pages.
                    if (programInfo.episodes.size() > programInfo.episodeCount) {
                        programInfo = null;
                        Logger.info("ProgramInfoLoadTask", "getProgram : episodes is error");

                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                    programInfo.assignCacheEpisode = cacheEpisode;
                    // With pageSize 20 and episodeCount 50, pages 1 and 2 are fetched (20 < 50 and
                    // 40 < 50). At pageIndex 2, 60 is not below 50, so loading stops. The next
                    // request runs on this same worker thread.
                    if (!hasEnoughEpisodes(programInfo, cacheEpisode)
                            && (1 + pageIndex) * pageSize < programInfo.episodeCount) {
                        // 当剧集数不足且未超出节目数量时再获取下一页
                        pageIndex += 1;
                        sendEmptyMessage(0);
                        return;
                    }
                } else {
                    programInfo = null;
                    Logger.info("ProgramInfoLoadTask", "getProgram : mProgramInfo is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info("ProgramInfoLoadTask", "getProgram end");
            // Every path that does not queue another page ends here or at the error return above,
            // so the listener is called once per load.
            resultHandler.sendEmptyMessage(0);
        }
    }
}
