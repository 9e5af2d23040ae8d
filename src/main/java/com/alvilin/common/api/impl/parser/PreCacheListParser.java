package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.StatusInfo;

/**
 * An episode the server asks to cache ahead.
 */
public final class PreCacheListParser extends ResponseParser<StatusInfo> {

    public PreCacheListParser() {
        super(StatusInfo.class);
    }
}
