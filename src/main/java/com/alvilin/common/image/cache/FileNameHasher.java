package com.alvilin.common.image.cache;

import com.alvilin.common.util.HashUtils;

/**
 * The file name a URL is cached under: the MD5 of the URL.
 */
public class FileNameHasher {

    public String hash(String url) {
        return HashUtils.hashString(url);
    }
}
