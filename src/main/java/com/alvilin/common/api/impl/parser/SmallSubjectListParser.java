package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.ProgramDetail;

/**
 * A small subject with its programs.
 */
public final class SmallSubjectListParser extends ResponseParser<ProgramDetail> {

    public SmallSubjectListParser() {
        super(ProgramDetail.class);
    }
}
