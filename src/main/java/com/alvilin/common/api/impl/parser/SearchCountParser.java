package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.CountInfo;

/**
 * The number of programs a search finds, {"count": n}.
 */
public final class SearchCountParser extends ResponseParser<CountInfo> {

    public SearchCountParser() {
        super(CountInfo.class);
    }
}
