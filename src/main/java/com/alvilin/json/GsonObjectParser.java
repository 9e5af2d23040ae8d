/*
 * Turns a JSON response into instances of modelClass using Gson. parse2 returns a single model for
 * a JSON object and a List for an array, where nested arrays become nested lists. parse narrows
 * that result to one model and yields null for arrays. Parse errors are logged and give null.
 */
package com.alvilin.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alvilin.httpconnect.ResponseParser;
import com.alvilin.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class GsonObjectParser<T> implements ResponseParser {

    private Class<T> modelClass;

    public GsonObjectParser(Class<T> clazz) {
        this.modelClass = clazz;
    }

    /**
     * Objects become models, inner arrays recurse, and primitives and nulls are skipped. The list
     * is created lazily, so an array that yields nothing, such as [] or [1,2], returns null rather
     * than an empty list. [{..},[{..}],3] returns [model, [model]].
     */
    private List<Object> parseArray(Gson gson, JsonArray array) {
        List<Object> list = null;
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            if (element.isJsonArray()) {
                List<Object> tmplist = parseArray(gson, element.getAsJsonArray());
                if (tmplist != null) {
                    if (list == null) {
                        list = new ArrayList<Object>();
                    }
                    list.add(tmplist);
                }
            } else if (element.isJsonObject()) {
                Object obj = gson.fromJson(element, modelClass);
                if (obj != null) {
                    if (list == null) {
                        list = new ArrayList<Object>();
                    }
                    list.add(obj);
                }
            }
        }
        return list;
    }

    /**
     * One model from a JSON object; null when the text holds none.
     */
    @SuppressWarnings("unchecked")
    public final T parse(String response) {
        Object result = parse2(response);
        // parse2 returns a List for arrays, so isInstance turns every array result into null here.
        return modelClass.isInstance(result) ? (T) result : null;
    }

    @Override
    public final Object parse2(String response) {
        Object result = null;

        try {
            if (!StringUtil.isEmpty(response)) {
                JsonElement jsonElement = new JsonParser().parse(response);
                if (jsonElement != null) {
                    Gson gson = new Gson();
                    if (jsonElement.isJsonArray()) {
                        result = parseArray(gson, jsonElement.getAsJsonArray());
                    } else if (jsonElement.isJsonObject()) {
                        result = gson.fromJson(jsonElement, modelClass);
                    } else if (jsonElement.isJsonNull()) {
                        result = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
