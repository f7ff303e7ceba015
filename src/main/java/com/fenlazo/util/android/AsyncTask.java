package com.fenlazo.util.android;

/**
 * Only the status enum and zeroed pool settings are declared here.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	/**
	 * Indicates the current status of the task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that the task has finished.
		 */
		FINISHED,
	}

    private static int corePoolSize = 0;
    private static int maximumPoolSize = 0;
    private static int keepAliveSeconds = 0;
}
