package com.alvilin.common.api.impl.types;

import com.google.gson.Gson;

import java.util.List;

public class ConstantList implements Model {
    public List<Constant> items;

    public static String toJsonString(ConstantList list) {
        return new Gson().toJson(list);
    }
}
