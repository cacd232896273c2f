// Stand-in for com.google.android.play.core.review.ReviewManager (Play Core in-app review). There
// is no review dialog here: a launch finishes at once and is counted.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
	/** Stand-in settings: how many of the next requests fail; requests and launches made so far. */
	public static int failRequests, requests, launches;

	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		requests++;
		if (failRequests > 0) {
			failRequests--;
			return new Task<>(null, new IllegalStateException("Review service unavailable"));
		}
		return new Task<>(new ReviewInfo(), null);
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		launches++;
		return new Task<>(null, null);
	}
}
