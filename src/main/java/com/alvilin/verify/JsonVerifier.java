/*
 * Accepts a string only if it parses as a JSON object or array, with the parser chosen by its
 * first character.
 */
package com.alvilin.verify;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonVerifier extends BaseVerifier {

    private final String objectStart = "{";
    private final String arrayStart = "[";

    @Override
    public final boolean verify(String value) {
        // Strings of two characters or fewer fail, so "{}" and "[]" are rejected. Leading
        // whitespace also fails, because only the first character picks the parser. Parse errors
        // are logged and give false.
        if (super.verify(value) && value.length() > 2) {
            if (objectStart.equalsIgnoreCase(value.substring(0, 1))) {
                try {
                    new JSONObject(value);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arrayStart.equalsIgnoreCase(value.substring(0, 1))) {
                try {
                    new JSONArray(value);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(verifyTag, "JsonVerify  error  value = " + value);

        return false;
    }
}
