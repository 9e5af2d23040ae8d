package com.alvilin.common.api.impl.types;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video category. Flags are 1 for yes.
 */
public class Category implements Model {
    public int id;
    public String name;
    /** Programs in the category. */
    public int count;
    /** Status flag (category 101 needs it set for a cached list to be used), and list type: -1 opens a section. */
    public int status;
    public int listType;
    public int showFlag;
    public int hideFlag;
    public int programListSidebar;
    /** 1: a favourite plays as a film (the player's movie layout). */
    public int favoriteFlag;
    /** 1: the grid shows the update time. */
    public int flag;
    /** 1: episodes are listed newest first. */
    public int sortOrder;
    public int sequenceType;
    public int episodeGravity;
    /** How the backend caches the category's episodes ahead. */
    public int cacheType;

    public JSONObject toJson() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
