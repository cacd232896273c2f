// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In): silent
// sign-in succeeds only after an interactive one; sign-out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
		// The SDK fails with an ApiException with code 4; this stub uses an IllegalStateException
		// instead.
		return account != null ? Tasks.forResult(account) : Tasks.forException(new IllegalStateException("4: SIGN_IN_REQUIRED"));
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
	}

	public Task<Void> signOut() {
		GoogleSignIn.signedIn = false;
		return Tasks.forResult(null);
	}
}
