// Stand-in for com.google.android.gms.games.GamesClient (Google Play Games services): where the
// "welcome back" and achievement popups would show.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
	private View viewForPopups;
	private int gravityForPopups;

	GamesClient() {
	}

	public void setViewForPopups(View view) {
		viewForPopups = view;
	}

	public void setGravityForPopups(int gravity) {
		gravityForPopups = gravity;
	}
}
