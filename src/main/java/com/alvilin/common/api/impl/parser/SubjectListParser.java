package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.SubjectList;

/**
 * A subject of the subject list.
 */
public final class SubjectListParser extends ResponseParser<SubjectList> {

    public SubjectListParser() {
        super(SubjectList.class);
    }
}
