package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.HotProgram;

/**
 * A program of the hot list.
 */
public final class HotProgramListParser extends ResponseParser<HotProgram> {

    public HotProgramListParser() {
        super(HotProgram.class);
    }
}
