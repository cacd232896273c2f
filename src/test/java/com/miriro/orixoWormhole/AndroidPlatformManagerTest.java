/*
 * Drives the PlatformManager that the launcher builds through sign-in, cloud saving and loading,
 * achievements, logout and review requests. Each test takes the manager from platform(), which
 * attaches a listener that appends every sign-in event to heard, and then moves things along with
 * idle() and answerSignIn() from the base class. Static fields on SnapshotsClient,
 * AchievementsClient and ReviewManager let a test seed the cloud copy, force failures and read
 * back what was committed, sent or launched. A new launch() replaces the manager, so platform()
 * has to be called again after it.
 */
package com.miriro.orixoWormhole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.utils.ArrayMap;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.play.core.review.ReviewManager;
import com.miriro.orixoWormhole.utils.GamePreferences;
import com.miriro.orixoWormhole.utils.listeners.PlatformEventsListener;
import com.miriro.orixoWormhole.utils.services.PlatformServices.AchievementName;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/** PlatformManager as the launcher built it, over the Play services stand-ins. */
public class AndroidPlatformManagerTest extends AndroidLauncherTestBase {
	/**
	 * Listener events in arrival order: "in;" for a sign-in, "<code> <message>;" for a failure and
	 * "out;" for a logout. A single string compare therefore checks both which events came and
	 * their order, as in "in;out;".
	 */
	private final StringBuilder heard = new StringBuilder();

