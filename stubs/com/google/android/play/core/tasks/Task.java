// Stand-in for com.google.android.play.core.tasks.Task (Play Core library): only the members the
// project calls. The listener runs later on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
	private final ResultT result;
	private final Exception exception;

	/** Stand-in only: a finished task, failed when exception is not null. */
	public Task(ResultT result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public ResultT getResult() {
		if (exception != null) {
			throw new IllegalStateException("Task is not successful", exception);
		}
		return result;
	}

	public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
