/*
 * Declares no methods beyond those of BlockingQueue.
 */
package com.alvilin.queue;

import java.util.concurrent.BlockingQueue;

public interface BlockingTaskQueue<E> extends BlockingQueue<E> {

}
