/*
 * Drives the GoogleAdsManager built by AndroidLauncher through the banner, interstitial, rewarded
 * and request-option flows. Each test calls a manager method and runs the main looper with idle so
 * the asynchronous load and show callbacks arrive. It then checks listener calls, view state and
 * the load requests recorded by the MobileAds class on the test classpath.
 */
package com.miriro.orixoWormhole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.miriro.orixoWormhole.utils.listeners.BannerAdEventListener;
import com.miriro.orixoWormhole.utils.listeners.RewardedAdEventListener;
import com.miriro.orixoWormhole.utils.services.GoogleAdsServices.RewardType;

import org.junit.Test;

import java.util.Collections;

/** GoogleAdsManager as the launcher built it, over the ads stand-in. */
public class AndroidGoogleAdsManagerTest extends AndroidLauncherTestBase {

	private int loads(int unitId) {
		// Counts recorded loads by the unit id string of the given resource, so each ad type's
		// loads are checked on their own.
		return Collections.frequency(MobileAds.loads, launcher.getString(unitId));
	}

	@Test
	public void bannerLoadsOnceThenHidesShowsReportsHeightAndIsRemoved() {
		GoogleAdsManager ads = launcher.googleAdsManager;
		// The launcher's content holds one layout whose child 0 is the game view and child 1 the
		// banner.
		ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		AdView banner = (AdView) layout.getChildAt(1);
		int[] loaded = {0};
		ads.setBannerAdEventListener(new BannerAdEventListener() {
			@Override
			public void onAdLoaded() {
				loaded[0]++;
			}
		});
		// No banner has loaded yet, so the reported height is 0.
		assertEquals(0, ads.getBannerAdsHeightInPixels(false));

		ads.loadBannerAds();
		idle();
		// A second call after a completed load must not load again: one load event and one
		// request.
		ads.loadBannerAds();
		idle();
		assertEquals(1, loaded[0]);
		assertEquals(1, loads(R.string.banner_ad_unit_id));
		assertEquals(banner.getAdSize().getHeightInPixels(launcher), ads.getBannerAdsHeightInPixels(false));
		assertTrue(ads.getBannerAdsHeightInPixels(false) > 0);

		ads.hideBannerAds();
		assertEquals(View.GONE, banner.getVisibility());
		ads.showBannerAds();
		assertEquals(View.VISIBLE, banner.getVisibility());
		ads.removeBannerAds();
		// Removing the banner leaves only the game view in the layout.
		assertEquals(1, layout.getChildCount());
		assertNull(banner.getParent());
	}

	@Test
	public void interstitialShowsThenReloadsAfterDismiss() {
		GoogleAdsManager ads = launcher.googleAdsManager;
		// No interstitial is ready on the first try; after the looper runs, one is.
		assertFalse(ads.tryToShowInterstitialAd());
		idle();
		assertTrue(ads.tryToShowInterstitialAd());
		idle();
		// Two requests in all, the second following the dismiss, which is why a third try can show
		// again.
		assertEquals(2, loads(R.string.interstitial_ad_unit_id));
		assertTrue(ads.tryToShowInterstitialAd());
	}

	@Test
	public void failedInterstitialLoadIsRetriedOnceAndNoMore() {
		GoogleAdsManager ads = launcher.googleAdsManager;
		MobileAds.failLoads = true;
		ads.loadInterstitialAd();
		idle();
		// One failure brings one retry, so a single call makes two requests.
		assertEquals(2, loads(R.string.interstitial_ad_unit_id));

		// Two failures in a row: a later caller's load fails without a retry.
		ads.loadInterstitialAd();
		idle();
		assertEquals(3, loads(R.string.interstitial_ad_unit_id));
		assertFalse(ads.tryToShowInterstitialAd());
	}

	@Test
	public void rewardedShowHandsTheRewardOrSaysStillLoading() {
		GoogleAdsManager ads = launcher.googleAdsManager;
		StringBuilder heard = new StringBuilder();
		RewardedAdEventListener listener = new RewardedAdEventListener() {
			@Override
			public void onUserDidEarnReward(RewardType rewardType) {
				heard.append(rewardType).append(';');
			}

			@Override
			public void onTriedToShowAdButVideoIsLoading() {
				heard.append("loading;");
			}
		};
		// With nothing loaded, the call returns false and tells the listener the video is still
		// loading.
		assertFalse(ads.tryToShowRewardedVideoAd(RewardType.HINT, listener));
		idle();
		assertEquals("loading;", heard.toString());

		assertTrue(ads.tryToShowRewardedVideoAd(RewardType.HINT, listener));
		idle();
		assertEquals("loading;HINT;", heard.toString());
		// Reloaded after the dismiss.
		assertEquals(2, loads(R.string.rewarded_ad_unit_id));
	}

	@Test
	public void requestsCarryNpaUnlessPersonalized() {
		GoogleAdsManager ads = launcher.googleAdsManager;
		ads.loadRewardedVideoAd(RewardType.HINT);
		idle();
		// By default requests are non-personalized: the AdMob network extras carry npa set to "1".
		assertEquals("1", MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

		ads.setPersonalizedStatus(true);
		ads.loadInterstitialAd();
		idle();
		// Once personalized, no AdMob extras bundle is attached at all.
		assertNull(MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
	}
}
