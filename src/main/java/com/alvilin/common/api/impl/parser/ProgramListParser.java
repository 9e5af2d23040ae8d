package com.alvilin.common.api.impl.parser;

import com.alvilin.common.api.impl.types.Program;

/**
 * A program, with its episodes and sources when the answer has them.
 */
public class ProgramListParser extends ResponseParser<Program> {

    public ProgramListParser() {
        super(Program.class);
    }
}
