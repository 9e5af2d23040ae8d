package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.RecommendGroup;

/**
 * The live TV recommendations by group.
 */
public final class LiveRecommendParser extends ResponseParser<RecommendGroup> {

    public LiveRecommendParser() {
        super(RecommendGroup.class);
    }
}
