package com.alvilin.core.task;

/**
 * Runs work and reports through a TaskCallback.
 */
public interface TaskExecutor {
	/**
	 * 执行一个Runnable对象
	 * @param runnable Runnable对象
	 * @param handler 任务回调
	 */
	public void execute(Runnable runnable, TaskCallback handler);
}
