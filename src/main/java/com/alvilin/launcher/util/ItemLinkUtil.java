/*
 * Turns launcher tile link strings into Android intents and records a click statistic for each
 * launch, and also holds small helpers for backgrounds, drawables, URIs and screen scaling.
 * openItemLink splits ItemData.link on colons, picks a branch from the first segment and the
 * segment count, and hands off to openLiveTv, openWebView or openSubject or builds the intent
 * inline. Every launch goes through SystemUtil.startActivitySafely, followed in most branches by a
 * DataStatistics event and, in some, a funnel selection plus funnel event. The image helpers share
 * state: loadImage and preloadImage write ImageFetcher.defaultUrl and persist the URL through
 * LauncherSettings, which loadDefaultImage later reads back.
 */
package com.alvilin.launcher.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;

import com.alvilin.common.Launcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.cache.CategoryCache;
import com.alvilin.common.entity.livetv.ScheduleEntry;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.datacenter.statistic.umeng.FunnelBaseEvent;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static-only helper class; every member is static and no instance state exists.
 */
public final class ItemLinkUtil {

    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * myBox link with action and function name
     */
    private static final HashMap<String, String> myBoxActions = new HashMap<String, String>();
    static {
        // Keys are the second segment of a "MyBox:<name>" link; values are the intent actions
        // started for them in openItemLink.
        myBoxActions.put("History", "alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR");
        myBoxActions.put("Search", "alvilin.intent.action.MY_BOX.SEARCH");
        myBoxActions.put("ContactUs", "alvilin.intent.action.MY_BOX.CONTACT_US");
        myBoxActions.put("BindAccount", "alvilin.intent.action.MY_BOX.BIND_ACCOUNT");
        myBoxActions.put("Copyright", "alvilin.intent.action.MY_BOX.COPYRIGHT");
    }

    /**
     * setting link with action and function name
     */
    private static final HashMap<String, String> settingsActions = new HashMap<String, String>();
    static {
        // Keys are the second segment of a "Settings:<name>" link; the mapped action is started
        // with the item label as the intent title.
        settingsActions.put("LiveTvSettings", "alvilin.intent.action.SETTINGS.LIVE_TV");
        settingsActions.put("LiveVideoSettings", "alvilin.intent.action.SETTINGS.LIVE_VIDEO");
        settingsActions.put("ClearData", "alvilin.intent.action.SETTINGS.DATA_CLEAR");
        settingsActions.put("SendLogActivity", "alvilin.intent.action.SETTINGS.SEND_LOG");
    }

    /**
     * 世界杯link with action and function name
     */
    private static final HashMap<String, String> worldCupActions = new HashMap<String, String>();
    static {
        // Looked up with the second segment of a "Project:<type>:<id>" link, so
        // "Project:WorldCup:42" starts this action with project id "42".
        worldCupActions.put("WorldCup", "alvilin.intent.action.WORLDCUP");
    }

    /**
     * myBox mapping of link name and event name
     */
    private static final HashMap<String, String> myBoxEventNames = new HashMap<String, String>();
    static {
        // Parallel to myBoxActions and read with the same key to name the statistics event sent
        // after a MyBox launch.
        myBoxEventNames.put("History", "event_history");
        myBoxEventNames.put("Search", "event_search");
        myBoxEventNames.put("ContactUs", "event_contact_us");
        myBoxEventNames.put("BindAccount", "event_bind_account");
    }

