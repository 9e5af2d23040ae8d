/*
 * Loads a program's details and episode lists for a program-info screen, then reports them to a
 * single ProgramInfoListener as numbered messages and error codes. Load methods issue HttpRequest2
 * calls with this object as the ResultCallback, and onResult routes each reply by request type to
 * handlers that parse it, merge paged episodes into one Program held in playbackInfo, cache it,
 * and request the remaining pages once the first arrives. Playback history comes from a
 * BookmarkStore given through loadHistory or setService, and the program is delivered once that
 * store exists and the pages up to the bookmarked episode are in. Tab selection maps tabs of
 * tabSize episodes onto downloaded pages; other public methods start playback, toggle favorites,
 * open artist screens and send statistics. release drops the listener and cancels pending
 * requests, after which replies are ignored.
 */
package com.alvilin.livevideo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.ProgramListParser;
import com.alvilin.common.api.impl.parser.ResponseParser;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.EpisodeInfo;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.PlaybackInfo;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.cache.ConfigurationCache;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.VideoPlayerCacheData;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.livevideo.ArtistProgramActivity;
import com.alvilin.livevideo.VideoActivity;
import com.alvilin.livevideo.ads.ObjectCache;
import com.alvilin.livevideo.ads.PlayerUtils;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.update.ProgramRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one program screen: the constructor, history loading and each page reply
 * fill its state, and the tab and play methods read it.
 */
