/*
 * Mutable key-value holder whose toString joins the two parts with a colon, e.g. "a:b"; a null
 * part prints as "null".
 */
package com.alvilin.common.entity.livetv;

/**
 * Simple key-value pair holder
 */
public final class NameValuePair2 {
    public String key;
    public String value;

    @Override
    public final String toString() {
        return (new StringBuilder()).append(key).append(":").append(value).toString();
    }
}
