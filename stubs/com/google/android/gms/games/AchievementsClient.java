// Stand-in for com.google.android.gms.games.AchievementsClient (Google Play Games services):
// incremental achievements keep their highest steps while the process lives.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
	/** Stand-in state: steps by achievement id. */
	public static final Map<String, Integer> steps = new HashMap<>();

	private final GoogleSignInAccount account;

	AchievementsClient(GoogleSignInAccount account) {
		this.account = account;
	}

	private boolean signedIn() {
		return account != null && GoogleSignIn.signedIn;
	}

	public void setSteps(String id, int numSteps) {
		if (signedIn()) {
			steps.merge(id, numSteps, Math::max);
		}
	}

	public Task<Intent> getAchievementsIntent() {
		if (!signedIn()) {
			return Tasks.forException(new IllegalStateException("4: The user must be signed in to make this API call."));
		}
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}
}