public final class ProgramInfoController
  implements ResultCallback
{
  /**
   * Receiver of every message; null after release, which makes onResult drop replies and the
   * notify methods do nothing.
   */
  private ProgramInfoListener listener;
  /**
   * Becomes true when message 1 is delivered or error 1 or 5 is reported, and is never reset;
   * volatile so a write in one thread is seen by reads in another.
   */
  private volatile boolean notified = false;
  /**
   * Category source used for this category's favorite info and for the visible-id check in
   * setFavorite.
   */
  private CategoryCache favoriteManager;
  /**
   * Last page a pending tab selection still needs, or -1 when no selection is waiting; the
   * soap-drama handler delivers the tab and resets it once that page is in.
   */
  private volatile int endPage = -1;
  /**
   * Offset of the selected tab inside the episode list collectEpisodes joins; the next field is
   * the tab's episode count.
   */
  private int startItem = -1;
  private int endItem = -1;
  private Activity activity;
  /**
   * One slot per page, indexed by page number; a null slot means that page has not arrived, which
   * is what isPagesLoaded tests.
   */
  private Program[] pages;
  private Intent completeIntent;
  /**
   * First page the selected tab touches; -1 until onTabSelected runs.
   */
  private int startPage = -1;
  private int totalCount;
  private BookmarkStore service = null;
  /**
   * Selected tab, each tab covering tabSize episodes; also derived from the bookmark's flat
   * episode index.
   */
  private int tabIndex;
  private int tabSize = 30;
  /**
   * Default only; the constructor replaces it with the configured value.
   */
  private int pageSize = 100;
  private Intent failIntent;
  /**
   * Holds the ids read from the intent and the merged Program; the page handlers also lock on it.
   */
  private PlaybackInfo playbackInfo = new PlaybackInfo();
  private ObjectCache cacheStore;
  private boolean hasHistory = false;
  /**
   * Volatile so a bookmark set under historyLock is seen by page handlers running under the
   * playbackInfo lock.
   */
  private volatile Bookmark history = null;
  private Category favInfo;
  private int pageCount;
  /**
   * True once the bookmark's episode id was found in a downloaded page; stops further searches and
   * the clamping of an out-of-range index.
   */
  private boolean historyMatched;
  private Object historyLock = new Object();
  private boolean triggeredByPush = false;
  private boolean statisticsReported = false;
  private HashMap<String, Object> pushParams = new HashMap();
  /**
   * Page numbers whose request failed; notifyIfReady and hasFailedPageBefore turn them into
   * errors.
   */
  private List<Integer> failedPages = new ArrayList();
  /**
   * Requests still in flight, removed on reply and cancelled in release.
   */
  private List<HttpRequest2> pendingRequests = new ArrayList();
  /**
   * Set by setService on push-opened screens when the store reports no metro callback; read
   * through isPushPending.
   */
  private boolean metroPending = false;

  /**
   * Reads ids and the created type from the intent, sizes pages from configuration, builds the
   * failure and completion broadcasts, and copies push fields when the screen was opened from a
   * push message. With a null intent only the activity is kept, so caches, broadcasts and ids stay
   * unset.
   */
  public ProgramInfoController(Activity activity, Intent intent)
  {
    historyMatched = false;

    this.activity = activity;
    if (intent != null)
    {
      this.cacheStore = ObjectCache.getInstance();
      this.favoriteManager = CategoryCache.getInstance();
      this.playbackInfo.categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 0);
      this.playbackInfo.programId = intent.getStringExtra("intent.extra.PROGRAM_ID");
      this.playbackInfo.createdType = intent.getExtras().getInt("created_type");

      ConfigurationCache configurationCache = ConfigurationCache.getInstance();
      configurationCache.getConfiguration(activity);
      // The value read through getTimeout is used as the page size, so it decides how many
      // episodes each page request asks for and how flat indexes map to pages.
      this.pageSize = configurationCache.getTimeout();
      this.playbackInfo.endIndex = this.pageSize;
      this.playbackInfo.startIndex = 0;
      this.playbackInfo.program = null;

      this.favInfo = this.favoriteManager.getCategory(activity, this.playbackInfo.categoryId);

      this.failIntent = new Intent();
      this.failIntent.setAction("alvilin.intent.action.PROGRAM_INFO_LOAD_FAILED");
      this.completeIntent = new Intent();
      this.completeIntent.setAction("alvilin.intent.action.PROGRAM_INFO_LOAD_COMPLETE");

      // The fields put here are sent by setService once a store arrives, and again with if_play 1
      // when playDefaultEpisode starts playback.
      if (intent.getBooleanExtra("intent.extra.triggered_by_push_msg_notify", false))
      {
        this.triggeredByPush = true;
        this.pushParams.put("session_id", intent.getStringExtra("session_id"));
        this.pushParams.put("device_id", intent.getStringExtra("device_id"));
        this.pushParams.put("session_type", intent.getStringExtra("session_type"));
        this.pushParams.put("if_arrive", Integer.valueOf(1));
        this.pushParams.put("if_click", Integer.valueOf(1));
        this.pushParams.put("if_play", Integer.valueOf(intent.getIntExtra("if_play", 0)));
        this.pushParams.put("time_stamp", Long.valueOf(intent.getLongExtra("time_stamp", 0L)));
        this.pushParams.put("message_type", intent.getStringExtra("message_type"));
      }
      // setGuessLikeAllowed runs on a new thread, not on the caller's.
      if (intent.getBooleanExtra("intent.extra.triggered_by_push_msg_guess_like", false))
        new Thread()
        {
          @Override
          public final void run()
          {
            PushMessageHandler.setGuessLikeAllowed();
          }
        }
        .start();
    }
  }

  /**
   * Builds extras for opening another program from the recommendation list, or returns null when
   * the program is null or the session id empty. Position is zero-based, so 0 becomes position_no
   * "1-1"; created_type 2 later picks the second funnel event in reportPlayFunnel.
   */
  public static Bundle buildRecommendArgs(Program program, String sessionId, int position) {
    Bundle bundle = null;
    if ((program != null) && (!StringUtil.isEmpty(sessionId))) {
      bundle = new Bundle();
      bundle.putInt("intent.extra.CATEGORY_ID", program.categoryId);
      bundle.putString("intent.extra.PROGRAM_ID", program.id);
      bundle.putString("intent.extra.PROGRAM_POSTER", program.getPosterUrl());
      bundle.putString("intent.extra.PROGRAM_TITLE", program.title);
      bundle.putString("intent.extra.IMAGE_FETCHER_TYPE", "program_info_image_fetcher");
      bundle.putString("session_id", sessionId);
      bundle.putString("session_type", "recommend");
      bundle.putString("position_no", "1-" + (position + 1));
      bundle.putString("position_type", "program_info");
      bundle.putInt("created_type", 2);
    }
    return bundle;
  }

  /**
   * Forwards a message when a listener is set; only message 1, the program, marks it delivered.
   * Codes used here: 1 program, 2 bookmark, 3 recommended list, 4 episode slice or full episode
   * list.
   */
  private void notifyData(int msg, Object data) {
    Logger.info("ProgramInfoController", "responseSucess, msg : " + msg + ", mListener : " + this.listener + ", mHasNotifyProgramInfo : " + this.notified);
    if (this.listener != null) {
      this.listener.onNotifyData(msg, data);
      if (msg == 1)
        this.notified = true;
    }
  }

  /**
   * Tracks an accepted request for cancellation; skipped once release has set the list to null.
   */
  private void addRequest(HttpRequest2 request)
  {
    if (this.pendingRequests != null)
      this.pendingRequests.add(request);
  }

  /**
   * Handles one page of a paged program from request types 1 and 4, with the page number read back
   * from the request payload. The first good page sizes pages, becomes the merged program and
   * triggers requests for every other page; each later page is merged, and every arrival checks
   * whether a waiting tab or the whole program can now be delivered.
   */
  private void handleSoapPageResponse(HttpRequest2 request, int resultCode, Object response)
  {
    int pageNo = ((Integer)request.getPayload()).intValue();

    // playbackInfo holds the merged program and is also the monitor that serializes page responses, so
    // merging, counting and the "all loaded" check see one consistent state.
    synchronized (this.playbackInfo) {
      // On failure: error 1 if nothing was delivered yet, error 4 if a tab is waiting (its wait is
      // cleared), and the page is recorded so later checks can report it.
      if (resultCode != 1) {
        if (!this.notified) {
          notifyError(1);
        }
        if (this.endPage >= 0) {
          notifyError(4);
          this.endPage = -1;
        }
        Logger.info("ProgramInfoController", "download page failure, pageNo: " + pageNo);
        this.failedPages.add(Integer.valueOf(pageNo));
        this.activity.sendStickyBroadcast(this.failIntent);
      } else if ((request != null) && (response != null))
        try
        {
          Logger.info("ProgramInfoController", "page downloaded, pageNo: " + pageNo + ", begin to parse program >>>>>> ");

          ProgramListParser parser = new ProgramListParser();
          Program program = 
            parser.parse(ResponseParser.parse((String)response));

          // A program with no id counts as a failed load; one whose first episode has no sources
          // gets error 5 instead. Both are reported only before delivery.
          if ((program == null) || (StringUtil.isEmpty(program.id))) {
            if (!this.notified) {
              notifyError(1);
              this.activity.sendStickyBroadcast(this.failIntent);
            }
          } else if ((program.episodes == null) || (program.episodes.size() <= 0) || (program.episodes.get(0).sources == null) || (program.episodes.get(0).sources.size() <= 0)) {
            if (!this.notified) {
              notifyError(5);
              this.activity.sendStickyBroadcast(this.failIntent);
            }
          } else{
            // Pages other than 0 are requested only from the block below, so the first successful
            // reply reaching here is page 0.
            if ((this.pages == null) || (this.pages.length == 0)) {
              this.totalCount = program.totalCount;
              // Ceiling division: totalCount 250 with pageSize 100 gives 2 + 1 = 3 pages. With
              // totalCount 0 the array is empty, storing the page throws, and the catch reports
              // error 1.
              this.pageCount = (this.totalCount / this.pageSize + (this.totalCount % this.pageSize > 0 ? 1 : 0));
              this.pages = new Program[this.pageCount];
              // Page 0's Program also becomes playbackInfo.program below, so both refer to the same
              // object and its episodes list grows as later pages are merged in.
              this.pages[pageNo] = program;
            }

            if (this.playbackInfo.program == null) {
              // Keeps at most five actors on the shown program.
              if ((program.actors != null) && (program.actors.size() > 5)) {
                program.actors = program.actors.subList(0, 5);
              }
              this.playbackInfo.program = program;
              // Lets history deliver the program as soon as page 0 is in; the same check runs
              // again below on every later page until delivery.
              notifyIfReady();

              // All remaining pages are requested at once, so replies can arrive in any order;
              // each is merged on arrival.
              if (this.pageCount > 1) {
                for (int i = 1; i < this.pageCount; i++) {
                  loadCartoonPage(i);
                }
              }
            }

            // A null slot means the page is new; page 0 was stored above and skips this, so its
            // episodes are not added twice. The copy is appended to the shared list and sorted by
            // EpisodeInfo's natural order.
            if (this.pages[pageNo] == null) {
              this.pages[pageNo] = program;

              List episodes = new ArrayList();
              for (int i = 0; i < program.episodes.size(); i++) {
                episodes.add(program.episodes.get(i));
              }
              this.playbackInfo.program.episodes.addAll(episodes);
              Collections.sort(this.playbackInfo.program.episodes);
            }

            // The cached entry is the same growing Program, stored again after each page.
            this.cacheStore.put(this.playbackInfo.programId, this.playbackInfo.program);

            if (!this.notified) {
              notifyIfReady();
            }

            // A tab chosen before its pages arrived is answered here: once pages 0 through endPage
            // are in, its slice goes out as message 4 and the wait is cleared.
            if ((this.endPage >= 0) && (isPagesLoaded(this.endPage))) {
              List dramaList = collectEpisodes();
              Log.d("ProgramInfoController", "handleSoapDramaOrCartoonRespone    mEndPageIndex = " + this.endPage + (dramaList == null));
              notifyData(4, dramaList);
              this.endPage = -1;
              Log.d("ProgramInfoController", "handleSoapDramaOrCartoonRespone    mEndPageIndex = " + this.endPage);
            }

            // isPagesLoaded(pageCount) checks every slot, because its loop stops at pageCount.
            if (isPagesLoaded(this.pageCount)) {
              Logger.info("ProgramInfoController", "all page download finished!");
              // If the bookmark's episode was never found and its index lies past the end, it is
              // clamped to the last episode: index 300 with 250 episodes becomes 249, tab 249/30 =
              // 8.
              if ((!this.historyMatched) && (this.history != null) && (this.history.episodesIndex > this.playbackInfo.program.episodes.size())) {
                int index = 0;
                if (this.playbackInfo.program.episodes.size() > 0) {
                  index = this.playbackInfo.program.episodes.size() - 1;
                }
                this.history.episodesIndex = index;
                this.tabIndex = (this.history.episodesIndex / this.tabSize);
              }
              // With every page in, the program is delivered even when the bookmark was not
              // matched.
              if ((!this.notified) && (this.service != null)) {
                notifyData(1, this.playbackInfo.program);
              }

              // The completion broadcast is sticky, so a receiver registered later still gets it.
              this.activity.sendStickyBroadcast(this.completeIntent);
            }
          }
        } catch (Throwable e) {
          e.printStackTrace();
          // Any parse or merge error counts as error 1, reported only before delivery.
          if (!this.notified)
            notifyError(1);
        }
      else if (!this.notified)
        notifyError(1);
    }
  }

  /**
   * Handles one page of a type-3 program with the same sizing, merge and follow-up requests as the
   * soap-drama handler, but episodes are kept in descending order and the full merged list is sent
   * as message 4 instead of a tab slice.
   */
  private void handleVarietyPageResponse(HttpRequest2 request, int resultCode, Object response)
  {
    int pageNo = ((Integer)request.getPayload()).intValue();
    // Unlike the soap-drama path, a failure here is handled before taking playbackInfo.
    if (resultCode != 1) {
      if (!this.notified) {
        notifyError(1);
      }
      if (this.endPage >= 0) {
        notifyError(4);
        this.endPage = -1;
      }
      Logger.info("ProgramInfoController", "download page failure, pageNo: " + pageNo);
      this.failedPages.add(Integer.valueOf(pageNo));
      this.activity.sendStickyBroadcast(this.failIntent);
    }
    else {
      synchronized (this.playbackInfo) {
        // An empty reply reports error 4 unconditionally and error 1 before delivery.
        if ((request == null) || (response == null)) {
          notifyError(4);
          if (!this.notified) {
            notifyError(1);
          }
          this.activity.sendStickyBroadcast(this.failIntent);
        } else {
          try {
            Logger.info("ProgramInfoController", "page downloadeed, pageNo: " + pageNo + ", begin to parse program >>>>>> ");
            ProgramListParser parser = new ProgramListParser();
            Program program = 
              parser.parse(ResponseParser.parse((String)response));

            if ((program == null) || (StringUtil.isEmpty(program.id))) {
              if (!this.notified) {
                notifyError(1);
                this.activity.sendStickyBroadcast(this.failIntent);
              }
            } else if ((program.episodes.size() <= 0) || (program.episodes.get(0).sources.size() <= 0)) {
              if (!this.notified) {
                notifyError(5);
                this.activity.sendStickyBroadcast(this.failIntent);
              }
            }
            else {
              if ((this.pages == null) || (this.pages.length == 0)) {
                this.totalCount = program.totalCount;
                this.pageCount = (this.totalCount / this.pageSize + (this.totalCount % this.pageSize > 0 ? 1 : 0));
                this.pages = new Program[this.pageCount];
                this.pages[pageNo] = program;
              }

              if (this.playbackInfo.program == null) {
                // Keeps at most five presenters on the shown program.
                if ((program.presenters != null) && (program.presenters.size() > 5)) {
                  program.presenters = program.presenters.subList(0, 5);
                }
                this.playbackInfo.program = program;
                // The first page is in order as the later pages are merged: descending.
                Collections.sort(program.episodes);
                Collections.reverse(program.episodes);
                notifyIfReadyVariety();

                // Follow-up pages are requested as type 3, so their replies come back to this
                // handler.
                if (this.pageCount > 1) {
                  for (int i = 1; i < this.pageCount; i++) {
                    loadVarietyPage(i);
                  }
                }

              }

              // The same double-merge guard as the soap-drama path: a later page is merged, then
              // sorting and reversing leaves variety episodes in descending order.
              if (this.pages[pageNo] == null) {
                this.pages[pageNo] = program;
                this.playbackInfo.program.episodes.addAll(program.episodes);
                Collections.sort(this.playbackInfo.program.episodes);
                Collections.reverse(this.playbackInfo.program.episodes);
              }

              this.cacheStore.put(this.playbackInfo.programId, this.playbackInfo.program);

              if (!this.notified) {
                notifyIfReadyVariety();
              }

              // When the last missing page is merged the full episode list goes out as message 4,
              // whether or not the program was already delivered.
              if (isPagesLoaded(this.pageCount)) {
                Logger.info("ProgramInfoController", "all page download finished!");
                if ((!this.notified) && (this.service != null)) {
                  notifyData(1, this.playbackInfo.program);
                }
                notifyData(4, this.playbackInfo.program.episodes);
                this.activity.sendStickyBroadcast(this.completeIntent);
              }
            }
          } catch (Throwable e) {
            e.printStackTrace();
            // Errors here report both the list error 4 and, before delivery, error 1.
            notifyError(4);
            if (!this.notified) {
              notifyError(1);
            }
            this.activity.sendStickyBroadcast(this.failIntent);
          }
        }
      }
    }
  }

  /**
   * Requests one page as type 4, so its reply goes to the soap-drama handler. A refused request or
   * an exception reports error 1; an accepted one is tracked for release.
   */
  private void loadCartoonPage(int pageNo) {
    try {
      Logger.info("ProgramInfoController", "loadCartoonInfo(), pageNo: " + pageNo + " begin >>>>>>");

      HttpRequest2 request = new HttpRequest2();
      HashMap map = new HashMap();

      boolean result = 
        ProgramRequests.loadProgramPage(request, 4, this, this.playbackInfo.categoryId, this.playbackInfo.programId, this.pageSize, pageNo, map);

      Logger.info("ProgramInfoController", "loadCartoonInfo() finished, download result : " + result);
      if (!result)
        notifyError(1);
      else
        addRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      notifyError(1);
    }
  }

  /**
   * Requests one page as type 3, routed to the variety handler; errors are handled as in
   * loadCartoonPage.
   */
  private void loadVarietyPage(int pageNo) {
    try {
      Logger.info("ProgramInfoController", "loadVarietyInfo(), pageNo: " + pageNo + " begin >>>>>>");
      HttpRequest2 request = new HttpRequest2();
      HashMap map = new HashMap();

      boolean result = 
        ProgramRequests.loadProgramPage(request, 3, this, this.playbackInfo.categoryId, this.playbackInfo.programId, this.pageSize, pageNo, map);

      Logger.info("ProgramInfoController", "loadVarietyInfo() finished, download result : " + result);
      if (!result)
        notifyError(1);
      else
        addRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      notifyError(1);
    }
  }

  /**
   * Errors other than 1 and 5 always reach the listener. Errors 1 and 5 pass only before delivery,
   * and reporting either marks the program delivered, so at most one of them is ever seen.
   */
  private void notifyError(int msg)
  {
    Logger.info("ProgramInfoController", "responserError, msg : " + msg + ", mListener : " + this.listener);
    if (this.listener != null)
      if ((msg != 1) && (msg != 5)) {
        this.listener.onResponseError(msg);
      } else if (!this.notified) {
        this.listener.onResponseError(msg);
        this.notified = true;
      }
  }

  // True when every page up to the given index has been downloaded.
  private boolean isPagesLoaded(int index)
  {
    boolean result = false;
    // Indexes from 0 to pages.length are accepted and the loop also stops at pageCount, so passing
    // pageCount checks every slot; an idle endPage of -1 gives false.
    if ((index >= 0) && (this.pages != null) && (index <= this.pages.length) && (this.pages != null)) {
      for (int i = 0; (i <= index) && (i < this.pageCount); i++) {
        if (this.pages[i] == null) {
          return result;
        }
      }

      result = true;
    }
    return result;
  }

  /**
   * Maps a flat episode index to its page: with pageSize 100, index 207 is on page 2; negative
   * indexes map to page 0.
   */
  private int pageOfIndex(int index)
  {
    return index < 0 ? 0 : index / this.pageSize;
  }

  /**
   * Keeps only the first non-null store. On push-opened screens each call with a store records
   * whether it has a metro callback (metroPending false when it has one or the check throws) and
   * sends the push statistics.
   */
  public final void setService(BookmarkStore service)
  {
    if (service != null) {
      if (this.service == null)
        this.service = service;
      if (this.triggeredByPush)
      {
        if (service != null) {
          try {
            if (service.hasMetroCallback()) {
              Logger.verbose("ProgramInfoController", "program info get hasMetroCallback");
              this.metroPending = false;
            } else {
              Logger.verbose("ProgramInfoController", "program info NO MetroCallback");
              this.metroPending = true;
            }
          }
          catch (Exception e) {
            this.metroPending = false;
            e.printStackTrace();
          }

        }

        if (this.service == null) {
          Logger.error("ProgramInfoController", "triggerStatisticsForPushMessageEvent service is null");
        }
        else
          try {
            Logger.debug("ProgramInfoController", "triggerStatisticsForPushMessageEvent:" + this.pushParams);
            this.service.sendStatistic(this.pushParams);
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }
  }

  /**
   * Sends one funnel event for every play, plus a second chosen by createdType 1 or 2; other
   * values add none. Failures are only logged.
   */
  private void reportPlayFunnel()
  {
    try {
      Logger.verbose("FunnelStatistics", "ProgramInfoController.play() mProgramInfo.createdType = " + 
        this.playbackInfo.createdType);

      FunnelStatistics.onEvent(this.activity, FunnelStatistics.getFunnelEvent(1002));

      if (this.playbackInfo.createdType == 1)
        FunnelStatistics.onEvent(this.activity, FunnelStatistics.getFunnelEvent(2003));
      else if (this.playbackInfo.createdType == 2)
        FunnelStatistics.onEvent(this.activity, FunnelStatistics.getFunnelEvent(2006));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Searches downloaded pages for the bookmark's episode id and on a hit rewrites episodesIndex as
   * a flat index and derives the tab: position 7 on page 2 with pageSize 100 gives 207 and tab
   * 207/30 = 6. Returns at once after a match or while store, bookmark or pages are missing.
   */
  private void updateHistoryIndex() {
    Logger.info("ProgramInfoController", "updateHistoryEpisodeIndex >>>>>> ");
    if ((this.historyMatched) || (this.service == null) || (this.history == null) || (this.pages == null)) {
      Logger.info("ProgramInfoController", "stop updateHistoryEpisodeIndex <<<<<<");
      return;
    }

    for (int pageIndex = 0; pageIndex < this.pages.length; pageIndex++) {
      if (this.pages[pageIndex] != null)
      {
        // Page 0's list also holds merged later pages, so only its first pageSize entries are
        // scanned.
        for (int index = 0; (index < this.pages[pageIndex].episodes.size()) && (index < this.pageSize); index++) {
          EpisodeInfo info = this.pages[pageIndex].episodes.get(index);
          if ((info != null) && (info.id == this.history.episodeId)) {
            this.historyMatched = true;
            this.history.episodesIndex = (index + pageIndex * this.pageSize);
            this.tabIndex = (this.history.episodesIndex / this.tabSize);
            notifyData(2, this.history);
            Logger.info("ProgramInfoController", "updated mHistoryData.episodesIndex = " + this.history.episodesIndex);
            break;
          }
        }
      }
    }
    Logger.info("ProgramInfoController", "updateHistoryEpisodeIndex execute finished!!!!!!");
  }

  /**
   * Does nothing without a store; loadHistory covers pages that finish first. With no bookmark it
   * builds a default one and delivers the program at once. Otherwise the program goes out when the
   * bookmark's episode was found and every page up to its page is in, or error 1 is reported if
   * that page failed.
   */
  private void notifyIfReady() {
    if (this.service == null) {
      return;
    }

    synchronized (this.historyLock) {
      if (this.history == null) {
        initHistory();
        notifyData(1, this.playbackInfo.program);
      }
    }

    updateHistoryIndex();

    int pageIndex = pageOfIndex(this.history.episodesIndex);

    if ((isPagesLoaded(pageIndex)) && (!this.notified) && (this.historyMatched))
      notifyData(1, this.playbackInfo.program);
    else if ((this.failedPages.size() > 0) && (this.failedPages.contains(Integer.valueOf(pageIndex))))
      notifyError(1);
  }

  /**
   * Same steps as notifyIfReady without the history lock, and each program delivery is followed by
   * the full episode list as message 4.
   */
  private void notifyIfReadyVariety()
  {
    if (this.service == null) {
      return;
    }

    if (this.history == null) {
      initHistory();
      notifyData(1, this.playbackInfo.program);
      notifyData(4, this.playbackInfo.program.episodes);
    }

    updateHistoryIndex();

    int pageIndex = pageOfIndex(this.history.episodesIndex);
    if ((isPagesLoaded(pageIndex)) && (!this.notified) && (this.historyMatched)) {
      notifyData(1, this.playbackInfo.program);
      notifyData(4, this.playbackInfo.program.episodes);
    }
    else if ((this.failedPages.size() > 0) && (this.failedPages.contains(Integer.valueOf(pageIndex))))
      notifyError(1);
  }

  /**
   * Builds a default bookmark pointing at the merged program's first episode, index 0, fills
   * device fields from PlayerUtils and delivers it as message 2. Errors are only logged; history
   * is assigned first, so a failure part way leaves it set but partly filled.
   */
  private void initHistory()
  {
    try
    {
      synchronized (this.historyLock) {
        Logger.info("ProgramInfoController", "initHistoryData : begin >>>>>> ");

        this.history = new Bookmark();
        this.history.category = this.playbackInfo.program.categoryId;
        this.history.imgUrl = this.playbackInfo.program.getPosterUrl();
        this.history.description = this.playbackInfo.program.description;
        this.history.score = this.playbackInfo.program.rating;
        this.history.id = this.playbackInfo.program.id;

        this.history.updateTime = SystemUtil.getCurrentTime();
        this.history.type = PlayerUtils.getDeviceType();
        this.history.typeId = PlayerUtils.getDeviceCode();
        this.history.name = PlayerUtils.getWeboxLabel();
        this.history.avatarUrl = PlayerUtils.getDeviceName();
        this.history.source = this.playbackInfo.program.source;

        this.history.title = this.playbackInfo.program.title;

        this.history.episodeTitle = this.playbackInfo.program.episodes.get(0).title;
        this.history.episodeId = this.playbackInfo.program.episodes.get(0).id;

        this.history.episodesIndex = 0;

        Logger.info("ProgramInfoController", "initHistoryData, mHistoryData.episodesIndex : " + this.history.episodesIndex);

        notifyData(2, this.history);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * True when any page from 0 to endPage failed, meaning the selected tab cannot complete; with
   * endPage -1 the loop does not run.
   */
  private boolean hasFailedPageBefore() {
    boolean result = false;
    for (int index = 0; index <= this.endPage; index++)
      if (this.failedPages.contains(Integer.valueOf(index))) {
        result = true;
        break;
      }
    return result;
  }

  /**
   * Joins pages startPage..endPage and returns the selected tab's slice, or null if a needed page
   * is missing. Example with tabSize 30, pageSize 100, 250 episodes: tab 3 joins pages 0 and 1,
   * startItem 90, slice 90..119; tab 8 uses page 2 only, startItem 40, length 250 - 240 = 10.
   */
  private List<EpisodeInfo> collectEpisodes() {
    if ((this.pages == null) || (this.endPage < 0) || (this.pages[this.startPage] == null))
    {
      return null;
    }if (this.tabIndex != -1) {
      this.startItem = ((this.tabIndex <= 0 ? 0 : this.tabIndex * this.tabSize % this.pageSize));
      if (this.tabIndex < 0)
      {
        this.endItem = 0; } else {
        int end = this.tabIndex * this.tabSize;
        // Reduces to tabSize, or to totalCount minus the tab's first index when the tab runs past
        // the end.
        end = (this.tabIndex + 1) * this.tabSize > this.totalCount ? this.totalCount - end : end + this.tabSize - end;
        this.endItem = end;
      }
      Logger.info("ProgramInfoController", "mStartItemIndex: " + this.startItem);
      Logger.info("ProgramInfoController", "mEndItentIndex: " + this.endItem);
    }
    List result = new ArrayList();

    for (int pageNo = this.startPage; pageNo <= this.endPage; pageNo++) {
      if (this.pages[pageNo] == null)
      {
        return null; }
      List episodes;
      // Page 0 shares its list with the merged program, which holds every merged page, so only its
      // first pageSize entries are taken to keep the joined list aligned with page boundaries.
      if (pageNo == 0)
      {
        if (this.pages[0].episodes.size() > this.pageSize) {
          episodes = new ArrayList();
          for (int index = 0; index < this.pageSize; index++) {
            episodes.add(this.pages[0].episodes.get(index));
          }
          result.addAll(episodes);
        } else {
          result.addAll(this.pages[pageNo].episodes); }
      }
      else
      {
        result.addAll(this.pages[pageNo].episodes);
      }
    }
    return result.subList(this.startItem, this.startItem + this.endItem);
  }

  /**
   * Records the tab and the pages it covers. If they are all in, the slice goes out now as message
   * 4; if one already failed, error 4 is reported; otherwise endPage stays set for the soap-drama
   * handler. Example with tabSize 30, pageSize 100: tab 4 covers 120..149, so startPage 121/100 =
   * 1 and endPage 150/100 = 1.
   */
  public final void onTabSelected(int index)
  {
    Logger.info("ProgramInfoController", "onTabSelected, tabIndex : " + index);

    if (index < 0) {
      return;
    }
    this.tabIndex = index;
    this.startPage = ((this.tabIndex <= 0) ? 0 : (this.tabIndex * this.tabSize + 1) / this.pageSize);

    if (this.tabIndex > 0) {
      index = (this.tabIndex + 1) * this.tabSize;
      index = index > this.totalCount ? this.totalCount : index;

      // The page holding the tab's last episode; an exact multiple steps back one, so an end of
      // 200 gives page 1, not 2.
      this.endPage = (index / this.pageSize + (index % this.pageSize == 0 ? -1 : 0));
    } else {
      this.endPage = 0;
    }

    Logger.info("ProgramInfoController", "mStartPageIndex: " + this.startPage);
    Logger.info("ProgramInfoController", "mEndPageIndex: " + this.endPage);

    if (isPagesLoaded(this.endPage)) {
      List array = collectEpisodes();
      notifyData(4, array);
      this.endPage = -1;
    } else if (hasFailedPageBefore()) {
      notifyError(4);
    }
  }

  /**
   * Sends one play statistic for screens opened with both a session id and type, at most once per
   * controller; recommend sessions add position fields, search sessions add keyword fields. When
   * either value is empty nothing is sent and the flag stays clear.
   */
  public final void reportPushPlay(Activity activity, BookmarkStore service)
  {
    try {
      Intent intent = activity.getIntent();
      if ((this.statisticsReported) || (service == null) || (intent == null)) {
        return;
      }
      String sessionId = intent.getStringExtra("session_id");
      String sessionType = intent.getStringExtra("session_type");

      if ((!StringUtil.isEmpty(sessionId)) && (!StringUtil.isEmpty(sessionType))) {
        HashMap params = new HashMap();
        params.put("session_type", sessionType);
        params.put("session_id", sessionId);
        params.put("category", Integer.valueOf(intent.getIntExtra("intent.extra.CATEGORY_ID", 0)));
        params.put("program_id", intent.getStringExtra("intent.extra.PROGRAM_ID"));
        params.put("program_title", intent.getStringExtra("intent.extra.PROGRAM_TITLE"));
        params.put("if_play", Integer.valueOf(1));
        params.put("device_id", AccountApi.getUuid(activity));
        params.put("time_stamp", Long.valueOf(SystemUtil.getCurrentTime()));

        if ("recommend".equals(sessionType)) {
          params.put("position_no", intent.getStringExtra("position_no"));
          params.put("position_type", intent.getStringExtra("position_type"));
        } else if ("search".equals(sessionType)) {
          params.put("keywords", intent.getStringExtra("keywords"));
          params.put("quanpin", intent.getStringExtra("quanpin"));
          params.put("jianpin", intent.getStringExtra("jianpin"));
        }
        service.sendStatistic(params);
        this.statisticsReported = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Entry point for every reply; with no listener, as after release, replies are dropped before
   * anything else. Types 1 and 4 go to the soap-drama handler, 3 to the variety handler, 5 is
   * parsed as an EpisodeList for message 3, and 2 is a one-reply program; other types are ignored.
   */
  @Override
  public final void onResult(HttpRequest2 request, int type, HttpResponse2 response)
  {
    Logger.info("ProgramInfoController", "onResponse, request: " + request + " , type: " + type + " response: " + response);
    if ((this.listener == null) || (response == null)) {
      return;
    }
    try
    {
      this.pendingRequests.remove(request);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    int resultCode = response.getStatusCode();
    Object responseData = response.getData();

    switch (type) {
    case 1:
    case 4:
      handleSoapPageResponse(request, resultCode, responseData);
      break;
    case 3:
      handleVarietyPageResponse(request, resultCode, responseData);
      break;
    // A failed status, empty reply or parse error gives error 3; a null parse result ends silently
    // because of the break inside the try.
    case 5:
      if (resultCode != 1) {
        notifyError(3);
        break;
      }
      if ((request != null) && (responseData != null)) {
        try {
          ListParser listParser = new ListParser(new ProgramListParser());
          EpisodeList parsedData = listParser.parse(ResponseParser.parse((String)responseData));
          if (parsedData != null)
            notifyData(3, parsedData);
          break;
        }
        catch (Throwable e) {
          e.printStackTrace();
        }
      }
      notifyError(3);
      break;
    // The whole program arrives in one reply, so pages becomes a one-slot array when unset.
    // Delivery and the completion broadcast wait for a store, and a default bookmark is built if
    // none was loaded.
    case 2:
      if (resultCode != 1) {
        notifyError(1);
        this.activity.sendStickyBroadcast(this.failIntent);
        break;
      }
      if ((request != null) && (responseData != null)) {
        try {
          ProgramListParser parser = new ProgramListParser();
          Program program = parser.parse(ResponseParser.parse((String)responseData));
          // A null program reports error 1 and then breaks; only an exception or empty reply
          // reaches the error and broadcast below.
          if (program == null) {
            notifyError(1);
          } else if ((program.episodes == null) || (program.episodes.size() <= 0) || (program.episodes.get(0).sources == null) || (program.episodes.get(0).sources.size() <= 0)) {
            if (!this.notified) {
              notifyError(5);
              this.activity.sendStickyBroadcast(this.failIntent);
            }
          } else {
            if ((program.actors != null) && (program.actors.size() > 5)) {
              program.actors = program.actors.subList(0, 5);
            }
            this.playbackInfo.program = program;

            if (this.pages == null) {
              this.pages = new Program[1];
              this.pages[0] = program;
              this.pageCount = 1;
            }

            this.cacheStore.put(this.playbackInfo.programId, this.playbackInfo.program);

            if (this.service != null) {
              notifyData(1, program);
              this.activity.sendStickyBroadcast(this.completeIntent);
              if (this.history == null) {
                initHistory();
              }
            }
          }
          break;
        }
        catch (Throwable e) {
          e.printStackTrace();
        }
      }
      notifyError(1);
      this.activity.sendStickyBroadcast(this.failIntent);
      break;
    default:
      break;
    }
  }

  /**
   * Sends a recommendation-click statistic with if_play 0; position_no uses the same one-based
   * form as buildRecommendArgs. Does nothing without a program or store.
   */
  public final void reportRecommendClick(BookmarkStore service, Program program, String sessionId, int position)
  {
    if ((program != null) && (service != null)) {
      try {
        HashMap params = new HashMap();
        params.put("session_id", sessionId);
        params.put("session_type", "recommend");
        params.put("position_type", "program_info");
        params.put("category", Integer.valueOf(program.categoryId));
        params.put("device_id", AccountApi.getUuid(this.activity));
        params.put("program_id", program.id);
        params.put("program_title", program.title);
        params.put("if_play", Integer.valueOf(0));
        params.put("position_no", "1-" + (position + 1));
        params.put("time_stamp", Long.valueOf(SystemUtil.getCurrentTime()));
        service.sendStatistic(params);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Replaces the bookmark and moves the tab to its episode: index 65 with tabSize 30 gives tab 2.
   * A null bookmark is ignored.
   */
  public final void setHistory(Bookmark history)
  {
    if (history != null) {
      this.history = history;
      this.tabIndex = (this.history.episodesIndex / this.tabSize);
    }
  }

  /**
   * Marks the bookmark as favorite or not, updates the store and syncs it under an event id chosen
   * by whether the category is among the visible ids. Needs both a bookmark and a store.
   */
  public final void setFavorite(boolean isFav)
  {
    Logger.info("ProgramInfoController", "addOrRemoveBookmark() called!");
    if ((this.history == null) || (this.service == null))
    {
      return;
    }
    this.history.isFav = (isFav ? 1 : 0);
    try {
      String eventId = this.favoriteManager.getVisibleIds(this.activity).contains(Integer.valueOf(this.playbackInfo.categoryId)) ? 
        "video_favorite" : "video_chase_drama";
      if (isFav) {
        Logger.info("ProgramInfoController", "set faved");
        long cacheCount = 0L;
        try {
          if (this.service != null)
            cacheCount = this.service.getMaxPosWeight();
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        // Lifts the bookmark's weight above the store's maximum: maximum 12 and weight 5 give 13;
        // a weight of 12 or more is kept.
        if ((this.history != null) && (this.history.posWeight < cacheCount)) {
          this.history.posWeight = (cacheCount + 1L);
        }

        this.service.addFavorite(this.history);
        this.service.syncBookmark(eventId, "add", this.history, false);

        // The player cache steps below run only when AbsMediaPlayer's device check passes.
        if (!AbsMediaPlayer.isWeboxDevice()) {
          return;
        }

        VideoPlayerCacheData playerCacheData = null;

        // Cache data is built only when the category's favoriteFlag passes isValueOne; otherwise
        // it stays null and the method ends.
        if ((this.favInfo != null) && (PlayerUtils.isValueOne(this.favInfo.favoriteFlag))) {
          playerCacheData = VideoPlayerCacheManager.getNewEpisodeCacheData(this.activity, this.playbackInfo.program);
        }

        if (playerCacheData == null) {
          Logger.error("ProgramInfoController", "addVideoPlayerCacheData cacheData is null" + "-----------");
          return;
        }

        // Looked up by program id and episode index; a missing entry is added, while an existing
        // one with downloadState 3 leads to deleting the file at the new data's storePath.
        VideoPlayerCacheData existCacheData = this.service.getCacheData(playerCacheData.programId, playerCacheData.episodesIndex);

        if (existCacheData == null) {
          this.service.addCacheData(playerCacheData);
        } else {
          Logger.info("ProgramInfoController", "cache data is exists");

          if (existCacheData.downloadState == 3)
            FileUtils.deleteFile(playerCacheData.storePath);
        }
      }
      else {
        Logger.info("ProgramInfoController", "remove from faved");
        this.service.removeFavorite(this.playbackInfo.programId);
        this.service.syncBookmark(eventId, "discard", this.history, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final boolean isPushPending() {
    return this.metroPending;
  }

  /**
   * Opens the player at the bookmark's flat episode index, or 0 without one, then sends funnel
   * events and, on push-opened screens with a store, resends the push statistics with if_play 1.
   * Does nothing until the program has loaded.
   */
  public final void playDefaultEpisode() {
    if ((this.playbackInfo == null) || (StringUtil.isEmpty(this.playbackInfo.programId)) || (this.playbackInfo.program == null))
    {
      return;
    }
    Logger.info("ProgramInfoController", "play default epsidoe, programId : " + this.playbackInfo.programId);

    Intent intent = new Intent(this.activity, VideoActivity.class);
    intent.putExtra("intent.extra.PROGRAM_ID", this.playbackInfo.programId);
    if(this.history!=null){
    intent.putExtra("intent.extra.CURRENT", this.history.episodesIndex);}
    else
    {
    	intent.putExtra("intent.extra.CURRENT", 0);
    }
    if (this.favInfo != null)
      intent.putExtra("intent.extra.is_fav", this.favInfo.favoriteFlag);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivityForResult(intent, 0);

    reportPlayFunnel();

    if ((this.service != null) && (this.triggeredByPush)) {
      this.pushParams.put("if_play", Integer.valueOf(1));
      try {
        Logger.debug("ProgramInfoController", "setStatisticsAtPlayPushMessageEvent:" + this.pushParams);
        this.service.sendStatistic(this.pushParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * For categories whose id mod 100 is 3 the position is used as given; otherwise it is relative
   * to the selected tab: tab 2, position 5, tabSize 30 gives 65.
   */
  public final void playEpisodeAt(int position) {
    if ((this.playbackInfo == null) || (StringUtil.isEmpty(this.playbackInfo.programId)) || (this.playbackInfo.program == null))
    {
      return;
    }
    if (this.playbackInfo.categoryId % 100 == 3) {
      Logger.info("ProgramInfoController", "play video at position : " + position);
    } else {
      Logger.info("ProgramInfoController", "play video at tab : " + this.tabIndex + ", position :" + position);
      position += this.tabIndex * this.tabSize;
    }

    Intent intent = new Intent(this.activity, VideoActivity.class);
    intent.putExtra("intent.extra.PROGRAM_ID", this.playbackInfo.programId);
    intent.putExtra("intent.extra.CURRENT", position);
    if (this.favInfo != null)
      intent.putExtra("intent.extra.is_fav", this.favInfo.favoriteFlag);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivityForResult(intent, 0);

    reportPlayFunnel();
  }

  public final void setListener(ProgramInfoListener listener) {
    this.listener = listener;
  }

  /**
   * Opens the artist screen with a copy of the list for the given type; an empty type, negative
   * index or unknown type does nothing. With isModify set, this program's cache entry is removed
   * first.
   */
  public final void openArtistProgram(String artistType, int artistIndex, boolean isModify) {
    Logger.info("ProgramInfoController", "openArtistProgramActivity() called!");
    if ((StringUtil.isEmpty(artistType)) || (artistIndex < 0))
      return;
    ArrayList artistList = getArtistList(artistType);
    if (artistList == null) {
      Logger.info("ProgramInfoController", "artistList is null");
      return;
    }

    Intent intent = new Intent(this.activity, ArtistProgramActivity.class);
    intent.putExtra("intent.extra.PROGRAM_ID", this.playbackInfo.programId);
    intent.putExtra("intent.extra.CATEGORY_ID", this.playbackInfo.categoryId);
    intent.putExtra("intent.extra.ARTIST_TYPE", artistType);
    intent.putStringArrayListExtra("intent.extra.ARTIST_LIST", new ArrayList(artistList));
    intent.putExtra("intent.extra.POSITION", artistIndex);
    if (isModify) {
      this.cacheStore.remove(this.playbackInfo.programId);
    }
    SystemUtil.startActivitySafely(this.activity, intent);
  }

  /**
   * Returns a copy of the matching list from the loaded program, or null with no program, an
   * unknown type or a missing list. Actor and presenter lists may already be trimmed to five
   * during loading.
   */
  private ArrayList<String> getArtistList(String artistType) {
    Logger.info("ProgramInfoController", "getArtistList, artistType : " + artistType);
    List artistList = null;

    if ((this.playbackInfo.program != null) && (!StringUtil.isEmpty(artistType))) {
      if (artistType.equals("actors")) {
        artistList = this.playbackInfo.program.actors;
      }
      else if (artistType.equals("director")) {
        artistList = this.playbackInfo.program.directors;
      }
      else if (artistType.equals("presenter")) {
        artistList = this.playbackInfo.program.presenters;
      }

      Logger.info("ProgramInfoController", "artistList : " + artistList);
    }

    return artistList == null ? null : new ArrayList(artistList);
  }

  /**
   * Replaces the store and reads this program's bookmark; if found, it moves the tab, delivers
   * message 2 and clears the store's new-episode and update flags. Since notifyIfReady skips while
   * no store is set, this also checks whether all pages are already in but undelivered, building a
   * default bookmark if needed before delivering.
   */
  public final void loadHistory(BookmarkStore service)
  {
    Logger.info("ProgramInfoController", "loadHistoryData() called, service: " + service);

    if (service == null) {
      return;
    }

    synchronized (this.historyLock) {
      try {
        this.service = service;
        this.history = this.service.getHistory(this.playbackInfo.programId);

        Logger.info("ProgramInfoController", "mService.queryRecord(mProgramInfo.programId), result is : " + this.history);

        if (this.history != null) {
          this.hasHistory = true;
          this.tabIndex = (this.history.episodesIndex / this.tabSize);

          Logger.info("ProgramInfoController", "loadHistoryData, mHistoryData.episodesIndex : " + this.history.episodesIndex);

          notifyData(2, this.history);
          this.service.clearNewEpisodeFlag(this.playbackInfo.programId);
          this.service.clearUpdateNotification(this.playbackInfo.programId);
        }

        Logger.info("ProgramInfoController", "mHasNotifyProgramInfo : " + this.notified + ", hasDownloadToPage: " + 
          isPagesLoaded(this.pageCount));
        if ((!this.notified) && (isPagesLoaded(this.pageCount))) {
          Logger.info("ProgramInfoController", "all program downloaded, not notify yet. notify >>>>>> ");
          if (this.history == null) {
            initHistory();
          }
          notifyData(1, this.playbackInfo.program);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Requests page 0 as type 1; its reply makes the soap-drama handler request the remaining pages
   * as type 4.
   */
  public final void loadSoapDrama() {
    try {
      Logger.info("ProgramInfoController", "loadSoapDramaInfo(), pageNo : " + 0 + " , begin >>>>>>");
      HttpRequest2 request = new HttpRequest2();
      HashMap map = new HashMap();

      boolean result = 
        ProgramRequests.loadProgramPage(request, 1, this, this.playbackInfo.categoryId, this.playbackInfo.programId, this.pageSize, 0, map);

      Logger.info("ProgramInfoController", "loadSoapDramaInfo() finished, download result : " + result);
      if (!result)
        notifyError(1);
      else
        addRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      notifyError(1);
    }
  }

  /**
   * Requests the whole program through loadProgramList; a refused request or exception reports
   * error 1.
   */
  public final void loadMovie() {
    try {
      Logger.info("ProgramInfoController", "loadMovieInfo() begin >>>>>>");
      HttpRequest2 request = new HttpRequest2();

      boolean result = 
        ProgramRequests.loadProgramList(request, this, this.playbackInfo.categoryId, this.playbackInfo.programId);

      Logger.info("ProgramInfoController", "loadMovieInfo() finished, download result : " + result);
      if (!result)
        notifyError(1);
      else
        addRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      notifyError(1);
    }
  }

  public final void loadCartoonFirstPage() {
    loadCartoonPage(0);
  }

  public final void loadVarietyFirstPage() {
    loadVarietyPage(0);
  }

  /**
   * Requests suggestions for this program; a refused request or exception reports error 3, the
   * same code used for failed type-5 replies.
   */
  public final void loadRecommend2() {
    try {
      Logger.info("ProgramInfoController", "loadRecommend(), begin >>>>>>");
      HttpRequest2 request = new HttpRequest2();

      boolean result = 
        ProgramRequests.loadSuggestions(request, this, this.playbackInfo.categoryId, this.playbackInfo.programId);

      Logger.info("ProgramInfoController", "loadRecommend() finished, download result : " + result);
      if(!result)
        notifyError(3);
      else
        addRequest(request);
    } catch (Exception e) {
      e.printStackTrace();
      notifyError(3);
    }
  }

  public final Bookmark getHistory() {
    return this.history;
  }

  public final int getTabIndex() {
    return this.tabIndex;
  }

  /**
   * Drops the listener first so later replies are ignored, then cancels every pending request. The
   * list is set to null only when it held requests, and addRequest then skips new ones.
   */
  public final void release() {
    this.listener = null;
    try {
      if (!this.pendingRequests.isEmpty()) {
        for (HttpRequest2 req : this.pendingRequests) {
          req.cancel();
        }
        this.pendingRequests = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Callbacks for the message codes of notifyData and the error codes of notifyError.
   */
  public static abstract interface ProgramInfoListener
  {
    public abstract void onNotifyData(int msgType, Object obj);

    public abstract void onResponseError(int failedType);
  }
}
