package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.types.Model;

/**
 * Turns a parsed JSON answer (JSONObject or JSONArray) into a model; null when it holds none.
 */
public interface ResponseHandler<T extends Model> {
    T handle(Object json) throws ApiException, ApiDataException;
}
