package com.alvilin.common.api.impl.types;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tab of the favourites page: key "all", "history", "fav", "chase_drama", "type",
 * "fav_chase_drama" or "like".
 */
public class Action implements Model {
    public String key;
    public String title;
    /** Shown when the tab is empty. */
    public String message;
    public int sortOrder;
    /** For key "type": the bookmark type listed. */
    public int typeId;

    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
