package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.JsonArrayModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array answer kept as it is (program list labels, the source list).
 */
public final class LabelParser extends ResponseParser<JsonArrayModel> {

    public LabelParser() {
        super(JsonArrayModel.class);
    }

    @Override
    public JsonArrayModel parse(Object json) {
        try {
            return json instanceof JSONArray ? new JsonArrayModel((JSONArray) json) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
