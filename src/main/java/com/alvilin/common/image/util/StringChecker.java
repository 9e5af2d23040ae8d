package com.alvilin.common.image.util;

import com.alvilin.common.util.StringUtil;

public final class StringChecker {

    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

    /** An image URL the loaders can't fetch: empty, or not http(s). */
    public static boolean isInvalid(String url) {
        return isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
