/*
 * Turns a JSON array of program links into a list of ProgramLinkInfo when the parser is built.
 * Each object's text goes through GsonObjectParser. An element that fails to parse is printed and
 * skipped. A JSONException while reading the array stops the loop but keeps the programs already
 * added. A null array yields an empty list, and getPrograms returns that same live list.
 */
package com.alvilin.common.api.impl.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alvilin.json.GsonObjectParser;
import com.alvilin.livevideo.program.model.ProgramLinkInfo;
import com.alvilin.livevideo.program.model.ProgramInfo;

public final class ProgramListParser {
	private ArrayList<ProgramInfo> commendList = new ArrayList<ProgramInfo>();
	private ArrayList<ProgramLinkInfo> programList = new ArrayList<ProgramLinkInfo>();

	public ProgramListParser(JSONArray array) {
		parsePrograms(array);
	}

	private void parsePrograms(JSONArray cmArray) {
		if (null != cmArray) {
			String json = null;
			JSONObject cm = null;
			try {
				int length = cmArray.length();
				// Elements are handled in array order, so the list keeps the source order minus
				// any skipped elements.
				for (int j = 0; j < length; j++) {
					cm = cmArray.getJSONObject(j);
					if (null != cm) {// 解析
						try {
							json = cm.toString();
							programList.add(new GsonObjectParser<ProgramLinkInfo>(
									ProgramLinkInfo.class).parse(json));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	public final ArrayList<ProgramLinkInfo> getPrograms(){
		return programList;
	}
}
