package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiDataException;

import com.alvilin.common.api.impl.exception.ApiException;

import com.alvilin.common.api.impl.types.Model;
import com.alvilin.json.GsonObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base of the API parsers: a JSON object becomes the parser's model, its keys the model's field
 * names. Serves HttpExecutor as a ResponseHandler and HttpRequest2 as its body parser.
 */
public abstract class ResponseParser<T extends Model> implements ResponseHandler<T>,
        com.alvilin.httpconnect.ResponseParser {

    private final Class<T> modelClass;

    protected ResponseParser(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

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

    /**
     * The model a parsed answer holds; null when it holds none.
     */
    public T parse(Object json) throws ApiException, ApiDataException {
        return json instanceof JSONObject
                ? new GsonObjectParser<T>(modelClass).parse(json.toString()) : null;
    }

    @Override
    public final T handle(Object json) throws ApiException, ApiDataException {
        return parse(json);
    }

    @Override
    public final Object parse2(String body) {
        try {
            return parse(parse(body));
        } catch (Exception e) {
            return null;
        }
    }
}
