/*
 * Gives each test a freshly created AndroidLauncher. Before every test it resets the static fields
 * that the ads, sign-in, snapshot, achievements, review and instant-app classes on the test
 * classpath keep from one test to the next, then builds the activity and drains the main looper.
 * Helpers let tests run queued main-thread work and answer the sign-in activity.
 */
package com.miriro.orixoWormhole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Builds AndroidLauncher under Robolectric as a device would start it (natives off, GL 2.0 check
 * shadowed), after clearing what the Play services stand-ins keep for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphicsForTest.class)
public abstract class AndroidLauncherTestBase {
	AndroidLauncher launcher;

	@Before
	public void clearServicesAndLaunch() {
		// Keeps libGDX from loading its native libraries during the JVM test run.
		GdxNativesLoader.disableNativesLoading = true;
		MobileAds.failLoads = false;
		MobileAds.loads.clear();
		GoogleSignIn.signedIn = false;
		SnapshotsClient.stored.clear();
		SnapshotsClient.conflicts.clear();
		SnapshotsClient.versions.clear();
		SnapshotsClient.failOpens = false;
		AchievementsClient.steps.clear();
		ReviewManager.failRequests = ReviewManager.requests = ReviewManager.launches = 0;
		InstantApps.instantApp = false;
		launch();
	}

	void launch() {
		// setup() takes the activity through create, start and resume, so onCreate has wired the
		// managers and views.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// Runs what onCreate posted to the main looper before the test starts.
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Plays the sign-in screen: answers the last started activity with this status code. */
	ShadowActivity.IntentForResult answerSignIn(int statusCode) {
		// Robolectric returns null when nothing was started for a result, so call this only after
		// a sign-in was started.
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(started.intent, statusCode == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, statusCode));
		// Lets the callbacks for the result run before the caller checks.
		idle();
		return started;
	}
}
