// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Sign-In). The
// sign-in screen's result Intent carries a status code (0: success) and message in its extras; a
// successful result signs the account in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	/** Stand-in only: the extras of a sign-in result Intent. */
	public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode", EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
			return null;
		}
		Status status = new Status(data.getIntExtra(EXTRA_STATUS_CODE, 8), data.getStringExtra(EXTRA_STATUS_MESSAGE));
		if (!status.isSuccess()) {
			return new GoogleSignInResult(null, status);
		}
		GoogleSignIn.signedIn = true;
		return new GoogleSignInResult(new GoogleSignInAccount(), status);
	}
}
