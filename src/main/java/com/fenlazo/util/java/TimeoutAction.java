/*
 * Callback contract for TimeoutRunner. run does the work on a worker thread, and then either
 * complete or abort is called once from the watcher thread; abort receives the semaphore that the
 * worker releases when run returns.
 */
package com.fenlazo.util.java;

import java.util.concurrent.Semaphore;

public interface TimeoutAction {

	public void run();
	
	public void abort(Semaphore runSem);
	
	public void complete();
	
}
