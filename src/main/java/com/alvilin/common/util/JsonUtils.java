/*
 * Parses a JSON object string and reads one integer field from it, returning null on bad input.
 */
package com.alvilin.common.util;

import org.json.JSONObject;

/**
 * JSON 解析工具
 */
public final class JsonUtils {

    public static Integer getJsonInt(String json, String name) {
        Integer intVal = null;
        if (!StringUtil.isEmpty(json) && !StringUtil.isEmpty(name)) {
            try {
                JSONObject object = new JSONObject(json);
                // optInt gives 0 for a missing or non-numeric field, so null means only empty
                // input or a parse failure.
                intVal = object.optInt(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intVal;
    }
}
