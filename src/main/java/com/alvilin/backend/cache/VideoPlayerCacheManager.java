/*
 * Pre-caches video episodes in the background. Programs loaded by ProgramInfoLoader become
 * VideoPlayerCacheData records in the BookmarkManager database. A single handler thread then picks
 * a record that is neither parsing nor downloading, has UrlParseThread resolve a playable URL, and
 * hands that URL to DownloadServer. DownloadServer callbacks for completion, errors and low space
 * return to this class and are mostly posted back to the handler as messages. The handler thread,
 * the parse callbacks and the public methods all share currentDownloadDataMap, preCacheDataMap,
 * currentRunTaskNumber and cacheState. clearCacheForSpace keeps disk use inside the configured
 * budget, and loadConfig may overwrite the static tunables from JSON. The send* methods read the
 * handler field directly, so the handler thread must already be started.
 */
package com.alvilin.backend.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.livevideo.ads.ProgramInfoLoader;
import com.alvilin.livevideo.ads.UrlParseThread;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.mediacenter.server.DownloadServer;
import com.alvilin.plugincenter.livevideo.videoplayer.VideoPlayerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class VideoPlayerCacheManager extends BackendManagerBase implements ProgramInfoLoader.ProgramInfoListener,
      UrlParseThread.UrlParseCallback , DownloadServer.OnMediaCachingCallback{

   /**
    * Size per download in megabytes. It is passed to DownloadServer.start, and isSpaceInsufficient
    * reserves twice this amount for each allowed thread: with the defaults, 2 * 1 * 100 = 200.
    */
   public static int cacheFileSize = 100;

   /**
    * Percentage of the total space under /media/ that cached files may use. With 75, a 6144 MB
    * share is allowed on an 8 GiB volume.
    */
   public static int cacheUserSpace = 75;

   /**
    * Limit on tasks counted by currentRunTaskNumber, which covers URL parses and downloads
    * together. OP_DOWNLOAD_NEXT starts nothing once the count reaches this value.
    */
   public static int maxThreadNumber = 1;

   /**
    * Overwritten by loadConfig from the key webox_cache_idle_time and written to the log there.
    */
   public static int idleTime = 180;

   /**
    * 100 * 1024 = 102400. loadConfig can replace it from webox_cache_idle_network_speed.
    */
   public static int idleNetworkSpeed = 100 * 1024;

   /**
    * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. loadConfig can replace it from
    * webox_cache_update_hot_program_time.
    */
   public static int updateHotProgramTime = 30 * 60 * 1000;

   /**
    * Floor in megabytes for the free-space margin. The defaults give max(200, 300) = 300 MB.
    */
   public static int minSpace = 300;

   /**
    * 24 * 60 * 60 * 1000 = 86,400,000 ms. A record expires once this much time has passed since
    * its updateTime.
    */
   public static long deletedAfterViewingTime = 1 * 24 * 60 * 60 * 1000;

   /**
    * Seven days, or 604,800,000 ms, counted from a record's doneTime. After that the record
    * expires even if it was never watched.
    */
   public static long deletedNotAfterViewingTime = 7 * 24 * 60 * 60 * 1000;

   /**
    * Overwritten by loadConfig from webox_cache_deleted_player_progress.
    */
   public static int deletedPlayerProgress = 80;

   /**
    * Values of cacheState. Pause is set only when at least one download was actually paused;
    * otherwise a pause request leaves the state idle.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_RUNNING = 1;
   private static final int STATE_PAUSE = 2;

   /**
    * Message codes handled by CacheHandler. getMessageName maps each code to a readable name.
    */
   private static final int OP_ADD_PROGRAM = 12289;
   private static final int OP_ADD_CACHE_DATA = 12290;
   private static final int OP_REMOVE_CACHE_DATA = 12291;
   private static final int OP_DOWNLOAD_NEXT = 12292;
   private static final int OP_START_DOWNLOAD = 12293;
   private static final int OP_DOWNLOAD_COMPLETE = 12294;
   private static final int OP_DOWNLOAD_PAUSE = 12295;
   private static final int OP_DOWNLOAD_RESUME = 12296;
   private static final int OP_DOWNLOAD_ERROR = 12297;
   private static final int OP_CLEAR_ALL_CACHE = 12298;
   private static final int OP_CLEAR_CACHE = 16385;

   /**
    * Handler bound to a dedicated HandlerThread, so every OP message runs one at a time on that
    * thread.
    */
   private Handler handler;
   /**
    * Programs waiting to be turned into cache records. onProgramInfoLoaded adds to it and
    * OP_ADD_PROGRAM drains it, both while holding the list's own monitor.
    */
   private List<ProgramInfoItem> programInfoList = new ArrayList<ProgramInfoItem>();
   /**
    * Records whose DownloadServer transfer has started, keyed by buildCacheId. Entries are added
    * in OP_START_DOWNLOAD and removed on completion, in clearCacheFromId and in clearAllCache.
    */
   private Map<String, VideoPlayerCacheData> currentDownloadDataMap = new HashMap<String, VideoPlayerCacheData>();
   /**
    * Records reserved by OP_DOWNLOAD_NEXT whose URL is still being parsed. The id leaves this map
    * when the download starts or the parse result is discarded.
    */
   private Map<String, VideoPlayerCacheData> preCacheDataMap = new HashMap<String, VideoPlayerCacheData>();
   /**
    * Count of running parse and download tasks. It goes up when a UrlParseThread starts, goes down
    * when a parse is dropped, on completion and in clearCacheFromId, and is reset to zero by
    * clearAllCache.
    */
   private int currentRunTaskNumber = 0;
   private BookmarkManager cacheDatabase;
   private BackendService backendService;

   private int cacheState = STATE_IDLE;  //0: idle, 1: running, 2: pause
   /**
    * When true, OP_DOWNLOAD_NEXT and startDownloadCache start nothing, and URL parse results that
    * arrive are dropped.
    */
   private boolean pausePreCaching = false;

   private DownloadServer downloadServer;

   /**
    * Registers this manager as the caching callback, so DownloadServer progress, completion, error
    * and space events all arrive in the overrides below.
    */
   public VideoPlayerCacheManager(BackendService service, BookmarkManager manager) {
      backendService = service;
      cacheDatabase = manager;

      downloadServer = DownloadServer.getInstance();
      downloadServer.setOnMediaCachingCallback(this);
   }

   @Override
   protected void startHandlerThread() {
      // Creates the thread and handler at most once; a second call while the handler exists does
      // nothing.
      if (handler == null) {
         HandlerThread t = new HandlerThread("Videoplayer_cache_Thread");
         t.start();
         handler = new CacheHandler(t.getLooper());
      }
   }

   @Override
   protected void stopHandlerThread() {
      if (handler != null) {
         // Drops queued messages first so that nothing runs after quit. The looper is quit only if
         // it is not the main looper, and the handler is set to null so that getHandler can start
         // a new thread later.
         handler.removeCallbacksAndMessages(null);
         Looper looper = handler.getLooper();
         if (looper != Looper.getMainLooper()) {
            looper.quit();
         }
         handler = null;
      }
   }

   @Override
   protected Handler getHandler() {
      // Starts the handler thread on demand, so base-class code asking for the handler always gets
      // a live one.
      if (handler == null) {
         startHandlerThread();
      }
      return handler;
   }

   @Override
   protected String getTag() {
      return "VideoPlayerCacheManager";
   }

   @Override
   protected String getMessageName(int op) {
      String name;
      // Any code not listed here, including values sent by other classes, is reported as MSG_NULL.
      switch (op) {
         case OP_ADD_PROGRAM:
            name = "MSG_ADD_PROGRAM";
            break;
         case OP_ADD_CACHE_DATA:
            name = "MSG_ADD_CACHE_DATA";
            break;
         case OP_REMOVE_CACHE_DATA:
            name = "MSG_REMOVE_CACHE_DATA";
            break;
         case OP_DOWNLOAD_NEXT:
            name = "MSG_DOWNLOAD_NEXT";
            break;
         case OP_START_DOWNLOAD:
            name = "MSG_START_DOWNLOAD";
            break;
         case OP_DOWNLOAD_COMPLETE:
            name = "MSG_DOWNLOAD_COMPLETE";
            break;
         case OP_DOWNLOAD_PAUSE:
            name = "MSG_DOWNLOAD_PAUSE";
            break;
         case OP_DOWNLOAD_RESUME:
            name = "MSG_DOWNLOAD_RESUME";
            break;
         case OP_DOWNLOAD_ERROR:
            name = "MSG_DOWNLOAD_ERROR";
            break;
         case OP_CLEAR_ALL_CACHE:
            name = "MSG_CLEAR_ALL_CACHE";
            break;
         case OP_CLEAR_CACHE:
            name = "MSG_CLEAR_CACHE";
            break;
         default:
            name = "MSG_NULL";
            break;
      }
      return name;
   }


   /**
    * Builds a record for the newest episode, used for cacheType 2 and 3. An assigned episode found
    * in the list gets priority 2; otherwise the first episode after sorting gets priority 1.
    * Returns null when the program is null, has no provider that supports precaching, has no
    * episodes, or no source qualifies.
    */
   public static VideoPlayerCacheData getNewEpisodeCacheData(
         Context context, Program program) {
      Logger.info("VideoPlayerCacheManager", "getNewEpisodeCacheData -----");
      VideoPlayerCacheData cacheData;
      if (program == null) {
         Logger.info("VideoPlayerCacheManager", "getNewEpisode : program is null");
         cacheData = null;
      } else {
         Logger.info("VideoPlayerCacheManager", "cacheNewEpisode title : " + program.title);
         if (!hasPrecacheSupportedSource(program.providerIds)) {
            Logger.info("VideoPlayerCacheManager", program.title + " do not support precache");
            cacheData = null;
         } else {
            Category category = CategoryCache.getInstance().getCategory(context, program.categoryId);
            // A sequenceType of 1 reverses the sort order, which changes which episode ends up at
            // index 0.
            boolean reverse = category.sequenceType == 1;
            List<EpisodeInfo> episodes = PlayerUtils.sortProviders(program, reverse);
            // -1 means no episode is assigned. An assigned id that is not in the list falls
            // through to the first-episode rule below.
            if (program.assignCacheEpisode != -1) {
               for (EpisodeInfo episode : episodes) {
                  if (episode.id == program.assignCacheEpisode) {
                     return getHighDefinitionCacheData(program.id, episode, 2);
                  }
               }
               Logger.info("VideoPlayerCacheManager", "episodes not  program.assign_cache_episode = "
                     + program.assignCacheEpisode);
            }
            if (episodes.size() == 0) {
               Logger.info("VideoPlayerCacheManager", program.title + " episodes size is 0");
               cacheData = null;
            } else {
               // Takes index 0 of the list sorted by sortProviders, with the direction chosen
               // above.
               cacheData = getHighDefinitionCacheData(program.id, episodes.get(0), 1);
            }
         }
      }
      return cacheData;
   }

   /**
    * Builds a priority-3 record with downloadType 2 from one source chosen by the caller. Priority
    * 3 stores it under the temp root, which clearAllCache keeps. Returns null if the source is
    * null or the path comes back empty.
    */
   public static VideoPlayerCacheData getCacheData(
         String programId, int provider_episode, Sources source) {
      VideoPlayerCacheData cacheData = null;
      if (source == null) {
         Logger.info("VideoPlayerCacheManager", "getCacheData : source is null");
      } else {
         cacheData = new VideoPlayerCacheData();
         cacheData.programId = programId;
         cacheData.episodesIndex = provider_episode;
         cacheData.providerUrl = source.source;
         cacheData.definition = source.alvilin_definition;
         cacheData.provider = source.site;
         // Priority 3 is what selects /media/VideoplayerCacheTemp/ in createCacheFilePath and what
         // exempts the record in clearAllCache.
         cacheData.priority = 3;
         cacheData.providerParseMethod = source.episode_parse_method;
         cacheData.storePath = createCacheFilePath(programId, provider_episode, cacheData.priority);
         cacheData.downloadType = 2;
         cacheData.downloadState = 0;
         if (StringUtil.isEmpty(cacheData.storePath)) {
            Logger.info("VideoPlayerCacheManager",
                  "getCacheData : createVideoPlaerCacheFilePath is null");
            cacheData = null;
         } else {
            Logger.info("VideoPlayerCacheManager", "getCacheData : cacheData.store_path : "
                  + cacheData.storePath);
         }
      }
      return cacheData;
   }

   /**
    * Returns true as soon as the player for any provider id reports precache support. An empty
    * list returns false.
    */
   private static boolean hasPrecacheSupportedSource(List<Integer> sources) {
      boolean res = false;
      for (Integer providerIds : sources) {
         if (VideoPlayerFactory.getPlayer(providerIds).supportPrecache()) {
            res = true;
            break;
         }
      }
      return res;
   }

   /**
    * Returns a record for the first source, in the episode's own list order, that passes the check
    * below. It returns null if the episode is null or no source passes. downloadType 1 marks
    * records built here, as opposed to the value 2 set by getCacheData.
    */
   private static VideoPlayerCacheData getHighDefinitionCacheData(
         String programId, EpisodeInfo cacheEpisode, int priority) {
      VideoPlayerCacheData cacheData = null;
      if (cacheEpisode == null) {
         Logger.info("VideoPlayerCacheManager", "getCacheData : cacheEpisode is null");
      } else {
         cacheData = new VideoPlayerCacheData();
         cacheData.programId = programId;
         cacheData.episodesIndex = cacheEpisode.id;
         EpisodeList<Sources> sources = cacheEpisode.sources;
         Logger.info("VideoPlayerCacheManager", "getHighDefinitionSources ----");
         for (Sources source : sources) {
            Logger.info("VideoPlayerCacheManager", "sources.site " +
                  source.site + "; sources.alvilin_definition " + source.alvilin_definition);
         }
         // pick the first source that supports precaching with a usable definition
         Sources highDefinitionSources = null;
         Iterator<Sources> iterator = sources.iterator();
         while (iterator.hasNext()) {
            Sources all = iterator.next();
            Logger.info("VideoPlayerCacheManager", "sources.site " +
                  all.site + "; sources.alvilin_definition " + all.alvilin_definition);
            // A source is skipped if it cannot be precached or if Program flags its definition as
            // unsupported.
            if(!all.supportPrecache() ||
                  Program.isUnsupportedDefinition(all.alvilin_definition)) {
               continue;
            }
            highDefinitionSources = all;
            break;

         }
         if (highDefinitionSources == null) {
            Logger.info("VideoPlayerCacheManager", "getCacheData :" + cacheEpisode.programId +
                  " not legal sources");
            return null;
         }
         cacheData.providerUrl = highDefinitionSources.source;
         cacheData.definition = highDefinitionSources.alvilin_definition;
         cacheData.provider = highDefinitionSources.site;
         cacheData.priority = priority;
         cacheData.providerParseMethod = highDefinitionSources.episode_parse_method;
         // The folder is named from the program id and the episode id, matching the key format of
         // buildCacheId.
         cacheData.storePath = createCacheFilePath(programId,
               cacheEpisode.id, priority);
         cacheData.downloadState = 0;
         cacheData.downloadType = 1;
         if (StringUtil.isEmpty(cacheData.storePath)) {
            Logger.info("VideoPlayerCacheManager", "getCacheData : createVideoPlaerCacheFilePath is null");
            cacheData = null;
         }  else {
            Logger.info("VideoPlayerCacheManager", "getCacheData : cacheData.store_path : "
                  + cacheData.storePath);
         }
      }
      return cacheData;
   }

   /**
    * Priority 3 maps to the temp root and every other priority to the main root. For example, id
    * "p1", episode 5 and priority 1 give "/media/VideoplayerCache/p1_5/". Both the root and the
    * per-episode folder are created if they are missing, and the returned path always ends with
    * "/".
    */
   public static String createCacheFilePath(String id, int provider_episode, int priority) {
      String root;
      if (priority == 3) {
         root = "/media/VideoplayerCacheTemp/";
      } else {
         root = "/media/VideoplayerCache/";
      }
      File file = new File(root);
      if (!file.exists()) {
         file.mkdirs();
      }
      root = root + id + "_" + provider_episode + "/";
      file = new File(root);
      if (!file.exists()) {
         file.mkdirs();
      }
      return root;
   }

   /**
    * cacheTotalSpace is compared against megabyte figures. The method returns true when either the
    * budget left within the configured share or the real free space falls below the margin, where
    * the margin is max(2 * maxThreadNumber * cacheFileSize, minSpace).
    */
   private static boolean isSpaceInsufficient(float cacheTotalSpace) {
      long total_space = FileUtils.getTotalSpace("/media/");
      Logger.info("VideoPlayerCacheManager", "getCacheAssignSpace CacheTotalSpace() : " +
            total_space);
      // The arithmetic happens in long before the conversion to float, so the result is truncated
      // to whole megabytes. For 8589934592 bytes: * 75 / 100 = 6442450944, then / 1024 / 1024 =
      // 6144.
      float assignSpace = total_space * cacheUserSpace / 100 / 1024 / 1024;
      float surplusSpace = assignSpace - cacheTotalSpace;
      // get rom available size
      long bytesAvailable = FileUtils.getAvailableSpace("/media/");
      // Long division again truncates to whole megabytes. With the defaults, free space of 299 MB
      // against a margin of 300 counts as insufficient.
      float realSurplusSpace = bytesAvailable / 1024 / 1024;
      int minSurplusSpace = 2 * (maxThreadNumber * cacheFileSize);
      // The thread-based reserve replaces minSpace only when it is strictly larger. Five threads
      // of 100 MB give 1000, which would be used instead of 300.
      if (minSurplusSpace <= minSpace) {
         minSurplusSpace = minSpace;
      }
      Logger.info("VideoPlayerCacheManager", "assignSpace : " + assignSpace + "; surplusSpace = "
            + surplusSpace + "; minSurplusSpace = " + minSurplusSpace + "; realSurplusSpace = " + realSurplusSpace);
      return surplusSpace < minSurplusSpace || realSurplusSpace < minSurplusSpace;
   }

   /**
    * Returns true when space is sufficient after cleanup. It first drops expired records, then, if
    * space is still short, evicts the remaining records in their natural sort order until it is
    * enough. Every removed record is deleted from the database in a single call at the end.
    */
   public boolean clearCacheForSpace() {
      Logger.info("VideoPlayerCacheManager", "isAvailableSpaceClearCache--------");
      boolean isAvailableSpaceClearCache;
      List<VideoPlayerCacheData> cacheDataList = cacheDatabase.getAllCacheData();
      // With no records there is nothing to delete, so the result only reflects whether the device
      // has room with zero cache used.
      if (cacheDataList == null || cacheDataList.size() == 0) {
         isAvailableSpaceClearCache = false;
         Logger.info("VideoPlayerCacheManager",
               "clearCache cacheDataList is null or size is 0");
         if (!isSpaceInsufficient(0)) {
            isAvailableSpaceClearCache = true;
         }
      } else {
         float totalCacheSpace = 0;
         List<VideoPlayerCacheData> absentCacheDataList = new ArrayList<VideoPlayerCacheData>();
         float absentCacheSpace = 0;
         LinkedList<Integer> deleteList = new LinkedList<Integer>();
         int size = cacheDataList.size();
         for (int i = 0; i < size; i++) {
            VideoPlayerCacheData cacheData = cacheDataList.get(i);
            float acutalSpace = cacheData.fileSize > 0 ? cacheData.fileSize : 0;
            totalCacheSpace += acutalSpace;
            // Zero or negative timestamps mean the event has not happened, so a never-viewed
            // record cannot expire by the viewing rule. For example, updateTime T and current time
            // T plus 25 hours exceed T plus 24 hours, so the record expires.
            boolean isTimeoutAfterViewing = cacheData.updateTime > 0
                  && SystemUtil.getCurrentTime() > cacheData.updateTime + deletedAfterViewingTime;
            boolean isTimeoutNotAfterViewing = cacheData.doneTime > 0
                  && SystemUtil.getCurrentTime() > cacheData.doneTime + deletedNotAfterViewingTime;
            Logger.info("VideoPlayerCacheManager", "isTimeoutAfterViewing : "
                  + isTimeoutAfterViewing + "; isTimeoutNotAfterViewing : "
                  + isTimeoutNotAfterViewing + "; data.update_time : " + cacheData.updateTime
                  + "; data.done_time : " + cacheData.doneTime + "; System.currentTimeMillis() : "
                  + SystemUtil.getCurrentTime());
            if (isTimeoutAfterViewing || isTimeoutNotAfterViewing) {
               absentCacheDataList.add(cacheData);
               acutalSpace = cacheData.fileSize > 0 ? cacheData.fileSize : 0;
               absentCacheSpace += acutalSpace;
               deleteList.addFirst(i);
               Logger.info("VideoPlayerCacheManager", "clearCache isTimeoutAfterViewing = "
                     + isTimeoutAfterViewing + "; isTimeoutNotAfterViewing = "
                     + isTimeoutNotAfterViewing + "; id : " + cacheData.programId + " episode : "
                     + cacheData.episodesIndex);
            }
         }
         // indexes are in descending order, so removal keeps the remaining ones valid
         for (Integer i : deleteList) {
            // intValue() selects List.remove(int index). Passing the Integer itself would call
            // remove(Object), which matches no VideoPlayerCacheData.
            cacheDataList.remove(i.intValue());
         }
         deleteList.clear();
         for (VideoPlayerCacheData data : absentCacheDataList) {
            FileUtils.deleteFile(data.storePath);
         }
         // The check uses the cache size with the expired records' sizes subtracted, not a fresh
         // measurement of the disk.
         if (isSpaceInsufficient(totalCacheSpace - absentCacheSpace)) {
            // The order comes from VideoPlayerCacheData's own compareTo, and it decides which
            // records are evicted first.
            Collections.sort(cacheDataList);
            size = cacheDataList.size();
            for (int i = 0; i < size; i++) {
               // Rechecked before each eviction, so deletion stops as soon as the margin is met.
               if (!isSpaceInsufficient(totalCacheSpace - absentCacheSpace)) {
                  break;
               }
               VideoPlayerCacheData cacheData = cacheDataList.get(i);
               Logger.info("VideoPlayerCacheManager", "clearCache getdata i = "
                     + i + "; id = " + cacheData.programId + "; data.done_time = " + cacheData.doneTime);
               // Eviction stops at the first record that has no size and a negative doneTime.
               // Records after it in the sorted order are left in place even if space is still
               // short.
               if (cacheData.fileSize > 0 || cacheData.doneTime >= 0) {
                  FileUtils.deleteFile(cacheData.storePath);
                  Logger.info("VideoPlayerCacheManager",
                        "deleteDirsAndFiles -- data.store_path = " + cacheData.storePath);
                  float acutalSpace = cacheData.fileSize > 0 ? cacheData.fileSize : 0;
                  absentCacheSpace += acutalSpace;
                  absentCacheDataList.add(cacheData);
                  Logger.info("VideoPlayerCacheManager", "clearCache isNotEnoughSurplusSpace id = "
                        + cacheData.programId);
               } else {
                  break;
               }
            }
         }
         // Expired and evicted records leave the database together. Their folders were already
         // deleted above.
         cacheDatabase.deleteCacheDataList(absentCacheDataList);
         // The final answer also counts the megabytes freed by eviction, so it can be true even
         // when eviction stopped early.
         isAvailableSpaceClearCache = !isSpaceInsufficient(totalCacheSpace - absentCacheSpace);
      }
      return  isAvailableSpaceClearCache;
   }

   @Override
   public void onProgramInfoLoaded(final Program result, final Bookmark oldRecord) {
      Logger.info("VideoPlayerCacheManager", "onProgramInfoLoadComplete-----");
      // A failed load is dropped without touching the queue.
      if (result == null) {
         Logger.info("VideoPlayerCacheManager", "addProgramInfoData : result is null");
         return;
      }
      Logger.info("VideoPlayerCacheManager", "addProgramInfoData-----");

      synchronized(programInfoList) {
         ProgramInfoItem item = new ProgramInfoItem(result, oldRecord);
         programInfoList.add(item);
         // Processing waits two seconds on the handler thread. The handler then drains the whole
         // list, so every item queued before it runs is handled in that one pass.
         scheduleMessage(OP_ADD_PROGRAM, 2 * 1000);
      }
   }

   /**
    * Pairs a loaded program with the bookmark that programToCacheData uses to choose the next
    * episode.
    */
   class ProgramInfoItem {
      public Program program;
      public Bookmark bookmark;
      public ProgramInfoItem(Program program, Bookmark bookmark) {
         this.program = program;
         this.bookmark = bookmark;
      }
   }
   
   /**
    * Result passed from a DownloadServer callback to OP_DOWNLOAD_COMPLETE. downloadType becomes
    * the record's downloadState: 0 from onCompleted and 1 from onDownloadFinish. fileSize is
    * carried, but the handler measures the folder itself.
    */
   class ProgressMessage {
      public String cacheId;
      public float fileSize;
      public int downloadType;
      public ProgressMessage(String cacheId, float fileSize, int downloadType) {
         this.cacheId = cacheId;
         this.fileSize = fileSize;
         this.downloadType = downloadType;
      }
   }

   /**
    * Chooses the episode to cache according to the category's cacheType. Type 1 takes the episode
    * after the bookmark, types 2 and 3 take the newest episode, and any other type yields null.
    * Each break out of the labelled blocks ends in a null return.
    */
   private VideoPlayerCacheData programToCacheData(Program info, Bookmark oldRecord) {
      If:
      {
         if (info == null) {
            Logger.info("VideoPlayerCacheManager", "load program info result is null");
            break If;
         }
         Category category = CategoryCache.getInstance().getCategory(backendService, info.categoryId);
         if (category == null) {
            Logger.info("VideoPlayerCacheManager", "setData : category is null");
            break If;
         }
         VideoPlayerCacheData cacheData = null;
                  Case:
         {
            switch (category.cacheType) {
               case 1:
                  // The loop runs exactly once. It only provides a block for the early break Case
                  // exits.
                  for (int i = 0; i < 1; i++) {
                     Logger.info("VideoPlayerCacheManager", "getNextEpisodeCacheData -----");
                     if (info == null) {
                        Logger.info("VideoPlayerCacheManager", "getNextEpisode : program is null");
                        cacheData = null;
                        break Case;
                     }
                     if (!hasPrecacheSupportedSource(info.providerIds)) {
                        Logger.info("VideoPlayerCacheManager", info.title + " do not support precache");
                        cacheData = null;
                        break Case;
                     }
                     int nextEpisode;
                     int priority;
                     Category category1 = CategoryCache.getInstance().getCategory(backendService, info.categoryId);
                     boolean reverse = category1.sequenceType == 1;
                     List<EpisodeInfo> episodes = PlayerUtils.sortProviders(info, reverse);
                     // An assigned episode wins over the bookmark and gets priority 2. Episodes
                     // derived from the bookmark get priority 1.
                     if (info.assignCacheEpisode != -1) {
                        nextEpisode = info.assignCacheEpisode;
                        Logger.info("VideoPlayerCacheManager", "program.assign_cache_episode : " + info.assignCacheEpisode);
                        priority = 2;
                     } else if (oldRecord != null) {
                        // A lastPosition of -1 marks a bookmark without playback. The next episode
                        // then follows the update count the bookmark recorded: 10 recorded against
                        // 12 available caches episode 11, and 12 against 12 caches nothing.
                        if (oldRecord.lastPosition == -1L) {
                           Logger.info("VideoPlayerCacheManager",
                                 "not player history. oldRecord.episodesUpdateNum = "
                                       + oldRecord.episodesUpdateNum + "; program.updateEpisodesNum = " + info.episodesUpdateNum);
                           if (oldRecord.episodesUpdateNum >= info.episodesUpdateNum) {
                              Logger.info("VideoPlayerCacheManager", "episodesUpdateNum is not valid.");
                              cacheData = null;
                              break Case;
                           }
                           nextEpisode = oldRecord.episodesUpdateNum + 1;
                           priority = 1;
                        } else {
                           Logger.info("VideoPlayerCacheManager", "oldRecord.episodeNum : "
                                 + oldRecord.episodeNum + "; program.episodesUpdateNum : " + info.episodesUpdateNum);
                           // With playback history, the episode after the one watched is cached.
                           // Watching episode 4 of 12 gives episode 5, and watching 12 of 12 gives
                           // none.
                           if (oldRecord.episodeNum >= info.episodesUpdateNum) {
                              Logger.info("VideoPlayerCacheManager", "episodeNum = updateEpisodesNum");
                              cacheData = null;
                              break Case;
                           }
                           nextEpisode = oldRecord.episodeNum + 1;
                           priority = 1;
                        }
                     } else {
                        Logger.info("VideoPlayerCacheManager", "oldRecord is null id + " + info.id);
                        cacheData = null;
                        break Case;
                     }
                     Logger.info("VideoPlayerCacheManager", "nextEpisode : " + nextEpisode);
                     Iterator<EpisodeInfo> iterator = episodes.iterator();
                     EpisodeInfo episode;
                     // Walks the sorted list until an episode id equals nextEpisode. If the
                     // iterator runs out first, the method returns null.
                     do {
                        if (!iterator.hasNext()) {
                           Logger.info("VideoPlayerCacheManager", "all episode not nextEpisode : " + nextEpisode);
                           cacheData = null;
                           break Case;
                        }
                        episode = iterator.next();
                     } while (episode.id != nextEpisode);
                     cacheData = getHighDefinitionCacheData(info.id, episode, priority);
                     break Case;
                  }

                  break;
               case 2:
               case 3:
                  cacheData = getNewEpisodeCacheData(backendService, info);
                  break;
            }

         }
         if (cacheData == null) {
            Logger.info("VideoPlayerCacheManager",
                  "program2CacheData : cacheData is null----------- category.cacheType = "
                        + category.cacheType);
         } else {
            return cacheData;
         }
      }
      return null;
   }

   public void requestProgramInfo(Bookmark record) {
      requestProgramInfo(record, -1);
   }

   /**
    * The record must be non-null because its id is logged first. Nothing is loaded while
    * pre-caching is off. The loader gets this manager as its listener, so its result returns
    * through onProgramInfoLoaded.
    */
   public void requestProgramInfo(Bookmark oldRecord, int watchSourceid) {
      Logger.info("VideoPlayerCacheManager", "addLoadProgramInfoData------ id = "
            + oldRecord.id);
      if (!isOpen()) {
         Logger.info("VideoPlayerCacheManager", "no open...");
         return;
      }
      new ProgramInfoLoader(oldRecord, watchSourceid, this);
   }

   /**
    * Returns the first record, in list order, that is in neither the download map nor the
    * pre-cache map. It returns null for an empty list or when every record is already in use.
    */
   private VideoPlayerCacheData selectUncachedData(List<VideoPlayerCacheData> dataList) {
      VideoPlayerCacheData data = null;
      synchronized (currentDownloadDataMap) {
         for (VideoPlayerCacheData cacheData : dataList) {
            String id = buildCacheId(cacheData.programId, cacheData.episodesIndex);
            boolean isContainsForDownload = currentDownloadDataMap.containsKey(id);
            boolean isContainsForPreCache = preCacheDataMap.containsKey(id);
            if (!isContainsForDownload && !isContainsForPreCache) {
               data = cacheData;
               break;
            }
            Logger.info("VideoPlayerCacheManager", "mCurrentDownloadDataMap = "
                  + isContainsForDownload + "; isContainsForPreCache = " + isContainsForPreCache
                  + "; id : " + id);
         }
      }
      return data;
   }

   /**
    * Handles the result of a UrlParseThread started in OP_DOWNLOAD_NEXT. Only the first URL is
    * used.
    */
   @Override
   public void onUrlsParsed(List<String> urlList, VideoPlayerCacheData cacheData) {
      String id = buildCacheId(cacheData.programId, cacheData.episodesIndex);
      Logger.info("VideoPlayerCacheManager", "onUrlParseComplete-------------");
      // An id missing from the pre-cache map means the reservation was removed, for example by
      // clearAllCache, so the late result is ignored and the counter is left alone.
      if (!preCacheDataMap.containsKey(id)) {
         Logger.info("VideoPlayerCacheManager", "onUrlParseComplete : not pre cache id : " + id);
         return;
      }
      if (urlList == null || urlList.size() == 0) {
         Logger.info("VideoPlayerCacheManager", "onUrlParseComplete : url is null");
         // Without a URL the record cannot be downloaded, so its database entry, its task count
         // and its folder are all removed.
         cacheDatabase.removeCacheData(cacheData);
         currentRunTaskNumber = currentRunTaskNumber - 1;
         preCacheDataMap.remove(id);
         Logger.info("VideoPlayerCacheManager", "mPreCacheDataMap.remove id : " + id);
         FileUtils.deleteFile(cacheData.storePath);
      } else if (pausePreCaching || isPaused() || !isOpen()) {
         preCacheDataMap.remove(id);
         Logger.info("VideoPlayerCacheManager", "mPreCacheDataMap.remove id : " + id);
         currentRunTaskNumber = currentRunTaskNumber -1;
         Logger.info("VideoPlayerCacheManager", "onUrlParseComplete return " +
               " isPausePreCaching() = " + pausePreCaching +
               "; isPause() = " + isPaused() + "; isOpen() =" + isOpen());
      } else {
         cacheData.providerPlayerUrl = urlList.get(0);
         // The download itself starts on the handler thread, which also moves the id from the
         // pre-cache map to the download map.
         sendStartDownloadMessage(cacheData);
      }
   }

   /**
    * Applies the JSON overrides, then removes the cache folders when the database holds no
    * records.
    */
   public void loadConfig() {
      String configString = AppSettings.weboxCacheConfig;
      try {
         if (!StringUtil.isEmpty(configString)) {
            JSONObject configJSON = new JSONObject(configString);
            // optInt and optLong keep the current value for a missing key. A string that is not
            // valid JSON throws in the JSONObject constructor, before any field changes.
            cacheUserSpace = configJSON.optInt("webox_cache_user_space",
                  cacheUserSpace);
            cacheFileSize = configJSON.optInt("webox_cache_file_size",
                  cacheFileSize);
            maxThreadNumber = configJSON.optInt(
                  "webox_cache_max_thread_number", maxThreadNumber);
            idleTime = configJSON.optInt("webox_cache_idle_time", idleTime);
            idleNetworkSpeed = configJSON.optInt(
                  "webox_cache_idle_network_speed", idleNetworkSpeed);
            updateHotProgramTime = configJSON.optInt(
                  "webox_cache_update_hot_program_time", updateHotProgramTime);
            minSpace = configJSON.optInt("webox_cache_min_space", minSpace);
            deletedAfterViewingTime = configJSON.optLong(
                  "webox_cache_deleted_after_viewing_time",
                  deletedAfterViewingTime);
            deletedNotAfterViewingTime = configJSON.optLong(
                  "webox_cache_deleted_not_after_viewing_time",
                  deletedNotAfterViewingTime);
            deletedPlayerProgress = configJSON.optInt(
                  "webox_cache_deleted_player_progress", deletedPlayerProgress);
            Logger.info("VideoPlayerCacheManager", "WEBOX_CACHE_SIZE = "
                  + cacheFileSize + "; WEBOX_CACHE_UESR_SPACE = "
                  + cacheUserSpace + "; WEBOX_CACHE_IDLE_TIME = " + idleTime
                  + "; WEBOX_CACHE_IDLE_NETWORK_SPEED = " + idleNetworkSpeed
                  + "; WEBOX_CACHE_UPDATE_HOT_PROGRAM_TIME = "
                  + updateHotProgramTime + "; WEBOX_CACHE_MAX_THREAD_NUMBER = "
                  + maxThreadNumber
                  + "; WEBOX_CACHE_DELETED_AFTER_VIEWING_TIME = "
                  + deletedAfterViewingTime
                  + "; WEBOX_CACHE_DELETED_NOT_AFTER_VIEWING_TIME = "
                  + deletedNotAfterViewingTime
                  + "; WEBOX_CACHE_DELETED_PLAYER_PROGRESS = "
                  + deletedPlayerProgress);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      Logger.info("VideoPlayerCacheManager", "checkDataBase----");
      List<VideoPlayerCacheData> cacheDataList = cacheDatabase
            .getAllCacheData();
      // if the database is empty, delete the cache files
      if (cacheDataList.size() == 0) {
         Logger.info("VideoPlayerCacheManager", "deleteVideoPlayerCacheFilePath");
         FileUtils.deleteFile("/media/VideoplayerCache/");
         FileUtils.deleteFile("/media/VideoplayerCacheTemp/");
      }
   }

   public boolean isOpen() {
      // Pre-caching runs only on a webox device and when the launcher setting equals 0.
      return AbsMediaPlayer.isWeboxDevice() && LauncherSettings.getOpenPreparatoryCaching(backendService) == 0;
   }

   public boolean isPausePreCaching() {
      return pausePreCaching;
   }

   /**
    * Pausing posts OP_DOWNLOAD_PAUSE unless the manager is already paused. Resuming posts
    * OP_DOWNLOAD_RESUME, which starts the next download when none is in progress.
    */
   public void setPausePreCaching(boolean flag) {
      this.pausePreCaching = flag;
      Logger.info("VideoPlayerCacheManager", "setIsPausePreCaching : " + flag);
      if(flag) {
         pauseDownload();
      } else {
         scheduleMessage(OP_DOWNLOAD_RESUME,0);
      }
   }

   /**
    * Entry point for starting the cache work. The capacity and state checks here are repeated
    * inside OP_DOWNLOAD_NEXT on the handler thread, which makes the final decision.
    */
   public void startDownloadCache() {
      Logger.info("VideoPlayerCacheManager", "startDownloadCache----");
      if(currentRunTaskNumber > maxThreadNumber || !isOpen() || pausePreCaching) {
         Logger.info("VideoPlayerCacheManager",
               "current run task number is max number or not webox or not open : mCurrentRunTaskNumber = " +
               currentRunTaskNumber + "; WEBOX_CACHE_MAX_THREAD_NUMBER = " + maxThreadNumber +
               "; isOpen() = " + isOpen() + "; isPausePreCaching() = " + pausePreCaching);
         return ;
      }
      // A paused manager resumes its existing transfers instead of picking a new record.
      if (isPaused()) {
         Logger.info("VideoPlayerCacheManager", "startDownload resume Cache----");
         scheduleMessage(OP_DOWNLOAD_RESUME, 0);
      } else {
         Logger.info("VideoPlayerCacheManager", "startDownload next Cache----");
         scheduleMessage(OP_DOWNLOAD_NEXT, 0);
      }
   }

   public VideoPlayerCacheData getStoredCacheData(String programId, int providerEpisode) {
      return cacheDatabase.findCacheData(programId, providerEpisode);
   }

   public void pauseDownload() {
      // This avoids posting a second pause, which could re-pause transfers that are already
      // paused.
      if (!isPaused()) {
         scheduleMessage(OP_DOWNLOAD_PAUSE, 0);
      }
   }

   private boolean isPaused() {
      return cacheState == STATE_PAUSE;
   }

   public boolean isDownloading() {
      return cacheState == STATE_RUNNING;
   }

   /**
    * Runs clearAllCache on the handler thread, so it cannot interleave with the download messages.
    */
   public void requestClearAllCache() {
      scheduleMessage(OP_CLEAR_ALL_CACHE, 0);
   }

   @Override
   public void onStart() {
      super.onStart();
      // The download server's lifecycle follows this manager's start and stop.
      downloadServer.create();
   }

   @Override
   public void onStop() {
      super.onStop();
      downloadServer.stop();
   }

   /**
    * The send methods below post straight to the handler field and need the handler thread to be
    * running.
    */
   private void sendStartDownloadMessage(VideoPlayerCacheData data) {
      Message msg = SystemUtil.obtainMessage(OP_START_DOWNLOAD, data, 0);
      handler.sendMessage(msg);
   }

   public void sendAddCacheDataMessage(VideoPlayerCacheData data) {
      Message msg = SystemUtil.obtainMessage(OP_ADD_CACHE_DATA, data, 0);
      handler.sendMessage(msg);
   }

   public void sendRemoveCacheDataMessage(VideoPlayerCacheData cacheData) {
      Message msg = SystemUtil.obtainMessage(OP_REMOVE_CACHE_DATA, cacheData, 0);
      handler.sendMessage(msg);
   }

   @Override
   public void onBufferingPercentage(String id, float var) {
      Logger.info("VideoPlayerCacheManager", "onBufferingPercentage id :" + id + "; percentage :" + var);
   }

   @Override
   public void onBufferingRate(String id, float var) {
   }

   /**
    * Completion with type 0, which ends up as downloadState 0 on the record.
    */
   @Override
   public void onCompleted(String id, float var) {
      sendDownloadCompleteMessage(id, var, 0);
   }

   /**
    * A finished download is reported with type 1, which is stored as downloadState 1.
    */
   @Override
   public void onDownloadFinish(String id, float var) {
      Logger.info("VideoPlayerCacheManager", "onDownloadFinish id : " + id + "; fileSize = " + var);
      sendDownloadCompleteMessage(id, var, 1);
   }

   /**
    * Runs every OP message one at a time on the cache thread, after the base TaskHandler has seen
    * it.
    */
   final class CacheHandler extends BackendManagerBase.TaskHandler {
      public CacheHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case OP_ADD_PROGRAM:
               Logger.info("VideoPlayerCacheManager", "addProgramListCacheData-------");
               // Converts each queued program into a record, clears the queue and stores the
               // results in one database call, all while holding the list's lock so
               // onProgramInfoLoaded cannot add items mid-pass.
               synchronized(programInfoList) {
                  List<ProgramInfoItem> mCacheProgramList = programInfoList;
                  List<VideoPlayerCacheData> cacheDataList = new ArrayList<VideoPlayerCacheData>();
                  Logger.info("VideoPlayerCacheManager", "addProgramListCacheData : " +
                        "mCacheProgramList.size() = " + programInfoList.size());
                  for (ProgramInfoItem item : mCacheProgramList) {
                     VideoPlayerCacheData cacheData = programToCacheData(item.program,
                           item.bookmark);
                     cacheDataList.add(cacheData);
                  }
                  programInfoList.clear();
                  if (cacheDataList.size() > 0) {
                     cacheDatabase.addCacheDataList(cacheDataList);
                  }
               }
               break;
            case OP_ADD_CACHE_DATA:
               if (msg.obj != null) {
                  cacheDatabase.addCacheData((VideoPlayerCacheData)msg.obj);
               }
               break;
            case OP_REMOVE_CACHE_DATA:
               // A null object is ignored, which covers onEmptySpace when no record was found.
               if (msg.obj != null) {
                  VideoPlayerCacheData data = (VideoPlayerCacheData)msg.obj;
                  clearCacheFromId(data.programId, data.episodesIndex);
               }
               break;
            case OP_DOWNLOAD_NEXT:
               Logger.info("VideoPlayerCacheManager", "downloadNext---");
               synchronized (preCacheDataMap) {
                  // Uses >=, so with maxThreadNumber 1 a single parse or download already blocks a
                  // new task.
                  if (currentRunTaskNumber >= maxThreadNumber || !isOpen() || pausePreCaching) {
                     Logger.info("VideoPlayerCacheManager",
                           "current run task number is max number mCurrentRunTaskNumber ; " +
                                 currentRunTaskNumber + "; WEBOX_CACHE_MAX_THREAD_NUMBER = " + maxThreadNumber +
                                 "; isOpen() = " + isOpen() + "; isPausePreCaching() = " + pausePreCaching);
                     break;
                  }
                  Logger.info("VideoPlayerCacheManager", "getNextCacheData-------");
                  // Unfinished records are tried before records that never started, so partial
                  // downloads are continued first.
                  List<VideoPlayerCacheData> cacheData =
                        cacheDatabase.getIncompleteCacheData();
                  Logger.info("VideoPlayerCacheManager", "not complete size : " + cacheData.size());
                  VideoPlayerCacheData data = selectUncachedData(cacheData);
                  if (data == null) {
                     List<VideoPlayerCacheData> noStartList = cacheDatabase.getNotStartedCacheData();
                     Logger.info("VideoPlayerCacheManager", "not start size : " + noStartList.size());
                     data = selectUncachedData(noStartList);
                  }
                  if (data == null) {
                     Logger.info("VideoPlayerCacheManager", "not need cache program");
                     // The state goes to idle only when no task is still running. Otherwise a
                     // running download keeps its state.
                     if (currentRunTaskNumber == 0) {
                        cacheState = STATE_IDLE;
                     }
                     break;
                  }
                  // The record is reserved only after space has been secured. On failure it stays
                  // in the database and can be chosen on a later run.
                  if (!clearCacheForSpace()) {
                     Logger.info("VideoPlayerCacheManager", "not available space");
                     break;
                  }
                  String id = buildCacheId(data.programId, data.episodesIndex);
                  // Reserving the id before parsing makes selectUncachedData skip this record
                  // until the parse result is handled.
                  preCacheDataMap.put(id, data);
                  Logger.info("VideoPlayerCacheManager", "mPreCacheDataMap.put id : "
                        + id);
                  File file = new File(data.storePath);
                  // Recreates the folder if it was deleted, for example by eviction in
                  // clearCacheForSpace, so that the download has a place to write.
                  if (!file.exists() || StringUtil.isEmpty(data.storePath)) {
                     data.storePath = createCacheFilePath(data.programId,
                           data.episodesIndex, data.priority);
                  }
                  Logger.verbose("VideoPlayerCacheManager",
                        "downloadNext : cacheData.store_path : "
                              + data.storePath + "; provider_url : "
                              + data.providerUrl);
                  Logger.info("VideoPlayerCacheManager",
                        "cacheData.provider_parse_method : "
                              + data.providerParseMethod);
                  // Only parse methods -1 and 0 go through UrlParseThread. Any other method
                  // removes the record and its folder without counting a task.
                  if (data.providerParseMethod == -1
                        || data.providerParseMethod == 0) {
                     new UrlParseThread(data, VideoPlayerCacheManager.this).start();
                     currentRunTaskNumber = currentRunTaskNumber + 1;
                     cacheState = STATE_RUNNING;
                  } else {
                     Logger.info("VideoPlayerCacheManager", "not parse method-----");
                     cacheDatabase.removeCacheData(data);
                     preCacheDataMap.remove(id);
                     Logger.info("VideoPlayerCacheManager", "mPreCacheDataMap.remove id : " + id);
                     FileUtils.deleteFile(data.storePath);
                  }
               }
               break;
            case OP_START_DOWNLOAD:
               if (msg.obj != null) {
                  VideoPlayerCacheData data = (VideoPlayerCacheData)msg.obj;
                  // startTime is saved again whenever handleDownloadError reposts this message for
                  // a retry.
                  data.startTime = SystemUtil.getCurrentTime();
                  cacheDatabase.updateCacheData(data);
                  String id = buildCacheId(data.programId, data.episodesIndex);
                  Logger.info("VideoPlayerCacheManager", "start---- id " + id);
                  // put replaces any entry already present, which is the case when a failed
                  // download is retried under the same id.
                  currentDownloadDataMap.put(id, data);
                  preCacheDataMap.remove(id);
                  downloadServer.start(id, data.providerPlayerUrl, data.storePath, cacheFileSize);
               }
               break;
            case OP_DOWNLOAD_COMPLETE:
               if(msg.obj != null) {
                  ProgressMessage result = (ProgressMessage) msg.obj;
                  String id = result.cacheId;
                  Logger.info("VideoPlayerCacheManager", "onDownloadComplete----");
                  // The id is split back into its parts, so "p1_3" gives program "p1" and episode
                  // 3. A program id that contains "_" produces more than two parts, and the
                  // database update is skipped.
                  String[] params = id.split("_");
                  if(params.length!=2) {
                     Logger.info("VideoPlayerCacheManager",
                           "id wrong format : " + id);
                  } else {
                     String programId = params[0];
                     int episodesIndex = Integer.valueOf(params[1]);
                     VideoPlayerCacheData data = cacheDatabase.findCacheData(programId, episodesIndex);
                     if(data != null){
                        // The size stored is the folder measured on disk; the value reported by
                        // the callback is not used.
                        data.fileSize = FileUtils.getFileSize(data.storePath);
                        data.doneTime = SystemUtil.getCurrentTime();
                        data.downloadState = result.downloadType;
                        cacheDatabase.updateCacheData(data);
                        Logger.info("VideoPlayerCacheManager", "save database");
                     } else {
                        Logger.info("VideoPlayerCacheManager", "data is null, not save database");
                     }
                  }
                  // Cleanup and the count decrement happen even when the record was not found or
                  // the id was malformed.
                  currentDownloadDataMap.remove(id);
                  downloadServer.clear(id);
                  currentRunTaskNumber = currentRunTaskNumber - 1;
                  // Waits three seconds before looking for the next record.
                  scheduleMessage(OP_DOWNLOAD_NEXT, 3000);
               }
               break;
            case OP_DOWNLOAD_PAUSE:
               Logger.info("VideoPlayerCacheManager", "pause----");
               // With nothing downloading, the state becomes idle rather than paused, so isPaused
               // stays false.
               if(currentDownloadDataMap.size() == 0) {
                  cacheState = STATE_IDLE;
                  Logger.info("VideoPlayerCacheManager", "size = 0");
               } else {
                  for (String id : currentDownloadDataMap.keySet()) {
                     downloadServer.pause(id);
                     Logger.info("VideoPlayerCacheManager", "pause : id = " + id);
                  }
                  cacheState = STATE_PAUSE;
               }
               break;
            case OP_DOWNLOAD_RESUME:
               Logger.info("VideoPlayerCacheManager", "resume----");
               // With nothing to resume, startDownloadCache is called instead, which posts
               // OP_DOWNLOAD_NEXT if the limits allow it.
               if(currentDownloadDataMap.size() == 0) {
                  cacheState = STATE_IDLE;
                  Logger.info("VideoPlayerCacheManager", "size = 0");
                  startDownloadCache();
               } else {
                  for (String id : currentDownloadDataMap.keySet()) {
                     downloadServer.resume(id);
                     Logger.info("VideoPlayerCacheManager", "resume : id = " + id);
                  }
                  cacheState = STATE_RUNNING;
               }
               break;
            case OP_DOWNLOAD_ERROR:
               if (msg.obj != null) {
                  String id = (String) msg.obj;
                  handleDownloadError(id);
               }
               break;
            case OP_CLEAR_ALL_CACHE:
               clearAllCache();
               break;
            case OP_CLEAR_CACHE:
               // Frees space on the handler thread. The boolean result is not used here.
               clearCacheForSpace();
               break;
         }
      }

   }

   /**
    * Clears the server's state for the id, then either reposts the start for the same record or
    * removes the record. Which one happens depends on data.allowRetry(). An id that is not
    * downloading gets only the server clear, and a retry leaves currentRunTaskNumber unchanged.
    */
   public void handleDownloadError(String id) {
      Logger.info("VideoPlayerCacheManager", "error ---");
      VideoPlayerCacheData data = currentDownloadDataMap.get(id);
      downloadServer.clear(id);
      if (data != null) {
         if (data.allowRetry()) {
            Logger.info("VideoPlayerCacheManager", "onError --- onStartDownload");
            sendStartDownloadMessage(data);
         } else {
            Logger.info("VideoPlayerCacheManager", "onError --- removeVideoPlayerCacheData");
            // Removal runs clearCacheFromId on the handler thread, which also lowers the task
            // count and deletes the folder.
            sendRemoveCacheDataMessage(data);
         }
      }
   }

   @Override
   public void onError(String id) {
      Message msg = SystemUtil.obtainMessage(OP_DOWNLOAD_ERROR, id, 0);
      handler.sendMessage(msg);
   }

   /**
    * Handles a low-space report for a download. A missing record or folder removes the download.
    * Otherwise space is freed, and the download is removed only if that still fails.
    */
   @Override
   public void onEmptySpace(String id, float var) {
      Logger.info("VideoPlayerCacheManager", "onEmptySpace id = " + id + "; var = " + var);
      boolean isExists = false;
      // Uses the same id format as buildCacheId. Any other shape is only logged.
      String[] parms = id.split("_");
      if(parms.length==2) {
         VideoPlayerCacheData data = cacheDatabase.findCacheData(parms[0],
               Integer.valueOf(parms[1]));
         Logger.info("VideoPlayerCacheManager", "isExistsCachingFile id = "
               + (data != null ? data.programId : null));
         if (data != null && !StringUtil.isEmpty(data.storePath)) {
            Logger.info("VideoPlayerCacheManager", "data.store_path = " +
                  data.storePath);
            File file = new File(data.storePath);
            Logger.info("VideoPlayerCacheManager", "file = " + file +
                  ": file.exists() = " + file.exists());
            isExists = file.exists();
         }
         if (!isExists) {
            // data can be null here. OP_REMOVE_CACHE_DATA ignores a null object, so in that case
            // only the server state is cleared.
            sendRemoveCacheDataMessage(data);
            downloadServer.clear(id);
         } else if (!clearCacheForSpace()) {
            sendRemoveCacheDataMessage(currentDownloadDataMap.get(id));
            downloadServer.clear(id);
         }
      } else {
         Logger.info("VideoPlayerCacheManager", "id wrong format : " + id);
      }
   }

   @Override
   public void onFileType(String id, float var) {
      Logger.info("VideoPlayerCacheManager", "onFileType id : " + id + "; var = " + var);
   }

   @Override
   public void onTimeOut(String id) {
      Logger.info("VideoPlayerCacheManager", "onTimeOut id : " + id);
      onError(id);
   }
   
   private void sendDownloadCompleteMessage(String cacheId, float fileSize, int downloadType) {
      ProgressMessage result = new ProgressMessage(cacheId, fileSize, downloadType);
      Message msg = SystemUtil.obtainMessage(OP_DOWNLOAD_COMPLETE, result, 0);
      handler.sendMessage(msg);
   }

   /**
    * Stops the transfer if the id is downloading, lowering the task count. Otherwise it falls back
    * to the database entry. It then removes the record and deletes its folder. If the record is
    * found in neither place, nothing is deleted.
    */
   public void clearCacheFromId(String programId, int episodesIndex) {
      String id = buildCacheId(programId, episodesIndex);
      Logger.info("VideoPlayerCacheManager", "clearCacheFormId programId = " + id);
      VideoPlayerCacheData data = null;
      if(currentDownloadDataMap.containsKey(id)) {
         data = currentDownloadDataMap.get(id);
         downloadServer.clear(id);
         currentDownloadDataMap.remove(id);
         currentRunTaskNumber = currentRunTaskNumber -1;
      }
      if(data == null) {
         data = cacheDatabase.findCacheData(programId, episodesIndex);
         if (data == null) {
            Logger.info("VideoPlayerCacheManager", "clearCacheFormId : database not " + programId + " data");
            return;
         }
      }
      cacheDatabase.removeCacheData(data);
      FileUtils.deleteFile(data.storePath);
   }

   /**
    * Asks the database for the earliest record relative to the given one and clears that record.
    * It returns true when a record was returned and cleared, and false when none was returned.
    */
   public boolean deleteNextCacheProgram(VideoPlayerCacheData data) {
      Logger.info("VideoPlayerCacheManager", "deleteNextCacheProgram------");
      VideoPlayerCacheData earliestData = cacheDatabase.deleteEarliestCacheData(data);
      if(earliestData == null) {
         Logger.info("VideoPlayerCacheManager", "earliestData is null");
         return false;
      }
      clearCacheFromId(earliestData.programId,
            earliestData.episodesIndex);
      Logger.info("VideoPlayerCacheManager", "deleteNextCacheProgram done.... filesize = " +
            earliestData.fileSize);
      return true;
   }

   /**
    * For example, "p1" and 3 give "p1_3". Completion and space callbacks split on "_", so program
    * ids must not contain that character.
    */
   private static String buildCacheId(String programId, int episodesIndex) {
      return programId + "_" + episodesIndex;
   }

   /**
    * Deletes every record except priority 3, wipes the non-temp root, cancels all downloads and
    * resets the counters. Any in-flight parse results are discarded when they arrive.
    */
   public void clearAllCache() {
      // entries with priority 3 (temporary cache) are kept
      Logger.info("VideoPlayerCacheManager", "clearAllCache----");
      List<VideoPlayerCacheData> cacheDataList = cacheDatabase.getAllCacheData();
      // A null list skips both the record deletion and the wipe of the main root. The temp root is
      // never touched here.
      if(cacheDataList != null) {
         List <VideoPlayerCacheData> deletList = new ArrayList<VideoPlayerCacheData>();
         for (VideoPlayerCacheData data : cacheDataList) {
            if (data.priority != 3) {
               deletList.add(data);
            }
         }
         cacheDatabase.deleteCacheDataList(deletList);
         FileUtils.deleteFile("/media/VideoplayerCache/");
      }
      // Downloads are cancelled whatever their priority, including priority-3 records that stay in
      // the database.
      for(String id : currentDownloadDataMap.keySet()) {
         downloadServer.clear(id);
         Logger.info("VideoPlayerCacheManager", "clear : id = " + id);
      }
      currentDownloadDataMap.clear();
      preCacheDataMap.clear();
      cacheState = STATE_IDLE;
      // Resetting to zero discards the counts of parses still running. Their results are dropped
      // later because their ids are no longer in preCacheDataMap.
      currentRunTaskNumber = 0;
      programInfoList.clear();
   }
}
