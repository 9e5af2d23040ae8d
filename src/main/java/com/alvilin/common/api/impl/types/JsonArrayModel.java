/*
 * Lets a JSON array be passed as a Model: the constructor re-parses the source's text into a
 * separate array.
 */
package com.alvilin.common.api.impl.types;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayModel extends JSONArray implements Model {
	
	public JsonArrayModel(JSONArray src) throws JSONException {
		super(src.toString());
	}

}
