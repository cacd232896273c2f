// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In). Whether the
// user has signed in is kept for the whole process, as the device keeps it across launches; each
// answer is a new account object, as the real ones are read from storage.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
	/** Stand-in state: set by a successful interactive sign-in, cleared by sign-out. */
	public static boolean signedIn;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return signedIn ? new GoogleSignInAccount() : null;
	}
}
