// Stand-in for Play services' com.google.android.gms.tasks.Task: a task that is already finished when it is
// returned, so a listener added to it is called at once, on the calling thread.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final Exception exception;

    /**
     * @param exception why the task failed, or null if it succeeded
     */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The listener runs on the caller's thread; Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }
}
