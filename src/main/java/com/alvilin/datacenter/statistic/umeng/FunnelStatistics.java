/*
 * Keeps a fixed, static registry of analytics funnels and turns an abstract step type into the
 * concrete event name to send to Umeng. The static initializer registers each funnel name in
 * sFunnelName, links it in sFunnel to a map from step type to event string, copies the shared
 * co-event steps into every funnel, and then fills each funnel's own steps. At runtime a caller
 * picks one funnel with chooseFunnel, asks getFunnelEvent for a step, and passes the result to
 * onEvent, which drops null. getPosFunnelName and getRecommendPosFunnelName choose a funnel name
 * by matching a funnel's click step and checking which position tag its name contains.
 */
package com.alvilin.datacenter.statistic.umeng;

import android.content.Context;
import android.util.Log;

import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunnelStatistics {

	private static final String TAG = "FunnelStatistics";

	/**
	 * Step-type keys for the per-funnel maps; the 1000-1003 and 3000 values never clash with the
	 * 2001-2006 co-event keys, so filling one group never overwrites the other.
	 */
	public static final int TYPE_CLICK_UI = 1000;
    public static final int TYPE_PROGRAM_LIST = 1001;
    public static final int TYPE_PLAY = 1002;
    public static final int TYPE_PROGRAM_INFO = 1003;
    public static final int TYPE_TEMP_TAG_GUESS_LIKE = 3000;
	public static final int TYPE_CO_EVENT_CLICK_ARTIST = 2001;
	public static final int TYPE_CO_EVENT_PROGRAM_INFO_ARITST = 2002;
	public static final int TYPE_CO_EVENT_ARTIST_PLAY = 2003;
	public static final int TYPE_CO_EVENT_PROGRAM_INFO_EVERYONE_WATCH = 2005;
	public static final int TYPE_CO_EVENT_EVERYONE_WATCH_PLAY = 2006;

	/**
	 * The one funnel selected for the whole process; the last chooseFunnel call wins for every
	 * later getFunnelEvent call, and null means no funnel is selected.
	 */
	private static String sCurFunnelName = null;
	/**
	 * Funnel name to its step map; each value is one of the sFunnelEvent maps below, so the static
	 * block fills the same objects through either reference.
	 */
	private static final HashMap<String, HashMap<Integer, String>> sFunnel = new HashMap<String, HashMap<Integer, String>>();
	public static boolean sIsCoEventTriggered = false;
	/**
	 * Registration order of funnels; both position lookups scan this list and return the first
	 * match, so order decides which funnel is found when several qualify.
	 */
	private static final List<String> sFunnelName = new ArrayList<String>();

	// 页面事件组成的漏斗
	public static final String FUNNEL_SEARCH = "fun_search";
	public static final String FUNNEL_HISTORY = "fun_history";
	public static final String FUNNEL_HOT = "fun_hot";
	public static final String FUNNEL_RANK = "fun_rank";
	public static final String FUNNEL_SUBJECT = "fun_subject";

	public static final String FUNNEL_SOAPDRAMA_POS_RECOMMNED = "fun_soapdrama_pos_recommend";
	public static final String FUNNEL_SOAPDRAMA_POS_FIRST = "fun_soapdrama_pos_first";
	public static final String FUNNEL_SOAPDRAMA_POS_OTHER = "fun_soapdrama_pos_other";
	
	public static final String FUNNEL_CARTOON_POS_RECOMMEND = "fun_cartoon_pos_recommend";
	public static final String FUNNEL_CARTOON_POS_FIRST = "fun_cartoon_pos_first";
	public static final String FUNNEL_CARTOON_POS_OTHER = "fun_cartoon_pos_other";
	
	public static final String FUNNEL_MOVIE_POS_RECOMMEND = "fun_movie_pos_recommend";
	public static final String FUNNEL_MOVIE_POS_FIRST = "fun_movie_pos_first";
	public static final String FUNNEL_MOVIE_POS_OTHER = "fun_movie_pos_other";
	
	public static final String FUNNEL_VARIETY_POS_RECOMMEND = "fun_variety_pos_recommend";
	public static final String FUNNEL_VARIETY_POS_FIRST = "fun_variety_pos_first";
	public static final String FUNNEL_VARIETY_POS_OTHER = "fun_variety_pos_other";
	
	public static final String FUNNEL_CHILDREN_POS_RECOMMEND = "fun_children_pos_recommend";
	public static final String FUNNEL_CHILDREN_POS_FIRST = "fun_children_pos_first";
	public static final String FUNNEL_CHILDREN_POS_OTHER = "fun_children_pos_other";

    public static final String FUNNEL_TAG_GUESS_LIKE = "fun_tag_guess_like";

	
	private static final HashMap<Integer, String> sFunnelEventSearch = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventHistory = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventHot = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventRank = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventSubject = new HashMap<Integer, String>();

	private static final HashMap<Integer, String> sFunnelEventSoapDramaPosRecommend  = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventSoapDramaPosFirst = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventSoapDramaPosOther = new HashMap<Integer, String>();
	
	private static final HashMap<Integer, String> sFunnelEventCartoonPosRecommend = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventCartoonPosFirst = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventCartoonPosOther = new HashMap<Integer, String>();
	
	private static final HashMap<Integer, String> sFunnelEventMoviePosRecommend = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventMoviePosFirst = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventMoviePosOther = new HashMap<Integer, String>();
	
	private static final HashMap<Integer, String> sFunnelEventVarietyPosRecommend = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventVarietyPosFirst = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventVarietyPosOther = new HashMap<Integer, String>();
	
	private static final HashMap<Integer, String> sFunnelEventChildrenPosRecommend = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventChildrenPosFirst = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> sFunnelEventChildrenPosOther = new HashMap<Integer, String>();
    private static final HashMap<Integer, String> sFunnelEventTagGuessLike = new HashMap<Integer, String>();

    private static final int POS_RECOMMEND = 0;
	private static final int POS_FIRST = 1;
	private static final int POS_OTHER = 2;

	/**
	 * Indexed by POS_RECOMMEND, POS_FIRST and POS_OTHER; each entry is matched as a substring of a
	 * funnel name, e.g. "fun_movie_pos_first" contains POS_STR[POS_FIRST].
	 */
	private static final String[] POS_STR = new String[] { "pos_recommend", "pos_first", "pos_other" };
	
	/**
	 * String.indexOf returns -1 when the substring is absent, so comparing against this value
	 * tests whether a funnel name carries a position tag.
	 */
	private static final int FALSE = -1;
	
	static {
		sFunnelName.add(FUNNEL_SEARCH);
		sFunnelName.add(FUNNEL_HISTORY);
		sFunnelName.add(FUNNEL_HOT);
		sFunnelName.add(FUNNEL_RANK);
		sFunnelName.add(FUNNEL_SUBJECT);
		
		sFunnelName.add(FUNNEL_SOAPDRAMA_POS_RECOMMNED);
		sFunnelName.add(FUNNEL_SOAPDRAMA_POS_FIRST);
		sFunnelName.add(FUNNEL_SOAPDRAMA_POS_OTHER);
		
		sFunnelName.add(FUNNEL_CARTOON_POS_RECOMMEND);
		sFunnelName.add(FUNNEL_CARTOON_POS_FIRST);
		sFunnelName.add(FUNNEL_CARTOON_POS_OTHER);
		
		sFunnelName.add(FUNNEL_MOVIE_POS_RECOMMEND);
		sFunnelName.add(FUNNEL_MOVIE_POS_FIRST);
		sFunnelName.add(FUNNEL_MOVIE_POS_OTHER);
		
		sFunnelName.add(FUNNEL_VARIETY_POS_RECOMMEND);
		sFunnelName.add(FUNNEL_VARIETY_POS_FIRST);
		sFunnelName.add(FUNNEL_VARIETY_POS_OTHER);
		
		sFunnelName.add(FUNNEL_CHILDREN_POS_RECOMMEND);
		sFunnelName.add(FUNNEL_CHILDREN_POS_FIRST);
		sFunnelName.add(FUNNEL_CHILDREN_POS_OTHER);

        sFunnelName.add(FUNNEL_TAG_GUESS_LIKE);

		// Every name added to sFunnelName must also be put here; addCommonEvents and the lookups
		// skip a name whose map is missing.
		sFunnel.put(FUNNEL_SEARCH, sFunnelEventSearch);
		sFunnel.put(FUNNEL_HISTORY, sFunnelEventHistory);
		sFunnel.put(FUNNEL_HOT, sFunnelEventHot);
		sFunnel.put(FUNNEL_RANK, sFunnelEventRank);
		sFunnel.put(FUNNEL_SUBJECT, sFunnelEventSubject);

		sFunnel.put(FUNNEL_SOAPDRAMA_POS_RECOMMNED, sFunnelEventSoapDramaPosRecommend);
		sFunnel.put(FUNNEL_SOAPDRAMA_POS_FIRST, sFunnelEventSoapDramaPosFirst);
		sFunnel.put(FUNNEL_SOAPDRAMA_POS_OTHER, sFunnelEventSoapDramaPosOther);
		
		sFunnel.put(FUNNEL_CARTOON_POS_RECOMMEND, sFunnelEventCartoonPosRecommend);
		sFunnel.put(FUNNEL_CARTOON_POS_FIRST, sFunnelEventCartoonPosFirst);
		sFunnel.put(FUNNEL_CARTOON_POS_OTHER, sFunnelEventCartoonPosOther);
		
		sFunnel.put(FUNNEL_MOVIE_POS_RECOMMEND, sFunnelEventMoviePosRecommend);
		sFunnel.put(FUNNEL_MOVIE_POS_FIRST, sFunnelEventMoviePosFirst);
		sFunnel.put(FUNNEL_MOVIE_POS_OTHER, sFunnelEventMoviePosOther);
		
		sFunnel.put(FUNNEL_VARIETY_POS_RECOMMEND, sFunnelEventVarietyPosRecommend);
		sFunnel.put(FUNNEL_VARIETY_POS_FIRST, sFunnelEventVarietyPosFirst);
		sFunnel.put(FUNNEL_VARIETY_POS_OTHER, sFunnelEventVarietyPosOther);
		
		sFunnel.put(FUNNEL_CHILDREN_POS_RECOMMEND, sFunnelEventChildrenPosRecommend);
		sFunnel.put(FUNNEL_CHILDREN_POS_FIRST, sFunnelEventChildrenPosFirst);
		sFunnel.put(FUNNEL_CHILDREN_POS_OTHER, sFunnelEventChildrenPosOther);
        sFunnel.put(FUNNEL_TAG_GUESS_LIKE, sFunnelEventTagGuessLike);

        // 共同事件
        addCommonEvents(TYPE_CO_EVENT_CLICK_ARTIST, "fbe_UI_artist");
        // These calls must come after the sFunnel.put calls: addCommonEvents looks each name up in
        // sFunnel, and before registration every lookup is null, so no funnel would get the
        // co-events.
        addCommonEvents(TYPE_CO_EVENT_PROGRAM_INFO_ARITST, "fbe_program_info_artist");
        addCommonEvents(TYPE_CO_EVENT_ARTIST_PLAY, "fbe_play_artist");
        addCommonEvents(TYPE_CO_EVENT_PROGRAM_INFO_EVERYONE_WATCH, "fbe_UI_everyone_watch");
        addCommonEvents(TYPE_CO_EVENT_EVERYONE_WATCH_PLAY, "fbe_play_everyone_watch");


		// The five page funnels get click, play and info steps but no TYPE_PROGRAM_LIST entry, so
		// getFunnelEvent(TYPE_PROGRAM_LIST) returns null for them.
		sFunnelEventSearch.put(TYPE_CLICK_UI, "fbe_UI_search");
		sFunnelEventSearch.put(TYPE_PLAY, "fbe_play_search");
		sFunnelEventSearch.put(TYPE_PROGRAM_INFO, "fbe_program_info_search");
		
		sFunnelEventHistory.put(TYPE_CLICK_UI, "fbe_UI_history");
		sFunnelEventHistory.put(TYPE_PLAY, "fbe_play_history");
		sFunnelEventHistory.put(TYPE_PROGRAM_INFO, "fbe_program_info_histroy");
		
		sFunnelEventHot.put(TYPE_CLICK_UI, "fbe_UI_hot");
		sFunnelEventHot.put(TYPE_PLAY, "fbe_play_hot");
		sFunnelEventHot.put(TYPE_PROGRAM_INFO, "fbe_program_info_hot");
		
		sFunnelEventRank.put(TYPE_CLICK_UI, "fbe_UI_rank");
		sFunnelEventRank.put(TYPE_PLAY, "fbe_play_rank");
		sFunnelEventRank.put(TYPE_PROGRAM_INFO, "fbe_program_info_rank");
		
		sFunnelEventSubject.put(TYPE_CLICK_UI, "fbe_UI_subject");
		sFunnelEventSubject.put(TYPE_PLAY, "fbe_play_subject");
		sFunnelEventSubject.put(TYPE_PROGRAM_INFO, "fbe_program_info_subject");
		

		// The three position variants of a category share one TYPE_CLICK_UI event and differ only
		// in list and play events, which is why the position lookups use the funnel name, not the
		// click event, to tell them apart.
		sFunnelEventSoapDramaPosRecommend.put(TYPE_CLICK_UI, "fbe_UI_soapdrama");
		sFunnelEventSoapDramaPosRecommend.put(TYPE_PROGRAM_LIST, "fbe_pos_rec_soapdrama");
		sFunnelEventSoapDramaPosRecommend.put(TYPE_PLAY, "fbe_play_soapdrama_pos_rec");
		
		sFunnelEventSoapDramaPosFirst.put(TYPE_CLICK_UI, "fbe_UI_soapdrama");
		sFunnelEventSoapDramaPosFirst.put(TYPE_PROGRAM_LIST, "fbe_pos_first_soapdrama");
		sFunnelEventSoapDramaPosFirst.put(TYPE_PLAY, "fbe_play_soapdrama_pos_first");
		
		sFunnelEventSoapDramaPosOther.put(TYPE_CLICK_UI, "fbe_UI_soapdrama");
		sFunnelEventSoapDramaPosOther.put(TYPE_PROGRAM_LIST, "fbe_pos_other_soapdrama");
		sFunnelEventSoapDramaPosOther.put(TYPE_PLAY, "fbe_play_soapdrama_pos_other");

		

		sFunnelEventCartoonPosRecommend.put(TYPE_CLICK_UI, "fbe_UI_cartoon");
		sFunnelEventCartoonPosRecommend.put(TYPE_PROGRAM_LIST, "fbe_pos_rec_cartoon");
		sFunnelEventCartoonPosRecommend.put(TYPE_PLAY, "fbe_play_cartoon_pos_rec");
		
		sFunnelEventCartoonPosFirst.put(TYPE_CLICK_UI, "fbe_UI_cartoon");
		sFunnelEventCartoonPosFirst.put(TYPE_PROGRAM_LIST, "fbe_pos_first_cartoon");
		sFunnelEventCartoonPosFirst.put(TYPE_PLAY, "fbe_play_cartoon_pos_first");
		
		sFunnelEventCartoonPosOther.put(TYPE_CLICK_UI, "fbe_UI_cartoon");
		sFunnelEventCartoonPosOther.put(TYPE_PROGRAM_LIST, "fbe_pos_other_cartoon");
		sFunnelEventCartoonPosOther.put(TYPE_PLAY, "fbe_play_cartoon_pos_other");

		

		sFunnelEventMoviePosRecommend.put(TYPE_CLICK_UI, "fbe_UI_movie");
		sFunnelEventMoviePosRecommend.put(TYPE_PROGRAM_LIST, "fbe_pos_rec_movie");
		sFunnelEventMoviePosRecommend.put(TYPE_PLAY, "fbe_play_movie_pos_rec");
		
		sFunnelEventMoviePosFirst.put(TYPE_CLICK_UI, "fbe_UI_movie");
		sFunnelEventMoviePosFirst.put(TYPE_PROGRAM_LIST, "fbe_pos_first_movie");
		sFunnelEventMoviePosFirst.put(TYPE_PLAY, "fbe_play_movie_pos_first");
		
		sFunnelEventMoviePosOther.put(TYPE_CLICK_UI, "fbe_UI_movie");
		sFunnelEventMoviePosOther.put(TYPE_PROGRAM_LIST, "fbe_pos_other_movie");
		sFunnelEventMoviePosOther.put(TYPE_PLAY, "fbe_play_movie_pos_other");

		

		sFunnelEventVarietyPosRecommend.put(TYPE_CLICK_UI, "fbe_UI_variety");
		sFunnelEventVarietyPosRecommend.put(TYPE_PROGRAM_LIST, "fbe_pos_rec_variety");
		sFunnelEventVarietyPosRecommend.put(TYPE_PLAY, "fbe_play_variety_pos_rec");
		
		sFunnelEventVarietyPosFirst.put(TYPE_CLICK_UI, "fbe_UI_variety");
		sFunnelEventVarietyPosFirst.put(TYPE_PROGRAM_LIST, "fbe_pos_first_variety");
		sFunnelEventVarietyPosFirst.put(TYPE_PLAY, "fbe_play_variety_pos_first");
		
		sFunnelEventVarietyPosOther.put(TYPE_CLICK_UI, "fbe_UI_variety");
		sFunnelEventVarietyPosOther.put(TYPE_PROGRAM_LIST, "fbe_pos_other_variety");
		sFunnelEventVarietyPosOther.put(TYPE_PLAY, "fbe_play_variety_pos_other");

		

		sFunnelEventChildrenPosRecommend.put(TYPE_CLICK_UI, "fbe_UI_children");
		sFunnelEventChildrenPosRecommend.put(TYPE_PROGRAM_LIST, "fbe_pos_rec_children");
		sFunnelEventChildrenPosRecommend.put(TYPE_PLAY, "fbe_play_children_pos_rec");
		
		sFunnelEventChildrenPosFirst.put(TYPE_CLICK_UI, "fbe_UI_children");
		sFunnelEventChildrenPosFirst.put(TYPE_PROGRAM_LIST, "fbe_pos_first_children");
		sFunnelEventChildrenPosFirst.put(TYPE_PLAY, "fbe_play_children_pos_first");
		
		sFunnelEventChildrenPosOther.put(TYPE_CLICK_UI, "fbe_UI_children");
		sFunnelEventChildrenPosOther.put(TYPE_PROGRAM_LIST, "fbe_pos_other_children");
		sFunnelEventChildrenPosOther.put(TYPE_PLAY, "fbe_play_children_pos_other");

		

        // tag guess like
        sFunnelEventTagGuessLike.put(TYPE_TEMP_TAG_GUESS_LIKE, "fbe_tag_guess_like");
        // This funnel has no TYPE_CLICK_UI entry; its first step is keyed by
        // TYPE_TEMP_TAG_GUESS_LIKE instead.
        sFunnelEventTagGuessLike.put(TYPE_PROGRAM_INFO, "fbe_program_info_tag_guess_like");
        sFunnelEventTagGuessLike.put(TYPE_PLAY, "fbe_play_tag_guess_like");
	}

    // 添加共同事件
    private static void addCommonEvents(int type, String event) {
        // Puts the same type-to-event pair into every registered funnel map, so after the static
        // block a co-event type such as TYPE_CO_EVENT_ARTIST_PLAY resolves to the same string
        // whichever funnel is chosen.
        for (String name : sFunnelName) {
            HashMap<Integer, String> e = sFunnel.get(name);
            Logger.verbose("addEvents", "adding type = " + type + " event = " + event);
            // A name with no map in sFunnel is skipped; the verbose log above still runs once per
            // name.
            if (null != e) {
                e.put(type, event);
                Logger.verbose("addEvents", "added " + "type = " + type + " event = " + event + " success.");
            }
        }
    }
	
	private static final boolean UPLOAD_UMENG = true;

	/**
	 * 向友盟上传漏斗事件事件,如果事件为null不进行处理
	 * @param event
	 */
	public static final void onEvent(Context context, String event) {
		// A null event is dropped silently, so getFunnelEvent's result can be passed straight in
		// even when the step does not belong to the current funnel.
		if (event != null) {
			Log.d(TAG, "event: " + event + " triggered");
			// Compile-time switch: the debug log above is written either way, and only the Umeng
			// upload depends on it.
			if (UPLOAD_UMENG) {
				MobclickAgent.onEvent(context, event);
			}
		}
	}
	
	/**
	 * 选择一个漏斗，之后调用{@code getFunnelEvent()}得到的值为此漏斗里面的事件
	 * @param name FUNNEL_前缀的漏斗枚举值
	 */
	public static void chooseFunnel(String name) {
		// The name is stored unchecked; a value not in sFunnelName, or null, makes every later
		// getFunnelEvent call return null.
		sCurFunnelName = name;
	}

	/**
	 * Returns whatever chooseFunnel last stored, including null before any call.
	 */
	public static String getCurFunnelName() {
		return sCurFunnelName;
	}
	
	/**
	 * 得到当前漏斗中，类型为{@code type}的事件
	 * @param type TYPE_前缀的事件步骤枚举值
	 * @return 所属漏斗类型为{@code type}的事件，null为不属于漏斗中的步骤
	 */
	public static final String getFunnelEvent(int type) {
		String event = null;
		// Result is null in three cases: no funnel chosen, the chosen name not registered, or the
		// funnel lacking that step. Example: after chooseFunnel(FUNNEL_HOT), TYPE_PLAY gives
		// "fbe_play_hot" while TYPE_PROGRAM_LIST gives null.
		if (sCurFunnelName != null) {
			for (String name : sFunnelName) {
				// Stops at the first registered name equal to the chosen one; names in sFunnelName
				// are distinct, so at most one can match.
				if (StringUtil.isEqual(name, sCurFunnelName)) {
					Logger.verbose(TAG, "name = " + name);
					HashMap<Integer, String> e = sFunnel.get(name);
					if (e != null)
						event = e.get(type);
					break;
				}
			}
		}
		return event;
	}

	/**
	 * Finds the funnel whose click step equals the FunnelBaseEvent.getEvent result for type, then
	 * picks the "first" or "other" position variant by item index, with 20 as the cut-off.
	 * Example: if that event is "fbe_UI_movie" and index is 5, fun_movie_pos_recommend matches the
	 * click step but lacks "pos_first" and is passed over, so fun_movie_pos_first is returned;
	 * with index 25 the scan goes on to fun_movie_pos_other. Returns null when no funnel matches.
	 */
	public static final String getPosFunnelName(Context context, int index, int type) {
		String name = null;
		try {
			for (String n : sFunnelName) {		
				HashMap<Integer, String> e = sFunnel.get(n);
				if (e != null) {
					String begin = e.get(TYPE_CLICK_UI);
					if (StringUtil.isEqual(begin, FunnelBaseEvent.getEvent(context, type))) {
						// Index 19 still counts as the first block and 20 starts the other block;
						// a funnel with the right click step but neither tag, like the recommend
						// variant, is skipped and the scan continues.
						if (index < 20 && n.indexOf(POS_STR[POS_FIRST]) != FALSE) {
							return n;
						} else if (index >= 20 && n.indexOf(POS_STR[POS_OTHER]) != FALSE) {
							return n;
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception thrown inside the scan is printed and the method falls through to
			// return null rather than propagating.
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Same scan as getPosFunnelName but ignores position and returns the variant whose name
	 * contains "pos_recommend". Example: for a click step of "fbe_UI_cartoon" it returns
	 * FUNNEL_CARTOON_POS_RECOMMEND, and null when no funnel's click step matches.
	 */
	public static final String getRecommendPosFunnelName(Context context, int type) {
		String name = null;
		try {
			for (String n : sFunnelName) {		
				HashMap<Integer, String> e = sFunnel.get(n);
				if (e != null) {
					String begin = e.get(TYPE_CLICK_UI);
					if (StringUtil.isEqual(begin, FunnelBaseEvent.getEvent(context, type))) {
						// The recommend variant is registered before the first and other variants
						// in each category, so it is normally the first match.
						if (n.indexOf(POS_STR[POS_RECOMMEND]) != FALSE) {
							return n;
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return name;
	}

    /**
     * Maps the labels "Search" and "History" to their funnel names; a label missing from the map
     * yields null, which chooseFunnel then stores as no selection.
     */
    public static final HashMap<String, String> BOX_FUNNEL_MAP = new HashMap<String, String>();
    static {
        BOX_FUNNEL_MAP.put("Search", FUNNEL_SEARCH);
        BOX_FUNNEL_MAP.put("History", FUNNEL_HISTORY);
    }
}
