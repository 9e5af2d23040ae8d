package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.LinkInfo;

/**
 * A sort order of the subject list.
 */
public final class SubjectSortParser extends ResponseParser<LinkInfo> {

    public SubjectSortParser() {
        super(LinkInfo.class);
    }
}
