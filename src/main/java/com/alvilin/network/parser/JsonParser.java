package com.alvilin.network.parser;

import com.alvilin.json.GsonObjectParser;

/** Reads JSON text into the class given, with the app's Gson parser; unreadable text gives null. */
public final class JsonParser {

    private final Class<?> type;

    public JsonParser(Class<?> type) {
        this.type = type;
    }

    public Object parse(String json) {
        return new GsonObjectParser(type).parse(json);
    }
}
