// Stand-in for com.google.android.gms.common.wrappers.InstantApps (Google Play services): this
// host runs installed apps only, unless a test sets instantApp.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public class InstantApps {
	/** Stand-in setting. */
	public static boolean instantApp;

	public static boolean isInstantApp(Context context) {
		return instantApp;
	}
}
