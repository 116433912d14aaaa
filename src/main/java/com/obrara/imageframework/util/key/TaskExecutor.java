package com.obrara.imageframework.util.key;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background executor for IdentityKey tasks: one worker thread runs them in the order they come.
 */
public class TaskExecutor extends ThreadPoolExecutor {

	private static TaskExecutor instance;

	private TaskExecutor() {
		super(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// The idle worker ends after a second, so it never holds the process open.
		allowCoreThreadTimeOut(true);
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}
}
