/*
 * Abstract Runnable base with no members of its own; concrete subclasses must supply run().
 */
package com.alvilin.core.task;

public abstract class Task implements Runnable {
}
