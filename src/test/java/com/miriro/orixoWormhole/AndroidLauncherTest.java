/*
 * Checks what AndroidLauncher.onCreate leaves behind: the game holds the launcher's own managers,
 * the banner sits over the game view in one RelativeLayout, and a sign-in result reaches the
 * platform manager through onActivityResult.
 */
package com.miriro.orixoWormhole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.android.gms.ads.AdView;
import com.miriro.orixoWormhole.stubs.LocalFirebaseServices;
import com.miriro.orixoWormhole.stubs.LocalPurchaseManager;

import org.junit.Test;

/** The Android start. */
public class AndroidLauncherTest extends AndroidLauncherTestBase {

	@Test
	public void launcherWiresGameAndManagersLaysBannerOverGameViewAndForwardsResults() {
		assertSame(launcher.googleAdsManager, launcher.game.googleAdsServices);
		assertSame(launcher.platformManager, launcher.game.platformServices);
		assertTrue(launcher.game.firebaseServices instanceof LocalFirebaseServices);
		assertTrue(launcher.purchaseManager instanceof LocalPurchaseManager);

		RelativeLayout layout = (RelativeLayout) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		// The game view is child 0, so the banner at child 1 is drawn above it.
		assertSame(((AndroidGraphics) launcher.getGraphics()).getView(), layout.getChildAt(0));
		AdView banner = (AdView) layout.getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		// The banner is pinned to the top right corner of the layout.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

		assertFalse(launcher.platformManager.isLoggedIn());
		launcher.platformManager.login();
		// Status 0 answers with RESULT_OK; the login only succeeds if the launcher passes the
		// result on to the platform manager.
		answerSignIn(0);
		assertTrue(launcher.platformManager.isLoggedIn());
	}
}
