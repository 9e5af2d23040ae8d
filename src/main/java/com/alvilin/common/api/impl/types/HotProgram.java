package com.alvilin.common.api.impl.types;

/**
 * A program of the hot list.
 */
public class HotProgram extends Program {
}
