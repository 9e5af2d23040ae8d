package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.exception.ApiDataException;

import com.alvilin.common.api.impl.exception.ApiException;

import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Model;

import org.json.JSONArray;

/**
 * A JSON array answer, each element through the item parser; elements it can't read are left out.
 */
public final class ListParser<T extends Model> extends ResponseParser<EpisodeList<T>> {

    private final ResponseParser<T> itemParser;

    public ListParser(ResponseParser<T> itemParser) {
        super(null);
        this.itemParser = itemParser;
    }

    @Override
    public EpisodeList<T> parse(Object json) throws ApiException, ApiDataException {
        if (!(json instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) json;
        EpisodeList<T> list = new EpisodeList<T>();
        for (int i = 0; i < array.length(); i++) {
            T item = itemParser.parse(array.opt(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
