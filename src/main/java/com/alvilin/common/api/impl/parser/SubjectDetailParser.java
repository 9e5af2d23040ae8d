package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.ProgramSummary;

/**
 * A subject with its programs.
 */
public final class SubjectDetailParser extends ResponseParser<ProgramSummary> {

    public SubjectDetailParser() {
        super(ProgramSummary.class);
    }
}
