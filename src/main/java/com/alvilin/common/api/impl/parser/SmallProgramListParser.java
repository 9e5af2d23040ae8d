package com.alvilin.common.api.impl.parser;

/**
 * A program of a short list answer (id, title and source only).
 */
public final class SmallProgramListParser extends ProgramListParser {
}
