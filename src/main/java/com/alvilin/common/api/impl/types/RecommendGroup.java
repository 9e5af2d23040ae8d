/*
 * A Model for recommendations: an optional url, an update time, and named groups of ProgramItem2
 * lists. The LinkedHashMap keeps groups in the order they were inserted. hasUrl is false for a
 * null or empty url.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.alvilin.common.util.StringUtil;
import com.alvilin.recommend.data.ProgramItem2;

public final class RecommendGroup implements Model{
	
	public String url;
    public long updateTime;
    public LinkedHashMap<String, ArrayList<ProgramItem2>> groups = new LinkedHashMap<String, ArrayList<ProgramItem2>>();

	// 判断是否有url
	public boolean hasUrl() {
		return !StringUtil.isEmpty(url);
	}
}