    /**
     * Resolves a page type by exact, case-sensitive enum constant name, falling back to
     * Page.Type.normal.
     */
    public static final Page.Type parsePageType(String typeString) {
        Page.Type pageType = Page.Type.normal;
        try {
            // valueOf throws for a null or unmatched name; the catch prints the trace and leaves
            // the preset default in place.
            pageType = Page.Type.valueOf(typeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageType;
    }

    /**
     * Null views are skipped; otherwise the view goes to the shared metro fetcher's
     * loadBackground.
     */
    public static final void releaseView(Context context, View view) {
        if (view != null) {
            ImageFetcher.getMetroFetcher(context).loadBackground(view);
        }
    }

    /**
     * Does nothing unless both the view and the URL are present.
     */
    public static final void loadImage(Context context, View view, String url) {
        if (view != null && !StringUtil.isEmpty(url)) {
            // Updating the static default and the saved setting first lets loadDefaultImage reuse
            // this URL on a later call.
            ImageFetcher.defaultUrl = url;
            LauncherSettings.saveBackground(context, url);
            ImageFetcher.getMetroFetcher(context).loadBackgroundUrl(url, view);
        }
    }

    /**
     * Dispatches on the first colon-separated segment of item.link, compared case-insensitively;
     * an empty link does nothing, and an unmatched first segment falls through every branch
     * without launching anything.
     */
    public static void openItemLink(Context context, ItemData item) {
        Logger.info("CommonUtil", "************* link to: " + item.link);
        if (!StringUtil.isEmpty(item.link)) {
            // String.split drops trailing empty strings, so "LiveTv:" gives length 1 and is
            // handled like "LiveTv", while "LiveVideo:12" gives length 2 and "LiveVideo:12:3"
            // gives length 3.
            final String[] param = item.link.split(":");
            final int length = param.length;
            // Single-segment links name a screen directly; the two blocks below are independent
            // ifs, but a length-1 array can never satisfy the second.
            if (length == 1) {
                // Plain live TV with no schedule entry, which records the "event_live_tv" event
                // rather than the labelled click event.
                if ("LiveTv".equalsIgnoreCase(param[0])) {
                    openLiveTv(context, item, null);
                } else if ("Subject".equalsIgnoreCase(param[0])) {
                    // Label is captured before launching so the click event carries it as the
                    // value under the event's own name as key.
                    final String label = item.label;
                    Intent intent = new Intent("alvilin.intent.action.LIVE_VIDEO_SUBJECT_LIST");
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                    // A funnel must be chosen before the funnel event is sent, so
                    // getFunnelEvent(1000) resolves against "fun_subject".
                    FunnelStatistics.chooseFunnel("fun_subject");
                    FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
                } else if ("SmallSubject".equalsIgnoreCase(param[0])) {
                    final String label = item.label;
                    Intent intent = new Intent("alvilin.intent.action.SMALL_SUBJECT");
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("event_subject", label);
                    DataStatistics.onEvent(context, "event_subject", info);
                    FunnelStatistics.chooseFunnel("fun_subject");
                    FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
                } else if ("TvRecommend".equalsIgnoreCase(param[0])) {
                    final String label = item.label;
                    Intent intent = new Intent("alvilin.intent.action.RECOMMEND");
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                } else if ("WeixinShare".equalsIgnoreCase(param[0])) {
                    final String label = item.label;
                    Intent intent = new Intent("alvilin.intent.action.WEIXIN_SHARE");
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                } else if ("Ranking".equalsIgnoreCase(param[0])) {
                    final String label = item.label;
                    final Intent intent = new Intent("alvilin.intent.action.RANKING_HOTLIST");
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    final HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                    FunnelStatistics.chooseFunnel("fun_rank");
                    FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
                } else if ("WebView".equalsIgnoreCase(param[0])) {
                     // Uses item.url rather than a link segment, because a single-segment link
                     // carries no address.
                     openWebView(context, item.url, item.label);
                }
            }
            // Multi-segment links carry an argument in param[1] and, for some types, param[2].
            if (length >= 2) {
                if ("Project".equalsIgnoreCase(param[0])) {
                    // Both the page type and the project id are needed; "Project:WorldCup" alone
                    // only logs and launches nothing.
                    if (length >= 3) {
                        final String pagetype = param[1];
                        final String projectId = param[2];
                        final String label = item.label;
                        Intent startMatchIntent = new Intent(worldCupActions.get(pagetype));
                        startMatchIntent.putExtra("intent.project.id", projectId);
                        SystemUtil.startActivitySafely(context, startMatchIntent);
                        HashMap<String, String> info = new HashMap<String, String>(1);
                        info.put("event_subject", label);
                        DataStatistics.onEvent(context, "event_subject", info);
                    } else {
                        Logger.info("CommonUtil", "link length less than 3 do nothing ##########");
                    }
                } else if ("LiveVideo".equalsIgnoreCase(param[0])) {
                    // Exactly two segments open a category list; three or more open a detail
                    // screen further down.
                    if (length == 2) {
                        final String category = param[1];
                        final String iconForHot = item.icon;
                        final String defIconForHot = item.defIcon;
                        final String labelForHot = item.label;
                        final String apiUrl = item.apiUrl;
                        final String clickEvent = item.clickEvent;
                        // A parsed id of 0 is treated as an unknown category, logged, and nothing
                        // is launched.
                        final int catId = StringUtil.toInt(category);
                        if (catId == 0) {
                            Logger.warn("CommonUtil", "unknown category: " + category);
                        } else {
                            final CategoryCache cache = CategoryCache.getInstance();
                            // The action is chosen in two overriding steps: a hidden category id
                            // switches to the sports list, and a cached category with listType -1
                            // then switches to the section screen regardless of the first step.
                            String listAction = "alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST";
                            if (cache.getHiddenIds(context).contains(catId)) {
                                listAction = "alvilin.intent.action.LIVE_VIDEO.SPORTS_LIST";
                            }
                            final Category cat = cache.getCategory(context, catId);
                            if (cat != null && cat.listType == -1) {
                                listAction = "alvilin.intent.action.LIVE_VIDEO_PROGRAMS_SECTION";
                            }
                            Intent startProgramList = new Intent(listAction);
                            // Besides the category id, the tile's icon, default icon, label and
                            // API URL are forwarded so the list screen can show the same header.
                            startProgramList.putExtra("android.intent.extra.UID",
                                    catId);
                            startProgramList.putExtra("intent.extra.ICON"
                                    , iconForHot);
                            startProgramList.putExtra("intent.extra.DEF_ICON"
                                    , defIconForHot);
                            startProgramList.putExtra("intent.extra.LALEB"
                                    , labelForHot);
                            startProgramList.putExtra("intent.extra.api_url"
                                    , apiUrl);
                            SystemUtil.startActivitySafely(context, startProgramList);
                            // The item's own clickEvent, when set, replaces the default event
                            // name, and is used both as the event name and as the key for the
                            // label.
                            String event = "launcher_click_event";
                            if (!StringUtil.isEmpty(clickEvent)) {
                                event = clickEvent;
                            }

                            // statistics
                            HashMap<String, String> info = new HashMap<String, String>(1);
                            info.put(event, labelForHot);
                            DataStatistics.onEvent(context, event, info);
                            // Clearing the chosen funnel makes the funnel event come from
                            // FunnelBaseEvent for this category id instead of a named funnel.
                            FunnelStatistics.chooseFunnel(null);
                            FunnelStatistics.onEvent(context, FunnelBaseEvent.getEvent(context, catId));
                        }
                    } else if (length >= 3) {
                        final String category = param[1];
                        final String position = param[2];
                        final String label = item.label;
                        final String clickEvent = item.clickEvent;
                        final int catId = StringUtil.toInt(category);
                        if (catId == 0) {
                            Logger.warn("CommonUtil", "unknown category: " + category);
                        } else {
                            // param[2] is passed through as the position string with an empty
                            // third argument.
                            SystemUtil.startDetailActivity(context, catId, position, "", label);
                            // The click event is sent only when both the item's click event name
                            // and label are present.
                            if (!StringUtil.isEmpty(clickEvent) && !StringUtil.isEmpty(label)) {
                                HashMap<String, String> info = new HashMap<String, String>(1);
                                info.put(clickEvent, label);
                                DataStatistics.onEvent(context, clickEvent, info);
                            }
                        }
                        // The "fun_hot" funnel is chosen and its event sent after the id check, so
                        // it is recorded even when the category id is 0.
                        FunnelStatistics.chooseFunnel("fun_hot");
                        FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
                    }
                } else if ("Section".equalsIgnoreCase(param[0])) {
                    // The second segment stays a string here and travels to the section screen as
                    // EXTRA_TEXT, with the label as EXTRA_TITLE.
                    final String catId = param[1];
                    final String label = item.label;
                    Intent intent = new Intent("alvilin.intent.action.SECTION.MAIN");
                    intent.putExtra(Intent.EXTRA_TITLE, label);
                    intent.putExtra(Intent.EXTRA_TEXT, catId);
                    SystemUtil.startActivitySafely(context, intent);
                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                } else if ("MyBox".equalsIgnoreCase(param[0])) {
                    // The second segment selects both the action from myBoxActions and the event
                    // name from myBoxEventNames.
                    final String api = param[1];
                    final String mContent = item.mContent;
                    // Exceptions thrown while building the intent or sending the statistics are
                    // caught and printed, so a bad MyBox link does not propagate out of
                    // openItemLink.
                    try {
                        final Intent intent = new Intent(myBoxActions.get(api));
                        intent.putExtra("from_launcher", false);
                        // The content extra is added only when the item carries content, leaving
                        // the extra absent otherwise.
                        if (mContent != null) {
                            intent.putExtra("content", mContent);
                        }
                        SystemUtil.startActivitySafely(context, intent);
                        DataStatistics.onEvent(context, myBoxEventNames.get(api), null);
                        // The funnel name comes from FunnelStatistics.BOX_FUNNEL_MAP with the same
                        // key before the funnel event is sent.
                        FunnelStatistics.chooseFunnel(FunnelStatistics.BOX_FUNNEL_MAP.get(api));
                        FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Settings".equalsIgnoreCase(param[0])) {
                    // No statistics are recorded for settings links.
                    final String setting = param[1];
                    final String label = item.label;
                    Intent intent = new Intent(settingsActions.get(setting));
                    intent.putExtra(Intent.EXTRA_TITLE, label);
                    SystemUtil.startActivitySafely(context, intent);
                } else if ("Subject".equalsIgnoreCase(param[0])) {
                    // The second segment is the subject id, and the label becomes the subject
                    // statistics value.
                    openSubject(context, param[1], item.subjectBackground, item.subjectForeground, item.label);
                } else if ("WebView".equalsIgnoreCase(param[0])) {
                    openWebView(context, item.url, item.label);
                } else if ("Music".equalsIgnoreCase(param[0])) {
                    final String pos = param[1];
                    final String label = item.label;
                    final Intent intent = new Intent("alvilin.intent.action.MUSIC");
                    // The category extra is added only when the second segment is non-empty, which
                    // happens for a link such as "Music::x".
                    if (!StringUtil.isEmpty(pos)) {
                        intent.putExtra("intent.extra.MUSIC_CATEGORY", pos);
                    }
                    SystemUtil.startActivitySafely(context, intent);

                    // statistics
                    HashMap<String, String> info = new HashMap<String, String>(1);
                    info.put("launcher_click_event", label);
                    DataStatistics.onEvent(context, "launcher_click_event", info);
                } else if ("Prevue".equalsIgnoreCase(param[0])) {
                    // No statistics are recorded for prevue links.
                    final String prevue = param[1];
                    final String label = item.label;
                    final Intent intent = new Intent("alvilin.intent.action.PREVUE");
                    if (!StringUtil.isEmpty(prevue)) {
                        intent.putExtra("intent.extra.EXTRA_PREVUE", prevue);
                    }
                    SystemUtil.startActivitySafely(context, intent);
                } else if ("LiveTv".equalsIgnoreCase(param[0])) {
                    // The schedule entry is built from the channel id in param[1] plus the item's
                    // start and end times.
                    final ScheduleEntry entry = new ScheduleEntry(
                            param[1], item.startTime, item.endTime);
                    // With no entry title the channel opens like a plain "LiveTv" link, without
                    // schedule data or a saved channel.
                    if (StringUtil.isEmpty(entry.title)) {
                        openLiveTv(context, item, null);
                    } else {
                        // The channel id is saved before the time check, so it is remembered even
                        // when nothing is launched.
                        LauncherSettings.setLastChannelId(context, param[1]);
                        // A titled entry opens only when both start and end times are non-zero;
                        // otherwise the call returns without launching.
                        if (entry.startMillis != 0 && entry.endMillis != 0) {
                            openLiveTv(context, item, entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the live TV screen with the item's channel index and URL; a null schedule means a
     * plain channel open, and a non-null one is forwarded as EPG data.
     */
    private static void openLiveTv(Context context, ItemData item, ScheduleEntry schedule) {
        Logger.info("CommonUtil", "************* link to: " + item);
        final String action = "alvilin.intent.action.LIVE_TV";
        Intent intent = new Intent(action);
        intent.putExtra("intent.extra.channel_num", item.index);
        intent.putExtra("intent.extra.channel_url", item.url);
        intent.putExtra("intent.extra.is_entrance_actvitiy", false);
        intent.putExtra("intent.extra.is_update_online_params", true);
        // The two branches launch the same intent apart from the EPG extra and differ mainly in
        // which statistics event they send.
        if (schedule != null) {
            intent.putExtra("intent.extra.channel_epg", schedule);
            SystemUtil.startActivitySafely(context, intent);

            // statistics
            final HashMap<String, String> info = new HashMap<String, String>(1);
            info.put("launcher_click_event", "直播推荐");
            DataStatistics.onEvent(context, "launcher_click_event", info);
        } else {
            SystemUtil.startActivitySafely(context, intent);
            DataStatistics.onEvent(context, "event_live_tv", null);
        }
    }

    /**
     * Opens the web view screen on the given URL and logs a launcher click keyed by the label.
     */
    private static void openWebView(Context context, String url, String label) {
        Intent intent = new Intent("alvilin.intent.action.WEB_VIEW");
        intent.putExtra("intent.extra.source_url", url);
        SystemUtil.startActivitySafely(context, intent);

        // statistics
        final HashMap<String, String> info = new HashMap<String, String>(1);
        info.put("launcher_click_event", label);
        DataStatistics.onEvent(context, "launcher_click_event", info);
    }

    /**
     * Launches the subject screen with its id and background and foreground image URLs, then logs
     * eventKey as the subject event value and records the "fun_subject" funnel event.
     */
    public static void openSubject(Context context, String subjectId,
            String bgUrl, String fgUrl, String eventKey) {
        final String subject = "alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT";
        Intent intent = new Intent(subject);
        intent.putExtra("intent.extra.SUBJECT_ID", subjectId);
        intent.putExtra("intent.extra.SUBJECT_BG_URL", bgUrl);
        intent.putExtra("intent.extra.SUBJECT_FG_URL", fgUrl);
        SystemUtil.startActivitySafely(context, intent);
        HashMap<String, String> info = new HashMap<String, String>(1);
        info.put("event_subject", eventKey);
        DataStatistics.onEvent(context, "event_subject", info);
        FunnelStatistics.chooseFunnel("fun_subject");
        FunnelStatistics.onEvent(context, FunnelStatistics.getFunnelEvent(1000));
    }

    // Scales a dimension designed for a 720 reference to the current screen.
    public static final int scaleDimen(int dimen) {
        // With a screen height of 1080, a dimension of 100 becomes 100 * 1080 / 720 = 150, and 7
        // becomes 10.5, rounded to 11.
        return Math.round(dimen * Launcher.screenHeight / 720.0F);
    }

    /**
     * Recycles the bitmap behind a bitmap drawable unless it is already recycled; animation
     * drawables are handled frame by frame and any other type, or null, is left alone.
     */
    public static final void recycleDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } else if (drawable instanceof AnimationDrawable) {
            // Each frame goes through this method again, so bitmap frames are recycled through the
            // first branch.
            AnimationDrawable animation = (AnimationDrawable) drawable;
            int frames = animation.getNumberOfFrames();
            for (int i = 0; i < frames; i++) {
                recycleDrawable(animation.getFrame(i));
            }
        }
    }

    /**
     * Starts a VIEW intent for the URI and returns true only if starting it threw no exception.
     */
    public static final boolean openUri(Context context, String uri) {
        boolean result = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        try {
            // Activities start it for a result with request code 0; any other context uses a plain
            // start.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                context.startActivity(intent);
            }
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static final Drawable createRoundedBackground(Context context, String colorString) {
        GradientDrawable gd = new GradientDrawable();
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names, and throws
        // IllegalArgumentException for anything else.
        gd.setColor(Color.parseColor(colorString));
        // The corner radius comes from the CornerRadius dimension resource, already converted to
        // pixels by getDimension.
        gd.setCornerRadius(context.getResources().getDimension(R.dimen.CornerRadius));
        return gd;
    }

    /**
     * Reloads whatever background URL was last saved by loadImage or preloadImage, and also makes
     * it the fetcher's default URL.
     */
    public static final void loadDefaultImage(Context context, View imageView) {
        if (imageView != null) {
            final String url = LauncherSettings.getBackground(context);
            ImageFetcher.defaultUrl = url;
            ImageFetcher.getMetroFetcher(context).loadBackgroundUrl(url, imageView);
        }
    }

    /**
     * A value starting with "#" or "color:" is treated as a color rather than an image URL; null
     * yields false.
     */
    public static final boolean isColor(String url) {
        return url != null && (url.startsWith("#") || url.startsWith("color:"));
    }

    /**
     * Same bookkeeping as loadImage, but the fetch runs with no target view so the image is
     * fetched ahead of display.
     */
    public static final void preloadImage(Context context, String url) {
        if (!StringUtil.isEmpty(url)) {
            ImageFetcher.defaultUrl = url;
            LauncherSettings.saveBackground(context, url);
            ImageFetcher.getMetroFetcher(context).loadBackgroundUrl(url, (View) null);
        }
    }

    /**
     * Only the "file:" prefix is checked; null yields false.
     */
    public static final boolean isFileUrl(String url) {
        return url != null && (url.startsWith("file:"));
    }

    /**
     * Only the "asset:" prefix is checked; null yields false.
     */
    public static final boolean isAssetUrl(String url) {
        return url != null && (url.startsWith("asset:"));
    }
}
