/*
 * Lets a JSON object be passed as a Model: the constructor re-parses the source's text into a
 * separate object.
 */
package com.alvilin.common.api.impl.types;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectModel extends JSONObject implements Model {
	
	public JsonObjectModel(JSONObject src) throws JSONException {
		super(src.toString());
	}

}
