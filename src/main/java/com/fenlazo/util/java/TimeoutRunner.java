/*
 * Runs an action's run method on a worker thread while a watcher thread waits up to timeoutMs for
 * it; runWithTimeout itself returns at once. The worker signals completion by releasing a
 * one-permit semaphore that the watcher took first.
 */
package com.fenlazo.util.java;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TimeoutRunner {

	public static void runWithTimeout(final TimeoutAction action, final long timeoutMs) {

		new Thread() {
		
			@Override
			public void run() {
					
				final Semaphore runSem = new Semaphore(1);
				
				Thread worker = new Thread() {
					@Override
					public void run() {
						action.run();
						runSem.release();
					}
				};
	
				
				// The single permit is taken before the worker starts, so tryAcquire below
				// succeeds only after run returns and releases it. If run throws, no release
				// happens and the wait times out.
				try {runSem.acquire();} catch (InterruptedException e) {}
				
				worker.start();
				boolean acquired = false;
				try {
					acquired = runSem.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {}
				
				if (acquired) {
					runSem.release();
					action.complete();
				}
				else  {
					// On timeout, abort receives the semaphore before the worker is interrupted,
					// and the worker may still release it later.
					action.abort(runSem);
					if (worker.isAlive())
						worker.interrupt();
				}
				
			}
		}.start();

	}
	
	
}
