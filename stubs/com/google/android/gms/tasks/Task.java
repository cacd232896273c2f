// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API): only the members
// the project calls. Listeners always run later on the main looper, as the real ones do.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
	private boolean complete;
	private TResult result;
	private Exception exception;
	private final List<Runnable> waiting = new ArrayList<>();

	Task() {
	}

	void finish(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
		this.complete = true;
		for (Runnable r : waiting) {
			post(r);
		}
		waiting.clear();
	}

	private Task<TResult> on(Runnable r) {
		if (complete) {
			post(r);
		} else {
			waiting.add(r);
		}
		return this;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	public TResult getResult() {
		if (!complete || exception != null) {
			// Play services throws RuntimeExecutionException for a failed task; here it is
			// IllegalStateException either way.
			throw new IllegalStateException("Task is not successful", exception);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		return on(() -> listener.onComplete(this));
	}

	/**
	 * The activity is ignored; Play services removes the listener at that Activity's onStop.
	 */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		return on(() -> {
			if (isSuccessful()) {
				listener.onSuccess(result);
			}
		});
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return on(() -> {
			if (exception != null) {
				listener.onFailure(exception);
			}
		});
	}
}
