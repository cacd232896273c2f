// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK): the key under
// which AdMob's network extras ("npa") travel in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