	/**
	 * Reads launcher.platformManager afresh on each call, so after launch() it returns the new
	 * manager and attaches the recording listener to it.
	 */
	private PlatformManager platform() {
		PlatformManager pm = launcher.platformManager;
		pm.setPlatformEventsListener(new PlatformEventsListener() {
			@Override
			public void onSucceededToLogIn() {
				heard.append("in;");
			}

			@Override
			public void onFailedToLogIn(int errorCode, String errorMessage) {
				heard.append(errorCode).append(' ').append(errorMessage).append(';');
			}

			@Override
			public void onLoggedOut() {
				heard.append("out;");
			}
		});
		return pm;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Opens the cloud copy through the saved-games client, as another device would. */
	private static Snapshot openCloud() {
		// Opens the same "saveGame" snapshot that the assertions later read from
		// SnapshotsClient.stored, creating it if it is missing. getResult().getData() unwraps the
		// task at once, without any listener.
		return Games.getSnapshotsClient(null, null).open("saveGame", true, 3).getResult().getData();
	}

	/**
	 * Writing the content and committing with an empty metadata change puts it in the cloud copy.
	 * Two snapshots opened before either one is committed produce the conflict that
	 * loadUsesTheConflictingSnapshot relies on.
	 */
	private static void commitCloud(Snapshot snapshot, String content) {
		snapshot.getSnapshotContents().writeBytes(bytes(content));
		Games.getSnapshotsClient(null, null).commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
	}

	@Test
	public void signInFallsBackToInteractiveThenSavesAndASilentSignInLoadsItBack() {
		PlatformManager pm = platform();
		pm.loginSilently();
		// The silent attempt has to settle before answerSignIn() can answer the interactive
		// sign-in it fell back to.
		idle();
		answerSignIn(0);
		assertTrue(pm.isLoggedIn());
		assertEquals("in;", heard.toString());
		assertTrue(pm.finishedFirstLoad());

		byte[] local = bytes("soundOn=false\n");
		pm.save(local);
		idle();
		assertFalse(pm.isInstant());

		launch();
		pm = platform();
		pm.loginSilently();
		idle();
		// No activity started means the second silent sign-in succeeded on its own, with no
		// interactive fallback.
		assertNull(shadowOf(launcher).getNextStartedActivityForResult());
		assertTrue(pm.isLoggedIn());
		// The first save merged the local bytes with an empty cloud copy, so the loaded data
		// equals mergeBytes(new byte[0], local).
		assertArrayEquals(GamePreferences.mergeBytes(new byte[0], local), pm.getLoadedData());
	}

	@Test
	public void saveMergesWithTheStoredCopyAndCommitsIt() {
		commitCloud(openCloud(), "noAdsActivated=true\n");
		PlatformManager pm = platform();
		pm.login();
		answerSignIn(0);

		byte[] local = bytes("soundOn=false\n");
		pm.save(local);
		idle();
		// The cloud copy is the first argument of mergeBytes and the local bytes the second; the
		// committed result must match that order.
		assertArrayEquals(GamePreferences.mergeBytes(bytes("noAdsActivated=true\n"), local), SnapshotsClient.stored.get("saveGame"));
	}

	@Test
	public void loadUsesTheConflictingSnapshot() {
		Snapshot first = openCloud(), second = openCloud();
		commitCloud(first, "a=1\n");
		commitCloud(second, "a=2\n");
		PlatformManager pm = platform();
		pm.login();
		answerSignIn(0);
		// Of the two competing commits, the load returns the second one's bytes, "a=2".
		assertArrayEquals(bytes("a=2\n"), pm.getLoadedData());
		assertTrue(pm.finishedFirstLoad());
	}

	@Test
	public void failedCloudOpenFailsTheFirstLoad() {
		SnapshotsClient.failOpens = true;
		PlatformManager pm = platform();
		pm.login();
		answerSignIn(0);
		// When the open fails, the first load counts as failed rather than finished, and no data
		// is exposed.
		assertTrue(pm.failedFirstLoad());
		assertFalse(pm.finishedFirstLoad());
		assertNull(pm.getLoadedData());
	}

	@Test
	public void failedSignInShowsTheMessageAndTellsTheListener() {
		PlatformManager pm = platform();
		pm.login();
		// A non-zero answer code fails the sign-in. The code and the signin_other_error text reach
		// the listener and also appear in an alert dialog.
		answerSignIn(12501);
		String message = launcher.getString(R.string.signin_other_error);
		assertEquals("12501 " + message + ";", heard.toString());
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(pm.failedFirstLoad());
		assertFalse(pm.isLoggedIn());
	}

	@Test
	public void notSignedInSavesLoadsAndSendsNothing() {
		PlatformManager pm = platform();
		ArrayMap<AchievementName, Integer> steps = new ArrayMap<>();
		steps.put(AchievementName.NOVICE, 3);
		pm.setStepsAchievements(steps);
		pm.save(bytes("soundOn=false\n"));
		pm.triggerLoad();
		idle();
		// While signed out, the achievement steps, the save and the load reach no client, and
		// neither first-load flag changes.
		assertTrue(AchievementsClient.steps.isEmpty());
		assertTrue(SnapshotsClient.stored.isEmpty());
		assertFalse(pm.finishedFirstLoad() || pm.failedFirstLoad());
	}

	@Test
	public void achievementsViewSignsInFirstThenStepsAreSent() {
		PlatformManager pm = platform();
		pm.showAchievementsView();
		// Sign-in is started with request code 9002. Only once it is answered does the
		// achievements activity start, with 9003.
		assertEquals(9002, answerSignIn(0).requestCode);
		assertEquals(9003, shadowOf(launcher).getNextStartedActivityForResult().requestCode);

		ArrayMap<AchievementName, Integer> steps = new ArrayMap<>();
		steps.put(AchievementName.NOVICE, 3);
		pm.setStepsAchievements(steps);
		// Steps are keyed by the identifier from Properties.achievementIdentifierResolver, not by
		// the enum name.
		assertEquals(Integer.valueOf(3), AchievementsClient.steps.get(Properties.achievementIdentifierResolver(AchievementName.NOVICE)));
	}

	@Test
	public void logoutSignsOutSoTheNextSilentSignInAsksAgain() {
		PlatformManager pm = platform();
		pm.login();
		answerSignIn(0);
		pm.logout();
		idle();
		assertFalse(pm.isLoggedIn());
		assertEquals("in;out;", heard.toString());

		pm.loginSilently();
		idle();
		// After a logout, a silent sign-in falls back to the interactive sign-in again, this time
		// under request code 9001.
		assertEquals(9001, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void reviewInfoIsFetchedWithOneRetryThenLaunched() {
		ReviewManager.failRequests = 1;
		launch();
		// One failed request is covered by the retry, so the review is launched once.
		assertTrue(launcher.platformManager.tryToRequestReview());
		assertEquals(1, ReviewManager.launches);

		ReviewManager.failRequests = 2;
		launch();
		// With two failures the launch count stays at one, yet tryToRequestReview still returns
		// true.
		assertTrue(launcher.platformManager.tryToRequestReview());
		assertEquals(1, ReviewManager.launches);
		assertEquals(5, ReviewManager.requests);
	}
}
