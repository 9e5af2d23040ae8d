package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.Model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the API parsers.
 */
public abstract class ResponseParser<T extends Model> implements ResponseHandler<T> {

    /**
     * The body as a JSONObject or JSONArray; null when it is neither.
     */
    public static Object parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            Object json = new JSONTokener(body.trim()).nextValue();
            if (json instanceof JSONObject || json instanceof JSONArray) {
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
