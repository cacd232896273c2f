// Stand-in for com.google.android.gms.games.Games (Google Play Games services v1): the clients of
// the signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	private Games() {
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient();
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		return new SnapshotsClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account);
	}
}
