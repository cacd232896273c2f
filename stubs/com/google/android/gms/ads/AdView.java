// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view that loads
// through MobileAds and tells its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener = new AdListener() {
	};
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (destroyed) {
			return;
		}
		MobileAds.answerLoad(adUnitId, request, () -> {
			if (!destroyed) {
				adListener.onAdLoaded();
			}
		}, error -> {
			if (!destroyed) {
				adListener.onAdFailedToLoad(error);
			}
		});
	}

	// There is no refresh to stop or restart.
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
	}
}
