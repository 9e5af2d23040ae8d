package com.alvilin.core.task;

/**
 * Hears from a TaskExecutor about the work it runs.
 */
public interface TaskCallback {
}
